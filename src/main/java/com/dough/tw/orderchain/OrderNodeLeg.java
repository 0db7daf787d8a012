package com.dough.tw.orderchain;

import com.dough.trade.model.Security;

/**
 * One leg of an order in a chain.
 */
public class OrderNodeLeg {
  private final Security security;

  public OrderNodeLeg(Security security) {
    this.security = security;
  }

  public Security getSecurity() {
    return security;
  }

  /**
   * True for a stock, future or other non-option leg.
   */
  public boolean isUnderlyingLike() {
    return security.getAssetType().isUnderlyingLike();
  }
}
