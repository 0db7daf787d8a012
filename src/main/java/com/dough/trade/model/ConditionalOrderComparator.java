package com.dough.trade.model;

/**
 * How a condition compares the watched value with its threshold: gte, at or above it.
 */
public enum ConditionalOrderComparator {
  gte
}
