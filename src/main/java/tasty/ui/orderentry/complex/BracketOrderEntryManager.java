/*
 * Builds and manages a bracket order from one of three sources: the order being entered, a placed
 * order status, or one or more positions. Each start method first clears the earlier bracket
 * state. It then fills in the trigger entry, the profit and stop-loss closing entries and the
 * sorted source entries, sets the source mode in the advanced order state, and finally resumes and
 * recalculates. Recalculation runs through a run-loop throttle tied to the input mode, the
 * percents, the source entry and the price properties of the current entries. It passes these
 * inputs to a calculator chosen by source mode, and the observers on bracketResult write the
 * result back into the entries and percents. beginConfirmation pauses recalculation and preflights
 * the order; sendBracketOrder places it through the complex order service and clears everything
 * once placement succeeds.
 */
package tasty.ui.orderentry.complex;

import com.dough.boule.BouleArray;
import com.dough.boule.BouleBooleanProperty;
import com.dough.boule.BouleBooleanReadOnlyProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.BouleReadOnlyWrapperProperty;
import com.dough.boule.ChangeEvent;
import com.dough.boule.Key;
import com.dough.boule.Observer;
import com.dough.boule.ReadOnlyProperty;
import com.dough.boule.TearDownable;
import com.dough.boule.WeakObserver;
import com.dough.boule.computed.DerivedProperty;
import com.dough.boule.util.BouleUtil;
import com.dough.net.AppSession;
import com.dough.orderEntry.model.OrderEntryPricing;
import com.dough.orderEntry.model.PreflightResult;
import com.dough.orderEntry.util.ComplexOrderUtil;
import com.dough.orderEntry.util.OrderEntryUtil;
import com.dough.orderEntry.util.QuantityMutationUtil;
import com.dough.preference.trading.BracketOrderPreferences;
import com.dough.runloop.RunLoopUpdater;
import com.dough.text.OrderStatusFormatter;
import com.dough.trade.BracketResult;
import com.dough.trade.model.Account;
import com.dough.trade.model.Action;
import com.dough.trade.model.ActionSecurityEntry;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.ComplexOrderEntry;
import com.dough.trade.model.ComplexOrderType;
import com.dough.trade.model.Cost;
import com.dough.trade.model.CostEffect;
import com.dough.trade.model.Order;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.OrderStatusLeg;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.PositionEntry;
import com.dough.trade.model.Security;
import com.dough.trade.model.SecurityComparators;
import com.dough.trade.model.SecurityEntry;
import com.dough.trade.model.TimeInForce;
import com.dough.trade.model.TradeSession;
import com.dough.trade.service.ComplexOrderEntryService;
import com.dough.trade.service.OrderTypesCalculator;
import com.dough.trade.util.PositionClosingUtil;
import com.dough.trade.util.SecurityEntriesUtil;
import com.dough.trade.util.StopLimitOrderHelper;
import com.dough.trade.util.TimeInForceUtil;
import com.dough.trade.util.TwSymbolUtil;
import com.dough.trade.util.pricestep.PriceStepConfig;
import com.dough.trade.util.pricestep.PriceStepConfigUtil;
import com.dough.ui.orderEntry.StructureChangedEvent;
import com.dough.ui.orderEntry.StructureChangedTracker;
import com.dough.ui.orderEntry.manager.OrderEntryLegHelper;
import com.dough.ui.orderEntry.manager.OrderEntryManager;
import com.dough.ui.orderEntry.manager.OrderEntryMutationHelper;
import com.dough.ui.orderEntry.manager.OrderEntryPreferenceHelper;
import com.dough.ui.orderEntry.manager.OrderEntryPricingState;
import com.dough.util.ArrayProxy;
import com.dough.util.ImmutableList;
import com.dough.util.NumberFormatUtil;
import com.dough.util.RequestState;

import dagger.Reusable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.OptionalLong;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

import tasty.common.Percent;
import tasty.common.Quantity;
import tasty.common.util.NumberUtil;
import tasty.common.util.StringUtil;
import tasty.runloop.InitialDelayThrottle;
import tasty.runloop.RunLoop;
import tasty.runloop.ScheduleOnce;
import tasty.ui.orderentry.complex.bracket.BracketPriceStepHelper;
import tasty.ui.orderentry.complex.bracket.BracketProfitabilityCalculator;
import tasty.ui.orderentry.complex.bracket.BracketProfitabilityCalculatorFactory;
import tasty.ui.orderentry.complex.bracket.PositionEntryBracketProfitabilityCalculator;
import tasty.ui.util.PercentStepperHelper;

/**
 * Consider extracting some of this into an AdvancedOrderService and an AdvancedOrderValidator. 
 */
@Reusable
public class BracketOrderEntryManager extends BouleObject {
	
	/**
	 * Keys for the change events this manager fires. Properties backed by property objects pass
	 * their key at construction. The plain fields complexOrderEntry, validationMessages and
	 * closingOnly pass theirs to willTrigger by hand.
	 */
	public enum Property implements Key {
		triggerEntry,
		sourceEntry,
		validationMessages,
		closeAtProfitEntry,
		stopLossEntry,
		complexOrderEntry,
		maxProfitPercent,
		stopLossPercent,
		inputMode,
		bracketResult,
		paused,
		closingOnly,
		stopOrderTypeSelectorDisabled,
		stopLimitInputFieldVisible,
		triggerTimeInForceOptions,
		closeAtProfitTimeInForceOptions,
		stopLossTimeInForceOptions,
		tradeCost,
		totalCost,
		sourceModePositionEntry,
		preflightResult,
		confirmDisabled,
		confirmDisabledByTime,
		errorMessage,
		orderInFlight,
		positionsMark,
		positionsCurrentValue,
		sourceSecurity,
	}
	
	/**
	 * Selects the calculator call in recalculate: PERCENT uses calculateByPercent and PRICE uses
	 * calculateWithPrice. Starts from an order entry or a complex order select PRICE. Starts from
	 * an order status or positions select PERCENT.
	 */
	@JsType
	public enum InputMode {
		PERCENT,
		PRICE
	}
	
	/**
	 * Returned unchanged by getStopOrderTypes as the stop-loss order type choices.
	 */
	private static final List<OrderType> STOP_ORDER_TYPES = ImmutableList.of(OrderType.STOP_LIKE);
	/**
	 * Passed as the interval of the InitialDelayThrottle behind both the pricing updater and the
	 * time-in-force updater.
	 */
	public static final long UPDATE_INTERVAL = 33L;
	/*
	 * Dependencies.
	 */
	private final RunLoop runLoop;
	/**
	 * Supplies the order being entered, its underlying security and whether an existing order is
	 * being edited. While the bracket's source mode is ORDER_ENTRY, changes to its orderEntry
	 * property restart or clear the bracket.
	 */
	private final OrderEntryManager orderEntryManager;
	/**
	 * Holds the limit-price lock, the price step config and the order entry pricing. The lock is
	 * set when a bracket starts from a complex order or when the user edits the trigger limit. It
	 * is saved and restored around confirmation.
	 */
	private final OrderEntryPricingState orderEntryPricingState;
	private final ComplexOrderEntryService complexOrderEntryService;
	/**
	 * Supplies default profit and stop-loss percents per asset type, and default time-in-force
	 * values for bracket and closing orders.
	 */
	private final OrderEntryPreferenceHelper orderEntryPreferenceHelper;
	/**
	 * Holds the account used for preflight and placement. Order-status and position starts switch
	 * it to the source's account. A change while confirming reruns preflight.
	 */
	private final TradeSession tradeSession;
	
	/**
	 * Kept in a plain field and published only through setValidationMessages, which fires the
	 * change event by hand.
	 */
	private List<String> validationMessages = Collections.emptyList();
	
	/**
	 * "Source" properties.
	 * 
	 * These are the order or position that bracket order is created for.
	 */
	private final BouleReadOnlyWrapperProperty<SecurityEntry> sourceEntry = new BouleReadOnlyWrapperProperty<>(this, Property.sourceEntry);
	/**
	 * Holds the ordered source legs or positions. The constructor listener copies the first
	 * element into sourceEntry, or null when the list is empty, so replacing this array is the
	 * only way sourceEntry changes.
	 */
	private final BouleArray<SecurityEntry> sourceEntries = new ArrayProxy<>();
	/**
	 * The order that opens the bracket. It is null for order-status and position sources, which
	 * carry only closing orders.
	 */
	private final BouleReadOnlyWrapperProperty<OrderEntry> triggerEntry = new BouleReadOnlyWrapperProperty<>(this, Property.triggerEntry);
	
	/**
	 * The limit order that takes profit. setClosingOrdersFrom routes orders with limit-only order
	 * types here.
	 */
	private final BouleReadOnlyWrapperProperty<OrderEntry> closeAtProfitEntry = new BouleReadOnlyWrapperProperty<>(this, Property.closeAtProfitEntry);
	/**
	 * The stop order that limits loss. Replacing it rewires the pricing and time-in-force
	 * updaters, hands it to the stop limit helper and reruns the stop order type check.
	 */
	private final BouleReadOnlyWrapperProperty<OrderEntry> stopLossEntry = new BouleReadOnlyWrapperProperty<>(this, Property.stopLossEntry);
	/**
	 * Plain field published through setComplexOrderEntry. Order-entry starts make it an OTOCO
	 * whose trigger is the entered order. Order-status and position starts make it an OCO of the
	 * two closing orders.
	 */
	private ComplexOrderEntry complexOrderEntry;
	
	/**
	 * In PERCENT mode this drives the calculator. Every applied BracketResult may write its own
	 * profit percent back here, as the before-observer on bracketResult decides.
	 */
	private final BouleProperty<Percent> maxProfitPercent = new BouleProperty<>(this, Property.maxProfitPercent);
	private final BouleProperty<Percent> stopLossPercent = new BouleProperty<>(this, Property.stopLossPercent);
	
	/**
	 * Starts at PRICE; every start method sets it again explicitly.
	 */
	private final BouleProperty<InputMode> inputMode = new BouleProperty<>(this, Property.inputMode, InputMode.PRICE);
	
	/**
	 * While true, recalculate returns without calculating. Setting it true cancels a pending
	 * recalculation, and setting it false schedules one.
	 */
	private final BouleBooleanProperty paused = new BouleBooleanProperty(this, Property.paused);
	/**
	 * Pause state saved by the bracketResult before-observer and restored by its after-observer,
	 * so applying a result leaves the pause state as it found it.
	 */
	private boolean previousPauseState;
	/**
	 * Records whether the order entry limit price was already locked when confirmation began.
	 * cancelConfirmation unlocks it only if it was not locked then.
	 */
	private boolean wasLimitPriceLocked;
	/**
	 * Counts the confirmations begun, so a delay timer of an earlier one leaves confirm disabled.
	 */
	private int confirmationCount;
	
	/**
	 * The last calculator output, or null after clear. Setting a non-null value writes prices and
	 * percents into the closing entries through the observers registered in the constructor.
	 */
	private final BouleReadOnlyWrapperProperty<BracketResult> bracketResult = new BouleReadOnlyWrapperProperty<>(this, Property.bracketResult);
	
