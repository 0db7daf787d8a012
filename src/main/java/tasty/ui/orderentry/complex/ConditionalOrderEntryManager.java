package tasty.ui.orderentry.complex;

import com.dough.boule.BouleArray;
import com.dough.boule.BouleBooleanProperty;
import com.dough.boule.BouleBooleanReadOnlyProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.BouleReadOnlyWrapperProperty;
import com.dough.boule.ChangeEvent;
import com.dough.boule.Key;
import com.dough.boule.ReadOnlyProperty;
import com.dough.boule.TearDownable;
import com.dough.boule.util.BouleUtil;
import com.dough.orderEntry.model.PreflightResult;
import com.dough.orderEntry.util.OrderEntryUtil;
import com.dough.orderEntry.util.QuantityMutationUtil;
import com.dough.runloop.RunLoopUpdater;
import com.dough.trade.model.Account;
import com.dough.trade.model.ConditionalOrderComparator;
import com.dough.trade.model.ConditionalOrderEntry;
import com.dough.trade.model.ConditionalOrderIndicator;
import com.dough.trade.model.ConditionalOrderRules;
import com.dough.trade.model.Cost;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.PositionEntry;
import com.dough.trade.model.Security;
import com.dough.trade.model.SecurityComparators;
import com.dough.trade.model.SecurityEntry;
import com.dough.trade.model.TimeInForce;
import com.dough.trade.model.TradeSession;
import com.dough.trade.service.OrderEntryService;
import com.dough.trade.util.PositionClosingUtil;
import com.dough.trade.util.TimeInForceUtil;
import com.dough.trade.util.TwSymbolUtil;
import com.dough.trade.util.pricestep.PriceStepConfig;
import com.dough.trade.util.pricestep.PriceStepConfigUtil;
import com.dough.ui.orderEntry.MarketChangedTracker;
import com.dough.ui.orderEntry.StructureChangedTracker;
import com.dough.ui.orderEntry.manager.OrderEntryLegHelper;
import com.dough.ui.orderEntry.manager.OrderEntryManager;
import com.dough.ui.orderEntry.manager.OrderEntryPreferenceHelper;
import com.dough.ui.orderEntry.manager.OrderEntryPricingState;
import com.dough.util.ArrayProxy;
import com.dough.util.ImmutableSet;
import com.dough.util.NumberFormatUtil;
import com.dough.util.RequestState;

import dagger.Reusable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalLong;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;

import tasty.common.Quantity;
import tasty.common.util.StringUtil;
import tasty.runloop.InitialDelayThrottle;
import tasty.runloop.RunLoop;
import tasty.ui.orderentry.complex.bracket.PositionEntryBracketProfitabilityCalculator;

@Reusable
public class ConditionalOrderEntryManager extends BouleObject {

  public enum Property implements Key {
    conditionalOrderEntry, sourceEntry, validationMessages, confirmDisabled, errorMessage, orderInFlight, sourceSecurity,
    preflightResult, totalCost, positionsTotalCost, tradeCost, positionsMark, positionsCurrentValue,
    conditionalTimeInForceOptions
  }

  private enum ContextMenuMode {
    SIMILAR, OPPOSITE, REPLACE
  }

  public static final long UPDATE_INTERVAL = 33;

  // Order types that cannot be used as main order types in conditional orders
  private static final Set<OrderType> DISALLOWED_ORDER_TYPES = ImmutableSet.of(
          OrderType.STOP_MARKET,
          OrderType.STOP_LIMIT
  );

  // Time in Force options allowed for conditional orders
  private static final Set<TimeInForce> CONDITIONAL_TIF_OPTIONS = ImmutableSet.of(
          TimeInForce.DAY,
          TimeInForce.GTC,
          TimeInForce.GTD
  );

  private final OrderEntryLegHelper orderEntryLegHelper;
  private final OrderEntryManager orderEntryManager;
  private final OrderEntryPricingState orderEntryPricingState;
  private final OrderEntryService orderEntryService;
  private final OrderEntryPreferenceHelper orderEntryPreferenceHelper;
  private final TradeSession tradeSession;
  private final RunLoopUpdater timeInForceUpdater;
  private final RunLoopUpdater conditionalRulesUpdater;
  private final RunLoop runLoop;
  private final StructureChangedTracker structureChangedTracker;
  private final BouleReadOnlyWrapperProperty<SecurityEntry> sourceEntry = new BouleReadOnlyWrapperProperty<>(this, Property.sourceEntry);
  private final BouleArray<SecurityEntry> sourceEntries = new ArrayProxy<>();
  private final BouleProperty<Boolean> confirmDisabled = new BouleProperty<>(this, Property.confirmDisabled, false);
  private final BouleProperty<String> errorMessage = new BouleProperty<>(this, Property.errorMessage);
  private final BouleBooleanProperty orderInFlight = new BouleBooleanProperty(this, Property.orderInFlight, false);
  private final BouleReadOnlyWrapperProperty<Security> sourceSecurity = new BouleReadOnlyWrapperProperty<>(this, Property.sourceSecurity);
  private final BouleProperty<PreflightResult> preflightResult = new BouleProperty<>(this, Property.preflightResult);
  private final BouleReadOnlyWrapperProperty<Cost> totalCost = new BouleReadOnlyWrapperProperty<>(this, Property.totalCost);
  private final BouleReadOnlyWrapperProperty<Cost> positionsTotalCost = new BouleReadOnlyWrapperProperty<>(this, Property.positionsTotalCost, null);
  private final BouleReadOnlyWrapperProperty<Cost> positionsMark = new BouleReadOnlyWrapperProperty<>(this, Property.positionsMark, null);
  private final BouleReadOnlyWrapperProperty<Cost> positionsCurrentValue = new BouleReadOnlyWrapperProperty<>(this, Property.positionsCurrentValue, null);
  /**
   * Starts with every allowed conditional option until updateTimeInForce narrows it for the
   * current entry.
   */
  private final BouleReadOnlyWrapperProperty<List<TimeInForce>> conditionalOrderTimeInForceOptions = new BouleReadOnlyWrapperProperty<>(this, Property.conditionalTimeInForceOptions, new ArrayList<>(CONDITIONAL_TIF_OPTIONS));
  private final BouleReadOnlyWrapperProperty<ConditionalOrderEntry> conditionalOrderEntry = new BouleReadOnlyWrapperProperty<>(this, Property.conditionalOrderEntry);
  private final ConditionalTriggerState triggerState;
  private final AdvancedOrderPriceStepHelper orderEntryPriceStepHelper;
  private final BouleReadOnlyWrapperProperty<Cost> tradeCost = new BouleReadOnlyWrapperProperty<>(this, Property.tradeCost);
  private TearDownable orderEntryPricingListener;
  private TearDownable conditionalLimitPriceListener;
  private TearDownable mainOrderLimitPriceListener;
  private TearDownable conditionalTimeInForceListener;
  private TearDownable conditionalOrderTypeListener;
  private RunLoopUpdater sourceModeChangedScheduler;
  private List<String> validationMessages = Collections.emptyList();
  private AdvancedOrderState advancedOrderState;
  private final MarketChangedTracker marketChangedTracker;
  private final ConditionalOrderManagerUiCallbacks conditionalOrderManagerUiCallbacks;
  private boolean wasLimitPriceLocked;

