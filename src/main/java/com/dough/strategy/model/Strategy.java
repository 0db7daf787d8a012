package com.dough.strategy.model;

/**
 * The kind of strategy a set of positions or legs forms. NONE means nothing was detected; CUSTOM
 * means legs that fit no named strategy.
 */
public enum Strategy {
  NONE(""),
  CUSTOM("Custom"),
  STOCK("Stock"),
  COVERED_CALL("Covered Call"),
  LONG_CALL("Long Call"),
  SHORT_CALL("Short Call"),
  LONG_PUT("Long Put"),
  SHORT_PUT("Short Put"),
  VERTICAL("Vertical"),
  CALENDAR("Calendar"),
  IRON_CONDOR("Iron Condor");

  private final String description;

  Strategy(String description) {
    this.description = description;
  }

  /**
   * The display name, e.g. "Iron Condor".
   */
  public String getDescription() {
    return description;
  }
}
