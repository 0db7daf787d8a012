/*
 * Checks the chart-order manager against the ticket fixture: which working and filled orders it
 * shows per registered chart symbol, how cancel and edit requests resolve, and how unregistering,
 * switching account and clear() empty it. Each test first seeds orders through the fixture, then
 * registers symbols, then advances the run loop by 33 so the manager's scheduled update runs; the
 * assertions that follow rely on that order.
 */
package tasty.ui.orderentry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dough.trade.model.Action;
import com.dough.trade.model.Cost;
import com.dough.trade.model.CostEffect;
import com.dough.trade.model.OrderState;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.OrderType;
import com.dough.util.RequestState;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class TradingOnChartsManagerTest {
  /**
   * A stock symbol and a futures chart symbol, so registering both covers both securities the
   * fixture creates.
   */
  private static final String[] SYMBOLS = {"AAPL", "/ESZ24:XCME"};

  private final TicketFixture fixture = new TicketFixture();
  private final TradingOnChartsManager manager = fixture.tradingOnCharts();

  @Test
  void chartShowsCancelsAndEditsTheAccountsOrders() {
    // Only orders 1 and 2 should stay working: 3 belongs to the non-current account and 4 and 5
    // are filled.
    OrderStatus buy = fixture.order("1", fixture.account, fixture.aapl, Action.BUY, OrderType.STOP_LIMIT, 149.5, 149.4);
    OrderStatus stop = fixture.order("2", fixture.account, fixture.es, Action.SELL, OrderType.STOP_MARKET, Double.NaN, 5000);
    fixture.order("3", fixture.other, fixture.aapl, Action.BUY, OrderType.LIMIT, 148, Double.NaN);
    // Filled as a credit at 151; this and order 5 are the two fills expected on the stock.
    fixture.order("4", fixture.account, fixture.aapl, Action.SELL, OrderType.LIMIT, 151, Double.NaN).fill(Cost.create(151, CostEffect.CREDIT));
    fixture.order("5", fixture.account, fixture.aapl, Action.BUY, OrderType.LIMIT, 150, Double.NaN).fill(Cost.create(149.9, CostEffect.DEBIT));
    manager.registerOrderSymbols(SYMBOLS);
    manager.registerExecutedOrderSymbols(SYMBOLS);
    // The manager's lists are read only after this pass, which runs the update the registrations
    // scheduled.
    fixture.runLoop.advance(33);
    assertEquals(Set.of(buy, stop), new HashSet<>(manager.orderStatusesProperty()));
    List<OrderStatus> fills = manager.filledOrderStatusesProperty();
    assertEquals(2, fills.size());
    // Fills are expected newest first: the first fill time must not be before the second.
    assertTrue(!fills.get(0).getFilledAt().before(fills.get(1).getFilledAt()));

    // The futures order shows under the full chart symbol, with its 5000 trigger carried as
    // stopPrice.
    TradingOnChartsOrder marker = manager.getTradingOnChartsOrders("/ESZ24:XCME").get(0);
    assertEquals("2", marker.orderNumber);
    assertEquals(5000, marker.stopPrice, 1e-9);
    assertEquals(2, manager.getExecutedOrders("AAPL").size());
    // A symbol never registered yields an empty list, not null.
    assertTrue(manager.getTradingOnChartsOrders("MSFT").isEmpty());

    // An unknown order number fails at once with an error state, before any loop pass.
    assertEquals("working order is null", manager.cancelOrder("9").getErrorMessage());
    RequestState cancel = manager.cancelOrder("2");
    // A second cancel of the same order is refused while the first is still pending.
    assertEquals("working order is already pending cancelation", manager.cancelOrder("2").getErrorMessage());
    fixture.runLoop.advance(33);
    assertTrue(cancel.isLoaded());
    assertEquals(List.of(buy), manager.orderStatusesProperty());

    // 149.256 is expected to round to the tick 149.26, while the NaN stop leaves the trigger at
    // 149.4, as the replacement shows.
    RequestState edit = manager.editOrder("1", 149.256, Double.NaN);
    fixture.runLoop.advance(33);
    assertTrue(edit.isLoaded());
    // The edit works as cancel and replace: the old status ends cancelled and a new status takes
    // its place in the list.
    assertEquals(OrderState.CANCELLED, buy.getState());
    OrderStatus replacement = manager.orderStatusesProperty().get(0);
    assertEquals(149.26, replacement.getLimitPrice(), 1e-9);
    assertEquals(149.4, replacement.getStopTriggerPrice(), 1e-9);

    // A removed symbol's orders leave with the next update.
    manager.unregisterSymbols(new String[] {"AAPL"});
    // Unregistering alone does not refresh the list; schedule() queues the update that the
    // following pass runs.
    manager.schedule();
    fixture.runLoop.advance(33);
    assertTrue(manager.orderStatusesProperty().isEmpty());
    manager.registerOrderSymbols(SYMBOLS);
    // With the symbols registered again, switching account is enough for the next pass to show
    // only that account's working order 3; that account has no fills, so the fill list is empty.
    fixture.tradeSession.setCurrentAccount(fixture.other);
    fixture.runLoop.advance(33);
    assertEquals("3", manager.orderStatusesProperty().get(0).getOrderNumber());
    assertTrue(manager.filledOrderStatusesProperty().isEmpty());
  }

  @Test
  void fillsAreCappedAndMarketFillsAreNoExecutions() {
    // 101 filled market orders, one more than the 100 fills the manager is expected to keep.
    for (int i = 0; i < 101; i++) {
      fixture.order("f" + i, fixture.account, fixture.aapl, Action.BUY, OrderType.MARKET, Double.NaN, Double.NaN)
          .fill(Cost.create(150, CostEffect.DEBIT));
    }
    manager.registerExecutedOrderSymbols(SYMBOLS);
    fixture.runLoop.advance(33);
    assertEquals(100, manager.filledOrderStatusesProperty().size());
    // Market fills count toward the fill list but yield no executed-order markers per symbol.
    assertTrue(manager.getExecutedOrders("AAPL").isEmpty());
  }

  @Test
  void eachSymbolShowsTheAccountsNewestFillsUntilCleared() {
    // One fill for the second account, so switching to it later should leave exactly one marker on
    // the stock.
    fixture.order("o", fixture.other, fixture.aapl, Action.BUY, OrderType.LIMIT, 150, Double.NaN).fill(Cost.create(150, CostEffect.DEBIT));
    for (int i = 0; i < 100; i++) {
      fixture.order("f" + i, fixture.account, fixture.aapl, Action.BUY, OrderType.LIMIT, 150, Double.NaN).fill(Cost.create(150, CostEffect.DEBIT));
    }
    fixture.order("e", fixture.account, fixture.es, Action.BUY, OrderType.LIMIT, 5000, Double.NaN).fill(Cost.create(5000, CostEffect.DEBIT));
    manager.registerExecutedOrderSymbols(SYMBOLS);
    fixture.runLoop.advance(33);
    // Per symbol, all 100 stock fills of the current account and the single futures fill are
    // expected.
    assertEquals(List.of(100, 1), List.of(manager.getExecutedOrders("AAPL").size(), manager.getExecutedOrders("/ESZ24:XCME").size()));
    fixture.tradeSession.setCurrentAccount(fixture.other);
    fixture.runLoop.advance(33);
    assertEquals(1, manager.getExecutedOrders("AAPL").size());

    // clear() empties both the markers and the fill list at once, with no loop pass needed.
    manager.clear();
    assertTrue(manager.getExecutedOrders("AAPL").isEmpty());
    assertTrue(manager.filledOrderStatusesProperty().isEmpty());
  }

  @Test
  void editWithUnchangedPricesSendsNothing() {
    OrderStatus buy = fixture.order("1", fixture.account, fixture.aapl, Action.BUY, OrderType.LIMIT, 149.5, Double.NaN);
    manager.registerOrderSymbols(SYMBOLS);
    fixture.runLoop.advance(33);
    // Editing at the same limit with a NaN stop resolves as loaded at once; the checks after the
    // pass show nothing was cancelled or added.
    assertTrue(manager.editOrder("1", 149.5, Double.NaN).isLoaded());
    fixture.runLoop.advance(33);
    assertEquals(OrderState.LIVE, buy.getState());
    assertEquals(List.of(buy), fixture.orderEntryService.getOrderStatuses(fixture.account));
  }
}
