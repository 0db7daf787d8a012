package com.dough.trade.model;

/**
 * Instrument class of a security.
 */
public enum AssetType {
  STOCK,
  EQUITY_OPTION,
  FUTURES,
  FUTURES_OPTION,
  CRYPTO,
  INDEX,
  BOND,
  FIXED_INCOME;

  public boolean isStock() {
    return this == STOCK;
  }

  /** True for futures contracts and for options on them. */
  public boolean isFutures() {
    return this == FUTURES || this == FUTURES_OPTION;
  }

  public boolean isBond() {
    return this == BOND;
  }

  /** True for bonds and other fixed-income instruments. */
  public boolean isFixedIncome() {
    return this == BOND || this == FIXED_INCOME;
  }

  public boolean isCrypto() {
    return this == CRYPTO;
  }

  public boolean isFuturesOption() {
    return this == FUTURES_OPTION;
  }

  /** True for everything that is not an option: what options are written on, or traded alike. */
  public boolean isUnderlyingLike() {
    return !isOptionLike();
  }

  /** True for a futures contract itself, not an option on it. */
  public boolean isUnderlyingFutures() {
    return this == FUTURES;
  }

  public boolean isOptionLike() {
    return this == EQUITY_OPTION || this == FUTURES_OPTION;
  }
}
