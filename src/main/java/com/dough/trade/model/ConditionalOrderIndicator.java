package com.dough.trade.model;

/**
 * The market value a condition watches.
 */
public enum ConditionalOrderIndicator {
  last
}
