package com.dough.trade.model;

/**
 * Kind of an option chain: the standard deliverable, or an adjusted (non-standard) one.
 */
public enum OptionChainType {
  STANDARD,
  NON_STANDARD
}
