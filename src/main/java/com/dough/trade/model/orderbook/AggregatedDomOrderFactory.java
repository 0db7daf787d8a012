package com.dough.trade.model.orderbook;

import javax.inject.Inject;

/**
 * Creates the grouped levels of a zoomed ladder.
 */
public class AggregatedDomOrderFactory {
  @Inject
  public AggregatedDomOrderFactory() {
  }

  public AggregatedDomOrder createAggregatedDomOrder(DomOrder first) {
    return new AggregatedDomOrder(first);
  }
}
