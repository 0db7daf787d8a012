package com.dough.trade.model;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Order types and their groups.
 */
public enum OrderType {
  MARKET,
  LIMIT,
  STOP_MARKET,
  STOP_LIMIT,
  NET_DEBIT,
  NET_CREDIT,
  NOTIONAL_MARKET;

  /** Types with a stop trigger price. */
  public static final Set<OrderType> STOP_LIKE = Collections.unmodifiableSet(EnumSet.of(STOP_MARKET, STOP_LIMIT));

  /** Plain limit types: a limit price and nothing else. */
  public static final Set<OrderType> LIMIT_ONLY = Collections.unmodifiableSet(EnumSet.of(LIMIT, NET_DEBIT, NET_CREDIT));

  /** Types that carry neither a limit nor a stop price. */
  public static final Set<OrderType> NO_PRICE_AT_ALL = Collections.unmodifiableSet(EnumSet.of(MARKET, NOTIONAL_MARKET));

  /** True for types that carry a limit price. */
  public static boolean isLimitLike(final OrderType orderType) {
    return LIMIT_ONLY.contains(orderType) || orderType == STOP_LIMIT;
  }

  public static boolean isStopLike(final OrderType orderType) {
    return STOP_LIKE.contains(orderType);
  }

  /** True for types that fill at the market price, once triggered for STOP_MARKET. */
  public static boolean isMarketLike(final OrderType orderType) {
    return NO_PRICE_AT_ALL.contains(orderType) || orderType == STOP_MARKET;
  }
}
