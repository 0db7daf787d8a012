package com.dough.ui.orderEntry.manager;

import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.boule.ReadOnlyProperty;
import com.dough.orderEntry.util.OrderEntryUtil;
import com.dough.trade.model.Account;
import com.dough.trade.model.Action;
import com.dough.trade.model.BelongsToAccount;
import com.dough.trade.model.ConditionalOrderEntry;
import com.dough.trade.model.Cost;
import com.dough.trade.model.OptionChain;
import com.dough.trade.model.OptionExpiration;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.PositionEntry;
import com.dough.trade.model.Security;
import com.dough.trade.model.TradeSession;
import com.dough.trade.util.PositionClosingUtil;
import com.dough.trade.util.pricestep.PriceStepConfig;
import com.dough.trade.util.pricestep.PriceStepConfigUtil;
import com.dough.util.RequestState;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import tasty.common.Percent;
import tasty.common.Quantity;
import tasty.common.util.NumberUtil;

/**
 * Holds the main order ticket. A ticket trades one underlying: legs of another underlying replace
 * it rather than join it.
 */
public class OrderEntryManager extends BouleObject {
  public enum Property implements Key {
    orderEntry
  }

  /**
   * An option symbol with its expiration day, call or put and strike: "SPY   240119C00450000".
   */
  private static final Pattern OPTION_SYMBOL = Pattern.compile("(.+?)(\\d{6})([CP]\\d{8})");

  private final TradeSession tradeSession;
  private final OrderEntryLegHelper orderEntryLegHelper;
  private final OrderEntryOptionChainState orderEntryOptionChainState;
  private final BouleProperty<OrderEntry> orderEntry = new BouleProperty<>(this, Property.orderEntry, null);
  private boolean ignoreStructureChangePriceUnlock;

  @Inject
  public OrderEntryManager(TradeSession tradeSession, OrderEntryLegHelper orderEntryLegHelper,
      OrderEntryOptionChainState orderEntryOptionChainState) {
    this.tradeSession = tradeSession;
    this.orderEntryLegHelper = orderEntryLegHelper;
    this.orderEntryOptionChainState = orderEntryOptionChainState;
  }

  public OrderEntry getOrderEntry() {
    return orderEntry.get();
  }

  public void setOrderEntry(OrderEntry orderEntry) {
    this.orderEntry.set(orderEntry);
  }

  public ReadOnlyProperty<OrderEntry> orderEntryProperty() {
    return orderEntry;
  }

  /**
   * True while the ticket replaces a working order.
   */
  public boolean isEditOrder() {
    OrderEntry entry = getOrderEntry();
    return entry instanceof ConditionalOrderEntry && null != ((ConditionalOrderEntry) entry).getOriginalOrderStatus();
  }

  public Security getUnderlyingSecurity() {
    OrderEntry entry = getOrderEntry();
    return null == entry ? null : entry.getUnderlyingSecurity();
  }

  /**
   * Adds a leg of the default quantity for its asset type.
   */
  public void addOrderLeg(Security security, Action action) {
    addLegs(Collections.singletonList(
        new OrderEntryLeg(security, action, orderEntryLegHelper.getDefaultLegQuantity(security.getAssetType()))));
  }

  /**
   * The next change of the ticket's structure keeps its limit price: the price is locked.
   */
  public void setIgnoreStructureChangePriceUnlock(boolean ignore) {
    this.ignoreStructureChangePriceUnlock = ignore;
  }

  /**
   * Whether the last structure change asked to keep the price lock; asking resets it.
   */
  boolean takeIgnoreStructureChangePriceUnlock() {
    boolean ignore = ignoreStructureChangePriceUnlock;
    ignoreStructureChangePriceUnlock = false;
    return ignore;
  }

  /**
   * Switches to the account of the order and adds copies of its legs to the ticket, or loads a copy
   * of the order when the ticket is empty or trades another underlying.
   */
  public RequestState addOrderLegsOrReset(OrderEntry orderEntry, BelongsToAccount belongsToAccount) {
    if (OrderEntryUtil.isEmpty(orderEntry)) {
      return RequestState.error("The order has no legs");
    }
    selectAccount(null == belongsToAccount ? null : belongsToAccount.getAccount());
    if (joinsTicket(orderEntry.getUnderlyingSecurity())) {
      for (OrderEntryLeg leg : orderEntry.getLegs()) {
        getOrderEntry().getLegs().add(new OrderEntryLeg(leg.getSecurity(), leg.getAction(), leg.getQuantity()));
      }
    } else {
      setOrderEntry(OrderEntryUtil.clone(orderEntry));
    }
    return RequestState.success();
  }