	/**
	 * The tracker and the source entries receive only the weak wrappers. These fields hold the
	 * lambdas themselves for as long as this manager exists.
	 */
	private final Observer<StructureChangedEvent> structureChangedEventObserver = (event) -> handleStructureChange(event);
	private final WeakObserver<StructureChangedEvent> weakStructureChangedEventObserver = new WeakObserver<>(structureChangedEventObserver);
	/**
	 * Registered on the quantity property of whichever source entry is current, when it is a
	 * PositionEntry or an OrderEntryLeg.
	 */
	private final Observer<ChangeEvent> legQuantityObserver = (change) -> handleLegQuantityChange(change);
	private final WeakObserver<ChangeEvent> weakLegQuantityObserver = new WeakObserver<>(legQuantityObserver);
	/**
	 * We use a simple throttle to ensure that the pricing won't be calculated multiple
	 * times in a given frame.
	 */
	private final RunLoopUpdater pricingUpdater;
	/**
	 * Recomputes the time-in-force options of all three orders. It reacts to the time-in-force
	 * properties of the current entries and is also scheduled whenever one of those entries is
	 * replaced.
	 */
	private final RunLoopUpdater timeInForceUpdater;
	/**
	 * Runs handleSourceModeChange from the run loop after the source mode in the advanced order
	 * state changes, not inside the setter.
	 */
	private final RunLoopUpdater sourceModeChangedScheduler;
	
	/**
	 * True for order-status and position sources, whose brackets only close a position. False for
	 * order-entry starts.
	 */
	private boolean closingOnly = false;
	
	/*
	 * Stop order type validation.
	 * 
	 * Whenever the stop loss entry changes we check whether STOP_MARKET is a valid order type for it.
	 * If it isn't (or the entry has more than one leg), we switch the order type to STOP_LIMIT and tell the ui to prohibit further editing.
	 * If it is, we allow changes and just use the order type from the user.
	 */
	private final BouleBooleanProperty stopOrderTypeSelectorDisabled = new BouleBooleanProperty(this, Property.stopOrderTypeSelectorDisabled, false);
	/**
	 * Runs the stop order type check described above once per run-loop pass after stopLossEntry is
	 * replaced.
	 */
	private final RunLoopUpdater stopOrderTypeSelectorDisabledUpdater;
	
	/**
	 * Given each new stop-loss entry, including null, by the stopLossEntry listener.
	 */
	private final StopLimitOrderHelper stopLimitOrderHelper;
	private final OrderEntryLegHelper orderEntryLegHelper;
	
	/**
	 * Supplies the confirmation pause length preference read by beginConfirmation.
	 */
	private final AppSession appSession;
	
	/**
	 * Clears the order entry after a successful placement whose source mode was ORDER_ENTRY.
	 */
	private final OrderEntryMutationHelper orderEntryMutationHelper;
	
	/**
	 * Listener on the current trigger's order type that turns MARKET back into an allowed type. It
	 * is torn down whenever the trigger entry is replaced.
	 */
	private TearDownable triggerEntryOrderTypeListener;
	/**
	 * Listener that copies order entry pricing totals into totalCost in ORDER_ENTRY mode. It is
	 * torn down by setTotalCost and by the next ORDER_ENTRY pass of handleSourceModeChange.
	 */
	private TearDownable orderEntryPricingListener;
	
	/**
	 * Holds the source mode, visual mode, bracket or conditional type, the lock on that type and
	 * the starting point description. This manager reads and writes all of these instead of
	 * keeping its own copies.
	 */
	private AdvancedOrderState advancedOrderState;

	
	/*
	 * UI "store".
	 */
	private final BracketPriceStepHelper triggerOrderLimitPrice = new BracketPriceStepHelper(this, this.triggerEntry, OrderEntry::limitPriceProperty) {
		@Override
		public void updatePriceFromInput(String input) {
			// Every user edit of the trigger limit price, whether typed, incremented or
			// decremented, first locks the order entry limit price and then lets the base helper
			// apply the change.
			lockLimitPrice();
			super.updatePriceFromInput(input);
		}
		
		@Override
		public void increment(boolean useLargeAmount) {
			lockLimitPrice();
			super.increment(useLargeAmount);
		}
		
		@Override
		public void decrement(boolean useLargeAmount) {
			lockLimitPrice();
			super.decrement(useLargeAmount);
		}
		
		private void lockLimitPrice() {
			orderEntryPricingState.setLimitPriceLocked(true);
		}
	};
	/**
	 * These helpers step one price property of the current trigger, close or stop-loss entry,
	 * reached through the given accessor, with no extra locking.
	 */
	private final BracketPriceStepHelper triggerOrderStopTrigger = new BracketPriceStepHelper(this, this.triggerEntry, OrderEntry::stopTriggerProperty);
	private final BracketPriceStepHelper closeAtProfitOrderLimitPrice = new BracketPriceStepHelper(this, this.closeAtProfitEntry, OrderEntry::limitPriceProperty);
	private final BracketPriceStepHelper stopLossOrderStopTrigger = new BracketPriceStepHelper(this, this.stopLossEntry, OrderEntry::stopTriggerProperty);
	private final BracketPriceStepHelper stopLossOrderLimitPrice = new BracketPriceStepHelper(this, this.stopLossEntry, OrderEntry::limitPriceProperty);
	
	/**
	 * The default comes from a preference constant until setDefaultPercents replaces it for the
	 * source's asset type. The third argument is Percent.ZERO here, where the stop-loss stepper
	 * passes null.
	 */
	private final PercentStepperHelper maxProfitPercentStepper = PercentStepperHelper.create(
		BracketOrderPreferences.DEFAULT_UNDERLYING_PROFIT,
		Percent.ONE,
		Percent.ZERO,
		null,
		NumberFormatUtil::percentWithFraction2
	);

	private final PercentStepperHelper stopLossPercentStepper = PercentStepperHelper.create(
		BracketOrderPreferences.DEFAULT_UNDERLYING_LOSS,
		Percent.ONE,
		null,
		null,
		NumberFormatUtil::percentWithFraction2
	);
	/**
	 * Shown only while the stop-loss order type is STOP_LIMIT; recalculate refreshes it after each
	 * result.
	 */
	private final BouleBooleanProperty stopLimitInputFieldVisible = new BouleBooleanProperty(this, Property.stopLimitInputFieldVisible, true);
	/**
	 * Filled by updateTimeInForce; the list stays empty until the first run.
	 */
	private final BouleReadOnlyWrapperProperty<List<TimeInForce>> triggerTimeInForceOptions = new BouleReadOnlyWrapperProperty<>(this, Property.triggerTimeInForceOptions, Collections.emptyList());
	private final BouleReadOnlyWrapperProperty<List<TimeInForce>> closeAtProfitTimeInForceOptions = new BouleReadOnlyWrapperProperty<>(this, Property.closeAtProfitTimeInForceOptions, Collections.emptyList());
	private final BouleReadOnlyWrapperProperty<List<TimeInForce>> stopLossTimeInForceOptions = new BouleReadOnlyWrapperProperty<>(this, Property.stopLossTimeInForceOptions, Collections.emptyList());
	/**
	 * Per-quantity cost of the source. For an order status it is the average fill cost. For
	 * positions it is the cost per quantity or the GCD stats value. In ORDER_ENTRY mode it is
	 * bound to the entered order's limit cost.
	 */
	private final BouleReadOnlyWrapperProperty<Cost> tradeCost = new BouleReadOnlyWrapperProperty<>(this, Property.tradeCost);
	/**
	 * Total counterpart of tradeCost. In ORDER_ENTRY mode it follows the order entry pricing
	 * through orderEntryPricingListener.
	 */
	private final BouleReadOnlyWrapperProperty<Cost> totalCost = new BouleReadOnlyWrapperProperty<>(this, Property.totalCost);
	/**
	 * True only in POSITION_ENTRY mode. It also backs the quantity-field-disabled flag and the
	 * based-on-trade-price note flag.
	 */
	private final BouleBooleanProperty sourceModePositionEntry = new BouleBooleanProperty(this, Property.sourceModePositionEntry, false);
	
	/**
	 * Published when a preflight completes. It is reset when a new preflight starts, a new result
	 * is applied, confirmation is cancelled or placement succeeds.
	 */
	private final BouleReadOnlyWrapperProperty<PreflightResult> preflightResult = new BouleReadOnlyWrapperProperty<>(this, Property.preflightResult);
	/**
	 * True while the confirmation pause delay from the preferences is running.
	 */
	private final BouleBooleanProperty confirmDisabledByTime = new BouleBooleanProperty(this, Property.confirmDisabledByTime, false);
	private final BouleReadOnlyWrapperProperty<String> errorMessage = new BouleReadOnlyWrapperProperty<>(this, Property.errorMessage);
	/**
	 * True from the call to place until the service reports completion, which blocks a second
	 * sendBracketOrder.
	 */
	private final BouleBooleanProperty orderInFlight = new BouleBooleanProperty(this, Property.orderInFlight, false);
	
	/**
	 * Recomputed whenever confirmDisabledByTime or orderInFlight changes. Confirm stays disabled
	 * while either one is true.
	 */
	private final DerivedProperty<Boolean,BracketOrderEntryManager> confirmDisabled = new DerivedProperty<Boolean,BracketOrderEntryManager> (this, Property.confirmDisabled, false, (self) -> {
		return self.isConfirmDisabledByTime() || self.isOrderInFlight();
	}, Property.confirmDisabledByTime, Property.orderInFlight);
	/**
	 * In POSITION_ENTRY mode these are bound to a single position's live values or set once from
	 * the GCD stats of several positions. Every other mode leaves them null.
	 */
	private final BouleReadOnlyWrapperProperty<Cost> positionsMark = new BouleReadOnlyWrapperProperty<>(this, Property.positionsMark, null);
	private final BouleReadOnlyWrapperProperty<Cost> positionsCurrentValue = new BouleReadOnlyWrapperProperty<>(this, Property.positionsCurrentValue, null);
	/**
	 * Underlying security of the current source, set by handleSourceModeChange.
	 */
	private final BouleReadOnlyWrapperProperty<Security> sourceSecurity = new BouleReadOnlyWrapperProperty<>(this, Property.sourceSecurity, null);
	
