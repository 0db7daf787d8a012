package com.dough.trade.model;

import com.dough.boule.BouleDoubleProperty;
import com.dough.boule.BouleDoubleReadOnlyProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.boule.ReadOnlyProperty;

import tasty.common.Quantity;

/**
 * One live position of an account: a security held long or short in an unsigned quantity, its
 * average open price and the latest mark. Cost and current value are per quantity (the price of one
 * unit) and in total (times the quantity and the contract multiplier); a long position cost a debit
 * and is worth a credit, a short one the other way round.
 */
public class PositionEntry extends BouleObject implements SecurityEntry, BelongsToAccount {
  public enum Property implements Key {
    quantity, averagePrice, currentValuePerQuantity, currentValue
  }

  private final Account account;
  private final Security security;
  private final PositionType positionType;
  private final double multiplier;
  private final BouleProperty<Quantity> quantity;
  private final BouleDoubleProperty averagePrice;
  private final BouleProperty<Cost> currentValuePerQuantity = new BouleProperty<>(this, Property.currentValuePerQuantity);
  private final BouleProperty<Cost> currentValue = new BouleProperty<>(this, Property.currentValue);

  /**
   * A position as the backend reports it; the mark starts at the average price.
   */
  public PositionEntry(Account account, Security security, PositionType positionType, Quantity quantity, double averagePrice, double multiplier) {
    this.account = account;
    this.security = security;
    this.positionType = positionType;
    this.multiplier = multiplier;
    this.quantity = new BouleProperty<>(this, Property.quantity, quantity);
    this.averagePrice = new BouleDoubleProperty(this, Property.averagePrice, averagePrice);
    setMark(averagePrice);
  }

  public double getAveragePrice() {
    return averagePrice.getValue();
  }

  public BouleDoubleReadOnlyProperty averagePriceProperty() {
    return averagePrice.getReadOnlyProperty();
  }

  /**
   * Sets the latest mark price, which gives the current value.
   */
  public void setMark(double price) {
    currentValuePerQuantity.set(Cost.create(price, isLong() ? CostEffect.CREDIT : CostEffect.DEBIT));
    currentValue.set(total(getCurrentValuePerQuantity()));
  }

  /**
   * Money per 1.00 of price of one unit (100 for an equity option).
   */
  public double getMultiplier() {
    return multiplier;
  }

  public Cost getCostPerQuantity() {
    return Cost.create(getAveragePrice(), isLong() ? CostEffect.DEBIT : CostEffect.CREDIT);
  }

  public Cost getCost() {
    return total(getCostPerQuantity());
  }

  public ReadOnlyProperty<Cost> currentValuePerQuantityProperty() {
    return currentValuePerQuantity;
  }

  public ReadOnlyProperty<Cost> currentValueProperty() {
    return currentValue;
  }

  public Cost getCurrentValuePerQuantity() {
    return currentValuePerQuantity.get();
  }

  public Cost getCurrentValue() {
    return currentValue.get();
  }

  @Override
  public Account getAccount() {
    return account;
  }

  @Override
  public Security getSecurity() {
    return security;
  }

  @Override
  public Quantity getQuantity() {
    return quantity.get();
  }

  /**
   * The position changed size (a fill opened or closed part of it).
   */
  public void setQuantity(Quantity quantity) {
    this.quantity.set(quantity);
    currentValue.set(total(getCurrentValuePerQuantity()));
  }

  @Override
  public PositionType getPositionType() {
    return positionType;
  }

  /**
   * The group this entry belongs to; an account position belongs to none (a group wraps it in a
   * PositionEntryDelegated).
   */
  public PositionGroup getPositionGroup() {
    return null;
  }

  private Cost total(Cost perQuantity) {
    return Cost.create(perQuantity.getValue() * getMultiplier(), perQuantity.getEffect()).multiply(getQuantity());
  }

  private boolean isLong() {
    return null == positionType || positionType.isLong();
  }
}
