package com.dough.trade.model;

import com.dough.util.ArrayProxyMap;
import com.dough.util.KeyAccessor;

/**
 * All positions of one account on one underlying (the stock or future itself, its options and
 * futures options), flattened into one array keyed by security.
 */
public class UnderlyingPositionEntries {
  private static final KeyAccessor<Security, PositionEntry> BY_SECURITY = new KeyAccessor<Security, PositionEntry>() {
    @Override
    public Security get(PositionEntry positionEntry) {
      return positionEntry.getSecurity();
    }

    @Override
    public void set(PositionEntry positionEntry, Security security) {
      throw new UnsupportedOperationException();
    }
  };

  private final Security underlyingSecurity;
  private final ArrayProxyMap<Security, PositionEntry> flattenedEntries = new ArrayProxyMap<>(PositionEntry.class, BY_SECURITY, ArrayProxyMap.noCreator());

  public UnderlyingPositionEntries(Security underlyingSecurity) {
    this.underlyingSecurity = underlyingSecurity;
  }

  public Security getUnderlyingSecurity() {
    return underlyingSecurity;
  }

  public ArrayProxyMap<Security, PositionEntry> getFlattenedEntries() {
    return flattenedEntries;
  }
}
