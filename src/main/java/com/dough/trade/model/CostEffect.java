package com.dough.trade.model;

/**
 * Meaning of a cost: money paid (DEBIT), received (CREDIT), or a profit or loss (GAIN, negative
 * for a loss).
 */
public enum CostEffect {
  DEBIT("db"),
  CREDIT("cr"),
  GAIN("");

  private final String shortCode;

  CostEffect(final String shortCode) {
    this.shortCode = shortCode;
  }

  /** Debit and credit swap; GAIN stays GAIN. */
  public CostEffect getOpposite() {
    switch (this) {
    case DEBIT:
      return CREDIT;
    case CREDIT:
      return DEBIT;
    default:
      return this;
    }
  }

  /** "db", "cr", or "" for GAIN. */
  public String getShortCode() {
    return shortCode;
  }
}
