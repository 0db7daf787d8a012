package com.dough.trade.model;

import com.dough.util.ArrayProxyMap;
import com.dough.util.KeyAccessor;

import java.math.BigDecimal;
import java.math.BigInteger;

import tasty.common.Quantity;

/**
 * A named group of positions of one account on one underlying, such as a user's custom group or
 * an open order chain. Its entries are keyed by security; its cost, current value and gain are
 * kept in total and per unit of the group.
 */
public class PositionGroup {
  private static final KeyAccessor<Security, PositionEntryDelegated> BY_SECURITY = new KeyAccessor<Security, PositionEntryDelegated>() {
    @Override
    public Security get(PositionEntryDelegated entry) {
      return entry.getSecurity();
    }

    @Override
    public void set(PositionEntryDelegated entry, Security security) {
      throw new UnsupportedOperationException();
    }
  };

  private final String id;
  private final Account account;
  private final Security underlyingSecurity;
  private final ArrayProxyMap<Security, PositionEntryDelegated> entries = new ArrayProxyMap<>(PositionEntryDelegated.class, BY_SECURITY, ArrayProxyMap.noCreator());
  private String name;
  private Object sourceData;
  private Cost cost = Cost.ZERO;
  private Cost currentValue = Cost.ZERO;
  private Cost costPerQuantity = Cost.ZERO;
  private Cost currentValuePerQuantity = Cost.ZERO;
  private Cost gainPerQuantity = Cost.ZERO;

  /**
   * A null id stands for a group the backend has not stored yet.
   */
  public PositionGroup(String id, Account account, Security underlyingSecurity) {
    this.id = id;
    this.account = account;
    this.underlyingSecurity = underlyingSecurity;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public ArrayProxyMap<Security, PositionEntryDelegated> getEntries() {
    return entries;
  }

  public Account getAccount() {
    return account;
  }

  public Security getUnderlyingSecurity() {
    return underlyingSecurity;
  }

  /**
   * What the group was built from, e.g. its order chain.
   */
  public Object getSourceData() {
    return sourceData;
  }

  public void setSourceData(Object sourceData) {
    this.sourceData = sourceData;
  }

  public Cost getCost() {
    return cost;
  }

  public void setCost(Cost cost) {
    this.cost = cost;
  }

  public Cost getCurrentValue() {
    return currentValue;
  }

  public void setCurrentValue(Cost cost) {
    this.currentValue = cost;
  }

  public Cost getCostPerQuantity() {
    return costPerQuantity;
  }

  public void setCostPerQuantity(Cost cost) {
    this.costPerQuantity = cost;
  }

  public Cost getCurrentValuePerQuantity() {
    return currentValuePerQuantity;
  }

  public void setCurrentValuePerQuantity(Cost cost) {
    this.currentValuePerQuantity = cost;
  }

  public Cost getGainPerQuantity() {
    return gainPerQuantity;
  }

  public void setGainPerQuantity(Cost cost) {
    this.gainPerQuantity = cost;
  }

  /**
   * How many units of the group's structure its entries hold: the greatest common divisor of the
   * entry quantities (2 for an iron condor of 2 lots per leg), 1 when empty or fractional.
   */
  public Quantity getNotionalMultiplier() {
    BigInteger units = BigInteger.ZERO;
    for (PositionEntryDelegated entry : entries) {
      BigDecimal quantity = BigDecimal.valueOf(entry.getQuantity().toDouble());
      if (quantity.signum() == 0 || quantity.stripTrailingZeros().scale() > 0) {
        return Quantity.from(BigDecimal.ONE);
      }
      units = units.gcd(quantity.toBigInteger());
    }
    return Quantity.from(units.signum() == 0 ? BigDecimal.ONE : new BigDecimal(units));
  }
}
