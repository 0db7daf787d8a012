/*
 * Builds one active-trader pane from its generated factories, with every dependency handed over as
 * a provider lambda. It exposes the pieces tests drive: the run loop, the book and quote services,
 * the streamer and the selected-security manager. Tests create it, call select() to show SPY, then
 * publish book levels, quotes or orders and advance the run loop so the ladder reacts. row() and
 * order() let tests address rows by plain price and add working orders without building tickets by
 * hand.
 */
package tasty.ui.activetrader;

import com.dough.dx.net.DxFeedNativeStreamer;
import com.dough.net.AppSession;
import com.dough.preference.PreferenceManager;
import com.dough.service.OrderBookService;
import com.dough.service.QuoteService;
import com.dough.trade.model.Account;
import com.dough.trade.model.Action;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.Quote;
import com.dough.trade.model.Security;
import com.dough.trade.model.TradeSession;
import com.dough.trade.model.orderbook.AggregatedDomOrderFactory;
import com.dough.trade.service.OrderEntryService;
import com.dough.ui.manager.SelectedSecurityManager;
import com.dough.util.DoughLoggerFactory;

import tasty.common.Quantity;
import tasty.runloop.RunLoop;
import tasty.ui.orderstatus.UnderlyingWorkingOrderStatusesManager;
import tasty.ui.position.UnderlyingPositionOrderViewHelper;

/**
 * One active-trader pane wired through the factories, with SPY's book published at 100.00 to
 * 100.10 (volume 100 per cent above 100, bid 10, ask 20) and a quote trading at 100.03.
 */
public final class LadderFixture {
  static final Security SPY = new Security(AssetType.STOCK, "SPY");
  public final RunLoop runLoop = new RunLoop();
  final TradeSession tradeSession = new TradeSession();
  final Account account = new Account("5WT00001", false, false);
  final OrderEntryService orderEntryService = new OrderEntryService(runLoop);
  public final OrderBookService orderBookService = new OrderBookService(runLoop);
  final DxFeedNativeStreamer streamer = new DxFeedNativeStreamer();
  final SelectedSecurityManager selectedSecurityManager = new SelectedSecurityManager();
  final Quote quote = new Quote(SPY);
  final QuoteService quoteService = new QuoteService(runLoop);
  final ActiveTraderManager manager;
  final ActiveTraderLadderManager ladder;
  /**
   * Not final, because it is set inside the zoom-state provider lambda below when the manager
   * creates the pane's zoom state.
   */
  ActiveTraderZoomState zoomState;

  public LadderFixture() {
    // Orders built by order() use this account, which is made the session's current one.
    tradeSession.getAccounts().add(account);
    tradeSession.setCurrentAccount(account);
    // The quote is published with no last price; select() sets it later.
    quoteService.publish(quote);
    // Eleven levels, 100.00 to 100.10, with volume 100 × cents, so 100.00 has 0 and 100.10 has
    // 1000.
    for (int cents = 0; cents <= 10; cents++) {
      orderBookService.publish(SPY, 100 + cents / 100d, 10, 20, 100L * cents);
    }
    UnderlyingWorkingOrderStatusesManager workingOrders = new UnderlyingWorkingOrderStatusesManager(tradeSession, orderEntryService);
    ActiveTraderZoomStateFactory zoomStates = ActiveTraderZoomStateFactory_Impl.create(
        ActiveTraderZoomState_Factory.create(AggregatedDomOrderFactory::new)).get();
    ActiveTraderLadderManager_Factory ladders = ActiveTraderLadderManager_Factory.create(() -> runLoop, () -> tradeSession,
        () -> workingOrders, () -> orderBookService, () -> streamer,
        ActiveTraderIndicatorStateFactory_Impl.create(ActiveTraderIndicatorState_Factory.create(() -> runLoop)),
        DoughLoggerFactory::new);
    AppSession appSession = new AppSession();
    // The last provider yields a function that creates the pane's zoom state and also keeps it in
    // zoomState for tests.
    manager = ActiveTraderManager_Factory.create(() -> quoteService, () -> orderEntryService, () -> tradeSession,
        ActiveTraderLadderManagerFactory_Impl.create(ladders), () -> null, () -> null, () -> null,
        UnderlyingPositionOrderViewHelper::new, () -> appSession, () -> runLoop, () -> null, () -> selectedSecurityManager,
        () -> null, () -> null, PreferenceManager::new,
        () -> pane -> zoomState = zoomStates.createActiveTraderZoomState(pane)).get(1);
    ladder = manager.getActiveTraderLadderManager();
  }

  /** Selects SPY; its quote trades at 100.03 a moment later. */
  public LadderFixture select() {
    selectedSecurityManager.setSelectedSecurity(SPY);
    // Selection and the last price are applied in separate run-loop steps, 10 ms apart; the
    // further 100 ms let queued work for 100.03 run.
    runLoop.advance(10);
    quote.setLast(100.03);
    runLoop.advance(100);
    return this;
  }

  public ActiveTraderLadderRow row(double price) {
    // Maps the price to the ladder's own row key first, so callers can pass plain doubles such as
    // 100.05.
    return ladder.activeTraderLadderRows().findByKey(ladder.getOrderBookKeyForPrice(price));
  }

  /** A working single-leg SPY order of the current account. */
  OrderStatus order(Action action, OrderType type, double price, String quantity) {
    OrderEntry entry = new OrderEntry();
    entry.setOrderType(type);
    // Limit and stop trigger both get the price, so this one helper serves limit and stop orders
    // alike.
    entry.setLimitPrice(price);
    entry.setStopTriggerPrice(price);
    entry.getLegs().add(new OrderEntryLeg(SPY, action, Quantity.from(quantity)));
    // The status id is the price text, so two orders at one price share an id, as the two 100.02
    // buys in the ladder test do.
    OrderStatus orderStatus = new OrderStatus(String.valueOf(price), account, entry);
    orderEntryService.getOrderStatuses(account).add(orderStatus);
    // Lets the ladder see the new status before the caller inspects rows.
    runLoop.advance(100);
    return orderStatus;
  }
}
