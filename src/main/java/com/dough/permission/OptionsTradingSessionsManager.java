package com.dough.permission;

import com.dough.trade.model.AssetType;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.TradingHours;

import javax.inject.Inject;

/**
 * Trading sessions of options: index options also trade overnight (global trading hours), so an
 * overnight order on them is routed with the overnight time in force.
 */
public class OptionsTradingSessionsManager {
  @Inject
  public OptionsTradingSessionsManager() {
  }

  /**
   * True when every leg is an option on an index and the entry works overnight.
   */
  public boolean shouldRouteOvernightTif(OrderEntry orderEntry) {
    if (null == orderEntry || orderEntry.getLegs().isEmpty() || TradingHours.OVERNIGHT != orderEntry.getTradingHours()) {
      return false;
    }
    for (OrderEntryLeg leg : orderEntry.getLegs()) {
      if (!leg.getAssetType().isOptionLike() || AssetType.INDEX != leg.getUnderlyingSecurity().getAssetType()) {
        return false;
      }
    }
    return true;
  }
}