	@Inject
	public BracketOrderEntryManager(
		RunLoop runLoop,
		OrderEntryManager orderEntryManager,
		OrderEntryPricingState orderEntryPricingState,
		StructureChangedTracker structureChangedTracker,
		ComplexOrderEntryService complexOrderEntryService,
		OrderEntryPreferenceHelper orderEntryPreferenceHelper,
		TradeSession tradeSession,
		OrderTypesCalculator orderTypesCalculator,
		StopLimitOrderHelper stopLimitOrderHelper,
		OrderEntryLegHelper orderEntryLegHelper,
		AppSession appSession,
		OrderEntryMutationHelper orderEntryMutationHelper,
		AdvancedOrderState advancedOrderState
	) {
		// The constructor stores the dependencies and then wires the whole reactive flow. It
		// observes structure changes, source entries, the stop-loss and trigger entries, pause,
		// the order entry, the source mode, the percent steppers, the bracket result and the
		// account.
		this.runLoop = runLoop;
		this.orderEntryManager = orderEntryManager;
		this.orderEntryPricingState = orderEntryPricingState;
		this.complexOrderEntryService = complexOrderEntryService;
		this.orderEntryPreferenceHelper = orderEntryPreferenceHelper;
		this.tradeSession = tradeSession;
		this.stopLimitOrderHelper = stopLimitOrderHelper;
		this.orderEntryLegHelper = orderEntryLegHelper;
		this.appSession = appSession;
		this.orderEntryMutationHelper = orderEntryMutationHelper;
		this.advancedOrderState = advancedOrderState;
		
		/*
		 * Bracket order "flow".
		 */
		structureChangedTracker.addObserver(this.weakStructureChangedEventObserver);
		
		/*
		 * Whenever the source entries change, the first one becomes the source entry.
		 */
		this.sourceEntries.addSimpleArrayListener(entries -> {
			// A null or empty list gives a null source entry. The sourceEntry observer then only
			// drops the old quantity observer and leaves the percents alone.
			SecurityEntry firstEntry = null == entries || entries.isEmpty() ? null : entries.getFirstObject();
			setSourceEntry(firstEntry);
		});
	
		// The check runs only when stopLossEntry itself is replaced, not when its time in force or
		// legs change later. For example, a two-leg stop loss fails isSingleLeg, so the selector
		// is disabled and the type is forced to STOP_LIMIT even when STOP_MARKET is allowed.
		this.stopOrderTypeSelectorDisabledUpdater =  RunLoopUpdater.wrap(new ScheduleOnce(runLoop, () -> {
			SecurityEntry sourceEntry = this.getSourceEntry();
			OrderEntry stopLossEntry = this.getStopLossEntry();
			if (null == stopLossEntry || null == sourceEntry) {
				return;
			}
			// Allowed types depend on both the source entry and the stop-loss time in force in
			// effect when the check runs.
			Set<OrderType> allowedOrderTypes = orderTypesCalculator.forEntry(sourceEntry, stopLossEntry.getTimeInForce());
			if (allowedOrderTypes.contains(OrderType.STOP_MARKET) && stopLossEntry.isSingleLeg()) {
				this.setStopOrderTypeSelectorDisabled(false);
			} else {
				this.setStopOrderTypeSelectorDisabled(true);
				stopLossEntry.setOrderType(OrderType.STOP_LIMIT);
			}
		})).on(this, Property.stopLossEntry);
		
		/*
		 * Hook up quantity observers so that we know when quantity changes.
		 */
		this.addObserver(Property.sourceEntry, (change) -> {
			// Remove observer from old value.
			SecurityEntry oldSourceEntry = (SecurityEntry) change.getOldValue();
			// Moving the quantity observer from the old source to the new one keeps
			// handleLegQuantityChange following only the current source.
			if (null != oldSourceEntry) {
				this.removeQuantityObserver(oldSourceEntry);
			}
			SecurityEntry sourceEntry = this.getSourceEntry(); 
			if (null == sourceEntry) {
				return;
			}
			this.addQuantityObserver(sourceEntry);
			// Every new source entry resets both percents and both stepper defaults from the
			// preferences for its asset type, which replaces any percent entered earlier.
			this.setDefaultPercents(orderEntryPreferenceHelper, sourceEntry);
		});
		
		// The throttle is tied here to the input mode, both percents and sourceEntry. The entry
		// listeners below also tie it to the price properties of whichever entries are current.
		this.pricingUpdater = new RunLoopUpdater(new InitialDelayThrottle(runLoop, UPDATE_INTERVAL, this::recalculate));
		this.pricingUpdater.on(
			this,
			Property.inputMode,
			Property.maxProfitPercent,
			Property.stopLossPercent,
			Property.sourceEntry
		);
		
		this.timeInForceUpdater = new RunLoopUpdater(new InitialDelayThrottle(runLoop, UPDATE_INTERVAL, this::updateTimeInForce));
		// Moving the registrations from the old entry to the new one stops edits on a detached
		// entry from triggering work. Scheduling afterwards refreshes the time-in-force options
		// for the new combination even when none of the new entry's properties fire.
		this.closeAtProfitEntry.addListener((oldValue, newValue) -> {
			if (oldValue != null) {
				this.pricingUpdater.off(oldValue.limitPriceProperty());
				this.timeInForceUpdater.off(oldValue.timeInForceProperty());
			}
			if (newValue != null) {
				this.pricingUpdater.on(newValue.limitPriceProperty());
				this.timeInForceUpdater.on(newValue.timeInForceProperty());
			}
			this.timeInForceUpdater.schedule();
		});
		// The stop loss also watches its order type, because switching between STOP_MARKET and
		// STOP_LIMIT changes the calculation and whether the stop limit field is shown.
		this.stopLossEntry.addListener((oldValue, newValue) -> {
			if (oldValue != null) {
				this.pricingUpdater.off(
					oldValue.limitPriceProperty(),
					oldValue.stopTriggerProperty(),
					oldValue.orderTypeProperty()
				);
				this.timeInForceUpdater.off(oldValue.timeInForceProperty());
			}
			if (newValue != null) {
				this.pricingUpdater.on(
					newValue.limitPriceProperty(),
					newValue.stopTriggerProperty(),
					newValue.orderTypeProperty()
				);
				this.timeInForceUpdater.on(newValue.timeInForceProperty());
			}
			// Keeps the stop limit helper pointed at the current stop-loss entry, including null
			// after clear.
			stopLimitOrderHelper.setOrderEntry(newValue);
			this.timeInForceUpdater.schedule();
		});
		this.triggerEntry.addListener((oldValue, newValue) -> {
			if (oldValue != null) {
				// The listener torn down here is always set, because this listener registered it
				// when oldValue arrived as newValue.
				this.triggerEntryOrderTypeListener.tearDown();
            	this.pricingUpdater.off(
            		oldValue,
	            	OrderEntry.Property.orderType,
	            	OrderEntry.Property.limitPrice,
	            	OrderEntry.Property.stopTriggerPrice
            	);
            	this.timeInForceUpdater.off(
            		oldValue,
	            	OrderEntry.Property.timeInForce,
	            	OrderEntry.Property.goodTilCanceledAt
            	);
			}
			if (newValue != null) {
				// While the advanced order state is a bracket, MARKET is refused. The previous
				// type is restored, or LIMIT if the previous type was MARKET as well. For example,
				// LIMIT to MARKET goes back to LIMIT, and STOP to MARKET goes back to STOP.
				this.triggerEntryOrderTypeListener = newValue.orderTypeProperty().addListener((oldOrderType, newOrderType) -> {
					if (!this.advancedOrderState.isBracket()) {
						return;
					}
					if (newOrderType == OrderType.MARKET) {
						OrderType allowedOrderType = oldOrderType != OrderType.MARKET ? oldOrderType : OrderType.LIMIT;
						newValue.setOrderType(allowedOrderType);
					}
				});
            	this.pricingUpdater.on(
					newValue,
	            	OrderEntry.Property.orderType,
	            	OrderEntry.Property.limitPrice,
	            	OrderEntry.Property.stopTriggerPrice
            	);
            	this.timeInForceUpdater.on(
					newValue,
	            	OrderEntry.Property.timeInForce,
	            	OrderEntry.Property.goodTilCanceledAt
            	);
			}
			this.timeInForceUpdater.schedule();
		});
		
		// Pausing drops any pending recalculation, and resuming always schedules a fresh one, so
		// values changed during the pause are picked up.
		this.addObserver(Property.paused, (change) -> {
			boolean paused = (Boolean) change.getNewValue();
			if (paused) {
				this.pricingUpdater.cancel();
			} else {
				this.pricingUpdater.schedule();
			}
		});
		
		// Only a bracket whose source mode is ORDER_ENTRY follows the order entry manager. An
		// empty new entry clears that bracket, and any other entry starts a new bracket for it.
		orderEntryManager.addObserver(OrderEntryManager.Property.orderEntry, (change) -> {
			if (this.getSourceMode() != BracketOrderSourceMode.ORDER_ENTRY) {
				return;
			}
			OrderEntry orderEntry = orderEntryManager.getOrderEntry();
			if (OrderEntryUtil.isEmpty(orderEntry)) {
				this.clear(BracketOrderSourceMode.ORDER_ENTRY);
			} else {
				this.startBracketOrder(orderEntry);
			}
		});
		
		sourceModeChangedScheduler = RunLoopUpdater.wrap(runLoop.scheduleOnce(this::handleSourceModeChange));
		sourceModeChangedScheduler.on(
			this.advancedOrderState.advancedOrderSourceModeProperty()
		);
		
		// Links the steppers and the percent properties both ways, so typed, stepped and
		// calculated percents all show in both places.
		maxProfitPercentStepper.inputPercentProperty().addSimpleListener(
			p -> this.setMaxProfitPercent(p)
		);
		maxProfitPercent.addSimpleListener(
			p -> maxProfitPercentStepper.setInputPercent(p)
		);
		stopLossPercentStepper.inputPercentProperty().addSimpleListener(
			p -> this.setStopLossPercent(p)
		);
		stopLossPercent.addSimpleListener(
			p -> stopLossPercentStepper.setInputPercent(p)
		);

		// Runs before other observers see the new result. It saves the pause state and pauses,
		// which cancels pending recalculation, and then writes the result into the entries and
		// percents. A null result from clear returns right after pausing.
		bracketResult.addBeforeObserver(change -> {
			previousPauseState = this.isPaused();
			if (!this.isPaused()) {
				this.pause();
			}
			
			BracketResult bracketResult = (BracketResult) change.getNewValue();
			if (null == bracketResult) {
				return;
			}
			
			// A non-null result comes only from recalculate, which returns early unless both
			// closing entries exist, so they are not null here.
			OrderEntry closeOrderEntry = this.getCloseAtProfitEntry();
			closeOrderEntry.setLimitPrice(bracketResult.profitLimit.getValue());
			
			OrderEntry stopLossOrderEntry = this.getStopLossEntry();
			stopLossOrderEntry.setStopTriggerPrice(bracketResult.stopLossTrigger);
			stopLossOrderEntry.setLimitPrice(bracketResult.stopLossLimit);
			// In PERCENT mode the current profit percent stays unless the calculated one differs
			// by more than 5 in getPercent terms. For example, a current 20 with a result of 23
			// keeps 20, while a result of 26 replaces it. In PRICE mode the percent always follows
			// the prices.
			if (this.getInputMode() == InputMode.PERCENT) {
				// Only take over the calculated profit percent when it differs noticeably from the current one.
				Percent currentMaxProfit = this.getMaxProfitPercent();
				if (
					null == currentMaxProfit ||
					Math.abs(currentMaxProfit.getPercent() - bracketResult.profitPercent.getPercent()) > 5
				) {
					this.setMaxProfitPercent(bracketResult.profitPercent);	
				}
			} else {
				this.setMaxProfitPercent(bracketResult.profitPercent);
			}
			// The stop-loss percent is taken over in both modes.
			this.setStopLossPercent(bracketResult.stopLossPercent);
		});
		// Runs after the result is in place. It cancels pending recalculation, restores the saved
		// pause state and clears any preflight result and error message.
		bracketResult.addObserver(change -> {
			pricingUpdater.cancel();
			this.setPaused(previousPauseState);
			this.setPreflightResult(null);
			this.setErrorMessage(null);
		});
		
		// Switching accounts while confirming a bracket reruns preflight for the new account. In
		// other visual modes preflight waits for beginConfirmation.
		tradeSession.currentAccountProperty().addObserver(change -> {
			if (!advancedOrderState.isBracket()) {
				return;
			}
			if (this.getVisualMode() == AdvancedOrderState.VisualMode.CONFIRM) {
				// Refresh preflighting.
				preflight();
			}
		});
	}
	

