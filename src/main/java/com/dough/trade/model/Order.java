package com.dough.trade.model;

import java.util.List;

/**
 * Common view of an order entry and an order status.
 */
public interface Order {
  List<? extends ActionSecurityEntry> getEntryLegs();

  OrderType getOrderType();

  boolean isSingleLeg();

  CostEffect getCostEffect();

  Security getUnderlyingSecurity();
}
