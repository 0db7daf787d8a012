package com.dough.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Mutable, fluent helper over a calendar in the local time zone: start or end of a day and
 * comparisons of calendar days.
 */
public class DateHelper {
  private final Calendar calendar = Calendar.getInstance();

  private DateHelper(final Date date) {
    calendar.setTime(date);
  }


  public static DateHelper now() {
    return new DateHelper(new Date());
  }


  public static DateHelper withDate(final Date date) {
    return new DateHelper(date);
  }


  /**
   * Moves to 00:00:00.000 of the same day.
   */
  public DateHelper setToStartOfDay() {
    setTimeOfDay(0, 0, 0, 0);
    return this;
  }


  /**
   * Moves to 23:59:59.999 of the same day.
   */
  public DateHelper setToEndOfDay() {
    setTimeOfDay(23, 59, 59, 999);
    return this;
  }


  private void setTimeOfDay(final int hour, final int minute, final int second, final int millisecond) {
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, minute);
    calendar.set(Calendar.SECOND, second);
    calendar.set(Calendar.MILLISECOND, millisecond);
  }


  public Date toDate() {
    return calendar.getTime();
  }


  /**
   * True when the date falls on the same calendar day as this one, whatever the time of day.
   */
  public boolean isSameYearMonthDay(final Date date) {
    final Calendar other = Calendar.getInstance();
    other.setTime(date);
    return calendar.get(Calendar.YEAR) == other.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
  }
}
