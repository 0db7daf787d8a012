/*
 * Holds one broker account: flags fixed at construction, a table of observable balances, the
 * account's positions, and those positions grouped by underlying. The constructor makes one
 * BouleProperty per Property key and puts listeners on the stock and option arrays, so any change
 * to either rebuilds the grouping from scratch. Both setBalance overloads write into the same
 * untyped property, and the getters read values back either as amounts (Double, 0 when unset) or
 * as Costs (null when unset). Each key must therefore be set with the overload its getter expects.
 */
package com.dough.trade.model;

import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.trade.position.MutableBouleableAccountStatistics;
import com.dough.util.ArrayProxyMap;
import com.dough.util.KeyAccessor;

import java.util.EnumMap;
import java.util.Map;

/**
 * A broker account: its number, its features, its positions and the latest balances snapshot
 * from the backend. Each balance fires its Property key when it changes.
 */
public class Account extends MutableBouleableAccountStatistics {
  /**
   * The constructor gives every constant its own balance slot, so adding a constant adds a balance
   * with no other change.
   */
  public enum Property implements Key {
    maintenanceExcessValue, marginValue, moneyMarketValue, mutualFundValue, bondValue, shortValue, longEquityValue,
    shortEquityValue, longEquityDerivativeValue, shortEquityDerivativeValue, longFuturesValue, shortFuturesValue,
    longFuturesDerivativeValue, shortFuturesDerivativeValue, buyingPowerUsage, buyingPowerUsagePercent, roundTrips,
    pendingMarginInterest, effectiveCryptocurrencyBuyingPower, settledCashBalance, sma, liquidityPoolRebate
  }

  /**
   * Keys each group in the grouped map by its underlying security. set throws, so the map cannot
   * reassign a group's key.
   */
  private static final KeyAccessor<Security, UnderlyingPositionEntries> BY_UNDERLYING =
      new KeyAccessor<Security, UnderlyingPositionEntries>() {
        @Override
        public Security get(UnderlyingPositionEntries entries) {
          return entries.getUnderlyingSecurity();
        }

        @Override
        public void set(UnderlyingPositionEntries entries, Security security) {
          throw new UnsupportedOperationException();
        }
      };

  private final String accountId;
  private final boolean portfolioMarginEnabled;
  private final boolean cryptoEnabled;
  /** Balances by key: Double for amounts and counts, Cost for Cost balances; absent ones are null. */
  private final Map<Property, BouleProperty<Object>> balances = new EnumMap<>(Property.class);
  private final AccountPositions position = new AccountPositions();
  /**
   * Holds no entries of its own and is rebuilt by groupPositions whenever either position array
   * changes.
   */
  private final ArrayProxyMap<Security, UnderlyingPositionEntries> underlyingPositionsMap =
      new ArrayProxyMap<>(UnderlyingPositionEntries.class, BY_UNDERLYING, UnderlyingPositionEntries::new);

  /**
   * An account with its number; display name and balances are set as the backend reports them.
   */
  public Account(String accountId, boolean portfolioMarginEnabled, boolean cryptoEnabled) {
    this.accountId = accountId;
    this.portfolioMarginEnabled = portfolioMarginEnabled;
    this.cryptoEnabled = cryptoEnabled;
    // Filling every slot up front means balances.get never returns null in setBalance, amount or
    // cost.
    for (Property property : Property.values()) {
      balances.put(property, new BouleProperty<>(this, property));
    }
    // Either array changing regroups everything, including the option list even when only stocks
    // changed.
    position.getStocks().addSimpleArrayListener(positions -> groupPositions());
    position.getOptions().addSimpleArrayListener(positions -> groupPositions());
  }

  /** Stores an amount, percent or count balance. */
  public void setBalance(Property property, double value) {
    // The double is boxed to a Double, which is the type amount expects when reading it back.
    balances.get(property).set(value);
  }

  /** Stores a Cost balance (settled cash, SMA, buying power usage); null when the account has none. */
  public void setBalance(Property property, Cost value) {
    balances.get(property).set(value);
  }

