package com.dough.orderEntry.model;

import com.dough.trade.model.Cost;

/**
 * What the current ticket costs: in total at its own prices, and at the middle of the market.
 */
public class OrderEntryPricing {
  private final Cost totalCost;
  private final Cost midCost;

  public OrderEntryPricing(Cost totalCost, Cost midCost) {
    this.totalCost = totalCost;
    this.midCost = midCost;
  }

  public Cost getTotalCost() {
    return totalCost;
  }

  public Cost getMidCost() {
    return midCost;
  }
}
