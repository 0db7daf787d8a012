package com.dough.tw.orderchain;

import tasty.common.Quantity;

/**
 * Figures the backend computes for a chain: whether it still holds positions, and in how many
 * units of its structure (the notional multiplier its per-unit figures are divided by).
 */
public class OrderChainComputedData {
  private final boolean open;
  private final Quantity notionalMultiplier;

  public OrderChainComputedData(boolean open, Quantity notionalMultiplier) {
    this.open = open;
    this.notionalMultiplier = notionalMultiplier;
  }

  public boolean isOpen() {
    return open;
  }

  public Quantity getNotionalMultiplier() {
    return notionalMultiplier;
  }
}
