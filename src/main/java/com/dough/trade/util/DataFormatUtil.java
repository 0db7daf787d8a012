package com.dough.trade.util;

import com.dough.trade.model.PositionType;
import com.dough.trade.model.Security;
import com.dough.trade.model.StockQuote;
import com.dough.trade.model.stock.Earnings;
import com.dough.util.NumberFormatUtil;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import tasty.common.Quantity;

/**
 * Display texts of quantities, greeks, sizes and quote fundamentals in US format. Values that are
 * missing or not finite show as "--".
 */
public final class DataFormatUtil {
  private static final String NONE = "--";

  /**
   * "1,200" long, "-1,200" short; fractional quantities (crypto) keep up to 8 digits. The text is
   * the same for every security.
   */
  public static String quantity(Quantity quantity, PositionType positionType, Security security) {
    if (quantity == null) {
      return NONE;
    }
    final String text = NumberFormatUtil.decimal(new BigDecimal(quantity.toString()), 0, 8);
    return positionType == PositionType.SHORT && !quantity.isZero() ? "-" + text : text;
  }

  /** A net greek total, "-12.35". */
  public static String greekTotal(double value) {
    return NumberFormatUtil.decimal(value, 2, 2);
  }

  /** Extrinsic value total in dollars, "$1,234.56". */
  public static String extTotal(double value) {
    return NumberFormatUtil.currency(value);
  }

  /** Probability of profit given in percent, "65%". */
  public static String pop(double value) {
    return Double.isFinite(value) ? NumberFormatUtil.decimal(value, 0, 0) + "%" : NONE;
  }

  /** "1,200". */
  public static String bidAskSize(long size) {
    return NumberFormatUtil.decimal(size, 0, 0);
  }

  /** "0.85". */
  public static String correlation(double value) {
    return NumberFormatUtil.decimal(value, 2, 2);
  }

  /** Days from today to the dividend date; "--" with no date or one in the past. */
  public static String daysToDividends(StockQuote stockQuote) {
    return daysFromToday(stockQuote.getDividendDate());
  }

  /** Days from today to the expected earnings report; "--" unless it is visible and relevant. */
  public static String daysToEarnings(StockQuote stockQuote) {
    final Earnings earnings = stockQuote.getEarnings();
    final Date now = new Date();
    return earnings != null && earnings.areVisibleAndRelevant(now) ? daysFromToday(earnings.getExpectedReportDate()) : NONE;
  }

  private static String daysFromToday(Date date) {
    if (date == null) {
      return NONE;
    }
    final ZoneId zone = ZoneId.systemDefault();
    final long days = ChronoUnit.DAYS.between(LocalDate.now(zone), date.toInstant().atZone(zone).toLocalDate());
    return days < 0 ? NONE : Long.toString(days);
  }
}
