package com.dough.util;

import java.util.Date;

/**
 * Formats a time relative to now: "Just now" under a minute (and for future times), "5m ago"
 * under an hour, "3h ago" earlier today, "Yesterday", then "Mar 15".
 */
public final class RelativeDateTimeFormatter {
  private static final RelativeDateTimeFormatter INSTANCE = new RelativeDateTimeFormatter();
  private static final long MINUTE = 60_000;
  private static final long HOUR = 60 * MINUTE;

  private RelativeDateTimeFormatter() {
  }

  public static RelativeDateTimeFormatter getInstance() {
    return INSTANCE;
  }

  /** The relative text of the date; "" for no date. */
  public String format(final Date date) {
    if (null == date) {
      return "";
    }
    final Date now = new Date();
    final long elapsed = now.getTime() - date.getTime();
    if (elapsed < MINUTE) {
      return "Just now";
    }
    if (elapsed < HOUR) {
      return elapsed / MINUTE + "m ago";
    }
    if (DateHelper.withDate(now).isSameYearMonthDay(date)) {
      return elapsed / HOUR + "h ago";
    }
    if (DateHelper.withDate(new Date(DateHelper.withDate(now).setToStartOfDay().toDate().getTime() - 1)).isSameYearMonthDay(date)) {
      return "Yesterday";
    }
    return DateFormatter.ABBREV_MONTH_DAY.format(date);
  }
}
