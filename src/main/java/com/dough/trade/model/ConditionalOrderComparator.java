package com.dough.trade.model;

/**
 * How a condition compares the watched value with its threshold.
 */
public enum ConditionalOrderComparator {
  gte,
  lte
}
