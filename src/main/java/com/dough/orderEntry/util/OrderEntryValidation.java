/*
 * Checks an order entry before it is sent and reports each problem as one of these shared
 * constants, whose toString is the text shown to the user. validate looks at the legs first, then
 * at the order type and the prices that type needs, so problems come back in that order.
 */
package com.dough.orderEntry.util;

import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.OrderType;

import java.util.ArrayList;
import java.util.List;

import tasty.common.util.NumberUtil;

/**
 * One problem that keeps an order entry from being sent; its text is the message shown.
 */
public class OrderEntryValidation {
  public static final OrderEntryValidation MISSING_SECURITY = new OrderEntryValidation("Choose a security");
  public static final OrderEntryValidation MISSING_QUANTITY = new OrderEntryValidation("Enter a quantity");
  public static final OrderEntryValidation MISSING_ORDER_TYPE = new OrderEntryValidation("Choose an order type");
  public static final OrderEntryValidation MISSING_LIMIT_PRICE = new OrderEntryValidation("Enter a limit price");
  public static final OrderEntryValidation MISSING_STOP_PRICE = new OrderEntryValidation("Enter a stop price");

  private final String message;

  private OrderEntryValidation(String message) {
    this.message = message;
  }

  /**
   * Every problem of the entry, each once; empty when it can be sent.
   */
  public static List<OrderEntryValidation> validate(OrderEntry orderEntry) {
    List<OrderEntryValidation> problems = new ArrayList<>();
    // With no legs nothing else can be judged, so only MISSING_SECURITY is reported.
    if (null == orderEntry || orderEntry.getLegs().isEmpty()) {
      problems.add(MISSING_SECURITY);
      return problems;
    }
    for (OrderEntryLeg leg : orderEntry.getLegs()) {
      // The contains check keeps each problem once, so three legs without a quantity give a single
      // MISSING_QUANTITY.
      if (null == leg.getSecurity() && !problems.contains(MISSING_SECURITY)) {
        problems.add(MISSING_SECURITY);
      }
      if ((null == leg.getQuantity() || leg.getQuantity().isZero()) && !problems.contains(MISSING_QUANTITY)) {
        problems.add(MISSING_QUANTITY);
      }
    }
    OrderType orderType = orderEntry.getOrderType();
    // Without a type the price checks are skipped, because the type decides which prices are
    // needed.
    if (null == orderType) {
      problems.add(MISSING_ORDER_TYPE);
    } else {
      if (OrderType.isLimitLike(orderType) && !NumberUtil.isReal(orderEntry.getLimitPrice())) {
        problems.add(MISSING_LIMIT_PRICE);
      }
      // The check is written as not greater than zero so that a NaN stop price also counts as
      // missing.
      if (OrderType.isStopLike(orderType) && !(orderEntry.getStopTriggerPrice() > 0)) {
        problems.add(MISSING_STOP_PRICE);
      }
    }
    return problems;
  }

  @Override
  public String toString() {
    return message;
  }
}