  @JsMethod
  public static RequestState canStartConditionalOrder(OrderEntry orderEntry) {
    if (orderEntry == null) {
      return RequestState.error("Order entry is required");
    }

    // Validate order entry legs are suitable for advanced orders
    RequestState entriesCheck = AdvancedOrderUtil.canStartAdvancedOrder(orderEntry.getEntryLegs());
    if (entriesCheck.isError()) {
      return entriesCheck;
    }

    // Check if the order type is supported for conditional orders
    RequestState orderTypeIsSupportedResult = orderTypeIsSupported(orderEntry);
    if (orderTypeIsSupportedResult.isError()) {
      // A stop-like type is rejected after legs pass.
      return orderTypeIsSupportedResult;
    }

    return RequestState.success();
  }

  // Validates that the order type is supported for conditional orders (excludes stop orders)
  private static RequestState orderTypeIsSupported(OrderEntry orderEntry) {
    OrderType orderType = orderEntry.getOrderType();
    // STOP_LIKE is checked here, while isOrderTypeAllowed uses DISALLOWED_ORDER_TYPES. The two
    // sets are separate.
    if (OrderType.STOP_LIKE.contains(orderType)) {
      return RequestState.error("Stop Limit and Stop Market orders are not supported");
    }
    return RequestState.success();
  }

  @JsMethod
  public static RequestState canStartConditionalOrderFromOrderStatus(OrderEntry orderEntry) {
    if (orderEntry == null) {
      return RequestState.error("Order entry is required");
    }

    // Check if order status entries are suitable for advanced order based on status
    RequestState entriesCheck = AdvancedOrderUtil.canStartConditionalOrderFromOrderStatus(orderEntry.getEntryLegs());
    if (entriesCheck.isError()) {
      return entriesCheck;
    }

    return RequestState.success();
  }

  @Inject
  public ConditionalOrderEntryManager(
          OrderEntryManager orderEntryManager,
          OrderEntryPricingState orderEntryPricingState,
          OrderEntryService orderEntryService,
          OrderEntryPreferenceHelper orderEntryPreferenceHelper,
          TradeSession tradeSession,
          StructureChangedTracker structureChangedTracker,
          OrderEntryLegHelper orderEntryLegHelper,
          RunLoop runLoop,
          AdvancedOrderState advancedOrderState,
          ConditionalTriggerState conditionalTriggerState,
          MarketChangedTracker marketChangedTracker,
          ConditionalOrderManagerUiCallbacks conditionalOrderManagerUiCallbacks
  ) {
    this.orderEntryManager = orderEntryManager;
    this.orderEntryPricingState = orderEntryPricingState;
    this.orderEntryService = orderEntryService;
    this.orderEntryPreferenceHelper = orderEntryPreferenceHelper;
    this.tradeSession = tradeSession;
    this.structureChangedTracker = structureChangedTracker;
    this.orderEntryLegHelper = orderEntryLegHelper;
    this.runLoop = runLoop;
    this.advancedOrderState = advancedOrderState;
    this.triggerState = conditionalTriggerState;
    this.marketChangedTracker = marketChangedTracker;
    this.conditionalOrderManagerUiCallbacks = conditionalOrderManagerUiCallbacks;

    // Initialize price step helper for conditional order pricing
    this.orderEntryPriceStepHelper = new AdvancedOrderPriceStepHelper(conditionalOrderEntryProperty(), OrderEntry::limitPriceProperty) {
      @Override
      protected PriceStepConfig getPriceStepConfig() {
        return orderEntryPricingState.getPriceStepConfig();
      }

      @Override
      public void updatePriceFromInput(String price) {
        // When user manually edits price, lock it to prevent auto-adjustments
        orderEntryPricingState.setLimitPriceLocked(true);
        super.updatePriceFromInput(price);
      }

      @Override
      protected void onBeforeStepPrice() {
        // Stepping locks the price for the same reason manual input does: so automatic pricing
        // does not undo the step.
        orderEntryPricingState.setLimitPriceLocked(true);
      }
    };

    // The observers registered in initialize() call timeInForceUpdater, which is assigned only
    // after this returns. They must not fire before the constructor finishes.
    initialize();

    // Setup automatic updaters for time-in-force options and conditional rules
    // These update with some delay to avoid excessive recalculations
    timeInForceUpdater = new RunLoopUpdater(new InitialDelayThrottle(runLoop, UPDATE_INTERVAL,this::updateTimeInForce));

    conditionalRulesUpdater = new RunLoopUpdater(new InitialDelayThrottle(runLoop, UPDATE_INTERVAL, this::updateConditionalRules));
    // Any change to security, comparator, threshold or indicator rebuilds the rules, throttled
    // through the run loop.
    conditionalRulesUpdater.on(triggerState.triggerSecurityProperty())
            .on(triggerState.triggerComparatorProperty())
            .on(triggerState.triggerThresholdProperty())
            .on(triggerState.triggerIndicatorProperty());
    // Runs once at startup, so rules are built from whatever trigger state already exists, without
    // waiting for a trigger property to change.
    conditionalRulesUpdater.schedule();

    // Re-run preflight when the account changes during confirmation
    BouleUtil.addWeakObserver(tradeSession.currentAccountProperty(), e -> {
      // The observer is weak, and it reruns preflight only when a conditional order is being
      // confirmed, so the result matches the newly selected account.
      if (!advancedOrderState.isConditional()) {
        return;
      }
      if (AdvancedOrderState.VisualMode.CONFIRM == getVisualMode()) {
        preflight();
      }
    });
  }

