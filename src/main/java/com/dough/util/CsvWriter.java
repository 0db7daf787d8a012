package com.dough.util;

/**
 * Platform sink of a CSV file, implemented by the UI: receives the file line by line.
 */
public interface CsvWriter {
  void writeLine(String line);
}
