/*
 * Wires one order entry manager, pricing state and structure tracker into both the bracket and the
 * conditional order managers through their generated factories, so the two share one ticket and
 * one advanced-order state. All timed work goes through a single run loop, which settle() advances
 * by 100. The constructor makes the only account current with buying power and sets the
 * confirmation pause to zero before any test runs. ticket() and orders() are the tests' way to
 * build tickets and to read or seed the account's orders.
 */
package tasty.ui.orderentry.complex;

import com.dough.net.AppSession;
import com.dough.service.QuoteService;
import com.dough.trade.model.Account;
import com.dough.trade.model.Action;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.OptionType;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.PositionEntry;
import com.dough.trade.model.PositionType;
import com.dough.trade.model.Security;
import com.dough.trade.model.TradeSession;
import com.dough.trade.service.ComplexOrderEntryService;
import com.dough.trade.service.OrderEntryService;
import com.dough.trade.service.OrderTypesCalculator;
import com.dough.trade.util.StopLimitOrderHelper;
import com.dough.ui.manager.SelectedSecurityManager;
import com.dough.ui.orderEntry.MarketChangedTracker;
import com.dough.ui.orderEntry.StructureChangedTracker;
import com.dough.ui.orderEntry.manager.OrderEntryLegHelper;
import com.dough.ui.orderEntry.manager.OrderEntryManager;
import com.dough.ui.orderEntry.manager.OrderEntryMutationHelper;
import com.dough.ui.orderEntry.manager.OrderEntryOptionChainState;
import com.dough.ui.orderEntry.manager.OrderEntryPreferenceHelper;
import com.dough.ui.orderEntry.manager.OrderEntryPricingState;
import com.dough.util.RequestState;

import java.util.GregorianCalendar;
import java.util.List;

import tasty.common.Quantity;
import tasty.runloop.RunLoop;

/**
 * The advanced order panel wired as the app wires it, on account 5WT0001 trading the stock XYZ.
 */
class ComplexFixture {
  /**
   * Every factory below receives this run loop, so settle() drives all of their deferred work.
   */
  final RunLoop runLoop = new RunLoop();
  final TradeSession tradeSession = new TradeSession();
  final Account account = new Account("5WT0001", false, false);
  final Security xyz = new Security(AssetType.STOCK, "XYZ");
  /**
   * Long 2 XYZ Jan 2030 10 calls bought at 10.00 (1,000.00 a contract).
   */
  final PositionEntry longCalls = new PositionEntry(account, new Security(AssetType.EQUITY_OPTION,
      "XYZ   300118C00010000", "XYZ", xyz, OptionType.CALL, new GregorianCalendar(2030, 0, 18).getTime()),
      PositionType.LONG, Quantity.from("2"), 10.00, 100);
  final OrderEntryService orderEntryService = new OrderEntryService(runLoop);
  final QuoteService quoteService = new QuoteService(runLoop);
  final AppSession appSession = new AppSession();
  final SelectedSecurityManager selectedSecurityManager = new SelectedSecurityManager();
  final OrderEntryLegHelper legHelper = new OrderEntryLegHelper();
  /**
   * The single ticket holder: the pricing state, the tracker, the mutation helper and both
   * managers are all given this manager.
   */
  final OrderEntryManager orderEntryManager = new OrderEntryManager(tradeSession, legHelper, new OrderEntryOptionChainState());
  final OrderEntryPricingState pricingState = new OrderEntryPricingState(orderEntryManager, quoteService);
  final StructureChangedTracker structureChangedTracker = new StructureChangedTracker(orderEntryManager);
  final OrderEntryPreferenceHelper preferenceHelper = new OrderEntryPreferenceHelper(appSession);
  /**
   * Shared by both managers, so tests read the starting point description and button state from
   * one place.
   */
  final AdvancedOrderState advancedOrderState = AdvancedOrderState_Factory.create(() -> runLoop).get();
  /**
   * Lambdas returning fields pass the fixture's shared instances; the complex order service and
   * the mutation helper are built anew on each provider call.
   */
  final BracketOrderEntryManager bracket = BracketOrderEntryManager_Factory.create(() -> runLoop,
      () -> orderEntryManager, () -> pricingState, () -> structureChangedTracker,
      () -> new ComplexOrderEntryService(runLoop, orderEntryService), () -> preferenceHelper, () -> tradeSession,
      OrderTypesCalculator::new, StopLimitOrderHelper::new, () -> legHelper, () -> appSession,
      () -> new OrderEntryMutationHelper(orderEntryManager), () -> advancedOrderState).get();
  /**
   * Follows the selected security manager; both the conditional manager and placedConditional in
   * the tests use this same instance.
   */
  final ConditionalTriggerState triggerState = ConditionalTriggerState_Factory.create(() -> selectedSecurityManager).get();
  /**
   * Counts calls of the UI callback; tests read it to learn how often the conditional view was
   * requested.
   */
  int conditionalViewsShown;
  /**
   * Always returns success, so starting a similar or opposite order never fails at the UI step.
   */
  final ConditionalOrderManagerUiCallbacks uiCallbacks = () -> {
    conditionalViewsShown++;
    return RequestState.success();
  };
  /**
   * Its providers capture fields declared above; the market tracker is built new per provider call
   * over the shared ticket manager and quote service.
   */
  final ConditionalOrderEntryManager conditional = ConditionalOrderEntryManager_Factory.create(() -> orderEntryManager,
      () -> pricingState, () -> orderEntryService, () -> preferenceHelper, () -> tradeSession,
      () -> structureChangedTracker, () -> legHelper, () -> runLoop, () -> advancedOrderState, () -> triggerState,
      () -> new MarketChangedTracker(orderEntryManager, quoteService), () -> uiCallbacks).get();

  ComplexFixture() {
    // Buying power of 100,000 on the only account, which is also the current one.
    account.setStockBuyingPower(100_000);
    tradeSession.getAccounts().add(account);
    tradeSession.setCurrentAccount(account);
    // With no pause before confirmation, tests expect a preflight result after one settle().
    appSession.getOrderEntryViewPreferences().setConfirmationPauseLength(0);
  }

  /**
   * A limit ticket of one leg per action, e.g. buy 100 XYZ at 10.00.
   */
  OrderEntry ticket(double limitPrice, Action... actions) {
    // With no actions the ticket has no legs; each action adds a 100-share leg on the same stock,
    // and only the limit price is set.
    OrderEntry entry = new OrderEntry();
    for (Action action : actions) {
      entry.getLegs().add(new OrderEntryLeg(xyz, action, Quantity.from("100")));
    }
    entry.setLimitPrice(limitPrice);
    return entry;
  }

  /**
   * Tests also add to the returned list to seed working orders for the account.
   */
  List<OrderStatus> orders() {
    return orderEntryService.getOrderStatuses(account);
  }

  /**
   * Advances 100 of loop time per call; tests call it after each change whose effects are
   * deferred.
   */
  void settle() {
    runLoop.advance(100);
  }
}
