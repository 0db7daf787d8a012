package com.dough.trade.model;

/**
 * Kinds of complex orders: one-cancels-other, and one-triggers-one-cancels-other.
 */
public enum ComplexOrderType {
  OCO,
  OTOCO
}
