package com.dough.trade.model.stock;

/**
 * When in the trading day a company reports earnings.
 */
public enum MarketTiming {
  BEFORE,
  AFTER,
  DURING
}