  /**
   * Adds a closing leg for each position to the ticket, or loads the closing order of the positions
   * when the ticket is empty or trades another underlying.
   */
  public RequestState closePositionEntriesOrAddToCurrentEntry(List<PositionEntry> positionEntries) {
    if (null == positionEntries || positionEntries.isEmpty()) {
      return RequestState.error("No positions to close");
    }
    selectAccount(positionEntries.get(0).getAccount());
    if (joinsTicket(positionEntries.get(0).getUnderlyingSecurity())) {
      for (PositionEntry position : positionEntries) {
        getOrderEntry().getLegs().add(
            new OrderEntryLeg(position.getSecurity(), PositionClosingUtil.getAction(position), position.getQuantity()));
      }
    } else {
      setOrderEntry(OrderEntryUtil.createClosing(positionEntries));
    }
    return RequestState.success();
  }

  public RequestState closePositionEntriesAtProfit(Percent percent, List<PositionEntry> positionEntries) {
    return closePositionEntriesAtProfit(percent, positionEntries, Collections.emptyMap());
  }

  public RequestState closePositionEntriesAtProfit(Percent percent, List<PositionEntry> positionEntries,
      Map<PositionEntry, Quantity> preferredQuantities) {
    return closePositionEntriesAtProfit(percent, positionEntries, preferredQuantities, null, null);
  }

  /**
   * Loads the closing order of the positions, priced to gain the percent on what they cost: bought
   * at 2.00, 50% closes at 3.00; sold at 2.00, 50% closes at 1.00. The map gives quantities to close
   * instead of whole positions. With the realized gain and total cost of their order chain, the
   * percent is of the chain's cost and the gain already realized counts toward it.
   */
  public RequestState closePositionEntriesAtProfit(Percent percent, List<PositionEntry> positionEntries,
      Map<PositionEntry, Quantity> preferredQuantities, Cost realizedGain, Cost totalCost) {
    if (null == positionEntries || positionEntries.isEmpty()) {
      return RequestState.error("No positions to close");
    }
    if (null == percent || !percent.isValid()) {
      return RequestState.error("No profit target");
    }
    OrderEntry closing = OrderEntryUtil.createClosing(positionEntries);
    // Prices are of one unit in the largest multiplier: a covered call is the stock less the call.
    double multiplier = positionEntries.stream().mapToDouble(PositionEntry::getMultiplier).max().getAsDouble();
    BigInteger units = BigInteger.ZERO;
    double debit = 0;
    for (PositionEntry position : positionEntries) {
      Quantity quantity = null == preferredQuantities ? null : preferredQuantities.get(position);
      if (null != quantity) {
        closing.getLegs().stream()
            .filter(leg -> Objects.equals(leg.getSecurity(), position.getSecurity()))
            .forEach(leg -> leg.setQuantity(quantity));
      }
      double closed = (null == quantity ? position.getQuantity() : quantity).toDouble();
      units = closed == Math.rint(closed) ? units.gcd(BigInteger.valueOf((long) closed)) : BigInteger.ONE;
      debit += (position.getPositionType().isLong() ? 1 : -1) * position.getAveragePrice() * closed
          * (position.getMultiplier() / multiplier);
    }
    boolean openedForDebit = debit >= 0;
    double basis = Math.abs(debit) / units.doubleValue();
    double price = basis * (openedForDebit ? 1 + percent.getDecimal() : 1 - percent.getDecimal());
    if (null != realizedGain && null != totalCost) {
      // The gain still to make over the chain's cost, spread over the closed units.
      double toGain = percent.getDecimal() * totalCost.getValue() - realizedGain.getValue();
      double move = toGain / (units.doubleValue() * multiplier);
      price = openedForDebit ? basis + move : basis - move;
    }
    if (!NumberUtil.isValid(price) || !NumberUtil.isValid(basis)) {
      return RequestState.error("The positions have no cost");
    }
    closing.setOrderType(closing.isSingleLeg() ? OrderType.LIMIT
        : openedForDebit ? OrderType.NET_CREDIT : OrderType.NET_DEBIT);
    closing.setLimitPrice(roundToTick(Math.max(0, price), closing));
    selectAccount(positionEntries.get(0).getAccount());
    setIgnoreStructureChangePriceUnlock(true);
    setOrderEntry(closing);
    return RequestState.success();
  }

