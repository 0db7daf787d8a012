package com.dough.trade.model;

/**
 * Lifecycle state of an order.
 */
public enum OrderState {
  RECEIVED,
  ROUTED,
  IN_FLIGHT,
  LIVE,
  CONTINGENT,
  CANCEL_REQUESTED,
  REPLACE_REQUESTED,
  FILLED,
  CANCELLED,
  REJECTED,
  EXPIRED;

  /** True once the order can no longer change: filled, cancelled, rejected or expired. */
  public boolean isEndState() {
    return this == FILLED || this == CANCELLED || this == REJECTED || this == EXPIRED;
  }
}
