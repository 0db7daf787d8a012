package com.dough.ui.orderEntry.activetrader;

import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.Quote;
import com.dough.trade.util.pricestep.PriceStepConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;

import tasty.common.util.NumberUtil;

/**
 * Prices a one-click ticket from the market.
 */
public class ActiveTraderPricingState {
  /**
   * Sets the entry's prices from the market (mid, else last) rounded to a tick, offset by
   * multiplier ticks away from the market: a buy limit below it, a sell limit above it; a buy stop
   * above it, a sell stop below it (a stop-limit's limit at its stop). Market orders and a missing
   * quote or market price leave the entry as it is.
   */
  public static void updatePrice(OrderEntry orderEntry, Quote quote, PriceStepConfig priceStepConfig, int multiplier) {
    if (null == orderEntry || null == quote || null == priceStepConfig) {
      return;
    }
    double market = quote.getMidOrLast();
    if (!NumberUtil.isReal(market)) {
      return;
    }
    BigDecimal tick = BigDecimal.valueOf(priceStepConfig.stepUpSize(market, false));
    double base = BigDecimal.valueOf(market).divide(tick, 0, RoundingMode.HALF_UP).multiply(tick).doubleValue();
    OrderEntryLeg leg = orderEntry.getFirstLeg();
    boolean buy = null == leg || null == leg.getAction() || leg.getAction().getPositionType().isLong();
    OrderType orderType = orderEntry.getOrderType();
    if (OrderType.isStopLike(orderType)) {
      double stop = buy ? priceStepConfig.increment(base, false, multiplier) : priceStepConfig.decrement(base, false, multiplier);
      orderEntry.setStopTriggerPrice(stop);
      if (OrderType.isLimitLike(orderType)) {
        orderEntry.setLimitPrice(stop);
      }
    } else if (OrderType.isLimitLike(orderType)) {
      orderEntry.setLimitPrice(buy ? priceStepConfig.decrement(base, false, multiplier) : priceStepConfig.increment(base, false, multiplier));
    }
  }
}
