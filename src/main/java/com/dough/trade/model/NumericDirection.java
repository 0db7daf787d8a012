package com.dough.trade.model;

/**
 * Direction of a step (quantity up or down).
 */
public enum NumericDirection {
  UP, DOWN
}
