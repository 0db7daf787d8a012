/*
 * Turns changes of the main ticket into StructureChangedEvents by listening to the manager's entry
 * property and to the legs of whichever entry is current; each event carries the entry read fresh
 * from the manager.
 */
package com.dough.ui.orderEntry;

import com.dough.boule.TearDownable;
import com.dough.orderEntry.util.OrderEntryUtil;
import com.dough.trade.model.OrderEntry;
import com.dough.ui.manager.BaseChangedEventer;
import com.dough.ui.orderEntry.manager.OrderEntryManager;

import javax.inject.Inject;

/**
 * Tells its observers whenever the structure of the main ticket changes: another entry is loaded
 * or legs are added, removed or replaced.
 */
public class StructureChangedTracker extends BaseChangedEventer<StructureChangedEvent> {
  private final OrderEntryManager orderEntryManager;
  private TearDownable legsListener;

  @Inject
  public StructureChangedTracker(OrderEntryManager orderEntryManager) {
    this.orderEntryManager = orderEntryManager;
    // Attaches to the entry already loaded at construction; no event is sent for it.
    follow(orderEntryManager.getOrderEntry());
    orderEntryManager.orderEntryProperty().addSimpleListener(orderEntry -> {
      follow(orderEntry);
      trigger();
    });
  }

  private void follow(OrderEntry orderEntry) {
    // Drops the listener on the previous entry's legs first; otherwise edits to an entry no longer
    // loaded would still trigger events.
    if (null != legsListener) {
      legsListener.tearDown();
    }
    // With no entry nothing is attached, and the null field makes the next call skip the
    // tear-down.
    legsListener = null == orderEntry ? null : orderEntry.getLegs().addSimpleArrayListener(legs -> trigger());
  }

  @Override
  protected StructureChangedEvent createEvent() {
    return new StructureChangedEvent(getOrderEntry());
  }

  public OrderEntry getOrderEntry() {
    return orderEntryManager.getOrderEntry();
  }

  public boolean isOrderEntryEmpty() {
    return OrderEntryUtil.isEmpty(getOrderEntry());
  }
}
