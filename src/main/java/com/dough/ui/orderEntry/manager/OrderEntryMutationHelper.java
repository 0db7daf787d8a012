package com.dough.ui.orderEntry.manager;

import javax.inject.Inject;

/**
 * Changes to the main ticket as a whole.
 */
public class OrderEntryMutationHelper {
  private final OrderEntryManager orderEntryManager;

  @Inject
  public OrderEntryMutationHelper(OrderEntryManager orderEntryManager) {
    this.orderEntryManager = orderEntryManager;
  }

  /**
   * Empties the ticket, e.g. once its order was sent.
   */
  public void clear() {
    orderEntryManager.setOrderEntry(null);
  }
}
