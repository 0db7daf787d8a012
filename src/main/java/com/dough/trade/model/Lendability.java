package com.dough.trade.model;

/**
 * How easily a stock can be borrowed for shorting.
 */
public enum Lendability {
  EASY_TO_BORROW,
  LOCATE_REQUIRED
}
