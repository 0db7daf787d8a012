package com.dough.ui.orderEntry;

import com.dough.service.QuoteService;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.Quote;
import com.dough.trade.model.Security;
import com.dough.ui.orderEntry.manager.OrderEntryManager;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Follows the quotes of the main ticket's securities (its legs and their underlying), so a preflight
 * can be sent with the market it was priced against.
 */
public class MarketChangedTracker {
  private final OrderEntryManager orderEntryManager;
  private final QuoteService quoteService;

  @Inject
  public MarketChangedTracker(OrderEntryManager orderEntryManager, QuoteService quoteService) {
    this.orderEntryManager = orderEntryManager;
    this.quoteService = quoteService;
  }

  /**
   * A snapshot of the current quotes by symbol; securities without a quote are left out.
   */
  public Map<String, Object> getQuotesMapCopy() {
    Map<String, Object> quotes = new HashMap<>();
    OrderEntry orderEntry = orderEntryManager.getOrderEntry();
    if (null == orderEntry) {
      return quotes;
    }
    put(quotes, orderEntry.getUnderlyingSecurity());
    for (OrderEntryLeg leg : orderEntry.getLegs()) {
      put(quotes, leg.getSecurity());
    }
    return quotes;
  }

  private void put(Map<String, Object> quotes, Security security) {
    Quote quote = null == security ? null : quoteService.getQuote(security);
    if (null != quote) {
      quotes.put(security.getSymbol(), quote);
    }
  }
}
