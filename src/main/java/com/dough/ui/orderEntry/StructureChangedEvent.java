package com.dough.ui.orderEntry;

import com.dough.trade.model.OrderEntry;

/**
 * Sent when the legs or the security of the main ticket change; carries the ticket's entry, which
 * may be null.
 */
public class StructureChangedEvent {
  private final OrderEntry orderEntry;

  public StructureChangedEvent(OrderEntry orderEntry) {
    this.orderEntry = orderEntry;
  }

  public OrderEntry getOrderEntry() {
    return orderEntry;
  }
}
