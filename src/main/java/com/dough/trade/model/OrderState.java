package com.dough.trade.model;

/**
 * Lifecycle state of an order.
 */
public enum OrderState {
  RECEIVED,
  LIVE,
  CONTINGENT,
  FILLED,
  CANCELLED;

  /** True once the order can no longer change: filled or cancelled. */
  public boolean isEndState() {
    return this == FILLED || this == CANCELLED;
  }
}
