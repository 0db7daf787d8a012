package com.dough.trade.model;

/**
 * Direction of a position or leg.
 */
public enum PositionType {
  LONG,
  SHORT;

  public boolean isLong() {
    return this == LONG;
  }
}