  private void initialize() {
    // When source entries change, update the primary source entry
    sourceEntries.addSimpleArrayListener(entries -> {
      // A null or empty list makes the source entry null, and through the observer below, the
      // source security too.
      SecurityEntry firstEntry = (null != entries && !entries.isEmpty()) ? entries.getFirstObject() : null;
      setSourceEntry(firstEntry);
    });

    // When source entry changes, update the source security
    addObserver(Property.sourceEntry, e -> {
      SecurityEntry entry = (SecurityEntry) e.getNewValue();
      Security security = (entry != null) ? entry.getSecurity() : null;
      setSourceSecurity(security);
    });

    // Handle changes to the main order entry
    orderEntryManager.addObserver(OrderEntryManager.Property.orderEntry, e -> {
      // Only process if we're coming from order entry mode
      if (getSourceMode() != BracketOrderSourceMode.ORDER_ENTRY) {
        return;
      }

      OrderEntry orderEntry = orderEntryManager.getOrderEntry();
      // Any non-empty change rebuilds the conditional entry from scratch through
      // startConditionalOrder, including a reset of source entries and validation messages.
      if (OrderEntryUtil.isEmpty(orderEntry)) {
        clear();
      } else {
        startConditionalOrder(orderEntry);
      }
    });

    // Update state when the order structure changes
    structureChangedTracker.addObserver(e -> {
      OrderEntry orderEntry = orderEntryManager.getOrderEntry();
      if (null != orderEntry && !structureChangedTracker.isOrderEntryEmpty()) {
        // Check if order can start a conditional order
        RequestState rs = canStartConditionalOrder(orderEntry);
        // Conditional orders are never offered while an existing order is being edited.
        boolean displayConditionalOrder = rs.isLoaded() && !orderEntryManager.isEditOrder();
        advancedOrderState.setCanStartConditional(displayConditionalOrder);

        // Auto-update time-in-force for conditional orders (but not brackets)
        if (!advancedOrderState.isBracket()) {
          // Bracket orders keep their own time-in-force handling.
          timeInForceUpdater.schedule();
        }
      } else {
        advancedOrderState.setCanStartConditional(false);
        // An emptied structure clears the conditional order only when it came from order entry and
        // is not a bracket.
        if (!advancedOrderState.isBracket() && BracketOrderSourceMode.ORDER_ENTRY == getSourceMode()) {
          clear();
        }
      }
    });

    // Handle source mode changes with a scheduled update
    sourceModeChangedScheduler = RunLoopUpdater.wrap(runLoop.scheduleOnce(this::handleSourceModeChange));
    sourceModeChangedScheduler.on(advancedOrderState.advancedOrderSourceModeProperty());

    // When conditional order entry changes, tear down old listeners and setup new ones
    addObserver(Property.conditionalOrderEntry, e -> {
      // Listeners of the replaced entry are removed before new ones are attached. Otherwise the
      // old entry would keep pushing price and time-in-force into the main entry.
      tearDownConditionalListeners();
      // Without an entry, total cost reads Cost.ZERO rather than null.
      if (getConditionalOrderEntry() == null) {
        totalCost.set(Cost.ZERO);
      } else {
        totalCost.set(getConditionalOrderCost());
        setupConditionalOrderListeners();
      }
      // Time-in-force options are recomputed for the new entry, or for no entry.
      timeInForceUpdater.schedule();
    });
  }

  @JsMethod
  public void clear() {
    resetConditionalOrder();
    setVisualMode(AdvancedOrderState.VisualMode.NONE);
  }

  // Checks if an order type is allowed for conditional orders
  public static boolean isOrderTypeAllowed(OrderType orderType) {
    // Types outside DISALLOWED_ORDER_TYPES, including null, are allowed.
    return !DISALLOWED_ORDER_TYPES.contains(orderType);
  }

  // Reset all conditional order state to initial values
  public void resetConditionalOrder() {
    // Clearing the entry fires the conditionalOrderEntry observer, which tears down listeners and
    // zeroes the total cost.
    setConditionalOrderEntry(null);
    setSourceEntries(Collections.emptyList());
    setValidationMessages(Collections.emptyList());
  }

  @JsMethod
  public void beginConfirmation() {
    // Can only begin confirmation from edit mode
    if (getVisualMode() != AdvancedOrderState.VisualMode.EDIT) {
      return;
    }

    // Rules are rebuilt here directly, so trigger edits still waiting in the throttled
    // conditionalRulesUpdater are included before isReady() is checked.
    updateConditionalRules();

    // Ensure all required conditions are met before confirmation
    if (!isReady()) {
      setErrorMessage("Please complete all trigger conditions before reviewing");
      return;
    }

    // Lock limit price and move to confirmation mode
    wasLimitPriceLocked = orderEntryPricingState.isLimitPriceLocked();
    orderEntryPricingState.setLimitPriceLocked(true);
    setVisualMode(AdvancedOrderState.VisualMode.CONFIRM);
    preflight();
  }

  @JsMethod
  public void cancelConfirmation() {
    // Can only cancel from confirmation mode
    if (getVisualMode() != AdvancedOrderState.VisualMode.CONFIRM) {
      return;
    }

    // Unlock limit price and return to edit mode
    if (!wasLimitPriceLocked) {
      orderEntryPricingState.setLimitPriceLocked(false);
    }
    wasLimitPriceLocked = false;
    setVisualMode(AdvancedOrderState.VisualMode.EDIT);
    // Leaving confirmation drops the preflight result, so it is computed again on the next review.
    setPreflightResult(null);
  }

  @JsMethod
  public RequestState preflight() {
    if (!isReady()) {
      return RequestState.error("Conditional order is null or missing rules");
    }

    Account currentAccount = tradeSession.getCurrentAccount();
    if (currentAccount == null) {
      return RequestState.error("No account selected for preflighting conditional order");
    }

    // The previous result and error are cleared first. A new result appears only when the request
    // completes, so the UI never shows a stale preflight.
    setPreflightResult(null);
    setErrorMessage(null);

    // Determine if this is a new order or edit of existing order
    PreflightResult preflight = getPreflightResult(currentAccount);

    preflight.addCompleteListener(rs -> setPreflightResult(preflight));
    return preflight;
  }

