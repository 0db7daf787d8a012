package com.dough.permission;

import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.Security;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import tasty.runloop.RunLoop;

/**
 * Whether equities may trade in the overnight (24/5) session, kept per underlying once fetched.
 * Stocks are eligible; anything else, or a security whose answer has not arrived yet, is not.
 */
public class EquitiesOvernightTradingSessionsManager {
  private final Map<Security, Boolean> permissions = new HashMap<>();
  private final RunLoop runLoop;

  @Inject
  public EquitiesOvernightTradingSessionsManager(RunLoop runLoop) {
    this.runLoop = runLoop;
  }

  /**
   * True for a stock-only entry, whose time in force names the trading session it works in.
   */
  public static boolean hasTradingSessions(OrderEntry orderEntry) {
    return null != orderEntry && !orderEntry.getLegs().isEmpty() && orderEntry.isStockOnly();
  }

  /**
   * Asks for the overnight permission of the security; the answer arrives on the run loop. Null
   * does nothing.
   */
  public void fetchPermission(Security security) {
    if (null != security) {
      runLoop.later(0, () -> permissions.put(security, security.getAssetType().isStock()));
    }
  }

  public boolean isOvernightTradingEnabled(OrderEntry orderEntry) {
    return null != orderEntry && Boolean.TRUE.equals(permissions.get(orderEntry.getUnderlyingSecurity()));
  }
}
