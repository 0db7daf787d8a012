package com.dough.ui.orderEntry.manager;

import com.dough.trade.model.AssetType;

import javax.inject.Inject;

import tasty.common.Quantity;

/**
 * Leg defaults: a new stock leg trades a round lot of 100 shares, every other leg one unit
 * (contract or coin). Quantity steps move by the same amount.
 */
public class OrderEntryLegHelper {
  private static final Quantity ROUND_LOT = Quantity.from("100");
  private static final Quantity ONE = Quantity.from("1");

  @Inject
  public OrderEntryLegHelper() {
  }

  public Quantity getDefaultLegQuantity(AssetType assetType) {
    return AssetType.STOCK == assetType ? ROUND_LOT : ONE;
  }
}