  @JsMethod
  public RequestState sendConditionalOrder() {
    // Validate conditional order is ready to send
    if (!isReady()) {
      return RequestState.error("Conditional order is null or missing rules");
    }

    // Prevent duplicate sends
    if (isOrderInFlight()) {
      return RequestState.error("Already sent a conditional order");
    }

    // The account is read at send time; it may differ from the one used in preflight.
    Account currentAccount = tradeSession.getCurrentAccount();
    if (currentAccount == null) {
      return RequestState.error("No account selected for sending conditional order");
    }

    // Mark order as being sent
    setOrderInFlight(true);
    setErrorMessage(null);
    // orderInFlight is set true before the request and reset only in the complete listener. Any
    // send made while a request is outstanding is rejected above.
    RequestState requestState = placeOrder(currentAccount);
    setPreflightResult(null);

    requestState.addCompleteListener(rs -> {
      // The in-flight flag is reset whether the request succeeds or fails.
      setOrderInFlight(false);

      if (rs.isLoaded()) {
        setErrorMessage(null);
        // On success, clear() drops the entry and returns the visual mode to NONE. On failure, the
        // entry is kept and the detailed status is shown.
        clear();
      } else {
        setErrorMessage(rs.getDetailedStatus());
      }
    });
    return requestState;
  }

  // Sends a new order, or an edit when replacing an existing order
  private RequestState placeOrder(Account currentAccount) {
    // The original status is present only for REPLACE. Similar and opposite orders are placed as
    // new orders.
    OrderStatus originalOrderStatus = getConditionalOrderEntry().getOriginalOrderStatus();
    if (originalOrderStatus != null) {
      return orderEntryService.edit(currentAccount, originalOrderStatus, getConditionalOrderEntry());
    } else {
      return orderEntryService.place(currentAccount, getConditionalOrderEntry());
    }
  }

  @JsMethod
  public RequestState startConditionalOrderFromOrderEntry() {
    OrderEntry orderEntry = orderEntryManager.getOrderEntry();
    if (orderEntry == null) {
      return RequestState.error("No order entry available");
    }
    return startConditionalOrder(orderEntry);
  }

  @JsMethod
  public RequestState startConditionalOrder(OrderEntry orderEntry) {
    // Validate order entry is provided
    if (orderEntry == null) {
      return RequestState.error("Order entry cannot be null");
    }

    // Adjust order type if it's disallowed for conditional orders
    setOrderTypeWithDefault(orderEntry);

    // Initialize state (not locked to order status)
    initializeConditionalOrderState(false);

    // Validate order entry is suitable for conditional orders
    RequestState validationResult = validateOrder(orderEntry);
    if (validationResult.isError()) {
      return validationResult;
    }

    // Create conditional order entry from the main order entry
    ConditionalOrderEntry conditionalEntry = new ConditionalOrderEntry(orderEntry);

    // If trigger state is already complete, apply those rules
    if (triggerState.isComplete()) {
      conditionalEntry.setConditionalRules(triggerState.buildRules());
    }

    // Setup the conditional order with sorted entries
    setupConditionalOrderWithSortedEntries(conditionalEntry, orderEntry.getLegs());

    // Update UI state to show correct source mode and clear validation
    setSourceMode(BracketOrderSourceMode.ORDER_ENTRY);
    // Validation messages from any earlier order are cleared.
    setValidationMessages(Collections.emptyList());

    return RequestState.success();
  }

  // Adjusts the orderType if it's disallowed for conditional orders
  private void setOrderTypeWithDefault(OrderEntry orderEntry) {
    OrderType defaultOrderType = OrderEntryUtil.orderTypeOfCost(
            orderEntryPricingState.getOrderEntryPricing().getMidCost(),
            orderEntry,
            orderEntryPreferenceHelper.getDefaultOrderType()
    );
    OrderType orderType = orderEntry.getOrderType();
    orderEntry.setOrderType(isOrderTypeAllowed(orderType) ? orderType : defaultOrderType);
  }

  @JsMethod
  public RequestState startSimilarOrder(OrderStatus orderStatus) {
    return startConditionalOrderFromOrderStatus(orderStatus, ContextMenuMode.SIMILAR);
  }

  @JsMethod
  public RequestState startOppositeOrder(OrderStatus orderStatus) {
    return startConditionalOrderFromOrderStatus(orderStatus, ContextMenuMode.OPPOSITE);
  }

  @JsMethod
  public RequestState startReplaceOrder(OrderStatus orderStatus) {
    return startConditionalOrderFromOrderStatus(orderStatus, ContextMenuMode.REPLACE);
  }

  // Creates a conditional order from an existing order status (similar, opposite, or replace)
  private RequestState startConditionalOrderFromOrderStatus(OrderStatus orderStatus, ContextMenuMode mode) {
    // Orders without conditional rules cannot be reused here.
    if (!hasConditionalRules(orderStatus)) {
      return RequestState.error("Order does not have conditional rules");
    }

    // Validate order status entries and order type
    RequestState canStart = AdvancedOrderUtil.canStartConditionalOrderFromOrderStatus(orderStatus.getEntryLegs());
    boolean orderTypeIsSupported = isOrderTypeAllowed(orderStatus.getOrderType());

    // Invalid legs and a disallowed order type both produce the same error.
    if (canStart.isError() || !orderTypeIsSupported) {
      return RequestState.error("Cannot start conditional order from the selected order");
    }

    // Initialize conditional order state locked to this order status
    initializeConditionalOrderState(true);

    // Determine if we need to reverse action (for opposite orders)
    boolean isOpposite = mode == ContextMenuMode.OPPOSITE;

    // Create main order entry from order status (with optional action reversal)
    OrderEntry clonedOrderEntry = OrderEntryUtil.createFromOrderStatus(orderStatus, isOpposite);

    // Create conditional order entry from the cloned order
    ConditionalOrderEntry conditionalEntry = new ConditionalOrderEntry(clonedOrderEntry);

    // Lock the price to the original order status price
    orderEntryPricingState.setLimitPriceLocked(true);

    // Store original order status for replace operations
    if (ContextMenuMode.REPLACE == mode) {
      conditionalEntry.setOriginalOrderStatus(orderStatus);
    }

    // Copy conditional rules from the original order
    ConditionalOrderRules originalRules = orderStatus.getConditionalOrderRules();
    conditionalEntry.setConditionalRules(originalRules);
    // The trigger fields are filled from the copied rules, so a later updateConditionalRules
    // rebuilds the same rules instead of empty ones.
    triggerState.populateFromRules(originalRules);

    // Setup the conditional order
    setupConditionalOrderWithSortedEntries(conditionalEntry, conditionalEntry.getEntryLegs());

    //noinspection DataFlowIssue
    orderEntryManager.setIgnoreStructureChangePriceUnlock(true);

    // Push the conditional entry back to order entry manager for pricing; without a source mode
    // meanwhile, the order-entry observers do not restart the order from it.
    setSourceMode(null);
    orderEntryManager.setOrderEntry(conditionalEntry);

    // Update UI state
    setSourceMode(BracketOrderSourceMode.ORDER_ENTRY);
    setValidationMessages(Collections.emptyList());

    // Navigate to the conditional order view
    return conditionalOrderManagerUiCallbacks.showConditionalOrderView();
  }

