// Stands in for the market-data feed: it serves the quotes its caller publishes, one live Quote per
// security, as the streamer would keep them.
package com.dough.service;

import com.dough.trade.model.Quote;
import com.dough.trade.model.Security;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import tasty.runloop.RunLoop;

/**
 * Market-data boundary: the live quote of a security. Updates reach the quote itself (its setters
 * fire), so holders of a quote follow the market.
 */
public class QuoteService {
  private final Map<Security, Quote> quotes = new HashMap<>();

  @Inject
  public QuoteService(RunLoop runLoop) {
  }

  /**
   * Makes the feed serve the quote for its security.
   */
  public void publish(Quote quote) {
    quotes.put(quote.getSecurity(), quote);
  }

  /**
   * The live quote of the security; null for null or a security the feed does not know.
   */
  public Quote getQuote(Security security) {
    return null == security ? null : quotes.get(security);
  }
}
