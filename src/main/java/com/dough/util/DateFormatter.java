package com.dough.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared date formats in the local time zone.
 */
public final class DateFormatter {
  /** "3/15" */
  public static final DateFormatter SHORT_MONTH_DAY = new DateFormatter("M/d");
  /** "Mar 15" */
  public static final DateFormatter ABBREV_MONTH_DAY = new DateFormatter("MMM d");

  private final String pattern;

  private DateFormatter(final String pattern) {
    this.pattern = pattern;
  }

  /** The date's text; null for no date. */
  public String format(final Date date) {
    return null == date ? null : new SimpleDateFormat(pattern, Locale.US).format(date);
  }
}
