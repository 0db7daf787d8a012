package com.dough.trade.util;

import com.dough.trade.model.OrderStatus;

/**
 * Order status checks.
 */
public class OrderStatusUtil {
  /**
   * True when the order has exactly one leg and it trades the underlying itself (stock, future,
   * crypto), as price ladders show it.
   */
  public static boolean isSingleLegUnderlying(OrderStatus orderStatus) {
    return null != orderStatus && orderStatus.isSingleLeg() && orderStatus.getFirstLeg().isUnderlyingLike();
  }
}
