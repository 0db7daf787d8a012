package com.dough.trade.model;

/**
 * Market data of an underlying for one option expiration; one instance per expiration, kept by
 * {@link QuoteExpirations}.
 */
public class QuoteExpiration {

  QuoteExpiration() {
  }
}