  @JsMethod
  public RequestState startConditionalOrderFromPositionEntry(List<PositionEntry> positionEntries) {
    // Validate position entries list is provided and non-empty
    if (positionEntries == null || positionEntries.isEmpty()) {
      return RequestState.error("Position entries list cannot be null or empty");
    }

    // Check if position entries are suitable for advanced orders
    RequestState validationResult = AdvancedOrderUtil.canStartAdvancedOrder(positionEntries);
    if (validationResult.isError()) {
      return validationResult;
    }

    // Initialize state (not locked to order status)
    initializeConditionalOrderState(false);
    // Only the first position's account is selected. The remaining positions are not checked
    // against it here.
    tradeSession.setCurrentAccount(positionEntries.get(0).getAccount());

    // Build order legs from position entries (what we're closing)
    for (PositionEntry positionEntry : positionEntries) {
      // One leg is added per position, with the action that closes it.
      orderEntryManager.addOrderLeg(positionEntry.getSecurity(), PositionClosingUtil.getAction(positionEntry));
    }

    // Set source mode to position entry
    setSourceMode(BracketOrderSourceMode.POSITION_ENTRY);
    // Must run before updateLimitPriceFromPositionValue and setupPositionEntryValues. With several
    // positions, both read getSourceEntries() instead of their argument.
    setSourceEntries(positionEntries);

    // Create closing order entry for these positions
    OrderEntry closingOrderEntry = OrderEntryUtil.createClosing(positionEntries);

    // Set description showing the underlying security being traded
    Security underlyingSecurity = positionEntries.get(0).getUnderlyingSecurity();
    // The description uses the first position's underlying security.
    advancedOrderState.setStartingPointDescription(TwSymbolUtil.INSTANCE.translate(underlyingSecurity) + " Position");

    // Update limit price based on current position value
    updateLimitPriceFromPositionValue(positionEntries, closingOrderEntry);

    // Push the closing entry back to order entry manager for pricing
    orderEntryManager.setOrderEntry(closingOrderEntry);

    // Create conditional order entry from closing order
    setConditionalOrderEntry(new ConditionalOrderEntry(closingOrderEntry));

    // Display position-specific values (cost, mark, current value)
    setupPositionEntryValues(positionEntries);

    // Update UI state and clear validation
    setSourceMode(BracketOrderSourceMode.POSITION_ENTRY);
    setValidationMessages(Collections.emptyList());

    // A position start always reports success once validation passes.
    return RequestState.success();
  }

  // Checks if the conditional order is ready to send (conditional state, an order entry and its rules)
  public boolean isReady() {
    // All three must hold: conditional mode, an entry, and rules on that entry. preflight and send
    // both refuse otherwise.
    return advancedOrderState.isConditional() && getConditionalOrderEntry() != null && getConditionalOrderEntry().hasConditionalRules();
  }

  private static boolean hasConditionalRules(OrderStatus orderStatus) {
    return orderStatus != null && orderStatus.isConditionalOrder();
  }

  private void initializeConditionalOrderState(boolean isLocked) {
    resetConditionalOrder();
    // Every start path enters EDIT mode as a conditional order. The type lock is set only for
    // order-status starts.
    setVisualMode(AdvancedOrderState.VisualMode.EDIT);
    advancedOrderState.setAdvancedOrderStateType(AdvancedOrderStateType.CONDITIONAL);
    advancedOrderState.setIsAdvancedOrderStateTypeLocked(isLocked);
  }

  private void setupConditionalOrderWithSortedEntries(ConditionalOrderEntry conditionalEntry, List<? extends SecurityEntry> entries) {
    // Sort entries by security for consistent display
    List<? extends SecurityEntry> sortedEntries = new ArrayList<>(entries);
    SecurityComparators.sort(sortedEntries);
    setSourceEntries(sortedEntries);
    setConditionalOrderEntry(conditionalEntry);
  }

  // Validates that the order entry is suitable for starting a conditional order
  private RequestState validateOrder(OrderEntry orderEntry) {
    RequestState validationResult;

    if (advancedOrderState.isAdvancedOrderStateTypeLocked()) {
      // If locked to an order status, validate the order status rules
      validationResult = canStartConditionalOrderFromOrderStatus(orderEntry);
    } else {
      // Otherwise, validate the order entry rules
      validationResult = canStartConditionalOrder(orderEntry);
    }

    if (validationResult.isError()) {
      return validationResult;
    }
    return RequestState.success();
  }

  private void updateConditionalRules() {
    if (getConditionalOrderEntry() == null) {
      return;
    }
    // Build conditional rules from current trigger state
    ConditionalOrderRules rules = triggerState.buildRules();
    // With no entry, the rebuilt rules are not stored anywhere.
    setConditionalRules(rules);
  }

  private void handleSourceModeChange(){
    if (advancedOrderState.isBracket()) {
      return;
    }

    BracketOrderSourceMode mode = getSourceMode();
    SecurityEntry sourceEntry = getSourceEntry();
    // A missing mode or source entry clears the order and its description, since there is nothing
    // to describe.
    if (null == mode || sourceEntry == null) {
      advancedOrderState.setStartingPointDescription(null);
      clear();
      return;
    }

    // Update description and source security based on whether source is position or order
    if (mode == BracketOrderSourceMode.POSITION_ENTRY) {
      // In position mode, the description and source security use the underlying of the first
      // source entry.
      Security underlyingSecurity = sourceEntry.getSecurity().getUnderlyingSecurity();
      advancedOrderState.setStartingPointDescription(TwSymbolUtil.INSTANCE.translate(underlyingSecurity) + " Position");
      setSourceSecurity(underlyingSecurity);
    } else {
      advancedOrderState.setStartingPointDescription("Order Entry");
      setSourceSecurity(orderEntryManager.getUnderlyingSecurity());
      // In order-entry mode, trade cost follows the limit cost of whichever entry
      // orderEntryManager currently holds. setTradeCost undoes this binding.
      tradeCost.bind(BouleUtil.nestedProperty(
              orderEntryManager.orderEntryProperty(),
              OrderEntry::limitCostProperty
      ));
    }
  }

