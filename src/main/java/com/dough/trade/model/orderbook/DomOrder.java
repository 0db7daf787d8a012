package com.dough.trade.model.orderbook;

import com.dough.boule.BouleDoubleProperty;
import com.dough.boule.BouleLongProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.Key;

/**
 * One price level of an order book: its price, the sizes bid and offered there and the volume
 * traded at it. Size changes fire Double values, volume changes Long values.
 */
public class DomOrder extends BouleObject {
  enum Property implements Key {
    bidSize, askSize, volume
  }

  private final double price;
  private final BouleDoubleProperty bidSize;
  private final BouleDoubleProperty askSize;
  private final BouleLongProperty volume;

  protected DomOrder(double price, double bidSize, double askSize, long volume) {
    this.price = price;
    this.bidSize = new BouleDoubleProperty(this, Property.bidSize, bidSize);
    this.askSize = new BouleDoubleProperty(this, Property.askSize, askSize);
    this.volume = new BouleLongProperty(this, Property.volume, volume);
  }

  public static DomOrder createDomOrder(double price, double bidSize, double askSize, long volume) {
    return new DomOrder(price, bidSize, askSize, volume);
  }

  public double getPrice() {
    return price;
  }

  public double getBidSize() {
    return bidSize.getValue();
  }

  public double getAskSize() {
    return askSize.getValue();
  }

  public long getVolume() {
    return volume.getValue();
  }

  public BouleDoubleProperty getAskSizeProperty() {
    return askSize;
  }

  public BouleDoubleProperty getBidSizeProperty() {
    return bidSize;
  }

  public BouleLongProperty volumeProperty() {
    return volume;
  }
}
