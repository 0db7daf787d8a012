package com.dough.trade.model;

import java.util.List;

/**
 * Live status of a complex order (OCO, OTOCO ...): its id, type and member orders.
 */
public class ComplexOrderStatus {
  private final String id;
  private final ComplexOrderType type;
  private final List<OrderStatus> orderStatuses;

  public ComplexOrderStatus(final String id, final ComplexOrderType type, final List<OrderStatus> orderStatuses) {
    this.id = id;
    this.type = type;
    this.orderStatuses = orderStatuses;
  }

  /** True while any member order can still be cancelled. */
  public boolean isCancelable() {
    return orderStatuses.stream().anyMatch(OrderStatus::isCancelable);
  }

  public String getId() {
    return id;
  }

  public ComplexOrderType getType() {
    return type;
  }

  /** The member orders in the order they were placed; an OTOCO's first order is its trigger. */
  public List<OrderStatus> getOrderStatuses() {
    return orderStatuses;
  }
}
