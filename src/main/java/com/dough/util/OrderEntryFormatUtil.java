package com.dough.util;

import com.dough.strategy.model.Strategy;
import com.dough.text.TextBundle;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.TimeInForce;
import com.dough.trade.model.TradingHours;
import com.dough.trade.util.TimeInForceUtil;
import com.dough.trade.util.TwSymbolUtil;

import java.util.Date;
import java.util.stream.Collectors;

import tasty.common.util.Tuple;

/**
 * Summary texts of order tickets and orders, e.g. "Buy to Open 1 AAPL 1/19/24 150 C, Limit 2.50 db,
 * GTC". A missing ticket or order gives "".
 */
public final class OrderEntryFormatUtil {
  /** Summary, type summary and time in force, comma separated. */
  public static String formatCompleteSummary(final OrderEntry orderEntry) {
    if (null == orderEntry) {
      return "";
    }
    return formatSummary(orderEntry) + ", " + formatTypeSummary(orderEntry) + ", " + formatTimeInForceSummary(orderEntry);
  }

  /**
   * The legs ("Buy 100 AAPL", legs joined by " / "), after the strategy name when one was detected
   * ("Vertical: ..."); a notional order shows its amount instead of a quantity ("Buy $500.00 BTC/USD").
   */
  public static String formatSummary(final OrderEntry orderEntry) {
    if (null == orderEntry) {
      return "";
    }
    final boolean notional = orderEntry.getOrderType() == OrderType.NOTIONAL_MARKET;
    final String legs = orderEntry.getLegs().stream()
        .map(leg -> TextBundle.ORDER_ENTRY.getNestedText(leg.getAction()) + " "
            + (notional ? NumberFormatUtil.currency(orderEntry.getNotionalValue()) : String.valueOf(leg.getQuantity())) + " "
            + TwSymbolUtil.INSTANCE.translateForDisplay(leg.getSecurity()))
        .collect(Collectors.joining(" / "));
    final Strategy strategy = null == orderEntry.getStrategyPlay() ? Strategy.NONE : orderEntry.getStrategyPlay().getStrategy();
    return strategy == Strategy.NONE ? legs : strategy.getDescription() + ": " + legs;
  }

  /**
   * The order type with its prices: "Market", "Limit 2.50 db", "Stop 10.00", "Stop Limit 10.00 /
   * 9.95 cr", "Notional Market $500.00"; an unset price shows as "--".
   */
  public static String formatTypeSummary(final OrderEntry orderEntry) {
    if (null == orderEntry) {
      return "";
    }
    final OrderType orderType = orderEntry.getOrderType();
    final StringBuilder text = new StringBuilder(TextBundle.ORDER_ENTRY.getNestedText(orderType));
    if (orderType == OrderType.NOTIONAL_MARKET) {
      text.append(' ').append(NumberFormatUtil.currency(orderEntry.getNotionalValue()));
    }
    if (OrderType.isStopLike(orderType)) {
      text.append(' ').append(price(orderEntry.getStopTriggerPrice(), orderEntry));
    }
    if (orderType == OrderType.STOP_LIMIT) {
      text.append(" /");
    }
    if (OrderType.isLimitLike(orderType)) {
      text.append(' ').append(price(orderEntry.getLimitPrice(), orderEntry)).append(' ')
          .append(orderEntry.getCostEffect().getShortCode());
    }
    return text.toString();
  }

  private static String price(final double price, final OrderEntry orderEntry) {
    return Double.isNaN(price) ? "--" : QuotePriceFormatter.format(price, orderEntry);
  }

  public static String formatTimeInForceSummary(final OrderEntry orderEntry) {
    return null == orderEntry ? "" : formatTimeInForceSummary(orderEntry.getTimeInForce(), orderEntry.getGoodTilCanceledAt());
  }

  /** "Day", "GTC Ext", and for GTD its date: "GTD 3/15"; "" without a time in force. */
  public static String formatTimeInForceSummary(final TimeInForce timeInForce, final Date goodTilCanceledAt) {
    final String text = TextBundle.ORDER_ENTRY.getNestedText(timeInForce);
    return timeInForce == TimeInForce.GTD && null != goodTilCanceledAt
        ? text + " " + DateFormatter.SHORT_MONTH_DAY.format(goodTilCanceledAt)
        : text;
  }

  public static String formatTimeInForceSummary(final OrderStatus orderStatus) {
    return null == orderStatus ? "" : formatTimeInForceSummary(orderStatus.getTimeInForce(), orderStatus.getGoodTilCanceledAt());
  }

  /** The base time in force with its trading session: "GTC (Extended)", "Day (Regular)". */
  public static String formatTimeInForceWithTradingSession(final OrderStatus orderStatus) {
    return formatWithTradingSession(orderStatus, TextBundle.ORDER_ENTRY, "%s (%s)");
  }

  /** The short form for phones: "GTC Ext", "Day Reg", "Day 24/5". */
  public static String formatTimeInForceWithTradingSessionMobile(final OrderStatus orderStatus) {
    return formatWithTradingSession(orderStatus, TextBundle.ORDER_ENTRY.getNested("short"), "%s %s");
  }

  private static String formatWithTradingSession(final OrderStatus orderStatus, final TextBundle sessions, final String format) {
    if (null == orderStatus || null == orderStatus.getTimeInForce()) {
      return "";
    }
    final Tuple<TradingHours, TimeInForce> split = TimeInForceUtil.computeTradingHoursAndTimeInForce(orderStatus.getTimeInForce());
    return String.format(format, formatTimeInForceSummary(split.getSecond(), orderStatus.getGoodTilCanceledAt()),
        sessions.getNestedText(split.getFirst()));
  }
}
