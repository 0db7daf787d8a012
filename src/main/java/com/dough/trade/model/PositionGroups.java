package com.dough.trade.model;

import com.dough.util.ArrayProxyMap;
import com.dough.util.KeyAccessor;

import tasty.ui.position.PositionGroupMode;

/**
 * The groups of one account on one underlying, keyed by group id, plus a pseudo-group holding the
 * positions, or parts of positions, that no group holds.
 */
public class PositionGroups extends ArrayProxyMap<String, PositionGroup> {
  /**
   * Keys a container by its underlying.
   */
  public static final KeyAccessor<Security, PositionGroups> KEY_ACCESSOR = new KeyAccessor<Security, PositionGroups>() {
    @Override
    public Security get(PositionGroups positionGroups) {
      return positionGroups.underlyingSecurity;
    }

    @Override
    public void set(PositionGroups positionGroups, Security security) {
      throw new UnsupportedOperationException();
    }
  };

  private static final KeyAccessor<String, PositionGroup> BY_ID = new KeyAccessor<String, PositionGroup>() {
    @Override
    public String get(PositionGroup positionGroup) {
      return positionGroup.getId();
    }

    @Override
    public void set(PositionGroup positionGroup, String id) {
      throw new UnsupportedOperationException();
    }
  };

  private final Security underlyingSecurity;
  private final PositionGroup ungroupedEntries;

  /**
   * Groups looked up by an unknown id are created empty for this account and underlying.
   */
  public PositionGroups(PositionGroupMode positionGroupMode, Account account, Security security) {
    super(PositionGroup.class, BY_ID, id -> new PositionGroup(id, account, security));
    this.underlyingSecurity = security;
    this.ungroupedEntries = new PositionGroup(null, account, security);
    ungroupedEntries.setName(PositionGroupMode.ORDER_CHAINS == positionGroupMode ? "Not in an order chain" : "Ungrouped");
  }

  public PositionGroup getUngroupedEntries() {
    return ungroupedEntries;
  }

  /**
   * Also releases the entries of the removed group.
   */
  @Override
  public boolean removeByKey(String id) {
    final PositionGroup positionGroup = findByKey(id);
    if (null != positionGroup) {
      positionGroup.getEntries().forEach(PositionEntryDelegated::tearDown);
    }
    return super.removeByKey(id);
  }
}
