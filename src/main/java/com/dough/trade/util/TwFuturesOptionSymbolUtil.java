package com.dough.trade.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Symbol rules of options: futures-option roots, e.g. "EW4Z4" (series "EW4", December 2024), and
 * the strike at the end of an option symbol.
 */
public final class TwFuturesOptionSymbolUtil {
  /**
   * Optional "./" or "/" prefix, the series root, a futures month code and a one- or two-digit
   * year.
   */
  private static final Pattern ROOT = Pattern.compile("^\\.?/?([A-Z0-9]+?)[FGHJKMNQUVXZ]\\d{1,2}$");

  /**
   * Expiration yymmdd, C or P, and the strike: eight digits in thousandths for equity options
   * ("SPY   240119C00450000"), the plain price for futures options ("./ESZ4 EW4Z4 241129P5900").
   */
  private static final Pattern STRIKE = Pattern.compile("\\d{6}[CP](\\d+(?:\\.\\d+)?)$");

  /**
   * The series root of an option root or contract symbol, e.g. "./EW4Z4" gives "EW4"; null when
   * the symbol has no month and year (e.g. an equity option root).
   */
  public static String extractOptionSeriesRoot(String symbol) {
    if (null == symbol) return null;
    final Matcher matcher = ROOT.matcher(symbol.trim());
    return matcher.matches() ? matcher.group(1) : null;
  }

  /**
   * The strike of an option symbol, NaN for a symbol without one.
   */
  public static double extractStrike(String symbol) {
    final Matcher matcher = STRIKE.matcher(null == symbol ? "" : symbol.trim());
    if (!matcher.find()) return Double.NaN;
    final String strike = matcher.group(1);
    return strike.length() == 8 && strike.indexOf('.') < 0 ? Double.parseDouble(strike) / 1000 : Double.parseDouble(strike);
  }
}
