package com.dough.ui.orderEntry.manager;

import com.dough.boule.BouleBooleanProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.trade.model.Security;
import com.dough.trade.model.UnderlyingQuote;

import javax.inject.Inject;

/**
 * Loading state of the ticket: the underlying it trades, its market data, and whether both are
 * loaded.
 */
public class OrderEntryLoadingState extends BouleObject {
  public enum Property implements Key {
    ready, underlyingSecurity
  }

  private final BouleBooleanProperty ready = new BouleBooleanProperty(this, Property.ready);
  private final BouleProperty<Security> underlyingSecurity = new BouleProperty<>(this, Property.underlyingSecurity);
  private UnderlyingQuote underlyingQuote;

  @Inject
  public OrderEntryLoadingState() {
  }

  public boolean isReady() {
    return ready.getValue();
  }

  public void setReady(boolean ready) {
    this.ready.setValue(ready);
  }

  public Security getUnderlyingSecurity() {
    return underlyingSecurity.get();
  }

  public UnderlyingQuote getUnderlyingQuote() {
    return underlyingQuote;
  }

  /**
   * Switches the ticket to another underlying; the quote is in place when the security fires.
   */
  public void setUnderlying(Security underlyingSecurity, UnderlyingQuote underlyingQuote) {
    this.underlyingQuote = underlyingQuote;
    this.underlyingSecurity.set(underlyingSecurity);
  }
}
