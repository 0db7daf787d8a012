/*
 * Keeps one leg of a submitted order in final fields, with a link back to its order so a leg alone
 * reaches its status. The constructor is package-private; OrderStatus builds one per ticket leg.
 */
package com.dough.trade.model;

import tasty.common.Quantity;

/**
 * One leg of an order status, with a back-reference to its order.
 */
public class OrderStatusLeg implements ActionSecurityEntry {
  private final OrderStatus orderStatus;
  private final Security security;
  private final Action action;
  private final Quantity quantity;

  OrderStatusLeg(final OrderStatus orderStatus, final Security security, final Action action, final Quantity quantity) {
    this.orderStatus = orderStatus;
    this.security = security;
    this.action = action;
    this.quantity = quantity;
  }

  public OrderStatus getOrderStatus() {
    return orderStatus;
  }

  @Override
  public Action getAction() {
    return action;
  }

  @Override
  public PositionType getPositionType() {
    // Unlike OrderEntryLeg, there is no null check here, so a null action throws.
    return action.getPositionType();
  }

  /** True for a selling leg. */
  public boolean isShort() {
    return getPositionType() == PositionType.SHORT;
  }

  @Override
  public Security getSecurity() {
    return security;
  }

  @Override
  public Quantity getQuantity() {
    return quantity;
  }
}
