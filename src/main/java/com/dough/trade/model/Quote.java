package com.dough.trade.model;

import com.dough.boule.BouleDoubleProperty;
import com.dough.boule.Key;
import com.dough.util.RequestState;

/**
 * Live market quote of a security. It completes (loads) on its first price update and fires
 * Property.last/high/low when those change.
 */
public class Quote extends RequestState {
  public enum Property implements Key {
    bid, ask, last, high, low
  }

  private final Security security;
  private final BouleDoubleProperty bid = new BouleDoubleProperty(this, Property.bid, Double.NaN);
  private final BouleDoubleProperty ask = new BouleDoubleProperty(this, Property.ask, Double.NaN);
  private final BouleDoubleProperty last = new BouleDoubleProperty(this, Property.last, Double.NaN);
  private final BouleDoubleProperty high = new BouleDoubleProperty(this, Property.high, Double.NaN);
  private final BouleDoubleProperty low = new BouleDoubleProperty(this, Property.low, Double.NaN);

  /** A quote without prices yet (loading). */
  public Quote(final Security security) {
    this.security = security;
  }

  public Security getSecurity() {
    return security;
  }

  public void setBidAsk(final double bid, final double ask) {
    this.bid.setValue(bid);
    this.ask.setValue(ask);
    setLoaded();
  }

  public double getLast() {
    return last.getValue();
  }

  public void setLast(final double last) {
    this.last.setValue(last);
    setLoaded();
  }

  public double getHigh() {
    return high.getValue();
  }

  public void setHigh(final double high) {
    this.high.setValue(high);
    setLoaded();
  }

  public double getLow() {
    return low.getValue();
  }

  public void setLow(final double low) {
    this.low.setValue(low);
    setLoaded();
  }

  /** The bid/ask midpoint when both are positive, else the last price (NaN when neither is known). */
  public double getMidOrLast() {
    final double bidValue = bid.getValue();
    final double askValue = ask.getValue();
    return bidValue > 0 && askValue > 0 ? (bidValue + askValue) / 2 : getLast();
  }
}
