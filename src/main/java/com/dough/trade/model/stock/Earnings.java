package com.dough.trade.model.stock;

import com.dough.boule.Key;
import com.dough.util.DateHelper;

import java.util.Date;

/**
 * The next earnings report of a company. A stock quote fires the Property keys when its earnings
 * change.
 */
public class Earnings {
  public enum Property implements Key {
    expectedReportDate, timeOfDay
  }

  private final Date expectedReportDate;
  private final MarketTiming timeOfDay;
  private final boolean visible;

  public Earnings(final Date expectedReportDate, final MarketTiming timeOfDay, final boolean visible) {
    this.expectedReportDate = expectedReportDate;
    this.timeOfDay = timeOfDay;
    this.visible = visible;
  }

  /** True when the report is flagged visible and its date is the day of now or later. */
  public boolean areVisibleAndRelevant(final Date now) {
    return visible && null != expectedReportDate
        && !expectedReportDate.before(DateHelper.withDate(now).setToStartOfDay().toDate());
  }

  public MarketTiming getTimeOfDay() {
    return timeOfDay;
  }

  public Date getExpectedReportDate() {
    return expectedReportDate;
  }
}
