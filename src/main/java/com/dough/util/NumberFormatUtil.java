package com.dough.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.OptionalLong;

import tasty.common.Percent;

/**
 * Display texts of numbers in US format: "$1,234.56", "-$5.00", "12.50%", "1.2K". Values that
 * are not finite show as "--".
 */
public final class NumberFormatUtil {
  private static final String NONE = "--";
  private static final String[] MAGNITUDES = {"K", "M", "B", "T"};

  /** Grouped decimal text of value with the given fraction digits, rounding half up; "1,234.5". */
  public static String decimal(BigDecimal value, int minFractionDigits, int maxFractionDigits) {
    final DecimalFormat format = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));
    format.setMinimumFractionDigits(minFractionDigits);
    format.setMaximumFractionDigits(maxFractionDigits);
    format.setRoundingMode(RoundingMode.HALF_UP);
    return format.format(value.setScale(maxFractionDigits, RoundingMode.HALF_UP));
  }

  /** As decimal(BigDecimal, ...); "--" when not finite. */
  public static String decimal(double value, int minFractionDigits, int maxFractionDigits) {
    return Double.isFinite(value) ? decimal(BigDecimal.valueOf(value), minFractionDigits, maxFractionDigits) : NONE;
  }

  /** "12.50%" for Percent 12.5; "--" for null or invalid. */
  public static String percentWithFraction2(Percent percent) {
    return percent == null || !percent.isValid() ? NONE : decimal(percent.getPercent(), 2, 2) + "%";
  }

  /** Parses a whole number such as "1,200" or " 5 "; empty for other text. */
  public static OptionalLong parseInteger(String text) {
    if (text == null) {
      return OptionalLong.empty();
    }
    try {
      return OptionalLong.of(Long.parseLong(text.trim().replace(",", "")));
    } catch (NumberFormatException e) {
      return OptionalLong.empty();
    }
  }

  /** "$1,234.56", "-$1,234.56"; "--" when not finite. */
  public static String currency(double value) {
    return Double.isFinite(value) ? currency(BigDecimal.valueOf(value), 2, 2, false) : NONE;
  }

  /** Dollar text with the fraction digits; showSign puts "+" before positive amounts. */
  public static String currency(BigDecimal value, int minFractionDigits, int maxFractionDigits, boolean showSign) {
    final BigDecimal rounded = value.setScale(maxFractionDigits, RoundingMode.HALF_UP);
    final String sign = rounded.signum() < 0 ? "-" : showSign && rounded.signum() > 0 ? "+" : "";
    return sign + "$" + decimal(rounded.abs(), minFractionDigits, maxFractionDigits);
  }

  /** "45.5%" for 45.5 (a value in percent), with one or two fraction digits. */
  public static String percentWithFraction(double value) {
    return Double.isFinite(value) ? decimal(value, 1, 2) + "%" : NONE;
  }

  /** "950", "1.2K", "3.4M", "1.1B". */
  public static String magnitude(long value) {
    double scaled = value;
    int unit = -1;
    // 999.95 and up would round to "1,000" of the unit, so they move to the next one.
    while (Math.abs(scaled) >= 999.95 && unit < MAGNITUDES.length - 1) {
      scaled /= 1000;
      unit++;
    }
    return unit < 0 ? decimal(value, 0, 0) : decimal(scaled, 0, 1) + MAGNITUDES[unit];
  }

  /** Whole percent, "20%"; "--" for null or invalid. */
  public static String percent(Percent percent) {
    return percent == null || !percent.isValid() ? NONE : decimal(percent.getPercent(), 0, 0) + "%";
  }
}