	/**
	 * Conditional advanced orders return here without touching any bracket field. Otherwise the
	 * cost and mark display properties are rebuilt for the new mode, with earlier bindings
	 * released first.
	 */
	private void handleSourceModeChange() {
		if (advancedOrderState.isConditional()) {
			return;
		}
		this.positionsMark.unbind();
		this.positionsCurrentValue.unbind();
		
		BracketOrderSourceMode sourceMode = this.getSourceMode();
		
		this.setSourceModePositionEntry(sourceMode == BracketOrderSourceMode.POSITION_ENTRY);
		this.setPositionsMark(null);
		this.setPositionsCurrentValue(null);
		// A null mode resets the description and costs and calls clear(), which also sets the
		// visual mode to NONE.
		if (null == sourceMode) {
			this.advancedOrderState.setStartingPointDescription(null);
			this.setTradeCost(null);
			this.setTotalCost(null);
			this.clear();
			return;
		}
		switch (sourceMode) {
		case ORDER_STATUS:
			// The cast requires the source entry to be an OrderStatusLeg; any other SecurityEntry
			// type throws ClassCastException here.
			OrderStatusLeg leg = (OrderStatusLeg) this.getSourceEntry();
		    OrderStatus orderStatus = leg.getOrderStatus();
			
	        advancedOrderState.setStartingPointDescription(
		        TwSymbolUtil.INSTANCE.translate(orderStatus.getUnderlyingSecurity()) 
	        	+ " Order " 
	        	+ OrderStatusFormatter.formatOrderNumber(orderStatus)
        	);
	        
	        this.setSourceSecurity(orderStatus.getUnderlyingSecurity());
	        this.setTradeCost(orderStatus.getAverageFillCost());
			this.setTotalCost(orderStatus.getTotalFilledCost());
	        
			break;
		case POSITION_ENTRY:
			// The description and source security come from the underlying security of the first
			// source entry.
			Security underlyingSecurity = this.getSourceEntry().getSecurity().getUnderlyingSecurity();
			
			advancedOrderState.setStartingPointDescription(
				TwSymbolUtil.INSTANCE.translate(underlyingSecurity)
				+ " Position"
			);
			
			this.setSourceSecurity(underlyingSecurity);
			// A single position binds mark and current value to its live properties. Several
			// positions use the GCD stats computed below.
			if (this.sourceEntries.size() == 1) {
				PositionEntry positionEntry = (PositionEntry) this.sourceEntries.get(0);
				this.setTradeCost(positionEntry.getCostPerQuantity());
				this.setTotalCost(positionEntry.getCost());
				
				this.positionsMark.bind(positionEntry.currentValuePerQuantityProperty());
				this.positionsCurrentValue.bind(positionEntry.currentValueProperty());
			} else {
				// Calculate mark
				PositionEntryBracketProfitabilityCalculator.GcdStats gcdStats = PositionEntryBracketProfitabilityCalculator.calculateGcdStats(this.getSourceEntries());
				// These GCD stats values are set once and not bound, so they keep the values from
				// this pass until the mode is handled again.
				this.setTradeCost(gcdStats.costPerQuantity);
				this.setTotalCost(gcdStats.cost);
				this.setPositionsMark(gcdStats.currentValuePerQuantity);
				this.setPositionsCurrentValue(gcdStats.currentValue);
			}
			
			break;
		// Covers ORDER_ENTRY and any other non-null mode.
		default:
			this.advancedOrderState.setStartingPointDescription("Order Entry");
			
			this.setSourceSecurity(this.orderEntryManager.getUnderlyingSecurity());
			
			// Binding through the orderEntry property means the trade cost follows whichever order
			// entry the manager currently holds.
			this.tradeCost.bind(BouleUtil.nestedProperty(
		        this.orderEntryManager.orderEntryProperty(), 
		        OrderEntry::limitCostProperty
			));
			
			// The total cost follows the order entry pricing; a null pricing leaves the last total
			// in place. A listener from an earlier pass in this mode is released first.
			if (this.orderEntryPricingListener != null) {
				this.orderEntryPricingListener.tearDown();
			}
			// Writes go through totalCost.set rather than setTotalCost, because setTotalCost tears
			// down this same listener.
			this.orderEntryPricingListener = this.orderEntryPricingState
				.orderEntryPricingProperty()
				.addSimpleListener((newValue) -> {
					if (null != newValue) {
						this.totalCost.set(newValue.getTotalCost());
					}
				});
			// Seeds the total from the pricing already present so the value does not wait for the
			// next pricing change.
			OrderEntryPricing orderEntryPricing = this.orderEntryPricingState.getOrderEntryPricing();
			if (orderEntryPricing != null) {
				this.totalCost.set(orderEntryPricing.getTotalCost());
			}
			
			break;
		}
	}
	
	
	/**
	 * The stepper default is set before the percent, so both hold the preference value for the
	 * source's asset type.
	 */
	private void setDefaultPercents(
		OrderEntryPreferenceHelper orderEntryPreferenceHelper,
		SecurityEntry sourceEntry
	) {
		AssetType assetType = sourceEntry.getAssetType();
		Percent maxProfit = orderEntryPreferenceHelper.getProfitTargetPercentFor(assetType);
		this.maxProfitPercentStepper.setDefaultPercent(maxProfit);
		this.setMaxProfitPercent(maxProfit);
		
		Percent stopLoss = orderEntryPreferenceHelper.getStopLossPercentFor(assetType);
		this.stopLossPercentStepper.setDefaultPercent(stopLoss);
		this.setStopLossPercent(stopLoss);
	}
	
	/**
	 * Each closing entry's options come from the trigger together with that entry, and the
	 * trigger's options come from the trigger alone. After each list is published, the matching
	 * entry's time in force is moved into it if needed.
	 */
	private void updateTimeInForce() {
		OrderEntry triggerEntry = this.getTriggerEntry();

		// Determine Trigger Order TIF
		this.setTriggerTimeInForceOptions(
			TimeInForceUtil.determineTimeInForceOptions(triggerEntry, triggerEntry)
		);
		this.resetTifToFirstAllowedOptionIfNeeded(this.getTriggerTimeInForceOptions(), triggerEntry);
		
		// Determine Close Order TIF
		OrderEntry closeAtProfitEntry = this.getCloseAtProfitEntry();
		this.setCloseAtProfitTimeInForceOptions(
			TimeInForceUtil.determineTimeInForceOptions(triggerEntry, closeAtProfitEntry)
		);
		this.resetTifToFirstAllowedOptionIfNeeded(this.getCloseAtProfitTimeInForceOptions(), closeAtProfitEntry);
		
		// Determine Stop Loss Order TIF
		OrderEntry stopLossEntry = this.getStopLossEntry();
		this.setStopLossTimeInForceOptions(
			TimeInForceUtil.determineTimeInForceOptions(triggerEntry, stopLossEntry)
		);
		this.resetTifToFirstAllowedOptionIfNeeded(this.getStopLossTimeInForceOptions(), stopLossEntry);
	}
	
	/**
	 * Example: with options [A, B] and an entry holding C, the entry is set to A. An entry holding
	 * B is left alone. An empty list or a null entry changes nothing.
	 */
	private void resetTifToFirstAllowedOptionIfNeeded(List<TimeInForce> options, OrderEntry orderEntry) {
		if (options.isEmpty() || orderEntry == null) {
			return;
		}
		
		if (!options.contains(orderEntry.getTimeInForce())) {
			orderEntry.setTimeInForce(options.get(0));
		}
	}
	
	/**
	 * Stops observing the quantity of the previous source entry.
	 */
	private void removeQuantityObserver(SecurityEntry oldSourceEntry) {
		// Only PositionEntry and OrderEntryLeg sources are observed; other SecurityEntry types are
		// ignored both here and in addQuantityObserver.
		if (oldSourceEntry instanceof PositionEntry) {
			PositionEntry positionEntry = (PositionEntry) oldSourceEntry;
			positionEntry.removeObserver(PositionEntry.Property.quantity, this.weakLegQuantityObserver);
		} else if (oldSourceEntry instanceof OrderEntryLeg) {
			OrderEntryLeg leg = (OrderEntryLeg) oldSourceEntry;
			leg.removeObserver(OrderEntryLeg.Property.quantity, this.weakLegQuantityObserver);
		}
	}
	/**
	 * Starts observing the quantity of the new source entry.
	 */
	private void addQuantityObserver(SecurityEntry newSourceEntry) {
		if (newSourceEntry instanceof PositionEntry) {
			PositionEntry positionEntry = (PositionEntry) newSourceEntry;
			positionEntry.addObserver(PositionEntry.Property.quantity, this.weakLegQuantityObserver);
		} else if (newSourceEntry instanceof OrderEntryLeg) {
			OrderEntryLeg leg = (OrderEntryLeg) newSourceEntry; 
			leg.addObserver(OrderEntryLeg.Property.quantity, this.weakLegQuantityObserver);
		}
	}
	

	/**
	 * Requires a current complex order entry, which is dereferenced without a check. The list
	 * stays empty when there is no trigger or the trigger passes canStartBracketOrder.
	 */
	private void validationChecks() {
		List<String> messages = new ArrayList<>();
		
		ComplexOrderEntry complexOrderEntry = this.getComplexOrderEntry();
		OrderEntry triggerOrder = (OrderEntry) complexOrderEntry.getTriggerOrder();
		if (triggerOrder != null) {
			RequestState canStartBracketOrderRs = canStartBracketOrder(triggerOrder);
			if (canStartBracketOrderRs.isError()) {
				messages.add(canStartBracketOrderRs.getErrorMessage());
			}
		}
		
		this.setValidationMessages(messages);
	}
	
	/**
	 * Reacts to structural changes of the <code>OrderEntry</code> (e.g. a leg
	 * being added or removed): updates whether a bracket order can be started
	 * and, when the bracket order originates from order entry, restarts or
	 * resumes it.
	 */
	private void handleStructureChange(StructureChangedEvent event) {
		// A null or empty entry cannot be validated. It hides the bracket option and, when the
		// bracket came from the order entry, clears it.
		OrderEntry orderEntry = event.getOrderEntry();
		if (null == orderEntry || OrderEntryUtil.isEmpty(orderEntry)) {
			// It's not possible to validate this.
			this.advancedOrderState.setCanStartBracket(false);
			if (BracketOrderSourceMode.ORDER_ENTRY == this.getSourceMode()) {
				this.clear();
			}
			return;
		}
		
		// Check active order entries
		RequestState rs = canStartBracketOrder(orderEntry);
		// The bracket option is offered only when the entry validates and the order entry manager
		// is not editing an existing order.
		boolean displayBracketButton = rs.isLoaded() && !this.orderEntryManager.isEditOrder();
		this.advancedOrderState.setCanStartBracket(displayBracketButton);
		
		if (this.getSourceMode() != BracketOrderSourceMode.ORDER_ENTRY) {
			return;
		}

		if (this.advancedOrderState.isConditional()) {
			return;
		}
		
		// With no bracket yet, one is started from this entry. A different trigger, or a trigger
		// whose first leg now matches the closing side, starts a new bracket. Otherwise the
		// existing bracket resumes, revalidates and reprices.
		if (null == this.complexOrderEntry) {
			this.startBracketOrder(orderEntry);
			return;
		}
		
		if (
			this.complexOrderEntry.getTriggerOrder() != orderEntry ||
			shouldStartBracketOrder(this.complexOrderEntry)
		) {
			this.startBracketOrder(orderEntry);
		} else {
			this.resume();
			this.validationChecks();
			this.pricingUpdater.schedule();
		}
	}
	
	static boolean shouldStartBracketOrder(ComplexOrderEntry complexOrderEntry) {
		
		// Returns false when the trigger has no first leg. Otherwise it returns true when the
		// position type of the first closing order's first-leg action equals the position type of
		// the trigger's first leg.
		if (((OrderEntry) complexOrderEntry.getTriggerOrder()).getFirstLeg() == null) {
			return false;
		}
		
		Action closingAction = complexOrderEntry.getOrders().get(0).getFirstLeg().getAction();
		return (
			closingAction.getPositionType() ==
			((OrderEntry) complexOrderEntry.getTriggerOrder()).getFirstLeg().getPositionType()
		);
	}
	