  private void updateTimeInForce() {
    OrderEntry conditionalOrderEntry = getConditionalOrderEntry();
    // Get base TIF options from order entry and filter to allowed conditional options
    List<TimeInForce> timeInForces = TimeInForceUtil.determineTimeInForceOptions(conditionalOrderEntry)
            .stream()
            .filter(CONDITIONAL_TIF_OPTIONS::contains)
            .collect(Collectors.toList());
    setTimeInForceOptions(timeInForces);
    resetTifToFirstAllowedOptionIfNeeded(getTimeInForceOptions(), conditionalOrderEntry);
  }

  private void resetTifToFirstAllowedOptionIfNeeded(List<TimeInForce> options, OrderEntry orderEntry) {
    // When no allowed option remains, the options list is left empty and the entry's time in force
    // is not changed.
    if (options.isEmpty() || orderEntry == null) {
      return;
    }

    // If current TIF is not in allowed options, reset to first allowed option
    if (!options.contains(orderEntry.getTimeInForce())) {
      // The first allowed option becomes the entry's time in force.
      orderEntry.setTimeInForce(options.get(0));
    }
  }

  private void updateLimitPriceFromPositionValue(List<PositionEntry> positionEntries, OrderEntry orderEntry) {
    if (positionEntries.size() == 1) {
      // Single position: use current value from position
      PositionEntry positionEntry = positionEntries.get(0);
      Cost currentValuePerQuantity = positionEntry.getCurrentValuePerQuantity();
      // Only a positive value is applied. For zero, negative or missing values, the closing entry
      // keeps the price createClosing gave it.
      if (currentValuePerQuantity != null && currentValuePerQuantity.getValue() > 0) {
        orderEntryPricingState.setLimitPrice(orderEntry, currentValuePerQuantity.getValue());
      }
    } else {
      // Multiple positions: calculate combined value using GCD stats
      PositionEntryBracketProfitabilityCalculator.GcdStats gcdStats =
              PositionEntryBracketProfitabilityCalculator.calculateGcdStats(getSourceEntries());
      // With several positions, the combined current value per quantity sets the limit price,
      // under the same positive-only rule.
      if (gcdStats.currentValuePerQuantity != null && gcdStats.currentValuePerQuantity.getValue() > 0) {
        orderEntryPricingState.setLimitPrice(orderEntry, gcdStats.currentValuePerQuantity.getValue());
      }
    }
  }

  private void setupPositionEntryValues(List<PositionEntry> positionEntries) {
    if (positionEntries.size() == 1) {
      // Single position: display individual values
      PositionEntry positionEntry = positionEntries.get(0);
      // A single position shows its own per-quantity and total values directly.
      setTradeCost(positionEntry.getCostPerQuantity());
      setPositionsTotalCost(positionEntry.getCost());
      setPositionsMark(positionEntry.getCurrentValuePerQuantity());
      setPositionsCurrentValue(positionEntry.getCurrentValue());
    } else {
      // Multiple positions: calculate and display combined values
      PositionEntryBracketProfitabilityCalculator.GcdStats gcdStats =
              PositionEntryBracketProfitabilityCalculator.calculateGcdStats(getSourceEntries());
      setTradeCost(gcdStats.costPerQuantity);
      setPositionsTotalCost(gcdStats.cost);
      setPositionsMark(gcdStats.currentValuePerQuantity);
      setPositionsCurrentValue(gcdStats.currentValue);
    }
  }

  public Cost getConditionalOrderCost() {
    // With no entry, the cost is Cost.ZERO.
    OrderEntry conditionalOrderEntry = getConditionalOrderEntry();
    if (conditionalOrderEntry == null) {
      return Cost.ZERO;
    }

    // Market-like orders have variable cost, return null
    if (OrderType.isMarketLike(conditionalOrderEntry.getOrderType())) {
      return null;
    }

    // Calculate cost from order entry
    return OrderEntryUtil.getTotalCost(conditionalOrderEntry);
  }

  public boolean updateConditionalOrderQuantity(String quantityRaw) {
    return updateQuantity(quantityRaw, this::updateConditionalOrderQuantity);
  }

  public boolean updateConditionalOrderQuantity(double quantity) {
    SecurityEntry sourceEntry = getSourceEntry();
    OrderEntry conditionalOrderEntry = getConditionalOrderEntry();

    if (null == sourceEntry || null == conditionalOrderEntry) {
      return false;
    }

    double absQuantity = getValidCloseQuantity(quantity, sourceEntry);

    // Quantity must be at least 1
    if (absQuantity < 1) {
      return false;
    }

    // Update all order legs with new quantity
    Quantity setQty = Quantity.from(BigDecimal.valueOf(absQuantity));
    // The same quantity is applied to every leg of the conditional entry.
    return QuantityMutationUtil.adjustOrderEntryQuantities(conditionalOrderEntry, setQty, orderEntryLegHelper);
  }

  private double getValidCloseQuantity(double quantity, SecurityEntry sourceEntry) {
    // If we're closing a position, don't allow closing more than the position size
    if (getSourceMode() == BracketOrderSourceMode.POSITION_ENTRY) {
      // Position mode clamps to the position size. For example, a request of -15 against a
      // position of 10 gives 10. Other modes take only the absolute value, so -3 becomes 3.
      return Math.min(Math.abs(quantity), sourceEntry.getQuantity().toDouble());
    }
    return Math.abs(quantity);
  }

  private boolean updateQuantity(String quantityRaw, Function<Double, Boolean> consumer) {
    // Validate input is present and valid
    if (!StringUtil.isPresent(quantityRaw)) {
      return false;
    }

    // Parse quantity string to number
    OptionalLong quantityOpt = NumberFormatUtil.parseInteger(quantityRaw);
    if (!quantityOpt.isPresent()) {
      return false;
    }
    // The parsed long is widened to double. Input is handed on only when parseInteger yields a
    // value.
    return consumer.apply((double) quantityOpt.getAsLong());
  }

  public PriceStepConfig getPriceStepConfig() {
    // With no entry, the equity options default is used instead of the pricing state's config.
    if (getConditionalOrderEntry() != null) {
      return orderEntryPricingState.getPriceStepConfig();
    }
    // Return default for equity options if no order entry
    return PriceStepConfigUtil.EQUITY_OPTIONS_DEFAULT;
  }

  public PriceStepConfig getTriggerPriceStepConfig() {
    // With no trigger security chosen, the equity options default applies.
    Security triggerSecurity = triggerState.getTriggerSecurity();
    if (triggerSecurity != null) {
      return PriceStepConfigUtil.getPriceStepConfig(triggerSecurity);
    }
    return PriceStepConfigUtil.EQUITY_OPTIONS_DEFAULT;
  }

