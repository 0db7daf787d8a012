package com.dough.trade.util;

import com.dough.trade.model.Action;
import com.dough.trade.model.ActionSecurityEntry;
import com.dough.trade.model.Cost;
import com.dough.trade.model.CostEffect;
import com.dough.trade.model.OptionChainType;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.PositionEntry;
import com.dough.trade.model.Security;
import com.dough.trade.model.SecurityEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Checks and transforms over legs and positions.
 */
public final class SecurityEntriesUtil {
  /**
   * Strategy of the orders that move cash into or out of a liquidity pool.
   */
  private static final String LIQUIDITY_ALLOCATION = "Liquidity Allocation";

  /**
   * True when any entry carries a closing action.
   */
  public static boolean hasClosingEntry(Collection<? extends SecurityEntry> securityEntries) {
    return securityEntries.stream().anyMatch(SecurityEntriesUtil::isClosing);
  }

  public static boolean containsZeroQuantity(Collection<? extends SecurityEntry> securityEntries) {
    return securityEntries.stream().anyMatch(e -> null == e.getQuantity() || e.getQuantity().isZero());
  }

  /**
   * Sums the costs, credits against debits: a 5.00 debit and a 2.00 credit give a 3.00 debit. Costs
   * that are all gains sum to a gain.
   */
  public static <T extends SecurityEntry> Cost aggregateCost(Collection<? extends T> items,
      Function<? super T, Cost> function) {
    double credit = 0;
    boolean gainsOnly = true;
    for (T item : items) {
      Cost cost = function.apply(item);
      if (null == cost) {
        continue;
      }
      gainsOnly &= cost.getEffect() == CostEffect.GAIN;
      credit += cost.getEffect() == CostEffect.DEBIT ? -cost.getValue() : cost.getValue();
    }
    if (gainsOnly) {
      return Cost.create(credit, CostEffect.GAIN);
    }
    return Cost.create(Math.abs(credit), credit < 0 ? CostEffect.DEBIT : CostEffect.CREDIT);
  }

  /**
   * The option entries expiring on the given day. Every chain of an underlying lists the same
   * days, so the chain type does not narrow the legs.
   */
  public static <T extends SecurityEntry> List<T> getOptionEntries(Iterable<T> entries, Date expiration,
      OptionChainType chainType) {
    List<T> result = new ArrayList<>();
    for (T entry : entries) {
      if (entry.getAssetType().isOptionLike() && Objects.equals(entry.getExpirationDate(), expiration)) {
        result.add(entry);
      }
    }
    return result;
  }

  /**
   * True for futures contracts of one product in two or more months.
   */
  public static boolean isFuturesCalendarSpread(Collection<? extends SecurityEntry> entries) {
    return entries.size() > 1
        && entries.stream().allMatch(e -> e.getAssetType().isUnderlyingFutures())
        && entries.stream().map(e -> e.getSecurity().getRootSymbol()).distinct().count() == 1
        && entries.stream().map(e -> e.getSecurity().getSymbol()).distinct().count() > 1;
  }

  /**
   * True when any entry expired before today (UTC).
   */
  public static boolean isAnyExpired(Collection<? extends SecurityEntry> entries) {
    Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    today.set(Calendar.HOUR_OF_DAY, 0);
    today.set(Calendar.MINUTE, 0);
    today.set(Calendar.SECOND, 0);
    today.set(Calendar.MILLISECOND, 0);
    return entries.stream().anyMatch(e -> null != e.getExpirationDate() && e.getExpirationDate().before(today.getTime()));
  }

  public static boolean isOpeningOnly(Collection<? extends ActionSecurityEntry> entries) {
    return !hasClosingEntry(entries);
  }

  public static boolean isCrypto(Collection<? extends SecurityEntry> entries) {
    return entries.stream().anyMatch(e -> e.getAssetType().isCrypto());
  }

  public static boolean isFixedIncome(OrderStatus orderStatus) {
    return orderStatus.getEntryLegs().stream().anyMatch(e -> e.getAssetType().isFixedIncome());
  }

  public static boolean isLiquidityAllocation(OrderStatus orderStatus) {
    return LIQUIDITY_ALLOCATION.equalsIgnoreCase(orderStatus.getStrategy());
  }

  public static List<? extends ActionSecurityEntry> getClosingEntries(List<? extends ActionSecurityEntry> entries) {
    return entries.stream().filter(SecurityEntriesUtil::isClosing).collect(Collectors.toList());
  }

  public static Set<Security> toSecurities(Collection<? extends SecurityEntry> entries) {
    return entries.stream().map(SecurityEntry::getSecurity).collect(Collectors.toCollection(LinkedHashSet::new));
  }

  /**
   * True when the leg trades against the position's direction for no more than its quantity.
   */
  public static boolean canClose(ActionSecurityEntry leg, PositionEntry positionEntry) {
    if (null == positionEntry || null == leg.getAction()) {
      return false;
    }
    return leg.getAction().getPositionType() != positionEntry.getPositionType()
        && leg.getQuantity().isLessThanOrEqualTo(positionEntry.getQuantity());
  }

  private static boolean isClosing(SecurityEntry entry) {
    Action action = entry instanceof ActionSecurityEntry ? ((ActionSecurityEntry) entry).getAction() : null;
    return null != action && action.isClosing();
  }
}
