package com.dough.trade.model;

import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.orderEntry.util.OrderEntryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * An order the backend holds, live or done: its legs, type, prices and time in force as
 * submitted, plus the state, fill and times that change while it works.
 */
public class OrderStatus extends BouleObject implements Order {
  public enum Property implements Key {
    state, orderType, fillSize, complexOrderId, timeInForce, receivedAt, strategy, timestampAt, updatedAt
  }

  private final String orderNumber;
  private final Account account;
  private final List<OrderStatusLeg> legs;
  private final OrderType orderType;
  private final TimeInForce timeInForce;
  private final Date goodTilCanceledAt;
  private final double limitPrice;
  private final double stopTriggerPrice;
  private final CostEffect costEffect;
  private final Cost submittedCost;
  private final String strategy;
  private final ConditionalOrderRules conditionalOrderRules;
  private final Date receivedAt = new Date();
  private final BouleProperty<OrderState> state = new BouleProperty<>(this, Property.state, OrderState.RECEIVED);
  private final BouleProperty<Date> timestampAt = new BouleProperty<>(this, Property.timestampAt, receivedAt);
  private final BouleProperty<Long> updatedAt = new BouleProperty<>(this, Property.updatedAt, receivedAt.getTime());
  private final BouleProperty<String> complexOrderId = new BouleProperty<>(this, Property.complexOrderId);
  /** A fill changes the average fill cost; observers watch it as fillSize. */
  private final BouleProperty<Cost> averageFillCost = new BouleProperty<>(this, Property.fillSize);
  private Date filledAt;
  private ComplexOrderStatus complexOrderStatus;

  /**
   * The order as the backend receives it from a ticket (state RECEIVED, received now): legs, type,
   * prices, time in force, cost effect and strategy are taken from the entry, and the conditional
   * rules when it is a conditional entry.
   */
  public OrderStatus(final String orderNumber, final Account account, final OrderEntry orderEntry) {
    this.orderNumber = orderNumber;
    this.account = account;
    final List<OrderStatusLeg> statusLegs = new ArrayList<>();
    for (OrderEntryLeg leg : orderEntry.getLegs()) {
      statusLegs.add(new OrderStatusLeg(this, leg.getSecurity(), leg.getAction(), leg.getQuantity()));
    }
    legs = Collections.unmodifiableList(statusLegs);
    orderType = orderEntry.getOrderType();
    timeInForce = orderEntry.getTimeInForce();
    goodTilCanceledAt = orderEntry.getGoodTilCanceledAt();
    limitPrice = orderEntry.getLimitPrice();
    stopTriggerPrice = orderEntry.getStopTriggerPrice();
    costEffect = orderEntry.getCostEffect();
    submittedCost = orderEntry.getLimitCost();
    strategy = null == orderEntry.getStrategyPlay() ? null : orderEntry.getStrategyPlay().getStrategy().getDescription();
    conditionalOrderRules = orderEntry instanceof ConditionalOrderEntry
        ? ((ConditionalOrderEntry) orderEntry).getConditionalRules()
        : null;
  }

  /** Moves the order to the state; the timestamp and update time become now. */
  public void setState(final OrderState state) {
    final Date now = new Date();
    this.state.set(state);
    timestampAt.set(now);
    updatedAt.set(now.getTime());
  }

  /** Records a complete fill at the average cost (per unit, like the limit price) and sets FILLED. */
  public void fill(final Cost averageFillCost) {
    filledAt = new Date();
    this.averageFillCost.set(averageFillCost);
    setState(OrderState.FILLED);
  }

  public void setComplexOrderId(final String complexOrderId) {
    this.complexOrderId.set(complexOrderId);
  }

  public String getOrderNumber() {
    return orderNumber;
  }

  public Account getAccount() {
    return account;
  }

  @Override
  public OrderType getOrderType() {
    return orderType;
  }

  public TimeInForce getTimeInForce() {
    return timeInForce;
  }

  public Date getGoodTilCanceledAt() {
    return goodTilCanceledAt;
  }

  public OrderState getState() {
    return state.get();
  }

  /** The first leg's security. */
  public Security getSecurity() {
    return getFirstLeg().getSecurity();
  }

  @Override
  public Security getUnderlyingSecurity() {
    return getFirstLeg().getUnderlyingSecurity();
  }

  /** True when the order buys, as the ladder shows it on the buy side. */
  public boolean isBuyActiveTrader() {
    return getFirstLeg().getPositionType().isLong();
  }

  public double getLimitPrice() {
    return limitPrice;
  }

  public double getStopTriggerPrice() {
    return stopTriggerPrice;
  }

  @Override
  public CostEffect getCostEffect() {
    return costEffect;
  }

  /** The limit price with its effect as submitted; null for orders without a limit price. */
  public Cost getSubmittedCost() {
    return submittedCost;
  }

  /** The average fill price with its effect; null until filled. */
  public Cost getAverageFillCost() {
    return averageFillCost.get();
  }

  /** What the whole fill cost: the same order priced at the average fill; null until filled. */
  public Cost getTotalFilledCost() {
    final Cost average = getAverageFillCost();
    if (null == average) {
      return null;
    }
    final OrderEntry filled = OrderEntryUtil.createFromOrderStatus(this);
    filled.setOrderType(OrderType.LIMIT);
    filled.setLimitPrice(average.getValue());
    filled.setPriceEffectOverride(average.getEffect());
    return OrderEntryUtil.getTotalCost(filled);
  }

  public Date getFilledAt() {
    return filledAt;
  }

  public OrderStatusLeg getFirstLeg() {
    return legs.isEmpty() ? null : legs.get(0);
  }

  @Override
  public List<OrderStatusLeg> getEntryLegs() {
    return legs;
  }

  public List<OrderStatusLeg> getOrderStatusLegs() {
    return legs;
  }

  @Override
  public boolean isSingleLeg() {
    return legs.size() == 1;
  }

  /** True when every leg is stock. */
  public boolean isStockOnly() {
    return !legs.isEmpty() && legs.stream().allMatch(leg -> leg.getAssetType() == AssetType.STOCK);
  }

  public boolean isConditionalOrder() {
    return null != conditionalOrderRules;
  }

  public ConditionalOrderRules getConditionalOrderRules() {
    return conditionalOrderRules;
  }

  /** True while the order can still be cancelled: not filled or cancelled. */
  public boolean isCancelable() {
    return !getState().isEndState();
  }

  /** True while the order can be replaced: cancelable and not waiting on a trigger (contingent). */
  public boolean isEditable() {
    return isCancelable() && getState() != OrderState.CONTINGENT;
  }

  public String getComplexOrderId() {
    return complexOrderId.get();
  }

  public boolean isPartOfComplexOrder() {
    return null != getComplexOrderId();
  }

  public ComplexOrderStatus getComplexOrderStatus() {
    return complexOrderStatus;
  }

  /** Caches the status of the complex order this order belongs to. */
  public void setComplexOrderStatus(final ComplexOrderStatus complexOrderStatus) {
    this.complexOrderStatus = complexOrderStatus;
  }

  /** The strategy name of the legs, e.g. "Vertical"; null when none was detected. */
  public String getStrategy() {
    return strategy;
  }

  public Date getReceivedAt() {
    return receivedAt;
  }

  public Date getTimestampAt() {
    return timestampAt.get();
  }

  public long getUpdatedAt() {
    return updatedAt.get();
  }
}
