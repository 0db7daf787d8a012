package com.dough.trade.model;

/**
 * A SecurityEntry that carries an action (order legs, order-status legs); the action tells
 * opening from closing.
 */
public interface ActionSecurityEntry extends SecurityEntry {
  Action getAction();
}
