package com.dough.trade.util;

import com.dough.trade.model.StockQuote;
import com.dough.util.DateHelper;

import java.util.Date;

/**
 * Stock fundamentals checks.
 */
public final class StockUtil {
  /** True when the quote's dividend date is today or later. */
  public static boolean hasUpcomingDividends(final StockQuote stockQuote) {
    final Date dividendDate = stockQuote.getDividendDate();
    return null != dividendDate && !dividendDate.before(DateHelper.now().setToStartOfDay().toDate());
  }
}
