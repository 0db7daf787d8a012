package com.dough.trade.model;

/**
 * Kind of an option chain: the standard deliverable.
 */
public enum OptionChainType {
  STANDARD
}
