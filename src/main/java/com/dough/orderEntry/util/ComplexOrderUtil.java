package com.dough.orderEntry.util;

import com.dough.trade.model.ComplexOrder;
import com.dough.trade.model.ComplexOrderEntry;
import com.dough.trade.model.ComplexOrderType;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderType;

import java.util.List;

/**
 * Rules about complex orders.
 */
public final class ComplexOrderUtil {
  /**
   * True for an OTOCO with a trigger, or an OCO without one, whose two orders are a limit
   * (profit) order and a stop (loss) order.
   */
  public static boolean isBracket(ComplexOrder complexOrder) {
    if (!(complexOrder instanceof ComplexOrderEntry)) {
      return false;
    }
    ComplexOrderEntry entry = (ComplexOrderEntry) complexOrder;
    boolean typeFits = entry.getType() == ComplexOrderType.OTOCO ? entry.hasTriggerOrder()
        : entry.getType() == ComplexOrderType.OCO && !entry.hasTriggerOrder();
    List<OrderEntry> orders = entry.getOrders();
    if (!typeFits || orders.size() != 2) {
      return false;
    }
    OrderType first = orders.get(0).getOrderType();
    OrderType second = orders.get(1).getOrderType();
    return (OrderType.LIMIT_ONLY.contains(first) && OrderType.STOP_LIKE.contains(second))
        || (OrderType.STOP_LIKE.contains(first) && OrderType.LIMIT_ONLY.contains(second));
  }
}