  /**
   * Unlike getConditionalOrderCost, this returns the computed total for market-like types as well,
   * never null.
   */
  public Cost getLimitCost() {
    if (getConditionalOrderEntry() == null) {
      return Cost.ZERO;
    }
    return OrderEntryUtil.getTotalCost(getConditionalOrderEntry());
  }

  public BouleArray<SecurityEntry> getSourceEntries() {
    return sourceEntries;
  }

  private void setSourceEntries(List<? extends SecurityEntry> sourceEntries) {
    this.sourceEntries.setAll(sourceEntries);
  }

  public SecurityEntry getSourceEntry() {
    return sourceEntry.get();
  }

  private void setSourceEntry(SecurityEntry sourceEntry) {
    this.sourceEntry.set(sourceEntry);
  }

  public ReadOnlyProperty<SecurityEntry> sourceEntryProperty() {
    return sourceEntry.getReadOnlyProperty();
  }

  public ConditionalOrderEntry getConditionalOrderEntry() {
    return conditionalOrderEntry.get();
  }

  private void setConditionalOrderEntry(ConditionalOrderEntry conditionalOrderEntry) {
    this.conditionalOrderEntry.set(conditionalOrderEntry);
  }

  public BouleReadOnlyWrapperProperty<ConditionalOrderEntry> conditionalOrderEntryProperty() {
    return this.conditionalOrderEntry;
  }

  public ConditionalOrderRules getConditionalRules() {
    ConditionalOrderEntry entry = getConditionalOrderEntry();
    return entry != null ? entry.getConditionalRules() : null;
  }

  public void setConditionalRules(ConditionalOrderRules rules) {
    ConditionalOrderEntry entry = getConditionalOrderEntry();
    if (entry != null) {
      entry.setConditionalRules(rules);
    }
  }

  public ReadOnlyProperty<AdvancedOrderState.VisualMode> visualModeProperty() {
    return advancedOrderState.visualModeProperty();
  }

  public AdvancedOrderState.VisualMode getVisualMode() {
    return advancedOrderState.getVisualMode();
  }

  public void setVisualMode(AdvancedOrderState.VisualMode mode) {
    advancedOrderState.setVisualMode(mode);
  }

  public Boolean getConfirmDisabled() {
    return confirmDisabled.get();
  }

  public void setConfirmDisabled(Boolean disabled) {
    confirmDisabled.set(disabled);
  }

  public ReadOnlyProperty<Boolean> confirmDisabledProperty() {
    return confirmDisabled;
  }

  @Override
  public String getErrorMessage() {
    return errorMessage.get();
  }

  public void setErrorMessage(String message) {
    errorMessage.set(message);
  }

  public boolean isOrderInFlight() {
    return orderInFlight.getValue();
  }

  public void setOrderInFlight(boolean orderInFlight) {
    this.orderInFlight.setValue(orderInFlight);
  }

  public BouleBooleanReadOnlyProperty orderInFlightProperty() {
    return orderInFlight.getReadOnlyProperty();
  }

  public Security getSourceSecurity() {
    return sourceSecurity.get();
  }

  private void setSourceSecurity(Security security) {
    sourceSecurity.set(security);
  }

  public ReadOnlyProperty<Security> sourceSecurityProperty() {
    return sourceSecurity.getReadOnlyProperty();
  }

  public PreflightResult getPreflightResult() {
    return preflightResult.get();
  }

  // Requests a preflight for a new order, or for an edit when replacing an existing order
  private PreflightResult getPreflightResult(Account currentAccount) {
    ConditionalOrderEntry conditionalEntry = getConditionalOrderEntry();
    if (conditionalEntry != null) {
      // Replaced orders are preflighted as edits of the original order.
      OrderStatus originalOrderStatus = conditionalEntry.getOriginalOrderStatus();
      if (originalOrderStatus != null) {
        return orderEntryService.editOrderPreflight(currentAccount, conditionalEntry, originalOrderStatus);
      }
    }
    // New orders are preflighted against a copy of the current quotes. Edits of a replaced order
    // go through editOrderPreflight instead.
    return orderEntryService.preflight(currentAccount, getConditionalOrderEntry(), marketChangedTracker.getQuotesMapCopy());
  }

  public void setPreflightResult(PreflightResult result) {
    this.preflightResult.set(result);
  }

  public List<String> getValidationMessages() {
    return validationMessages;
  }

  public void setValidationMessages(List<String> messages) {
    ChangeEvent event = willTrigger(Property.validationMessages, this.validationMessages, messages);
    this.validationMessages = messages;
    trigger(event);
  }

  public BracketOrderSourceMode getSourceMode() {
    return advancedOrderState.getAdvancedOrderSourceMode();
  }

  private void setSourceMode(BracketOrderSourceMode mode) {
    advancedOrderState.setAdvancedOrderSourceMode(mode);
  }

  public ReadOnlyProperty<BracketOrderSourceMode> sourceModeProperty() {
    return advancedOrderState.advancedOrderSourceModeProperty();
  }

  @JsMethod
  public ReadOnlyProperty<Cost> totalCostProperty() {
    return totalCost.getReadOnlyProperty();
  }

  public Cost getPositionsTotalCost() {
    return positionsTotalCost.get();
  }

  @JsMethod
  public ReadOnlyProperty<Cost> positionsTotalCostProperty() {
    return positionsTotalCost.getReadOnlyProperty();
  }

  private void setPositionsTotalCost(Cost positionsTotalCost) {
    this.positionsTotalCost.set(positionsTotalCost);
  }

  @JsMethod
  public  BouleReadOnlyWrapperProperty<List<TimeInForce>> timeInForceOptionsProperty() {
    return conditionalOrderTimeInForceOptions;
  }

  public List<TimeInForce> getTimeInForceOptions() {
    return conditionalOrderTimeInForceOptions.get();
  }

  public void setTimeInForceOptions(List<TimeInForce> options) {
    conditionalOrderTimeInForceOptions.set(options);
  }

  public AdvancedOrderPriceStepHelper getOrderEntryPriceStepHelper() {
    return orderEntryPriceStepHelper;
  }

  public Cost getTradeCost() {
    return tradeCost.get();
  }

  private void setTradeCost(Cost tradeCost) {
    // tradeCost may be bound to the main entry's limit cost by handleSourceModeChange. It is
    // unbound so the position value set here is not overridden.
    this.tradeCost.unbind();
    this.tradeCost.set(tradeCost);
  }

