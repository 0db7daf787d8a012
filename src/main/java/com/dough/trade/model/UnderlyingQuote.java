package com.dough.trade.model;

/**
 * Market data of an underlying: its quote and the per-expiration data of its options.
 */
public class UnderlyingQuote {
  private final Quote quote;
  private final QuoteExpirations expirations = new QuoteExpirations();

  public UnderlyingQuote(Quote quote) {
    this.quote = quote;
  }

  public Security getSecurity() {
    return quote.getSecurity();
  }

  public QuoteExpirations getExpirations() {
    return expirations;
  }

  /**
   * The last trade price, or the mid price while there is no trade.
   */
  public double getLastOrMid() {
    final double last = quote.getLast();
    return last > 0 ? last : quote.getMidOrLast();
  }
}
