package com.dough.orderEntry.util;

import com.dough.trade.model.Action;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.Cost;
import com.dough.trade.model.CostEffect;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.OrderStatusLeg;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.PositionEntry;
import com.dough.trade.model.SecurityEntry;
import com.dough.trade.util.TimeInForceUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * Helpers that copy, build and price order tickets.
 */
public final class OrderEntryUtil {
  /** Price multiplier of an equity option (one contract is 100 shares). */
  private static final int OPTION_MULTIPLIER = 100;

  /** True for no ticket or a ticket without legs. */
  public static boolean isEmpty(final OrderEntry orderEntry) {
    return null == orderEntry || orderEntry.getLegs().isEmpty();
  }

  /** A deep copy of the ticket. */
  public static OrderEntry clone(final OrderEntry orderEntry) {
    return clone(orderEntry, false, false);
  }

  /**
   * A deep copy of the ticket. With opposite, each leg trades the other way (buying to open becomes
   * selling to close), net debit and credit swap, and so does a forced price effect; with closing,
   * every leg closes.
   */
  public static OrderEntry clone(final OrderEntry orderEntry, final boolean opposite, final boolean closing) {
    final OrderEntry clone = new OrderEntry(orderEntry);
    if (opposite || closing) {
      for (OrderEntryLeg leg : clone.getLegs()) {
        leg.setAction(transform(leg.getAction(), opposite, closing));
      }
    }
    if (opposite) {
      clone.setOrderType(oppositeType(clone.getOrderType()));
      keepCostEffect(clone, orderEntry.getCostEffect().getOpposite());
    }
    return clone;
  }

  /** The order as a new ticket: same legs, type, prices, time in force and good-til date. */
  public static OrderEntry createFromOrderStatus(final OrderStatus orderStatus) {
    return createFromOrderStatus(orderStatus, false);
  }

  /** The order as a new ticket; with opposite, the legs trade the other way (an order that undoes it). */
  public static OrderEntry createFromOrderStatus(final OrderStatus orderStatus, final boolean opposite) {
    final OrderEntry orderEntry = new OrderEntry();
    for (OrderStatusLeg leg : orderStatus.getOrderStatusLegs()) {
      orderEntry.getLegs().add(new OrderEntryLeg(leg.getSecurity(), transform(leg.getAction(), opposite, false), leg.getQuantity()));
    }
    orderEntry.setOrderType(opposite ? oppositeType(orderStatus.getOrderType()) : orderStatus.getOrderType());
    keepCostEffect(orderEntry, opposite ? orderStatus.getCostEffect().getOpposite() : orderStatus.getCostEffect());
    orderEntry.setLimitPrice(orderStatus.getLimitPrice());
    orderEntry.setStopTriggerPrice(orderStatus.getStopTriggerPrice());
    orderEntry.setTimeInForce(orderStatus.getTimeInForce());
    orderEntry.setGoodTilCanceledAt(orderStatus.getGoodTilCanceledAt());
    return orderEntry;
  }

  /**
   * A ticket closing the positions: one closing leg per position for its quantity, priced per unit
   * at what they are worth together (each position's per-quantity current value times its quantity
   * and multiplier), in the largest multiplier: a covered call closes at the stock price less the
   * call's. One position closes with LIMIT; several with NET_CREDIT or NET_DEBIT by what closing
   * them yields.
   */
  public static OrderEntry createClosing(final List<PositionEntry> positionEntries) {
    final OrderEntry orderEntry = new OrderEntry();
    final double basis = positionEntries.stream().mapToDouble(PositionEntry::getMultiplier).max().orElse(1);
    double net = 0;
    for (PositionEntry position : positionEntries) {
      final boolean isLong = position.getPositionType().isLong();
      orderEntry.getLegs().add(new OrderEntryLeg(position.getSecurity(), isLong ? Action.SELL_TO_CLOSE : Action.BUY_TO_CLOSE,
          position.getQuantity()));
      final double price = position.getCurrentValuePerQuantity().getValue();
      final double weight = position.getQuantity().toDouble() * position.getMultiplier() / basis;
      net += (isLong ? price : -price) * weight;
    }
    net /= units(positionEntries);
    if (orderEntry.isSingleLeg()) {
      orderEntry.setOrderType(OrderType.LIMIT);
    } else {
      orderEntry.setOrderType(net >= 0 ? OrderType.NET_CREDIT : OrderType.NET_DEBIT);
    }
    orderEntry.setLimitPrice(Math.abs(net));
    return orderEntry;
  }

