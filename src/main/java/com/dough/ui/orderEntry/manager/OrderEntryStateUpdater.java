package com.dough.ui.orderEntry.manager;

/**
 * A part of the ticket state that the ticket recomputes when its inputs change.
 */
public interface OrderEntryStateUpdater {
  void update();
}
