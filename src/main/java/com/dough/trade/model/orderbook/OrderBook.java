package com.dough.trade.model.orderbook;

import com.dough.boule.BouleArray;
import com.dough.boule.BouleObject;
import com.dough.boule.Key;
import com.dough.util.ArrayProxy;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Live order book (depth of market) of one security: one DomOrder per price level. Each update
 * of a level fires Property.volumeEvent with that DomOrder as the new value once the level holds
 * its new values.
 */
public class OrderBook extends BouleObject {
  public enum Property implements Key {
    volumeEvent
  }

  private final BouleArray<DomOrder> ordersArray = new ArrayProxy<>();

  public BouleArray<DomOrder> getOrdersArray() {
    return ordersArray;
  }

  /**
   * The key of a price level: the price with up to 6 decimals and no trailing zeros, so 100.50
   * and 100.5 share the key "100.5". A non-finite price has no key (null).
   */
  public String keyForDouble(double price) {
    if (!Double.isFinite(price)) {
      return null;
    }
    return BigDecimal.valueOf(price).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
  }

  /**
   * Applies a level as the stream reports it: a new price adds a DomOrder, a known one takes the
   * new sizes and volume.
   */
  public void update(double price, double bidSize, double askSize, long volume) {
    String key = keyForDouble(price);
    DomOrder domOrder = ordersArray.stream().filter(d -> keyForDouble(d.getPrice()).equals(key)).findFirst().orElse(null);
    if (domOrder == null) {
      domOrder = DomOrder.createDomOrder(price, bidSize, askSize, volume);
      ordersArray.add(domOrder);
    } else {
      domOrder.getBidSizeProperty().setValue(bidSize);
      domOrder.getAskSizeProperty().setValue(askSize);
      domOrder.volumeProperty().setValue(volume);
    }
    trigger(willTrigger(Property.volumeEvent, null, domOrder));
  }
}
