package com.dough.trade.model;

import com.dough.boule.ArrayEvent;
import com.dough.boule.BouleArray;
import com.dough.boule.BouleDoubleProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.boule.ReadOnlyProperty;
import com.dough.strategy.model.StrategyPlay;
import com.dough.trade.util.TimeInForceUtil;
import com.dough.util.ArrayProxy;

import java.util.Date;
import java.util.List;

/**
 * The observable order ticket: legs, order type, limit and stop prices, time in force and
 * good-til date. Every setter fires its Property key; the limit cost follows price, type and legs.
 * Prices are unsigned; the cost effect says whether the order pays or receives.
 */
public class OrderEntry extends BouleObject implements Order {
  public enum Property implements Key {
    orderType, limitPrice, stopTriggerPrice, timeInForce, goodTilCanceledAt, notionalValue, strategyPlay, limitCost
  }

  private final ArrayProxy<OrderEntryLeg> legs = new ArrayProxy<>();
  private final BouleProperty<OrderType> orderType = new BouleProperty<>(this, Property.orderType, OrderType.LIMIT);
  private final BouleDoubleProperty limitPrice = new BouleDoubleProperty(this, Property.limitPrice, Double.NaN);
  private final BouleDoubleProperty stopTrigger = new BouleDoubleProperty(this, Property.stopTriggerPrice, Double.NaN);
  private final BouleProperty<TimeInForce> timeInForce = new BouleProperty<>(this, Property.timeInForce, TimeInForce.DAY);
  private final BouleProperty<Date> goodTilCanceledAt = new BouleProperty<>(this, Property.goodTilCanceledAt);
  private final BouleDoubleProperty notionalValue = new BouleDoubleProperty(this, Property.notionalValue, Double.NaN);
  private final BouleProperty<StrategyPlay> strategyPlay = new BouleProperty<>(this, Property.strategyPlay);
  private final BouleProperty<Cost> limitCost = new BouleProperty<>(this, Property.limitCost);
  private CostEffect priceEffectOverride;

  /** An empty LIMIT DAY ticket without prices. */
  public OrderEntry() {
    limitPrice.addSimpleListener(price -> updateLimitCost());
    orderType.addSimpleListener(type -> updateLimitCost());
    legs.addArrayObserver((ArrayEvent<OrderEntryLeg> event) -> {
      for (OrderEntryLeg leg : event.toAddedIterable()) {
        leg.addObserver(OrderEntryLeg.Property.action, change -> updateLimitCost());
      }
      updateLimitCost();
    });
  }

  /** A deep copy of the source: its values and a copy of each leg. */
  public OrderEntry(final OrderEntry source) {
    this();
    for (OrderEntryLeg leg : source.legs) {
      legs.add(new OrderEntryLeg(leg.getSecurity(), leg.getAction(), leg.getQuantity()));
    }
    priceEffectOverride = source.priceEffectOverride;
    setOrderType(source.getOrderType());
    setLimitPrice(source.getLimitPrice());
    setStopTriggerPrice(source.getStopTriggerPrice());
    setTimeInForce(source.getTimeInForce());
    setGoodTilCanceledAt(source.getGoodTilCanceledAt());
    setNotionalValue(source.getNotionalValue());
    setStrategyPlay(source.getStrategyPlay());
  }

  private void updateLimitCost() {
    final double price = getLimitPrice();
    limitCost.set(OrderType.isLimitLike(getOrderType()) && !Double.isNaN(price) && !legs.isEmpty()
        ? Cost.create(price, getCostEffect())
        : null);
  }

  public BouleDoubleProperty limitPriceProperty() {
    return limitPrice;
  }

  public BouleDoubleProperty stopTriggerProperty() {
    return stopTrigger;
  }

  public ReadOnlyProperty<OrderType> orderTypeProperty() {
    return orderType;
  }

