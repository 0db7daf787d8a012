// Stands in for the broker's signed-in session: the signed-in user and the account the user is
// working in, as the platform's login would set them.
package com.dough.tw.net;

import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.trade.model.Account;
import com.dough.trade.model.TradeSession;

import javax.inject.Inject;

/**
 * The signed-in broker session. Its current account is the trading session's; the user changes on
 * sign-in and sign-out (null when signed out).
 */
public class AppTwSession extends BouleObject {
  public enum Property implements Key {
    twUser
  }

  private final BouleProperty<Object> twUser = new BouleProperty<>(this, Property.twUser);
  private final TradeSession tradeSession;

  @Inject
  public AppTwSession(final TradeSession tradeSession) {
    this.tradeSession = tradeSession;
  }


  public Account getCurrentAccount() {
    return tradeSession.getCurrentAccount();
  }


  public BouleProperty<Object> twUserProperty() {
    return twUser;
  }
}
