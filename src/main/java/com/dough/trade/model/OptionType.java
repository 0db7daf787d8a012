package com.dough.trade.model;

/**
 * Kind of an option contract.
 */
public enum OptionType {
  CALL,
  PUT
}