	private void handleLegQuantityChange(ChangeEvent change) {
		// Both closing entries follow the source quantity, and then recalculate runs at once
		// rather than waiting for the throttle.
		SecurityEntry sourceEntry = this.getSourceEntry();
		if (null == sourceEntry) {
			return;
		}
		Quantity quantity = sourceEntry.getQuantity();
		QuantityMutationUtil.adjustOrderEntryQuantities(
			this.getCloseAtProfitEntry(),
			quantity,
			this.orderEntryLegHelper
		);
		QuantityMutationUtil.adjustOrderEntryQuantities(
			this.getStopLossEntry(),
			quantity,
			this.orderEntryLegHelper
		);
		this.recalculate();
	}
	
	
	/*
	 * Recalculations.
	 */
	
	
	private void recalculate() {
		// Returns without a result for conditional advanced orders, while paused, with no source
		// mode or source entry, or while either closing entry is missing.
		if (this.advancedOrderState.isConditional()) {
			return;
		}
		BracketOrderSourceMode sourceMode = this.getSourceMode();
		if (this.isPaused() || null == sourceMode || null == this.getSourceEntry()) {
			return;
		}
		OrderEntry closeAtProfitEntry = this.getCloseAtProfitEntry();
		OrderEntry stopLossEntry = this.getStopLossEntry();
		if (closeAtProfitEntry == null || stopLossEntry == null) {
			return;
		}
		
		
		// The calculator is chosen by source mode. Both percents are passed in either input mode,
		// and only the method called differs.
		BracketProfitabilityCalculator calculator = BracketProfitabilityCalculatorFactory.get(sourceMode);
		BracketResult result;
		if (this.getInputMode() == InputMode.PERCENT) {
			result = calculator.calculateByPercent(
				this.getSourceEntries(),
				closeAtProfitEntry,
				stopLossEntry,
				this.complexOrderEntry,
				this.getMaxProfitPercent(),
				this.getStopLossPercent()
			);
		} else {
			result = calculator.calculateWithPrice(
				this.getSourceEntries(),
				closeAtProfitEntry,
				stopLossEntry,
				this.complexOrderEntry,
				this.getMaxProfitPercent(),
				this.getStopLossPercent()
			);
		}
		// Setting the result fires the bracketResult observers, which write it into the entries
		// before the stop limit visibility is updated.
		this.setBracketResult(result);
		this.setStopLimitInputFieldVisible(stopLossEntry.getOrderType() == OrderType.STOP_LIMIT);
	}
	public BracketResult getBracketResult() {
		return this.bracketResult.get();
	}
	@JsMethod
	public ReadOnlyProperty<BracketResult> bracketResultProperty() {
		return this.bracketResult.getReadOnlyProperty();
	}
	private void setBracketResult(BracketResult bracketResult) {
		this.bracketResult.set(bracketResult);
	}
	
	
	/*
	 * Public api
	 */
	@JsMethod
	public static RequestState canStartBracketOrder(Order source) {
		// A null order throws. The checks run in order: the entry legs, then the order type, then
		// membership in an existing complex order. The first error found is returned.
		if (null == source) {
			throw new IllegalArgumentException();
		}
		
		// Basic checks on the entry
		RequestState entriesCheck = canStartBracketOrder(source.getEntryLegs());
		if (entriesCheck.isError()) {
			return entriesCheck;
		}

		RequestState orderTypeIsSupportedResult = orderTypeIsSupported(source);
		if (orderTypeIsSupportedResult.isError()) {
			return orderTypeIsSupportedResult;
		}
		
		if (source instanceof OrderStatus) {
			OrderStatus orderStatus = (OrderStatus) source;
			if (orderStatus.isPartOfComplexOrder()) {
				return RequestState.error("Can't start from an existing part of bracket order");
			}
		}
		
		return RequestState.success();
	}
	
	/**
	 * Delegates the leg checks to AdvancedOrderUtil.canStartAdvancedOrder, which is shared with
	 * other advanced orders.
	 */
	public static RequestState canStartBracketOrder(Collection<? extends SecurityEntry> entries) {
		return AdvancedOrderUtil.canStartAdvancedOrder(entries);
	}
	
	/**
	 * False with no order entry or while editing an existing order; otherwise true only when
	 * canStartBracketOrder reports loaded.
	 */
	public boolean canStartFromOrderEntry() {
		OrderEntry entry = this.orderEntryManager.getOrderEntry();
		if (null == entry) {
			return false;
		}
		
		if (this.orderEntryManager.isEditOrder()) {
			return false;
		}
		
		return BracketOrderEntryManager.canStartBracketOrder(entry).isLoaded();
		
	}
	
	/**
	 * A single-leg order passes when its type is limit-like or stop-like. A spread passes only
	 * with a limit-only type. For example, a single-leg stop order passes, but the same type on a
	 * two-leg order is rejected.
	 */
	static RequestState orderTypeIsSupported(Order order) {
		OrderType orderType = order.getOrderType();
		if (order.isSingleLeg()) {
			if (!OrderType.isLimitLike(orderType) && !OrderType.isStopLike(orderType)) {
				return RequestState.error("Only stop and limit orders supported");
			}
		} else {
			if (!OrderType.LIMIT_ONLY.contains(orderType)) {
				return RequestState.error("Only limit orders supported for spreads");
			}
		}
		return RequestState.success();
	}
	
	/**
	 * Only creates a bracket order if the order entry is valid.
	 * @return the state of whether or not the flow could be entered, intended to let you get succinct messaging explaining why it couldn't
	 */
	@JsMethod
	public RequestState startBracketOrderFromOrderEntry() {
		// Starts from the manager's own order entry, so the manager's order entry is left
		// unchanged.
		return startBracketOrder(this.orderEntryManager.getOrderEntry());
	}
	
	/**
	 * Grid mode starts from its own entry without making it the order entry manager's order entry.
	 */
	public RequestState startBracketOrderFromGridMode(OrderEntry orderEntry) {
		return startBracketOrder(orderEntry, false);
	}
	
	public RequestState startBracketOrder(ComplexOrderEntry complexOrderEntry ) {
		// Loads an existing bracket rather than building a new one. Non-bracket complex orders are
		// rejected before any state changes.
		if (!ComplexOrderUtil.isBracket(complexOrderEntry)) {
			return RequestState.error("not a bracket");
		}
		advancedOrderState.setAdvancedOrderStateType(AdvancedOrderStateType.BRACKET);
		
		// With a trigger, only a bracket already in ORDER_ENTRY mode is cleared. The trigger
		// becomes the manager's order entry, its limit price is locked, and its sorted legs become
		// the source entries.
		if (complexOrderEntry.hasTriggerOrder()) {
			this.clear(BracketOrderSourceMode.ORDER_ENTRY);
			OrderEntry triggerOrder = (OrderEntry) complexOrderEntry.getTriggerOrder();
			orderEntryManager.setOrderEntry(triggerOrder);
			this.orderEntryPricingState.setLimitPriceLocked(true);
			this.setTriggerEntry(triggerOrder);
			
			// Source entries are kept in sorted leg order.
			List<OrderEntryLeg> sortedLegs = new ArrayList<>(triggerOrder.getLegs());
			SecurityComparators.sort(sortedLegs);
			this.setSourceEntries(sortedLegs);
		} else {
			// Without a trigger, the source entries are empty. recalculate then returns at its
			// null source entry check, and the closing prices stay as loaded.
			this.clear(BracketOrderSourceMode.POSITION_ENTRY);
			this.setSourceEntries(Collections.emptyList());
		}
		setVisualMode(AdvancedOrderState.VisualMode.EDIT);
		this.setClosingOnly(false);
		this.setInputMode(InputMode.PRICE);
		this.setComplexOrderEntry(complexOrderEntry);
		// The source mode is ORDER_ENTRY in both branches. normalizeLimitPrices requires
		// setClosingOrdersFrom to have found both closing orders.
		this.setSourceMode(BracketOrderSourceMode.ORDER_ENTRY);
		this.setClosingOrdersFrom(complexOrderEntry);
		this.resume();
		this.recalculate();
		this.normalizeLimitPrices();
		
		return RequestState.success();
	}
	
	/**
	 * Sets up a default bracket order from the given order entry and makes it the
	 * order entry manager's order entry.
	 */
	public RequestState startBracketOrder(OrderEntry orderEntry) {
		return startBracketOrder(orderEntry, true);
	}
	
	public RequestState startBracketOrder(OrderEntry orderEntry, boolean shouldUpdateOrderEntry) {
		// MARKET is turned into LIMIT before validation, so a market order passes the type check.
		// The entry keeps this change even if validation fails.
		orderEntry.setOrderType(orderEntry.getOrderType() != OrderType.MARKET ? orderEntry.getOrderType() : OrderType.LIMIT);
		RequestState errorState = BracketOrderEntryManager.canStartBracketOrder(orderEntry);
		if (errorState.isError()) {
			return errorState;
		}
		// Clears only a bracket whose mode is ORDER_ENTRY or null. For example, a running
		// POSITION_ENTRY bracket only has its pending recalculation cancelled here.
		this.clear(BracketOrderSourceMode.ORDER_ENTRY);
		advancedOrderState.setAdvancedOrderStateType(AdvancedOrderStateType.BRACKET);
		advancedOrderState.setIsAdvancedOrderStateTypeLocked(false);
		
		// This check runs after the clear and the state type change, so an error here leaves no
		// bracket from the earlier state.
		if (orderEntry.getLimitCost() == null) {
			return RequestState.error("Can't start from an order entry without limit cost");
		}
		
		this.setVisualMode(AdvancedOrderState.VisualMode.EDIT);
		if (orderEntryManager.getOrderEntry() != orderEntry && shouldUpdateOrderEntry) {
			this.orderEntryManager.setOrderEntry(orderEntry);
		}
		ComplexOrderEntry bracketOrder = new ComplexOrderEntry();
		bracketOrder.setType(ComplexOrderType.OTOCO);
		bracketOrder.setTriggerOrder(orderEntry);
		this.setTriggerEntry(orderEntry);
		
		// Both closing orders are clones of the entered order. The close takes the closing type
		// from getClosingOrderType, and the stop starts as STOP_MARKET with its trigger price left
		// for the calculator.
		OrderEntry closeAtProfitEntry = OrderEntryUtil.clone(orderEntry, true, true);
		closeAtProfitEntry.setOrderType(this.getClosingOrderType(orderEntry));
		// The clone carries the trigger's limit; NaN lets the recalculation price it from the percent.
		closeAtProfitEntry.setLimitPrice(Double.NaN);
		bracketOrder.getOrders().add(closeAtProfitEntry);
		
		OrderEntry stopLossEntry = OrderEntryUtil.clone(orderEntry, true, true);
		stopLossEntry.setStopTriggerPrice(Double.NaN);
		stopLossEntry.setOrderType(OrderType.STOP_MARKET);
		bracketOrder.getOrders().add(stopLossEntry);
		
		// The bracket default time in force is applied only when the underlying security is known;
		// otherwise the clones keep what they were cloned with.
		Security underlyingSecurity = this.orderEntryManager.getUnderlyingSecurity();
		if (underlyingSecurity != null) {
			TimeInForce defaultTif = this.orderEntryPreferenceHelper.getDefaultBracketOrderTimeInForce(underlyingSecurity);
			closeAtProfitEntry.setTimeInForce(defaultTif);
			stopLossEntry.setTimeInForce(defaultTif);
		}
		this.setClosingOnly(false);
		this.setInputMode(InputMode.PRICE);
		
		// Source entries are kept in sorted leg order.
		List<OrderEntryLeg> sortedLegs = new ArrayList<>(orderEntry.getLegs());
		SecurityComparators.sort(sortedLegs);
		this.setSourceEntries(sortedLegs);
		this.setComplexOrderEntry(bracketOrder);
		this.setCloseAtProfitEntry(closeAtProfitEntry);
		this.setStopLossEntry(stopLossEntry);
		this.setSourceMode(BracketOrderSourceMode.ORDER_ENTRY);
		// resume must come before recalculate, which returns early while paused. This gives the
		// first result before the method returns, and normalizeLimitPrices then passes valid
		// limits through the step helpers.
		this.resume();
		this.recalculate();
		this.normalizeLimitPrices();
		
		return errorState;
	}

