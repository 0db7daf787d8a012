package com.dough.parser;

/**
 * Helpers for numbers typed or shown as text.
 */
public class QuantityUtil {
  /**
   * Strips thousand separators and white space, so "1,234.5 " becomes "1234.5".
   */
  public static String cleanInput(String text) {
    return text == null ? null : text.replaceAll("[,\\s]", "");
  }
}
