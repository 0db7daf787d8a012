package com.dough.preference;

import com.dough.trade.model.OrderType;

/**
 * The user's trading defaults. A new ticket starts with the default order type (LIMIT until the
 * user picks another).
 */
public class TradingPreferences {
  private OrderType defaultOrderType = OrderType.LIMIT;

  public OrderType getDefaultOrderType() {
    return defaultOrderType;
  }

  public void setDefaultOrderType(OrderType orderType) {
    defaultOrderType = orderType;
  }
}