	public RequestState startBracketOrder(OrderStatus orderStatus) {
		RequestState errorState = BracketOrderEntryManager.canStartBracketOrder(orderStatus);
		if (errorState.isError()) {
			return errorState;
		}
			
		this.clear(BracketOrderSourceMode.ORDER_STATUS);
		advancedOrderState.setAdvancedOrderStateType(AdvancedOrderStateType.BRACKET);
		
		this.setVisualMode(AdvancedOrderState.VisualMode.EDIT);
		
		this.tradeSession.setCurrentAccount(orderStatus.getAccount());
		
		// Both closing orders share this one date as their good-til value and use the default
		// order time in force for the first leg's security.
		Date gtd= new Date();
		TimeInForce defaultOrderTimeInForce = this.orderEntryPreferenceHelper.getDefaultOrderTimeInForce(orderStatus.getFirstLeg().getSecurity());
		
		OrderEntry closeAtProfitEntry = OrderEntryUtil.createFromOrderStatus(orderStatus, true);
		closeAtProfitEntry.setOrderType(this.getClosingOrderType(orderStatus));
		closeAtProfitEntry.setTimeInForce(defaultOrderTimeInForce);
		closeAtProfitEntry.setGoodTilCanceledAt(gtd);
		
		OrderEntry stopLossEntry = OrderEntryUtil.createFromOrderStatus(orderStatus, true);
		stopLossEntry.setOrderType(OrderType.STOP_MARKET);
		stopLossEntry.setTimeInForce(defaultOrderTimeInForce);
		stopLossEntry.setGoodTilCanceledAt(gtd);
		
		// An order-status bracket only closes. There is no trigger, and pricing uses PERCENT input
		// from the preference percents.
		this.setClosingOnly(true);
		this.setTriggerEntry(null);
		this.setInputMode(InputMode.PERCENT);
		
		// Source entries are kept in sorted leg order.
		List<ActionSecurityEntry> sortedLegs = new ArrayList<>(orderStatus.getEntryLegs());
		SecurityComparators.sort(sortedLegs);
		this.setSourceEntries(sortedLegs);
		// The two closing orders form an OCO, with the profit order first.
		this.setComplexOrderEntry(this.createOneCancelsOther(closeAtProfitEntry, stopLossEntry));
		this.setCloseAtProfitEntry(closeAtProfitEntry);
		this.setStopLossEntry(stopLossEntry);
		this.setSourceMode(BracketOrderSourceMode.ORDER_STATUS);
		this.resume();
		this.recalculate();
		this.normalizeLimitPrices();
		
		return errorState;
	}
	
	public RequestState startBracketOrder(PositionEntry positionEntry) {
		// A single position uses a plain LIMIT close, while several positions use net credit or
		// net debit types.
		OrderEntry closeAtProfitEntry = this.createClosingOrderEntry(positionEntry, OrderType.LIMIT);
		OrderEntry stopLossEntry = this.createClosingOrderEntry(positionEntry, OrderType.STOP_MARKET);
		ComplexOrderEntry oco = this.createOneCancelsOther(closeAtProfitEntry, stopLossEntry);
		
		return startBracketOrder(Collections.singletonList(positionEntry), oco);
	}
	
	public RequestState startBracketOrder(List<PositionEntry> positionEntries) {
		// The aggregate cost effect of the positions decides the closing order type, and its
		// opposite becomes the price effect override. For example, a CREDIT opening gives a
		// NET_DEBIT close with a debit override.
		CostEffect openingCostEffect = openingCostEffectOf(positionEntries);
		OrderEntry closeAtProfitEntry = this.createClosingOrderEntry(positionEntries, openingCostEffect);
		OrderEntry stopLossEntry = this.createClosingOrderEntry(positionEntries, openingCostEffect, OrderType.STOP_MARKET);
		ComplexOrderEntry oco = this.createOneCancelsOther(closeAtProfitEntry, stopLossEntry);
		
		return startBracketOrder(positionEntries, oco);
	}
	
	public RequestState startBracketOrder(List<PositionEntry> positionEntries, ComplexOrderEntry bracketOrder) {
		// An empty or null list throws before any state changes. The current account switches to
		// the first position's account.
		if (null == positionEntries || positionEntries.isEmpty()) {
			throw new IllegalArgumentException();
		}
		this.clear(BracketOrderSourceMode.POSITION_ENTRY);
		
		advancedOrderState.setAdvancedOrderStateType(AdvancedOrderStateType.BRACKET);
		advancedOrderState.setIsAdvancedOrderStateTypeLocked(false);
		
		this.setVisualMode(AdvancedOrderState.VisualMode.EDIT);
		
		this.tradeSession.setCurrentAccount(positionEntries.get(0).getAccount());
		this.setSourceMode(BracketOrderSourceMode.POSITION_ENTRY);
		
		// Each position adds one leg with its closing action to the order entry manager.
		for (PositionEntry positionEntry : positionEntries) {
			this.orderEntryManager.addOrderLeg(positionEntry.getSecurity(), PositionClosingUtil.getAction(positionEntry));
		}
		
		this.setClosingOnly(true);
		this.setTriggerEntry(null);
		this.setInputMode(InputMode.PERCENT);
		
		this.setSourceEntries(positionEntries);
		this.setComplexOrderEntry(bracketOrder);
				
		// setSourceMode runs before the source entries are set, but handleSourceModeChange runs
		// later from the run loop and sees the full state.
		this.setClosingOrdersFrom(bracketOrder);
		
		this.resume();
		this.recalculate();
		this.normalizeLimitPrices();
		
		return RequestState.success();
	}
	
	private ComplexOrderEntry createOneCancelsOther(OrderEntry order1, OrderEntry order2) {
		// The order matters: setClosingOrdersFrom walks the orders in sequence, and
		// shouldStartBracketOrder reads the first one.
		ComplexOrderEntry bracketOrder = new ComplexOrderEntry();
		bracketOrder.setType(ComplexOrderType.OCO);
		bracketOrder.getOrders().add(order1);
		bracketOrder.getOrders().add(order2);
		return bracketOrder;
	}
	
	private OrderEntry createClosingOrderEntry(List<PositionEntry> entries, CostEffect openingCostEffect) {
		return createClosingOrderEntry(entries, openingCostEffect, getClosingOrderType(openingCostEffect));
	}
	
	private OrderEntry createClosingOrderEntry(List<PositionEntry> entries, CostEffect openingCostEffect, OrderType orderType) {
		// Sets the price effect override to the opposite of the opening effect on top of the
		// common closing setup.
		OrderEntry closing = createClosingOrderEntry(entries, orderType);
		closing.setPriceEffectOverride(openingCostEffect.getOpposite());
		return closing;
	}
	
	private OrderEntry createClosingOrderEntry(List<PositionEntry> entries, OrderType orderType) {
		// Creates a closing entry for all positions, dated now, with the bracket default time in
		// force for the first position's security.
		OrderEntry closing = OrderEntryUtil.createClosing(entries);
		closing.setGoodTilCanceledAt(new Date());
		closing.setTimeInForce(this.orderEntryPreferenceHelper.getDefaultBracketOrderTimeInForce(entries.get(0).getSecurity()));
		closing.setOrderType(orderType);
		
		return closing;
	}
	
	private OrderEntry createClosingOrderEntry(PositionEntry entry, OrderType orderType) {
		return createClosingOrderEntry(Collections.singletonList(entry), orderType);
	}
	
	private void setClosingOrdersFrom(ComplexOrderEntry complexOrderEntry) {
		// Orders with limit-only types go to the profit slot, and all others go to the stop-loss
		// slot. If two orders fall in the same slot, the later one wins.
		for (OrderEntry order : complexOrderEntry.getOrders()) {
			if (OrderType.LIMIT_ONLY.contains(order.getOrderType())) {
				this.setCloseAtProfitEntry(order);
			} else {
				this.setStopLossEntry(order);
			}
		}
	}
	
	public Cost getTriggerLimitCost() {
		// Returns Cost.ZERO when there is no bracket or no trigger, as in order-status and
		// position brackets.
		ComplexOrderEntry complexOrderEntry = this.getComplexOrderEntry();
		if (null == complexOrderEntry) {
			return Cost.ZERO;
		}
		OrderEntry triggerOrder = (OrderEntry) complexOrderEntry.getTriggerOrder();
		if (null == triggerOrder) {
			return Cost.ZERO;
		}
		return OrderEntryUtil.getTotalCost(triggerOrder);
	}
	
	public boolean isPaused() {
		return this.paused.getValue();
	}
	
	public BouleBooleanReadOnlyProperty pausedProperty() {
		return this.paused.getReadOnlyProperty();
	}
	
	private void setPaused(boolean paused) {
		this.paused.setValue(paused);
	}
	
	/**
	 * Shared logic for updating the trigger order and close order quantities:
	 * parses the raw input as an integer and passes it on to the consumer.
	 */
	private boolean updateQuantity(String quantityRaw, Function<Double, Boolean> consumer) {
		// Returns false for absent input or input that does not parse as an integer. Example: "3"
		// reaches the consumer as 3.0.
		if (!StringUtil.isPresent(quantityRaw)) {
			return false;
		}
		
		OptionalLong quantityOpt = NumberFormatUtil.parseInteger(quantityRaw);
		if (!quantityOpt.isPresent()) {
			return false;
		}
		
		return consumer.apply((double) quantityOpt.getAsLong());
	}
	
	public boolean updateTriggerOrderQuantity(String quantityRaw) {
		return updateQuantity(quantityRaw, this::updateTriggerOrderQuantity);
	}
	
	/**
	 * Sets the trigger order quantity to the absolute value of the given quantity;
	 * values below one are ignored.
	 */
	public boolean updateTriggerOrderQuantity(double quantity) {
		// Uses the absolute value of the quantity, so -3 sets 3, and values below one are refused.
		// Changing the legs' quantity reaches handleLegQuantityChange when the first source leg is
		// observed.
		OrderEntry triggerEntry = this.getTriggerEntry();
		if (null == triggerEntry) {
			return false;
		}
		
		double absQuantity = Math.abs(quantity);
		if (absQuantity < 1) {
			return false;
		}
		
		Quantity setQty = Quantity.from(BigDecimal.valueOf(absQuantity));
		return QuantityMutationUtil.adjustOrderEntryQuantities(
			triggerEntry,
			setQty,
			this.orderEntryLegHelper
		);
	}
	
	@JsMethod
	public boolean updateCloseOrderQuantity(String quantityRaw) {
		return updateQuantity(quantityRaw, this::updateCloseOrderQuantity);
	}
	