  public ReadOnlyProperty<TimeInForce> timeInForceProperty() {
    return timeInForce;
  }

  /** The limit price with the cost effect; null without legs, without a limit price or for types without one. */
  public ReadOnlyProperty<Cost> limitCostProperty() {
    return limitCost;
  }

  public Cost getLimitCost() {
    return limitCost.get();
  }

  public TimeInForce getTimeInForce() {
    return timeInForce.get();
  }

  public void setTimeInForce(final TimeInForce timeInForce) {
    this.timeInForce.set(timeInForce);
  }

  /** The session the time in force works in. */
  public TradingHours getTradingHours() {
    return null == getTimeInForce() ? null : TimeInForceUtil.computeTradingHoursAndTimeInForce(getTimeInForce()).getFirst();
  }

  @Override
  public OrderType getOrderType() {
    return orderType.get();
  }

  public void setOrderType(final OrderType orderType) {
    this.orderType.set(orderType);
  }

  public double getLimitPrice() {
    return limitPrice.getValue();
  }

  public void setLimitPrice(final double price) {
    limitPrice.setValue(price);
  }

  public double getStopTriggerPrice() {
    return stopTrigger.getValue();
  }

  public void setStopTriggerPrice(final double price) {
    stopTrigger.setValue(price);
  }

  public Date getGoodTilCanceledAt() {
    return goodTilCanceledAt.get();
  }

  public void setGoodTilCanceledAt(final Date date) {
    goodTilCanceledAt.set(date);
  }

  /** The amount of money a NOTIONAL_MARKET order trades; NaN when unset. */
  public double getNotionalValue() {
    return notionalValue.getValue();
  }

  public void setNotionalValue(final double notionalValue) {
    this.notionalValue.setValue(notionalValue);
  }

  /** The detected strategy of the legs, null when none was detected. */
  public StrategyPlay getStrategyPlay() {
    return strategyPlay.get();
  }

  public void setStrategyPlay(final StrategyPlay strategyPlay) {
    this.strategyPlay.set(strategyPlay);
  }

  /** Forces the cost effect (e.g. closing positions opened for a credit as a debit); null clears it. */
  public void setPriceEffectOverride(final CostEffect costEffect) {
    priceEffectOverride = costEffect;
    updateLimitCost();
  }

  /**
   * The override when set; else DEBIT for NET_DEBIT, CREDIT for NET_CREDIT, and otherwise the
   * first leg's direction (buying pays, selling receives).
   */
  @Override
  public CostEffect getCostEffect() {
    if (null != priceEffectOverride) {
      return priceEffectOverride;
    }
    if (getOrderType() == OrderType.NET_DEBIT || getOrderType() == OrderType.NET_CREDIT) {
      return getOrderType() == OrderType.NET_DEBIT ? CostEffect.DEBIT : CostEffect.CREDIT;
    }
    final OrderEntryLeg firstLeg = getFirstLeg();
    return null != firstLeg && firstLeg.getPositionType() == PositionType.SHORT ? CostEffect.CREDIT : CostEffect.DEBIT;
  }

  /** The observable leg list. */
  public BouleArray<OrderEntryLeg> getLegs() {
    return legs;
  }

  @Override
  public List<OrderEntryLeg> getEntryLegs() {
    return legs;
  }

  public OrderEntryLeg getFirstLeg() {
    return legs.getFirstObject();
  }

  @Override
  public boolean isSingleLeg() {
    return legs.size() == 1;
  }

  /** True when there are legs and all of them are stock. */
  public boolean isStockOnly() {
    return !legs.isEmpty() && legs.stream().allMatch(leg -> leg.getAssetType() == AssetType.STOCK);
  }

  /** The first leg's underlying, null without legs. */
  @Override
  public Security getUnderlyingSecurity() {
    final OrderEntryLeg firstLeg = getFirstLeg();
    return null == firstLeg ? null : firstLeg.getUnderlyingSecurity();
  }
}
