/*
 * Builds one shared set of in-memory session, quote and order services and hands them to the grid,
 * chart and chart-order managers through their generated factories, so a test sees the same state
 * the managers read. The constructor puts two accounts in the trade session, makes the first one
 * current and publishes one stock quote before any manager exists. order() seeds live orders
 * straight into the order service's per-account list; the tests call it before registering
 * symbols, so the next run loop pass picks those orders up.
 */
package tasty.ui.orderentry;

import com.dough.net.AppSession;
import com.dough.permission.EquitiesOvernightTradingSessionsManager;
import com.dough.permission.FeatureFlagManager;
import com.dough.permission.OptionsTradingSessionsManager;
import com.dough.service.QuoteService;
import com.dough.strategy.service.detection.StrategyPlayDetectionService;
import com.dough.trade.model.Account;
import com.dough.trade.model.Action;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.OrderState;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.Quote;
import com.dough.trade.model.Security;
import com.dough.trade.model.TradeSession;
import com.dough.trade.service.OrderEntryService;
import com.dough.trade.service.OrderTypesCalculator;
import com.dough.trade.service.PositionClosingService;
import com.dough.ui.orderEntry.StructureChangedTracker;
import com.dough.ui.orderEntry.manager.OrderEntryLegHelper;
import com.dough.ui.orderEntry.manager.OrderEntryManager;
import com.dough.ui.orderEntry.manager.OrderEntryOptionChainState;
import com.dough.ui.orderEntry.manager.OrderEntryPreferenceHelper;

import tasty.common.Quantity;
import tasty.runloop.RunLoop;
import tasty.ui.orderstatus.UnderlyingFilledOrderStatusesManager;
import tasty.ui.orderstatus.UnderlyingWorkingOrderStatusesManager;
import tasty.ui.orderstatus.WarningCancelOrderService;
import tasty.ui.position.UnderlyingPositionOrderViewHelper;

/**
 * The session, market and backend stand-ins the tickets and chart managers are wired with: one
 * account with buying power (current) and a second one, AAPL quoted 149.98/150.02.
 */
final class TicketFixture {
  /**
   * Every service and factory below that needs a run loop gets this one, so tests drive all
   * deferred work by advancing it.
   */
  final RunLoop runLoop = new RunLoop();
  final AppSession appSession = new AppSession();
  final TradeSession tradeSession = new TradeSession();
  final QuoteService quoteService = new QuoteService(runLoop);
  final OrderEntryService orderEntryService = new OrderEntryService(runLoop);
  final OrderEntryLegHelper legHelper = new OrderEntryLegHelper();
  /**
   * Both accounts are built with the same two false flags; only the first one gets buying power
   * and becomes current.
   */
  final Account account = new Account("5WT01", false, false);
  final Account other = new Account("5WT02", false, false);
  final Security aapl = new Security(AssetType.STOCK, "AAPL");
  /**
   * Its symbol differs from the "/ESZ24:XCME" chart symbol the tests register, yet the tests
   * expect orders on it to show under that chart symbol.
   */
  final Security es = new Security(AssetType.FUTURES, "/ESZ4");

  TicketFixture() {
    // Buying power is set before the account is added; the second account has none set.
    account.setStockBuyingPower(100_000);
    tradeSession.getAccounts().add(account);
    tradeSession.getAccounts().add(other);
    // The current account decides whose orders and fills the chart managers show, as the test that
    // switches to the second account checks.
    tradeSession.setCurrentAccount(account);
    // Published once at construction, so every manager built later finds this quote in the shared
    // service.
    quoteService.publish(quote(aapl, 149.98, 150.02));
  }

  /**
   * Builds the quote without publishing it; only the constructor publishes one.
   */
  Quote quote(Security security, double bid, double ask) {
    Quote quote = new Quote(security);
    quote.setBidAsk(bid, ask);
    return quote;
  }

  /**
   * Lambdas that return fields share the fixture's instances with the manager, while the
   * constructor references build fresh helpers instead.
   */
  GridTradingManager grid() {
    return GridTradingManager_Factory.create(() -> runLoop, () -> appSession, () -> tradeSession, () -> quoteService,
        UnderlyingPositionOrderViewHelper::new, () -> legHelper, () -> orderEntryService, OrderTypesCalculator::new,
        () -> new OrderEntryPreferenceHelper(appSession), PositionClosingService::new, StrategyPlayDetectionService::new,
        () -> new EquitiesOvernightTradingSessionsManager(runLoop), FeatureFlagManager::new, OptionsTradingSessionsManager::new).get();
  }

  ChartTradingManager chart() {
    // The tracker watches an order entry manager of its own, built on the shared trade session and
    // leg helper, which only the chart manager receives.
    StructureChangedTracker tracker = new StructureChangedTracker(new OrderEntryManager(tradeSession, legHelper, new OrderEntryOptionChainState()));
    return ChartTradingManager_Factory.create(() -> runLoop, () -> appSession, () -> tradeSession, () -> quoteService,
        UnderlyingPositionOrderViewHelper::new, () -> orderEntryService, OrderTypesCalculator::new,
        () -> new OrderEntryPreferenceHelper(appSession), () -> tracker, PositionClosingService::new, () -> legHelper,
        StrategyPlayDetectionService::new, () -> new EquitiesOvernightTradingSessionsManager(runLoop), FeatureFlagManager::new,
        OptionsTradingSessionsManager::new).get();
  }

  TradingOnChartsManager tradingOnCharts() {
    // Working and filled order status managers are both built over the shared trade session and
    // order service, so seeded orders reach them.
    return TradingOnChartsManager_Factory.create(() -> runLoop,
        () -> new UnderlyingWorkingOrderStatusesManager(tradeSession, orderEntryService),
        () -> new UnderlyingFilledOrderStatusesManager(tradeSession, orderEntryService), () -> tradeSession,
        () -> new WarningCancelOrderService(orderEntryService, tradeSession), () -> orderEntryService, FeatureFlagManager::new).get();
  }

  /**
   * A live order of the account as the backend holds it.
   */
  OrderStatus order(String number, Account owner, Security security, Action action, OrderType type, double limit, double stop) {
    // Every seeded order has a single leg of quantity 10; tests pass NaN for a limit or stop price
    // the order type does not use.
    OrderEntry entry = new OrderEntry();
    entry.getLegs().add(new OrderEntryLeg(security, action, Quantity.from("10")));
    entry.setOrderType(type);
    entry.setLimitPrice(limit);
    entry.setStopTriggerPrice(stop);
    OrderStatus orderStatus = new OrderStatus(number, owner, entry);
    // Marked live before it is stored; a test may then fill it, and the chart tests then expect it
    // among the executions, not the working orders.
    orderStatus.setState(OrderState.LIVE);
    // Added synchronously to the owner's list, so nothing has to run on the loop before a manager
    // can find it.
    orderEntryService.getOrderStatuses(owner).add(orderStatus);
    return orderStatus;
  }
}
