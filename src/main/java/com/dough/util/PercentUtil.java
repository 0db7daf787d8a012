package com.dough.util;

import tasty.common.Percent;

/**
 * Reads percents typed by the user.
 */
public final class PercentUtil {

  /**
   * A number of percent, with or without a "%" sign and spaces, e.g. "-30", "12.5 %"; null when
   * the text is not such a number.
   */
  public static Percent parse(String text) {
    if (null == text) return null;
    final String number = text.replace("%", "").trim();
    try {
      final Percent percent = Percent.fromPercent(Double.parseDouble(number));
      return percent.isValid() ? percent : null;
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