	public boolean updateCloseOrderQuantity(double quantity) {
		SecurityEntry sourceEntry = this.getSourceEntry();
		OrderEntry closeAtProfitEntry = this.getCloseAtProfitEntry();
		OrderEntry stopLossEntry = this.getStopLossEntry();
		if (null == sourceEntry || null == closeAtProfitEntry || null == stopLossEntry) {
			return false;
		}
		
		// The quantity is clamped to the source quantity. For example, -7 against a source
		// quantity of 5 sets 5, and 0.4 is refused.
		double absQuantity = Math.min(Math.abs(quantity), sourceEntry.getQuantity().toDouble());
		if (absQuantity < 1) {
			return false;
		}

		boolean noErrors = true;		
		// The quantity is built from the double's text form, such as "5.0" for 5.
		Quantity setQty = Quantity.from(Double.toString(absQuantity));
		noErrors = QuantityMutationUtil.adjustOrderEntryQuantities(
			closeAtProfitEntry,
			setQty,
			this.orderEntryLegHelper
		);
		
		// Both closing orders are always adjusted, and false from either adjustment makes the
		// result false.
		noErrors &= QuantityMutationUtil.adjustOrderEntryQuantities(
			stopLossEntry,
			setQty,
			this.orderEntryLegHelper
		);
		
		// Recalculates at once so prices and percents match the new quantity.
		this.recalculate();
		return noErrors;
	}
	
	public void pause() {
		this.setPaused(true);
	}
	
	public void resume() {
		// Returns when not paused, so no change event fires and no extra recalculation is
		// scheduled.
		if (!this.isPaused()) {
			return;
		}
		this.setPaused(false);
	}

	private void clear(BracketOrderSourceMode sourceMode) {
		// Pending recalculation is always cancelled. The rest runs only when the mode is null or
		// matches the current one; for example, clear(ORDER_STATUS) during a POSITION_ENTRY
		// bracket stops here.
		pricingUpdater.cancel();
		if (sourceMode != null && sourceMode != this.getSourceMode()) {
			return;
		}
		this.setComplexOrderEntry(null);
		this.setTriggerEntry(null);
		this.setCloseAtProfitEntry(null);
		this.setStopLossEntry(null);
		
		this.setSourceEntries(Collections.emptyList());
		this.setBracketResult(null);
		this.setValidationMessages(Collections.emptyList());
		
		// Resetting the mode to null makes handleSourceModeChange run, which calls clear() and
		// sets the visual mode to NONE.
		this.setSourceMode(null);
	}
	
	@JsMethod
	public void clear() {
		// Clears whatever the mode, then hides the bracket view.
		this.clear(null);
		this.setVisualMode(AdvancedOrderState.VisualMode.NONE);
	}

	@JsMethod
	public void beginConfirmation() {
		// Works only from EDIT. It pauses pricing, saves and sets the limit lock in ORDER_ENTRY
		// mode, preflights, and then starts the optional delay.
		if (this.getVisualMode() != AdvancedOrderState.VisualMode.EDIT) {
			return;
		}
		this.setVisualMode(AdvancedOrderState.VisualMode.CONFIRM);
		this.pause();
		if (this.getSourceMode() == BracketOrderSourceMode.ORDER_ENTRY) {
			this.wasLimitPriceLocked = this.orderEntryPricingState.isLimitPriceLocked();
			this.orderEntryPricingState.setLimitPriceLocked(true);
		}
		this.preflight();
		this.setConfirmDisabledByTime(false);
		
		int delay = this.appSession.getOrderEntryViewPreferences().getConfirmationPauseLength();
		
		// A positive preference delay disables confirming until the run loop timer clears it; the
		// timer also fires after a cancel, but only the latest confirmation's timer clears it.
		final int confirmation = ++this.confirmationCount;
		// Example: begin confirmation (count 1) and cancel, then begin again (count 2). When the
		// first timer fires, 1 differs from 2, so confirm stays disabled until the second timer.
		if (delay > 0) {
			this.setConfirmDisabledByTime(true);
			runLoop.later(() -> { 
				if (confirmation == this.confirmationCount) {
					this.setConfirmDisabledByTime(false);
				}
			}, delay);
		}
	}

	@JsMethod
	public void cancelConfirmation() {
		// Works only from CONFIRM. It resumes pricing and restores the limit lock to its state
		// from before confirmation.
		if (this.getVisualMode() != AdvancedOrderState.VisualMode.CONFIRM) {
			return;
		}
		this.setVisualMode(AdvancedOrderState.VisualMode.EDIT);
		this.resume();
		if (this.getSourceMode() == BracketOrderSourceMode.ORDER_ENTRY) {
			if (!this.wasLimitPriceLocked) {
				this.orderEntryPricingState.setLimitPriceLocked(false);
			}
			this.wasLimitPriceLocked = false;
		}
		
		this.setPreflightResult(null);
	}

	/**
	 * Preflights the current bracket order for the current account; the result is
	 * published through the preflight result property once it completes.
	 */
	@JsMethod
	public PreflightResult preflight() {
		// Throws when no bracket exists. The earlier result and error are cleared before the new
		// request is made.
		if (null == this.complexOrderEntry) {
			throw new IllegalStateException();
		}
		this.setPreflightResult(null);
		this.setErrorMessage(null);
		Account currentAccount = this.tradeSession.getCurrentAccount();
		
		if (currentAccount == null) {
			// The error is returned without being published, so the preflight result property
			// stays null.
			return PreflightResult.simpleError("No account selected for preflighting bracket order");
		}
		
		PreflightResult preflight = this.complexOrderEntryService.preflight(currentAccount, this.complexOrderEntry);
		// The preflight object itself is published once it completes, whatever its outcome.
		preflight.addCompleteListener((result) -> this.setPreflightResult(preflight));
		
		return preflight;
	}
	
	@JsMethod
	public RequestState sendBracketOrder() {

		// Refuses when there is no bracket, an order is already in flight, or no account is
		// selected.
		if (null == this.complexOrderEntry){
			return RequestState.error("Bracket Order Not Present");	
		}
		// Send the final bracket order to the service
		
		if (this.isOrderInFlight()) {
			return RequestState.error("Already sent a bracket order");
		}
		
		Account currentAccount = this.tradeSession.getCurrentAccount();
		if (currentAccount == null) {
			return RequestState.error("No account selected for sending bracket order");
		}
		this.setOrderInFlight(true);
		ComplexOrderEntry placed = this.complexOrderEntryService.place(currentAccount, this.complexOrderEntry);
		
		placed.addCompleteListener(result -> {
			this.setOrderInFlight(false);
			this.setErrorMessage(null);
			if (result.isLoaded()) {
				this.setPreflightResult(null);
				
				// The mode is read before clear(), which resets the source mode to null.
				if (this.getSourceMode() == BracketOrderSourceMode.ORDER_ENTRY) {
					// Clear the order entry
					orderEntryMutationHelper.clear();
				}
				
				// Clear the bracket order entry.
				this.clear();
				this.resume();
			} else {
				// On failure the bracket stays in place, and the service's detailed status is
				// shown.
				this.setErrorMessage(result.getDetailedStatus());
			}
		});
		
		return placed;
	}
	
	public PriceStepConfig getPriceStepConfig() {
		// With a trigger, the order entry's step config applies. Otherwise the config comes from
		// the profit order, or from the equity options default when that order is empty.
		if (this.getTriggerEntry() != null) {
			return this.orderEntryPricingState.getPriceStepConfig();
		}
		
		// Determine price step config from closing order
		OrderEntry closeAtProfitEntry = this.getCloseAtProfitEntry();
		
		// No closing order to determine the config from, so use the default.
		if (OrderEntryUtil.isEmpty(closeAtProfitEntry)) {
			return PriceStepConfigUtil.EQUITY_OPTIONS_DEFAULT;
		}

		return PriceStepConfigUtil.determineConfig(closeAtProfitEntry);
	}
	
	public OrderEntry getCloseAtProfitEntry() {
		return this.closeAtProfitEntry.get();
	}
	@JsMethod
	public ReadOnlyProperty<OrderEntry> closeAtProfitEntryProperty() {
		return this.closeAtProfitEntry.getReadOnlyProperty();
	}

	private void setCloseAtProfitEntry(OrderEntry closeAtProfitEntry) {
		this.closeAtProfitEntry.set(closeAtProfitEntry);
	}

	public OrderEntry getStopLossEntry() {
		return this.stopLossEntry.get();
	}
	@JsMethod
	public ReadOnlyProperty<OrderEntry> stopLossEntryProperty() {
		return this.stopLossEntry.getReadOnlyProperty();
	}

	private void setStopLossEntry(OrderEntry stopLossEntry) {
		this.stopLossEntry.set(stopLossEntry);
	}

	public ComplexOrderEntry getComplexOrderEntry() {
		return this.complexOrderEntry;
	}
	
	private void setComplexOrderEntry(ComplexOrderEntry complexOrderEntry) {
		// The event captures the old and new value before the plain field changes and fires after
		// it, as a property setter would.
		ChangeEvent event = this.willTrigger(Property.complexOrderEntry, this.complexOrderEntry, complexOrderEntry);
		this.complexOrderEntry = complexOrderEntry;
		this.trigger(event);
	}

	public Percent getMaxProfitPercent() {
		return this.maxProfitPercent.get();
	}
	@JsMethod
	public BouleProperty<Percent> maxProfitPercentProperty() {
		return this.maxProfitPercent;
	}

	public void setMaxProfitPercent(Percent maxProfitPercent) {
		this.maxProfitPercent.set(maxProfitPercent);
	}

	public Percent getStopLossPercent() {
		return this.stopLossPercent.get();
	}
	@JsMethod
	public BouleProperty<Percent> stopLossPercentProperty() {
		return this.stopLossPercent;
	}

	public void setStopLossPercent(Percent stopLossPercent) {
		this.stopLossPercent.set(stopLossPercent);
	}

	public List<String> getValidationMessages() {
		return this.validationMessages;
	}

	public void setValidationMessages(List<String> validationMessages) {
		ChangeEvent event = this.willTrigger(Property.validationMessages, this.validationMessages, validationMessages);
		this.validationMessages = validationMessages;
		this.trigger(event);
	}
	
	@JsMethod
	public BouleProperty<InputMode> inputModeProperty() {
		return this.inputMode; 
	}

	public InputMode getInputMode() {
		return this.inputMode.get();
	}
	
	public void setInputMode(InputMode inputMode) {
		this.inputMode.set(inputMode);
	}
	
	public BracketOrderSourceMode getSourceMode() {
		// The source mode lives in the advanced order state, so other users of that state see the
		// same value.
		return this.advancedOrderState.getAdvancedOrderSourceMode();
	}
	@JsMethod
	public ReadOnlyProperty<BracketOrderSourceMode> sourceModeProperty() {
		return this.advancedOrderState.advancedOrderSourceModeProperty();
	}
	private void setSourceMode(BracketOrderSourceMode sourceMode) {
		advancedOrderState.setAdvancedOrderSourceMode(sourceMode);
	}
	
	public SecurityEntry getSourceEntry() {
		return this.sourceEntry.get();
	}
	private void setSourceEntry(SecurityEntry sourceEntry) {
		this.sourceEntry.set(sourceEntry);
	}
	public ReadOnlyProperty<SecurityEntry> sourceEntryProperty() {
		return this.sourceEntry.getReadOnlyProperty();
	}
	
	@JsProperty
	public BouleArray<SecurityEntry> getSourceEntries() {
		return this.sourceEntries;
	}
	private void setSourceEntries(List<? extends SecurityEntry> sourceEntries) {
		// Replaces the contents in place. The array listener then copies the first element into
		// sourceEntry.
		this.sourceEntries.setAll(sourceEntries);
	}
	
	public OrderEntry getTriggerEntry() {
		return this.triggerEntry.get();
	}
	
	public ReadOnlyProperty<OrderEntry> triggerEntryProperty() {
		return this.triggerEntry.getReadOnlyProperty();
	}
	
	private void setTriggerEntry(OrderEntry triggerEntry) {
		this.triggerEntry.set(triggerEntry);
	}
	