  /**
   * What the order costs in all: the limit price (the stop price for STOP_MARKET, the notional
   * value for NOTIONAL_MARKET) times the number of units times the contract multiplier (100 when
   * a leg is an equity option), with the order's cost effect. Cost.ZERO when there is nothing to
   * price (no legs, MARKET, no price).
   */
  public static Cost getTotalCost(final OrderEntry orderEntry) {
    if (isEmpty(orderEntry)) {
      return Cost.ZERO;
    }
    final OrderType orderType = orderEntry.getOrderType();
    final double value;
    if (orderType == OrderType.NOTIONAL_MARKET) {
      value = orderEntry.getNotionalValue();
    } else {
      final double price = orderType == OrderType.STOP_MARKET ? orderEntry.getStopTriggerPrice()
          : OrderType.isLimitLike(orderType) ? orderEntry.getLimitPrice() : Double.NaN;
      final int multiplier = orderEntry.getLegs().stream().anyMatch(leg -> leg.getAssetType() == AssetType.EQUITY_OPTION)
          ? OPTION_MULTIPLIER : 1;
      // Exact decimal product: 1.1 x 2 x 100 is 220, not 220.00000000000003.
      value = Double.isFinite(price)
          ? BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(units(orderEntry.getLegs()) * multiplier)).doubleValue()
          : Double.NaN;
    }
    return Double.isNaN(value) ? Cost.ZERO : Cost.create(value, orderEntry.getCostEffect());
  }

  /**
   * The order type for the ticket at the cost: a limit type follows the cost for several legs
   * (NET_CREDIT for a credit, else NET_DEBIT) and is LIMIT for one leg; other types stay.
   */
  public static OrderType orderTypeOfCost(final Cost cost, final OrderEntry orderEntry, final OrderType orderType) {
    if (!OrderType.LIMIT_ONLY.contains(orderType)) {
      return orderType;
    }
    if (isEmpty(orderEntry) || orderEntry.isSingleLeg()) {
      return OrderType.LIMIT;
    }
    if (null == cost) {
      return orderType;
    }
    return cost.getEffect() == CostEffect.CREDIT ? OrderType.NET_CREDIT : OrderType.NET_DEBIT;
  }

  /** Moves the ticket's time in force to an allowed one when it is not. */
  public static void updateTimeInForce(final OrderEntry orderEntry) {
    TimeInForceUtil.updateTimeInForceBasedOnOptions(orderEntry, TimeInForceUtil.determineTimeInForceOptions(orderEntry));
  }

  /**
   * The number of units (spreads) the legs form: the greatest common divisor of whole quantities,
   * else the smallest quantity; a leg without a quantity counts as zero.
   */
  private static double units(final List<? extends SecurityEntry> entries) {
    long gcd = 0;
    double smallest = Double.MAX_VALUE;
    boolean whole = true;
    for (SecurityEntry entry : entries) {
      final double quantity = null == entry.getQuantity() ? 0 : entry.getQuantity().toDouble();
      smallest = Math.min(smallest, quantity);
      whole &= quantity == Math.rint(quantity);
      gcd = whole ? gcd(gcd, (long) quantity) : gcd;
    }
    return whole && gcd > 0 ? gcd : smallest;
  }

  private static long gcd(final long first, final long second) {
    return 0 == second ? first : gcd(second, first % second);
  }

  /** Forces the cost effect only where the ticket's legs and type do not already give it. */
  private static void keepCostEffect(final OrderEntry orderEntry, final CostEffect costEffect) {
    if (orderEntry.getCostEffect() != costEffect) {
      orderEntry.setPriceEffectOverride(costEffect);
    }
  }

  private static OrderType oppositeType(final OrderType orderType) {
    return orderType == OrderType.NET_DEBIT ? OrderType.NET_CREDIT
        : orderType == OrderType.NET_CREDIT ? OrderType.NET_DEBIT : orderType;
  }

  /**
   * The action turned the other way when opposite (an opening action then closes and a closing one
   * opens), and made closing when closing. BUY and SELL only turn.
   */
  private static Action transform(final Action action, final boolean opposite, final boolean closing) {
    final boolean buy = action.getPositionType().isLong() != opposite;
    if (action == Action.BUY || action == Action.SELL) {
      return buy ? Action.BUY : Action.SELL;
    }
    final boolean close = closing || action.isClosing() != opposite;
    return buy ? (close ? Action.BUY_TO_CLOSE : Action.BUY_TO_OPEN) : (close ? Action.SELL_TO_CLOSE : Action.SELL_TO_OPEN);
  }
}
