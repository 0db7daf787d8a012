package com.dough.trade.model;

/**
 * Trading session an order works in.
 */
public enum TradingHours {
  REGULAR,
  EXTENDED,
  OVERNIGHT
}
