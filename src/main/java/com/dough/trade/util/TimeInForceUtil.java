package com.dough.trade.util;

import com.dough.orderEntry.util.OrderEntryUtil;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.TimeInForce;
import com.dough.trade.model.TradingHours;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import tasty.common.util.Tuple;

/**
 * Time-in-force rules: which values an order may use, the session each value works in, and
 * routing into the overnight session.
 */
public final class TimeInForceUtil {
  private static final List<TimeInForce> REGULAR_OPTIONS = Arrays.asList(TimeInForce.DAY, TimeInForce.GTC, TimeInForce.GTD);
  private static final List<TimeInForce> EXTENDED_OPTIONS = Arrays.asList(
      TimeInForce.DAY, TimeInForce.GTC, TimeInForce.GTD, TimeInForce.EXT, TimeInForce.GTC_EXT);

  /**
   * The values the order may use, in display order (a new list): GTC for crypto, DAY for market
   * orders, the extended-hours values too for a single-leg stock limit order, and DAY, GTC, GTD
   * for anything else, including an order without legs.
   */
  public static List<TimeInForce> determineTimeInForceOptions(final OrderEntry orderEntry) {
    if (OrderEntryUtil.isEmpty(orderEntry)) {
      return new ArrayList<>(REGULAR_OPTIONS);
    }
    final OrderType orderType = orderEntry.getOrderType();
    if (orderEntry.getFirstLeg().getAssetType() == AssetType.CRYPTO) {
      return new ArrayList<>(Arrays.asList(TimeInForce.GTC));
    }
    if (OrderType.NO_PRICE_AT_ALL.contains(orderType)) {
      return new ArrayList<>(Arrays.asList(TimeInForce.DAY));
    }
    if (orderEntry.isStockOnly() && orderEntry.isSingleLeg() && OrderType.LIMIT_ONLY.contains(orderType)) {
      return new ArrayList<>(EXTENDED_OPTIONS);
    }
    return new ArrayList<>(REGULAR_OPTIONS);
  }

  /**
   * The values an order of a complex order may use: its own options that the trigger order also
   * allows. Without a trigger, or for the trigger itself, the entry's own options.
   */
  public static List<TimeInForce> determineTimeInForceOptions(final OrderEntry trigger, final OrderEntry entry) {
    final List<TimeInForce> options = determineTimeInForceOptions(entry);
    if (null == trigger || trigger == entry) {
      return options;
    }
    final List<TimeInForce> triggerOptions = determineTimeInForceOptions(trigger);
    return options.stream().filter(triggerOptions::contains).collect(Collectors.toList());
  }

  /** Moves the order's time in force to the first option when it is not one of them. */
  public static void updateTimeInForceBasedOnOptions(final OrderEntry orderEntry, final List<TimeInForce> timeInForces) {
    if (null != orderEntry && !timeInForces.isEmpty() && !timeInForces.contains(orderEntry.getTimeInForce())) {
      orderEntry.setTimeInForce(timeInForces.get(0));
    }
  }

  /**
   * Runs the supplier with the order's extended-hours time in force routed into the overnight
   * session (EXT to EXT_OVERNIGHT, GTC_EXT to GTC_EXT_OVERNIGHT) when route is set, and restores
   * it afterwards.
   */
  public static <T> T withRoutedTimeInForce(final OrderEntry orderEntry, final boolean route, final Supplier<T> supplier) {
    final TimeInForce original = orderEntry.getTimeInForce();
    final TimeInForce routed = original == TimeInForce.EXT ? TimeInForce.EXT_OVERNIGHT
        : original == TimeInForce.GTC_EXT ? TimeInForce.GTC_EXT_OVERNIGHT : original;
    if (!route || routed == original) {
      return supplier.get();
    }
    orderEntry.setTimeInForce(routed);
    try {
      return supplier.get();
    } finally {
      orderEntry.setTimeInForce(original);
    }
  }

  /**
   * True when the time in force works in the given session, and the overnight session only when
   * overnight trading is permitted.
   */
  public static boolean isValidCombination(final TimeInForce timeInForce, final TradingHours tradingHours, final boolean overnight) {
    return null != timeInForce && computeTradingHoursAndTimeInForce(timeInForce).getFirst() == tradingHours
        && (overnight || tradingHours != TradingHours.OVERNIGHT);
  }

  /** Splits a time in force into its session and base value: EXT is (EXTENDED, DAY), GTC is (REGULAR, GTC). */
  public static Tuple<TradingHours, TimeInForce> computeTradingHoursAndTimeInForce(final TimeInForce timeInForce) {
    if (null == timeInForce) {
      return Tuple.of(null, null);
    }
    switch (timeInForce) {
    case EXT:
      return Tuple.of(TradingHours.EXTENDED, TimeInForce.DAY);
    case GTC_EXT:
      return Tuple.of(TradingHours.EXTENDED, TimeInForce.GTC);
    case EXT_OVERNIGHT:
      return Tuple.of(TradingHours.OVERNIGHT, TimeInForce.DAY);
    case GTC_EXT_OVERNIGHT:
      return Tuple.of(TradingHours.OVERNIGHT, TimeInForce.GTC);
    default:
      return Tuple.of(TradingHours.REGULAR, timeInForce);
    }
  }
}
