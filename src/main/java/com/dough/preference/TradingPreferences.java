package com.dough.preference;

import com.dough.trade.model.OrderType;

/**
 * The user's trading defaults. A new ticket starts with the default order type, LIMIT.
 */
public class TradingPreferences {
  private final OrderType defaultOrderType = OrderType.LIMIT;

  public OrderType getDefaultOrderType() {
    return defaultOrderType;
  }
}
