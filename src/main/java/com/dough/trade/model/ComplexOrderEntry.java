package com.dough.trade.model;

import com.dough.util.RequestState;

import java.util.ArrayList;
import java.util.List;

/**
 * Ticket of a complex order: its type, the optional trigger order and the orders it places (for a
 * bracket: the profit order and the stop loss). Once placed it is the request state of the placement.
 */
public class ComplexOrderEntry extends RequestState implements ComplexOrder {
  private ComplexOrderType type;
  private OrderEntry triggerOrder;
  private final List<OrderEntry> orders = new ArrayList<>();
  private ComplexOrderStatus originalComplexOrderStatus;

  public ComplexOrderEntry() {
  }

  public ComplexOrderType getType() {
    return type;
  }

  public void setType(ComplexOrderType complexOrderType) {
    this.type = complexOrderType;
  }

  public void setTriggerOrder(OrderEntry orderEntry) {
    this.triggerOrder = orderEntry;
  }

  public Order getTriggerOrder() {
    return triggerOrder;
  }

  public boolean hasTriggerOrder() {
    return null != triggerOrder;
  }

  /**
   * The orders after the trigger, live and in order.
   */
  public List<OrderEntry> getOrders() {
    return orders;
  }

  /** The working complex order this ticket replaces; null for a new complex order. */
  public ComplexOrderStatus getOriginalComplexOrderStatus() {
    return originalComplexOrderStatus;
  }

  public void setOriginalComplexOrderStatus(ComplexOrderStatus complexOrderStatus) {
    this.originalComplexOrderStatus = complexOrderStatus;
  }
}