	public boolean isClosingOnly() {
		return closingOnly;
	}
	private void setClosingOnly(boolean closingOnly) {
		ChangeEvent event = this.willTrigger(Property.closingOnly, this.closingOnly, closingOnly);
		this.closingOnly = closingOnly;
		this.trigger(event);
	}
	
	public boolean isStopOrderTypeSelectorDisabled() {
		return this.stopOrderTypeSelectorDisabled.getValue();
	}
	@JsMethod
	public BouleBooleanReadOnlyProperty stopOrderTypesSelectorDisabledProperty() {
		return this.stopOrderTypeSelectorDisabled.getReadOnlyProperty();
	}
	private void setStopOrderTypeSelectorDisabled(boolean stopOrderTypeSelectorDisabled) {
		this.stopOrderTypeSelectorDisabled.setValue(stopOrderTypeSelectorDisabled);
	}
	@JsProperty
	public List<OrderType> getStopOrderTypes() {
		return STOP_ORDER_TYPES;
	}
	
	private static OrderType getClosingOrderType(Order openingOrder) {
		// Example: a single-leg order closes with LIMIT. A multi-leg CREDIT opening closes with
		// NET_DEBIT, and any other effect with NET_CREDIT.
		return openingOrder.isSingleLeg() ? OrderType.LIMIT : getClosingOrderType(openingOrder.getCostEffect());
	}
	
	/**
	 * Determine closing order type based off of opening cost effect. 
	 */
	private static OrderType getClosingOrderType(CostEffect openingCostEffect) {
		return openingCostEffect == CostEffect.CREDIT ? OrderType.NET_DEBIT : OrderType.NET_CREDIT;
	}
	
	static CostEffect openingCostEffectOf(List<PositionEntry> positionEntries) {
		// Sums the position costs and takes the effect of the total.
		return SecurityEntriesUtil.aggregateCost(positionEntries, PositionEntry::getCost).getEffect();
	}

	public BracketPriceStepHelper getTriggerOrderLimitPrice() {
		return this.triggerOrderLimitPrice;
	}
	
	public BracketPriceStepHelper getTriggerOrderStopTrigger() {
		return this.triggerOrderStopTrigger;
	}
	
	@JsProperty
	public BracketPriceStepHelper getCloseAtProfitOrderLimitPrice() {
		return this.closeAtProfitOrderLimitPrice;
	}
	
	@JsProperty
	public BracketPriceStepHelper getStopLossOrderStopTrigger() {
		return this.stopLossOrderStopTrigger;
	}
	
	@JsProperty
	public BracketPriceStepHelper getStopLossOrderLimitPrice() {
		return this.stopLossOrderLimitPrice;
	}
	
	@JsProperty
	public PercentStepperHelper getMaxProfitPercentStepper() {
		return this.maxProfitPercentStepper;
	}

	@JsProperty
	public PercentStepperHelper getStopLostPercentStepper() {
		return this.stopLossPercentStepper;
	}
	
	public boolean isStopLimitInputFieldVisible() {
		return this.stopLimitInputFieldVisible.getValue();
	}
	public BouleBooleanReadOnlyProperty stopLimitInputFieldVisibleProperty() {
		return this.stopLimitInputFieldVisible.getReadOnlyProperty();
	}
	private void setStopLimitInputFieldVisible(boolean stopLimitInputFieldVisible) {
		this.stopLimitInputFieldVisible.setValue(stopLimitInputFieldVisible);
	}
	
	public List<TimeInForce> getTriggerTimeInForceOptions() {
		return this.triggerTimeInForceOptions.get();
	}
	public ReadOnlyProperty<List<TimeInForce>> triggerTimeInForceOptionsProperty() {
		return this.triggerTimeInForceOptions.getReadOnlyProperty();
	}
	private void setTriggerTimeInForceOptions(List<TimeInForce> options) {
		this.triggerTimeInForceOptions.set(options);
	}
	
	public List<TimeInForce> getStopLossTimeInForceOptions() {
		return this.stopLossTimeInForceOptions.get();
	}
	@JsMethod
	public ReadOnlyProperty<List<TimeInForce>> stopLossTimeInForceOptionsProperty() {
		return this.stopLossTimeInForceOptions.getReadOnlyProperty();
	}
	private void setStopLossTimeInForceOptions(List<TimeInForce> options) {
		this.stopLossTimeInForceOptions.set(options);
	}
	
	public List<TimeInForce> getCloseAtProfitTimeInForceOptions() {
		return this.closeAtProfitTimeInForceOptions.get();
	}
	@JsMethod
	public ReadOnlyProperty<List<TimeInForce>> closeAtProfitTimeInForceOptionsProperty() {
		return this.closeAtProfitTimeInForceOptions.getReadOnlyProperty();
	}
	private void setCloseAtProfitTimeInForceOptions(List<TimeInForce> options) {
		this.closeAtProfitTimeInForceOptions.set(options);
	}
	
	public Cost getTradeCost() {
		return this.tradeCost.get();
	}
	
	@JsMethod
	public ReadOnlyProperty<Cost> tradeCostProperty() {
		return this.tradeCost.getReadOnlyProperty();
	}
	
	private void setTradeCost(Cost tradeCost) {
		// Drops the ORDER_ENTRY binding to the limit cost so that the value set here stays.
		this.tradeCost.unbind();
		this.tradeCost.set(tradeCost);
	}
	
	public Cost getTotalCost() {
		return this.totalCost.get();
	}
	
	@JsMethod
	public ReadOnlyProperty<Cost> totalCostProperty() {
		return this.totalCost.getReadOnlyProperty();
	}
	
	private void setTotalCost(Cost totalCost) {
		// Drops the ORDER_ENTRY pricing listener so later pricing updates cannot overwrite the
		// value set here.
		if (this.orderEntryPricingListener != null) {
			this.orderEntryPricingListener.tearDown();
		}
		this.totalCost.set(totalCost);
	}
	
	public boolean isSourceModePositionEntry() {
		return this.sourceModePositionEntry.getValue();
	}
	
	public BouleBooleanReadOnlyProperty sourceModePositionEntryProperty() {
		return this.sourceModePositionEntry.getReadOnlyProperty();
	}
	
	private void setSourceModePositionEntry(boolean sourceModePositionEntry) {
		this.sourceModePositionEntry.setValue(sourceModePositionEntry);
	}
	
	public boolean isQuantityFieldDisabled() {
		// Quantities are fixed for position sources, so this mirrors the POSITION_ENTRY flag.
		return this.isSourceModePositionEntry();
	}
	
	public BouleBooleanReadOnlyProperty quantityFieldDisabledProperty() {
		return this.sourceModePositionEntryProperty();
	}
	
	public boolean shouldShowBasedOnTradePriceNote() {
		return this.isSourceModePositionEntry();
	}
	
	public BouleBooleanReadOnlyProperty shouldShowBasedOnTradePriceNodeProperty() {
		return this.sourceModePositionEntryProperty();
	}
	
	public PreflightResult getPreflightResult() {
		return this.preflightResult.get();
	}
	@JsMethod
	public ReadOnlyProperty<PreflightResult> preflightResultProperty() {
		return this.preflightResult.getReadOnlyProperty();
	}
	private void setPreflightResult(PreflightResult preflightResult) {
		this.preflightResult.set(preflightResult);
	}
	
	public AdvancedOrderState.VisualMode getVisualMode() {
		return advancedOrderState.getVisualMode();
	}
	@JsMethod
	public ReadOnlyProperty<AdvancedOrderState.VisualMode> visualModeProperty() {
		return advancedOrderState.visualModeProperty();
	}

	private void setVisualMode(AdvancedOrderState.VisualMode visualMode) {
		advancedOrderState.setVisualMode(visualMode);
	}
	
	public boolean isConfirmDisabledByTime() {
		return this.confirmDisabledByTime.getValue();
	}
	
	public BouleBooleanReadOnlyProperty confirmDisabledByTimeProperty() {
		return this.confirmDisabledByTime.getReadOnlyProperty();
	}
	
	private void setConfirmDisabledByTime(boolean confirmDisabledByTime) {
		this.confirmDisabledByTime.setValue(confirmDisabledByTime);
	}
	
	@Override
	public String getErrorMessage() {
		return this.errorMessage.get();
	}
	
	public ReadOnlyProperty<String> errorMessageProperty() {
		return this.errorMessage.getReadOnlyProperty();
	}
	private void setErrorMessage(String errorMessage) {
		this.errorMessage.set(errorMessage);
	}
	
	public boolean isOrderInFlight() {
		return this.orderInFlight.getValue();
	}
	
	public BouleBooleanReadOnlyProperty orderInFlightProperty() {
		return this.orderInFlight.getReadOnlyProperty();
	}
	
	private void setOrderInFlight(boolean orderInFlight) {
		this.orderInFlight.setValue(orderInFlight);
	}
	
	public boolean isConfirmDisabled() {
		return this.confirmDisabled.get();
	}
	@JsMethod
	public ReadOnlyProperty<Boolean> confirmDisabledProperty() {
		return this.confirmDisabled;
	}
	
	/**
	 * True if the first source entry is long.
	 */
	@JsProperty
	public boolean isBracketOrderLong() {
		// Returns false with no source entries; otherwise it uses only the first source entry's
		// position type.
		if (this.getSourceEntries().isEmpty()) {
			return false;
		}
		return this.getSourceEntries().getFirstObject().getPositionType().isLong();
	}

	public Cost getPositionsMark() {
		return this.positionsMark.get();
	}
	@JsMethod
	public ReadOnlyProperty<Cost> positionsMarkProperty() {
		return this.positionsMark.getReadOnlyProperty();
	}
	private void setPositionsMark(Cost positionsMark) {
		this.positionsMark.set(positionsMark);
	}

	public Cost getPositionsCurrentValue() {
		return this.positionsCurrentValue.get();
	}
	@JsMethod
	public ReadOnlyProperty<Cost> positionsCurrentValueProperty() {
		return this.positionsCurrentValue.getReadOnlyProperty();
	}
	private void setPositionsCurrentValue(Cost positionsCurrentValue) {
		this.positionsCurrentValue.set(positionsCurrentValue);
	}
	
	public Security getSourceSecurity() {
		return this.sourceSecurity.get();
	}
	@JsMethod
	public ReadOnlyProperty<Security> sourceSecurityProperty() {
		return this.sourceSecurity.getReadOnlyProperty();
	}
	private void setSourceSecurity(Security sourceSecurity) {
		this.sourceSecurity.set(sourceSecurity);
	}
	
	/**
	 * Steps valid limit prices one step away and back again so that they are
	 * run through the price step helpers.
	 */
	private void normalizeLimitPrices() {
		// Requires both closing entries to exist. Stepping each valid limit away and back leaves
		// it on a value the step helper produces; NaN limits are skipped.
		if (NumberUtil.isValid(this.getStopLossEntry().getLimitPrice())) {
			this.stopLossOrderLimitPrice.increment(false);
			this.stopLossOrderLimitPrice.decrement(false);
		}
		if (NumberUtil.isValid(this.getCloseAtProfitEntry().getLimitPrice())) {
			this.closeAtProfitOrderLimitPrice.decrement(false);
			this.closeAtProfitOrderLimitPrice.increment(false);
		}
	}
	
	public List<PositionEntry> getPositionEntries() {
		// Keeps only the source entries that are PositionEntry instances, in their order; other
		// sources give an empty list.
		return this.sourceEntries
			.stream()
			.filter(PositionEntry.class::isInstance)
			.map(PositionEntry.class::cast)
			.collect(Collectors.toList());
	}

	
}
