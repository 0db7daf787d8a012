package com.dough.trade.model;

/**
 * The security whose price a condition compares.
 */
public class ConditionalOrderPriceComponent {
  private final Security security;

  public ConditionalOrderPriceComponent(Security security) {
    this.security = security;
  }

  public Security getSecurity() {
    return security;
  }
}
