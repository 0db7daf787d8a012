package com.dough.trade.model;

/**
 * Time in force of an order. The extended and overnight values combine a base time in force (DAY
 * or GTC) with the trading session they work in (see TimeInForceUtil).
 */
public enum TimeInForce {
  DAY,
  GTC,
  GTD,
  EXT,
  GTC_EXT,
  EXT_OVERNIGHT,
  GTC_EXT_OVERNIGHT
}