  public RequestState rollPositionEntry(PositionEntry positionEntry) {
    return rollPositionEntries(Collections.singletonList(positionEntry));
  }

  /**
   * Loads an order that closes each option position and opens it again, same strike and side, in
   * the next expiration of the ticket's option chain.
   */
  public RequestState rollPositionEntries(List<PositionEntry> positionEntries) {
    if (null == positionEntries || positionEntries.isEmpty()) {
      return RequestState.error("No positions to roll");
    }
    OrderEntry roll = new OrderEntry();
    for (PositionEntry position : positionEntries) {
      Security rolled = nextExpiration(position.getSecurity());
      if (null == rolled) {
        return RequestState.error("No later expiration to roll " + position.getSecurity().getSymbol() + " to");
      }
      boolean isLong = position.getPositionType().isLong();
      roll.getLegs().add(new OrderEntryLeg(position.getSecurity(), PositionClosingUtil.getAction(position), position.getQuantity()));
      roll.getLegs().add(new OrderEntryLeg(rolled, isLong ? Action.BUY_TO_OPEN : Action.SELL_TO_OPEN, position.getQuantity()));
    }
    selectAccount(positionEntries.get(0).getAccount());
    setOrderEntry(roll);
    return RequestState.success();
  }

  /**
   * The option of the same root, side and strike in the chain's first expiration after the option's.
   */
  private Security nextExpiration(Security option) {
    OptionChain chain = orderEntryOptionChainState.getSelectedOptionChain();
    Matcher matcher = OPTION_SYMBOL.matcher(option.getSymbol());
    if (null == chain || null == option.getExpirationDate() || !matcher.matches()) {
      return null;
    }
    OptionExpiration next = chain.getExpirations().stream()
        .filter(e -> e.getDate().after(option.getExpirationDate()))
        .min((a, b) -> a.getDate().compareTo(b.getDate()))
        .orElse(null);
    if (null == next) {
      return null;
    }
    SimpleDateFormat day = new SimpleDateFormat("yyMMdd");
    day.setTimeZone(TimeZone.getTimeZone("UTC"));
    return new Security(option.getAssetType(), matcher.group(1) + day.format(next.getDate()) + matcher.group(3),
        option.getRootSymbol(), option.getUnderlyingSecurity(), option.getCallOrPut(), next.getDate());
  }

  /**
   * True when the ticket has legs of the given underlying.
   */
  private boolean joinsTicket(Security underlying) {
    OrderEntry entry = getOrderEntry();
    return !OrderEntryUtil.isEmpty(entry) && Objects.equals(entry.getUnderlyingSecurity(), underlying);
  }

  private void addLegs(List<OrderEntryLeg> legs) {
    if (joinsTicket(legs.get(0).getUnderlyingSecurity())) {
      getOrderEntry().getLegs().addAll(legs);
      return;
    }
    OrderEntry entry = new OrderEntry();
    entry.getLegs().addAll(legs);
    setOrderEntry(entry);
  }

  private void selectAccount(Account account) {
    if (null != account) {
      tradeSession.setCurrentAccount(account);
    }
  }

  /**
   * The price on the entry's tick grid at or below it: one step up and back down.
   */
  private static double roundToTick(double price, OrderEntry orderEntry) {
    PriceStepConfig config = PriceStepConfigUtil.determineConfig(orderEntry);
    boolean complex = PriceStepConfig.isComplexOrder(orderEntry);
    // Cleared of double error first: 2.40 x 1.5 is 3.5999999999999996, not 3.60 on the grid.
    double clean = BigDecimal.valueOf(price).setScale(8, RoundingMode.HALF_UP).doubleValue();
    return config.decrement(config.increment(clean, complex), complex);
  }
}
