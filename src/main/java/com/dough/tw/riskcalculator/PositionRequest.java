package com.dough.tw.riskcalculator;

import com.dough.trade.model.Security;

/**
 * One position sent to the risk calculator: signed quantity (negative when short), contract
 * multiplier, and the price its profit or loss counts from.
 */
public class PositionRequest {
  private final Security security;
  private final double quantity;
  private final double multiplier;
  private final double price;

  public PositionRequest(Security security, double quantity, double multiplier, double price) {
    this.security = security;
    this.quantity = quantity;
    this.multiplier = multiplier;
    this.price = price;
  }

  public Security getSecurity() {
    return security;
  }

  public double getQuantity() {
    return quantity;
  }

  public double getMultiplier() {
    return multiplier;
  }

  public double getPrice() {
    return price;
  }
}
