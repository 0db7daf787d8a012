package com.dough.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes rows of a fixed number of columns to a CsvWriter, quoting cells that need it.
 */
public class CsvExportHelper {
  private final CsvWriter csvWriter;
  private final int cols;

  public CsvExportHelper(final CsvWriter csvWriter, final int cols) {
    this.csvWriter = csvWriter;
    this.cols = cols;
  }


  /**
   * Null cells are written empty. A row of another width than the column count is refused.
   */
  public void writeRow(final String... cells) {
    if (cells.length != cols)
      throw new IllegalArgumentException("Expected " + cols + " cells, got " + cells.length);

    final List<String> escaped = new ArrayList<>(cells.length);
    for (final String cell : cells)
      escaped.add(escape(cell));
    csvWriter.writeLine(String.join(",", escaped));
  }


  /**
   * A cell holding a comma, quote or line break is quoted and its quotes doubled, e.g. 'a "b", c'
   * becomes '"a ""b"", c"'.
   */
  private static String escape(final String cell) {
    if (null == cell)
      return "";

    if (cell.chars().noneMatch(c -> c == ',' || c == '"' || c == '\n' || c == '\r'))
      return cell;

    return '"' + cell.replace("\"", "\"\"") + '"';
  }
}
