package com.dough.trade.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache of the per-expiration market data of an underlying.
 */
public class QuoteExpirations {
  private final Map<OptionExpiration, QuoteExpiration> expirations = new HashMap<>();

  /**
   * The same instance for the same expiration, created on first use.
   */
  public QuoteExpiration findOrCreate(OptionExpiration optionExpiration) {
    return expirations.computeIfAbsent(optionExpiration, expiration -> new QuoteExpiration());
  }
}
