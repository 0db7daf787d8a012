package com.dough.util;

/**
 * Writes warnings and errors of one class to the standard error stream.
 */
public class DoughLogger {
  private final String name;

  DoughLogger(final String name) {
    this.name = name;
  }


  /**
   * Each "{}" in the format is replaced by the next argument, e.g. warn("Failed {}", "x") writes
   * "Failed x".
   */
  public void warn(final String format, final Object... args) {
    final StringBuilder text = new StringBuilder();
    int start = 0;
    for (final Object arg : args) {
      final int index = format.indexOf("{}", start);
      if (index < 0)
        break;

      text.append(format, start, index).append(arg);
      start = index + 2;
    }
    text.append(format.substring(start));
    write("WARN", text.toString());
  }


  public void error(final String message) {
    write("ERROR", message);
  }


  private void write(final String level, final String message) {
    System.err.println(level + " " + name + ": " + message);
  }
}
