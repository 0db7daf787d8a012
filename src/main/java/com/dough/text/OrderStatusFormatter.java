package com.dough.text;

import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.OrderType;
import com.dough.util.QuotePriceFormatter;

/**
 * Display texts of an order status.
 */
public final class OrderStatusFormatter {
  /** "#12345" */
  public static String formatOrderNumber(final OrderStatus orderStatus) {
    return "#" + orderStatus.getOrderNumber();
  }

  /** "#12345", or "#12345 (678)" for an order of complex order 678. */
  public static String formatOrderNumberWithComplex(final OrderStatus orderStatus) {
    final String orderNumber = formatOrderNumber(orderStatus);
    return orderStatus.isPartOfComplexOrder() ? orderNumber + " (" + orderStatus.getComplexOrderId() + ")" : orderNumber;
  }

  /**
   * The order's price: "MKT" for market orders, the stop price for stop orders ("10.00", and
   * "10.00 / 9.95" with the limit for stop-limit), else the limit price.
   */
  public static String formatPrice(final OrderStatus orderStatus) {
    final OrderType orderType = orderStatus.getOrderType();
    if (OrderType.NO_PRICE_AT_ALL.contains(orderType)) {
      return "MKT";
    }
    final String limit = QuotePriceFormatter.format(orderStatus.getLimitPrice(), orderStatus);
    if (!OrderType.isStopLike(orderType)) {
      return limit;
    }
    final String stop = QuotePriceFormatter.format(orderStatus.getStopTriggerPrice(), orderStatus);
    return orderType == OrderType.STOP_LIMIT ? stop + " / " + limit : stop;
  }
}
