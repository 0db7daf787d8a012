/*
 * Builds one set of order-entry objects wired together, so tests can drive position actions and
 * read back the tickets those actions fill. Every service and manager shares one RunLoop, one
 * TradeSession and one OrderEntryManager. The bracket and conditional managers come from their
 * generated factories, with suppliers that return these same instances, and both get the single
 * AdvancedOrderState and leg helper. The static option and position helpers build option symbols
 * in a fixed format and positions that register themselves on an account's position lists.
 */
package tasty.ui.position;

import com.dough.net.AppSession;
import com.dough.service.QuoteService;
import com.dough.trade.model.Account;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.OptionType;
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

import java.util.Date;
import java.util.Locale;

import tasty.common.Quantity;
import tasty.runloop.RunLoop;
import tasty.ui.orderentry.complex.AdvancedOrderState;
import tasty.ui.orderentry.complex.AdvancedOrderState_Factory;
import tasty.ui.orderentry.complex.BracketOrderEntryManager;
import tasty.ui.orderentry.complex.BracketOrderEntryManager_Factory;
import tasty.ui.orderentry.complex.ConditionalOrderEntryManager;
import tasty.ui.orderentry.complex.ConditionalOrderEntryManager_Factory;
import tasty.ui.orderentry.complex.ConditionalTriggerState_Factory;

/**
 * The trading tickets wired as the app wires them, signed in to account 5WT01; options expire on
 * 2099-12-31.
 */
public class TradingFixture {
	/**
	 * Epoch milliseconds used as the expiration of every option the helper builds.
	 */
	public static final Date EXPIRATION = new Date(4102358400000L);
	/**
	 * Passed to every service, so a test advances this one loop to finish all pending requests.
	 */
	public final RunLoop runLoop = new RunLoop();
	public final TradeSession tradeSession = new TradeSession();
	public final Account account = new Account("5WT01", false, false);
	public final OrderEntryService orderEntryService = new OrderEntryService(runLoop);
	/**
	 * Numbers complex-order members through the plain order service and keeps them in that
	 * service's per-account order lists.
	 */
	public final ComplexOrderEntryService complexOrderEntryService = new ComplexOrderEntryService(runLoop, orderEntryService);
	public final OrderEntryOptionChainState optionChainState = new OrderEntryOptionChainState();
	/**
	 * One helper serves the plain ticket and both complex managers.
	 */
	private final OrderEntryLegHelper legHelper = new OrderEntryLegHelper();
	public final OrderEntryManager orderEntryManager = new OrderEntryManager(tradeSession, legHelper, optionChainState);
	/**
	 * Tests publish quotes here, and both the pricing state and the conditional manager's market
	 * tracker read from it.
	 */
	public final QuoteService quoteService = new QuoteService(runLoop);
	private final AppSession appSession = new AppSession();
	private final OrderEntryPricingState pricingState = new OrderEntryPricingState(orderEntryManager, quoteService);
	private final StructureChangedTracker structureChangedTracker = new StructureChangedTracker(orderEntryManager);
	private final OrderEntryPreferenceHelper preferenceHelper = new OrderEntryPreferenceHelper(appSession);
	/**
	 * Built once and given to both complex managers, so they share one advanced-order state.
	 */
	private final AdvancedOrderState advancedOrderState = AdvancedOrderState_Factory.create(() -> runLoop).get();
	/**
	 * The providers return the fixture's own objects; the order-type calculator, stop-limit helper
	 * and mutation helper are created anew at each get.
	 */
	public final BracketOrderEntryManager bracket = BracketOrderEntryManager_Factory.create(() -> runLoop,
			() -> orderEntryManager, () -> pricingState, () -> structureChangedTracker,
			() -> complexOrderEntryService, () -> preferenceHelper, () -> tradeSession,
			OrderTypesCalculator::new, StopLimitOrderHelper::new, () -> legHelper, () -> appSession,
			() -> new OrderEntryMutationHelper(orderEntryManager), () -> advancedOrderState).get();
	/**
	 * The last supplier yields RequestState::success as a function, and the trigger state's
	 * factory builds its SelectedSecurityManager through SelectedSecurityManager::new.
	 */
	public final ConditionalOrderEntryManager conditional = ConditionalOrderEntryManager_Factory.create(() -> orderEntryManager,
			() -> pricingState, () -> orderEntryService, () -> preferenceHelper, () -> tradeSession,
			() -> structureChangedTracker, () -> legHelper, () -> runLoop, () -> advancedOrderState,
			ConditionalTriggerState_Factory.create(SelectedSecurityManager::new),
			() -> new MarketChangedTracker(orderEntryManager, quoteService), () -> RequestState::success).get();

	/**
	 * Makes the account both listed and current, so tickets built through the session have an
	 * account.
	 */
	public TradingFixture() {
		tradeSession.getAccounts().add(account);
		tradeSession.setCurrentAccount(account);
	}

	/**
	 * An option on the underlying, e.g. SPY 991231C00450000.
	 */
	public static Security option(Security underlying, OptionType type, int strike) {
		// Pads the underlying to six characters and then adds the literal 991231, C or P, and the
		// strike times 1000 in eight digits, so SPY, CALL, 450 gives "SPY   991231C00450000";
		// Locale.ROOT keeps the digits ASCII under any default locale.
		String symbol = String.format(Locale.ROOT, "%-6s991231%s%08d", underlying.getSymbol(), type.name().charAt(0), strike * 1000);
		// An option on a futures underlying is a futures option and any other is an equity option;
		// every option expires at EXPIRATION.
		return new Security(underlying.getAssetType().isFutures() ? AssetType.FUTURES_OPTION : AssetType.EQUITY_OPTION, symbol,
				underlying.getSymbol(), underlying, type, EXPIRATION);
	}

	/**
	 * A position the account's position stream delivers, opened at the price (100 a point for
	 * options, 50 for futures).
	 */
	public static PositionEntry position(Account account, Security security, PositionType type, String quantity, double price) {
		// The multiplier is 100 for option-like securities, 50 for futures and 1 for anything
		// else; option-like entries join the account's option positions, while stocks and futures
		// join its stock positions.
		AssetType assetType = security.getAssetType();
		PositionEntry entry = new PositionEntry(account, security, type, Quantity.from(quantity), price,
				assetType.isOptionLike() ? 100 : assetType.isFutures() ? 50 : 1);
		(assetType.isOptionLike() ? account.getPosition().getOptions() : account.getPosition().getStocks()).add(entry);
		return entry;
	}
}
