/*
 * Holds one editable leg of an order ticket as three observable properties, each bound to its
 * Property key, so any change is reported to the leg's observers. OrderEntry watches the action
 * key to recompute its limit cost, because the first leg's direction sets the ticket's cost
 * effect. Position type and call or put are read through on every call, not stored.
 */
package com.dough.trade.model;

import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.boule.ReadOnlyProperty;

import tasty.common.Quantity;

/**
 * One leg of an order ticket: a security, an action and a quantity, each firing its Property key
 * when it changes.
 */
public class OrderEntryLeg extends BouleObject implements ActionSecurityEntry {
  public enum Property implements Key {
    security, action, quantity
  }

  private final BouleProperty<Security> security;
  private final BouleProperty<Action> action;
  private final BouleProperty<Quantity> quantity;

  /**
   * Any argument may be null; getPositionType and getCallOrPut then return null instead of
   * throwing.
   */
  public OrderEntryLeg(final Security security, final Action action, final Quantity quantity) {
    this.security = new BouleProperty<>(this, Property.security, security);
    this.action = new BouleProperty<>(this, Property.action, action);
    this.quantity = new BouleProperty<>(this, Property.quantity, quantity);
  }

  @Override
  public Action getAction() {
    return action.get();
  }

  /**
   * On a ticket's first leg, a new action can turn its cost effect between debit and credit.
   */
  public void setAction(final Action action) {
    this.action.set(action);
  }

  /** The action's direction, null without an action. */
  @Override
  public PositionType getPositionType() {
    return null == getAction() ? null : getAction().getPositionType();
  }

  @Override
  public Security getSecurity() {
    return security.get();
  }

  public void setSecurity(final Security security) {
    this.security.set(security);
  }

  @Override
  public Quantity getQuantity() {
    return quantity.get();
  }

  public ReadOnlyProperty<Quantity> quantityProperty() {
    return quantity;
  }

  public void setQuantity(final Quantity quantity) {
    this.quantity.set(quantity);
  }

  public OptionType getCallOrPut() {
    return null == getSecurity() ? null : getSecurity().getCallOrPut();
  }
}
