/*
 * Builds order tickets for the formatter tests: a base entry with type, limit price and time in
 * force, a one-leg stock buy built on it, and a two-leg call vertical. The account and the AAPL
 * stock security are shared constants, and call() makes the option securities that the vertical
 * and other tests use.
 */
package tasty.ui.boule;

import com.dough.strategy.model.Strategy;
import com.dough.strategy.model.StrategyPlay;
import com.dough.trade.model.Account;
import com.dough.trade.model.Action;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.OptionType;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.Security;
import com.dough.trade.model.TimeInForce;

import java.util.GregorianCalendar;

import tasty.common.Quantity;

/**
 * Tickets the tests share: a stock limit order and an option vertical (AAPL Jan 2024 150/155 calls).
 */
final class OrderFixture {
  static final Account ACCOUNT = new Account("5WT01234", false, false);
  static final Security AAPL = new Security(AssetType.STOCK, "AAPL");

  static OrderEntry entry(final OrderType orderType, final double limitPrice, final TimeInForce timeInForce) {
    // No legs are added here; callers add their own.
    final OrderEntry entry = new OrderEntry();
    entry.setOrderType(orderType);
    entry.setLimitPrice(limitPrice);
    entry.setTimeInForce(timeInForce);
    return entry;
  }

  /** Buy 100 AAPL. */
  static OrderEntry stock(final OrderType orderType, final double limitPrice, final TimeInForce timeInForce) {
    final OrderEntry entry = entry(orderType, limitPrice, timeInForce);
    entry.getLegs().add(new OrderEntryLeg(AAPL, Action.BUY_TO_OPEN, Quantity.from("100")));
    return entry;
  }

  /** Sell 2 AAPL Jan 150 calls, buy 2 Jan 155 calls: a call vertical. */
  static OrderEntry vertical(final OrderType orderType, final double limitPrice) {
    // Verticals are always DAY orders. The sold call is added before the bought one, which sets
    // the order of the legs in summaries.
    final OrderEntry entry = entry(orderType, limitPrice, TimeInForce.DAY);
    entry.getLegs().add(new OrderEntryLeg(call("AAPL  240119C00150000"), Action.SELL_TO_OPEN, Quantity.from("2")));
    entry.getLegs().add(new OrderEntryLeg(call("AAPL  240119C00155000"), Action.BUY_TO_OPEN, Quantity.from("2")));
    entry.setStrategyPlay(new StrategyPlay(Strategy.VERTICAL));
    return entry;
  }

  static Security call(final String symbol) {
    // Every option built here is an AAPL call with AAPL as its underlying; GregorianCalendar
    // months count from 0.
    return new Security(AssetType.EQUITY_OPTION, symbol, "AAPL", AAPL, OptionType.CALL,
        new GregorianCalendar(2024, 0, 19).getTime());
  }
}
