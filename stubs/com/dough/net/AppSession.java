// Stands in for the signed-in app session of the platform: it holds the user's preferences that
// the backend loads after sign-in (trading defaults, order-entry view, active trader).
package com.dough.net;

import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.preference.OrderEntryViewPreferences;
import com.dough.preference.TradingPreferences;

import javax.inject.Inject;

/**
 * The signed-in session. Trading and order-entry view preferences exist from the start; the
 * active trader preferences arrive later and fire Property.activeTraderPreferences.
 */
public class AppSession extends BouleObject {
  public enum Property implements Key {
    activeTraderPreferences
  }

  private final TradingPreferences tradingPreferences = new TradingPreferences();
  private final OrderEntryViewPreferences orderEntryViewPreferences = new OrderEntryViewPreferences();
  private final BouleProperty<ActiveTraderPreferences> activeTraderPreferences = new BouleProperty<>(this, Property.activeTraderPreferences);

  @Inject
  public AppSession() {
  }

  public ActiveTraderPreferences getActiveTraderPreferences() {
    return activeTraderPreferences.get();
  }

  /**
   * Called when the active trader preferences have loaded from the backend.
   */
  public void setActiveTraderPreferences(ActiveTraderPreferences preferences) {
    activeTraderPreferences.set(preferences);
  }

  public OrderEntryViewPreferences getOrderEntryViewPreferences() {
    return orderEntryViewPreferences;
  }

  public TradingPreferences getTradingPreferences() {
    return tradingPreferences;
  }
}
