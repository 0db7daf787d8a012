package com.dough.tw.orderchain;

import com.dough.trade.model.Security;

import tasty.common.Quantity;

/**
 * One position the chain still holds open: its security and the chain's quantity of it.
 */
public class OpenPositionsEntry {
  private final Security security;
  private final Quantity quantity;

  public OpenPositionsEntry(Security security, Quantity quantity) {
    this.security = security;
    this.quantity = quantity;
  }

  public Security getSecurity() {
    return security;
  }

  public Quantity getQuantity() {
    return quantity;
  }

  /**
   * True for a stock, future or other non-option position.
   */
  public boolean isUnderlyingLike() {
    return security.getAssetType().isUnderlyingLike();
  }
}