  private double amount(Property property) {
    final Object value = balances.get(property).get();
    // An unset balance reads as 0. A Cost stored under the same key would fail this cast with a
    // ClassCastException.
    return value == null ? 0 : (Double) value;
  }

  private Cost cost(Property property) {
    // Returns null when the backend never set this balance.
    return (Cost) balances.get(property).get();
  }

  /** Regroups the positions by underlying. */
  private void groupPositions() {
    // Clearing first removes groups whose positions are gone. Stocks are added before options, so
    // within a group the stock entry comes first: one stock and two options on one underlying give
    // a single group of three entries, the stock leading.
    underlyingPositionsMap.clear();
    for (PositionEntry entry : position.getStocks()) {
      underlyingPositionsMap.findByKeyElseCreate(entry.getUnderlyingSecurity()).getFlattenedEntries().add(entry);
    }
    for (PositionEntry entry : position.getOptions()) {
      underlyingPositionsMap.findByKeyElseCreate(entry.getUnderlyingSecurity()).getFlattenedEntries().add(entry);
    }
  }

  public boolean isCryptoEnabled() {
    return cryptoEnabled;
  }

  /** The account number. */
  public String getAccountId() {
    return accountId;
  }

  /** The account's positions as they load and stream in. */
  public AccountPositions getPosition() {
    return position;
  }

  public double getMaintenanceExcessValue() {
    return amount(Property.maintenanceExcessValue);
  }

  public double getMarginValue() {
    return amount(Property.marginValue);
  }

  public double getMoneyMarketValue() {
    return amount(Property.moneyMarketValue);
  }

  public double getMutualFundValue() {
    return amount(Property.mutualFundValue);
  }

  public double getBondValue() {
    return amount(Property.bondValue);
  }

  public double getShortValue() {
    return amount(Property.shortValue);
  }

  public double getLongEquityValue() {
    return amount(Property.longEquityValue);
  }

  public double getShortEquityValue() {
    return amount(Property.shortEquityValue);
  }

  public double getLongEquityDerivativeValue() {
    return amount(Property.longEquityDerivativeValue);
  }

  public double getShortEquityDerivativeValue() {
    return amount(Property.shortEquityDerivativeValue);
  }

  public double getLongFuturesValue() {
    return amount(Property.longFuturesValue);
  }

  public double getShortFuturesValue() {
    return amount(Property.shortFuturesValue);
  }

  public double getLongFuturesDerivativeValue() {
    return amount(Property.longFuturesDerivativeValue);
  }

  public double getShortFuturesDerivativeValue() {
    return amount(Property.shortFuturesDerivativeValue);
  }

  public double getPendingMarginInterest() {
    return amount(Property.pendingMarginInterest);
  }

  public double getEffectiveCryptocurrencyBuyingPower() {
    return amount(Property.effectiveCryptocurrencyBuyingPower);
  }

  public double getLiquidityPoolRebate() {
    return amount(Property.liquidityPoolRebate);
  }

  public Cost getSma() {
    return cost(Property.sma);
  }

  public Cost getSettledCashBalance() {
    return cost(Property.settledCashBalance);
  }

  public Cost getBuyingPowerUsage() {
    return cost(Property.buyingPowerUsage);
  }

  /** Buying power in use, in percent of the total. */
  public double getBuyingPowerUsagePercent() {
    return amount(Property.buyingPowerUsagePercent);
  }

  public int getRoundTrips() {
    // Counts are stored as doubles, and the cast truncates toward zero, so 3.0 reads as 3.
    return (int) amount(Property.roundTrips);
  }

  public boolean isPortfolioMarginEnabled() {
    return portfolioMarginEnabled;
  }

  /** The account's positions grouped by underlying. */
  public ArrayProxyMap<Security, UnderlyingPositionEntries> getUnderlyingPositionsMap() {
    return underlyingPositionsMap;
  }
}