  @JsMethod
  public ReadOnlyProperty<Cost> tradeCostProperty() {
    return tradeCost.getReadOnlyProperty();
  }

  private void setPositionsMark(Cost positionsMark) {
    this.positionsMark.unbind();
    this.positionsMark.set(positionsMark);
  }

  @JsMethod
  public ReadOnlyProperty<Cost> positionsMarkProperty() {
    return positionsMark.getReadOnlyProperty();
  }

  private void setPositionsCurrentValue(Cost positionsCurrentValue) {
    this.positionsCurrentValue.unbind();
    this.positionsCurrentValue.set(positionsCurrentValue);
  }

  @JsMethod
  public ReadOnlyProperty<Cost> positionsCurrentValueProperty() {
    return positionsCurrentValue.getReadOnlyProperty();
  }

  @JsMethod
  public ReadOnlyProperty<Security> triggerSecurityProperty() {
    return triggerState.triggerSecurityProperty();
  }

  public Security getTriggerSecurity() {
    return triggerState.getTriggerSecurity();
  }

  @JsMethod
  public void setTriggerSecurity(Security triggerSecurity) {
    triggerState.setTriggerSecurity(triggerSecurity);
  }

  @JsMethod
  public ConditionalOrderComparator getTriggerComparator() {
    return triggerState.getTriggerComparator();
  }

  @JsMethod
  public void setTriggerComparator(ConditionalOrderComparator triggerComparator) {
    triggerState.setTriggerComparator(triggerComparator);
  }

  @JsMethod
  public Double getTriggerThreshold() {
    return triggerState.getTriggerThreshold();
  }

  @JsMethod
  public void setTriggerThreshold(Double triggerThreshold) {
    triggerState.setTriggerThreshold(triggerThreshold);
  }

  @JsMethod
  public ConditionalOrderIndicator getTriggerIndicator() {
    return triggerState.getTriggerIndicator();
  }

  public ConditionalTriggerState getTriggerState() {
    return triggerState;
  }

  public List<PositionEntry> getPositionEntries() {
    // Entries that are not PositionEntry are dropped, so the result can be empty when the source
    // is an order.
    return sourceEntries.stream()
            .filter(PositionEntry.class::isInstance)
            .map(PositionEntry.class::cast)
            .collect(Collectors.toList());
  }

  // Removes all listeners for conditional order entries
  private void tearDownConditionalListeners() {
    if (conditionalLimitPriceListener != null) {
      conditionalLimitPriceListener.tearDown();
      conditionalLimitPriceListener = null;
    }

    if (mainOrderLimitPriceListener != null) {
      mainOrderLimitPriceListener.tearDown();
      mainOrderLimitPriceListener = null;
    }

    if (conditionalTimeInForceListener != null) {
      conditionalTimeInForceListener.tearDown();
      conditionalTimeInForceListener = null;
    }

    if (conditionalOrderTypeListener != null) {
      conditionalOrderTypeListener.tearDown();
      conditionalOrderTypeListener = null;
    }

    if (orderEntryPricingListener != null) {
      orderEntryPricingListener.tearDown();
      orderEntryPricingListener = null;
    }

  }

  // Sets up bidirectional synchronization between main orderEntry and conditional order
  private void setupConditionalOrderListeners() {
    ConditionalOrderEntry conditionalEntry = getConditionalOrderEntry();
    OrderEntry mainOrderEntry = orderEntryManager.getOrderEntry();

    // Listener for conditional order limit price changes
    // Sync to main order entry when conditional order price is updated
    conditionalLimitPriceListener = conditionalEntry.limitPriceProperty().addListener((oldVal, newVal) -> {
      // A null new price is skipped, so the main entry is never given a null limit price.
      updatePropertyOnChange(newVal, () -> {
        OrderEntry normalOrderEntry = orderEntryManager.getOrderEntry();
        if (normalOrderEntry != null) {
          orderEntryPricingState.setLimitPrice(normalOrderEntry, newVal);
        }

      });
      totalCost.set(getConditionalOrderCost());
    });

    // Listener for main order entry limit price changes
    // Sync to conditional order when main order entry price is updated
    if (mainOrderEntry != null) {
      // This stays attached to the main entry that existed when setup ran. It moves to a newer
      // main entry only when the conditional entry itself changes and setup runs again.
      mainOrderLimitPriceListener = mainOrderEntry.limitPriceProperty().addListener((oldVal, newVal) -> {
        updatePropertyOnChange(newVal, () -> {
          // Skip sync if the main order limit price is NaN
          if (newVal.isNaN()) {
            return;
          }

          // Only update if conditional order exists
          ConditionalOrderEntry entry = getConditionalOrderEntry();
          if (entry != null) {
            entry.setLimitPrice(newVal);
          }
        });
      });
    }

    // Listener for conditional order time-in-force changes
    // Sync to main order entry when conditional order TIF is updated
    conditionalTimeInForceListener = conditionalEntry.timeInForceProperty().addListener((oldVal, newVal) ->
      updateMainOrderEntryTimeInForce(newVal)
    );

    // Listener for conditional order type changes
    // Refresh the time-in-force options and the total cost
    conditionalOrderTypeListener = conditionalEntry.orderTypeProperty().addListener((oldValue, newValue) -> {
      // The allowed time-in-force options depend on the order type, so they are recomputed.
      timeInForceUpdater.schedule();
      totalCost.set(getConditionalOrderCost());
    });

    // Observe quantity changes on all order entry legs
    for (OrderEntryLeg leg : conditionalEntry.getLegs()) {
      // Each leg's quantity change recomputes the total, so quantity edits update the displayed
      // cost.
      BouleUtil.addWeakObserver(leg.quantityProperty(), e -> totalCost.set(getConditionalOrderCost()));
    }
  }

  private <T> void updatePropertyOnChange(T newValue, Runnable syncAction ) {
    // Skip sync if value is null
    if (newValue == null) {
      return;
    }
    syncAction.run();
  }

  // Syncs conditional order's time-in-force to the main order entry
  private void updateMainOrderEntryTimeInForce(TimeInForce newTif) {
    updatePropertyOnChange(newTif, () -> {
      OrderEntry mainOrderEntry = orderEntryManager.getOrderEntry();
      if (mainOrderEntry != null) {
        // The main entry's time in force follows the conditional entry's.
        mainOrderEntry.setTimeInForce(newTif);
      }}
    );
  }
}
