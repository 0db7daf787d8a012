package com.dough.trade.service;

import com.dough.trade.model.AssetType;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.SecurityEntry;
import com.dough.trade.model.TimeInForce;
import com.dough.trade.model.TradingHours;
import com.dough.trade.util.TimeInForceUtil;

import java.util.EnumSet;
import java.util.Set;

import javax.inject.Inject;

import tasty.common.util.Tuple;

/**
 * The order types an instrument can be traded with under a time in force. Market orders are day
 * orders (crypto trades them at any time in force), stop orders work in the regular session at
 * any time in force; extended and overnight sessions take limit orders only; notional (dollar
 * amount) market orders exist for stocks and crypto.
 */
public class OrderTypesCalculator {
  @Inject
  public OrderTypesCalculator() {
  }

  public Set<OrderType> forEntry(SecurityEntry securityEntry, TimeInForce timeInForce) {
    Tuple<TradingHours, TimeInForce> session = TimeInForceUtil.computeTradingHoursAndTimeInForce(timeInForce);
    if (null != session.getFirst() && TradingHours.REGULAR != session.getFirst()) {
      return EnumSet.of(OrderType.LIMIT);
    }
    Set<OrderType> orderTypes = EnumSet.of(OrderType.LIMIT, OrderType.STOP_MARKET, OrderType.STOP_LIMIT);
    AssetType assetType = null == securityEntry ? null : securityEntry.getAssetType();
    boolean crypto = null != assetType && assetType.isCrypto();
    if (null == timeInForce || TimeInForce.DAY == timeInForce || crypto) {
      orderTypes.add(OrderType.MARKET);
      if (crypto || (null != assetType && assetType.isStock())) {
        orderTypes.add(OrderType.NOTIONAL_MARKET);
      }
    }
    return orderTypes;
  }
}
