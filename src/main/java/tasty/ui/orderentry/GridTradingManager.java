/*
 * Drives a single-security order ticket. A listener on the selected security rebuilds everything
 * derived from it: the quote, price step config, formatter, leg security and quantity, and the
 * price offset choices. Two run-loop updaters watch leg, order type and offset edits: one reprices
 * the order, the other schedules cancel. Placement runs a preflight check, which rejects
 * unsupported time in force and trading hours pairs when the order has trading sessions, and
 * otherwise runs the parent check under a routed time in force. Methods exposed to JavaScript
 * handle quantity steps, stop trigger stepping and typed input, offset formatting and validation,
 * and tearDown must run to detach the listener and both updaters.
 */
package tasty.ui.orderentry;

import androidx.annotation.NonNull;

import com.dough.boule.ChangeEvent;
import com.dough.boule.Observer;
import com.dough.boule.util.BouleUtil;
import com.dough.net.AppSession;
import com.dough.orderEntry.model.OrderEntryPricing;
import com.dough.orderEntry.model.PreflightResult;
import com.dough.orderEntry.util.OrderEntryValidation;
import com.dough.orderEntry.util.QuantityMutationUtil;
import com.dough.permission.EquitiesOvernightTradingSessionsManager;
import com.dough.permission.FeatureFlagManager;
import com.dough.permission.OptionsTradingSessionsManager;
import com.dough.preference.PreferenceUtil;
import com.dough.runloop.RunLoopUpdater;
import com.dough.service.QuoteService;
import com.dough.strategy.service.detection.StrategyPlayDetectionService;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.NumericDirection;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.Quote;
import com.dough.trade.model.TimeInForce;
import com.dough.trade.model.TradeSession;
import com.dough.trade.service.OrderEntryService;
import com.dough.trade.service.OrderTypesCalculator;
import com.dough.trade.service.PositionClosingService;
import com.dough.trade.util.TimeInForceUtil;
import com.dough.trade.util.pricestep.PriceStepConfig;
import com.dough.trade.util.pricestep.PriceStepConfigUtil;
import com.dough.ui.orderEntry.activetrader.ActiveTraderPricingState;
import com.dough.ui.orderEntry.manager.OrderEntryLegHelper;
import com.dough.ui.orderEntry.manager.OrderEntryPreferenceHelper;
import com.dough.util.ImmutableList;
import com.dough.util.QuotePriceFormatter;
import com.dough.util.RequestState;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.common.Quantity;
import tasty.common.util.NumberUtil;
import tasty.common.util.Tuple;
import tasty.runloop.RunLoop;
import tasty.runloop.ScheduleOnce;
import tasty.ui.position.UnderlyingPositionOrderViewHelper;

public class GridTradingManager extends SingleUnderlyingTradingManager<GridTradingState> {

    /**
     * Time in force choices for the ticket; this list includes EXT, while the 24_5 list below
     * offers only GTC, GTD and DAY.
     */
    @JsProperty
    public static final List<TimeInForce> TIME_IN_FORCE_OPTIONS = ImmutableList.of(TimeInForce.GTC, TimeInForce.GTD, TimeInForce.DAY, TimeInForce.EXT);

    @JsProperty
    public static final List<TimeInForce> TIME_IN_FORCE_OPTIONS_24_5 = ImmutableList.of(TimeInForce.GTC, TimeInForce.GTD, TimeInForce.DAY);

    /**
     * Message that preflight returns as a simple error when TimeInForceUtil rejects the time in
     * force and trading hours pair.
     */
    public static final String UNSUPPORTED_COMPUTED_TIME_IN_FORCE_COMBINATION_FOR_SELECTED_SECURITY
            = "The trading session + time in force combination is not supported for the selected security.";


    /**
     * Kept as a field so tearDown can remove this exact observer instance from the security
     * property.
     */
    private final Observer<ChangeEvent> securityListener;
    /**
     * Wraps a ScheduleOnce that calls cancel on the run loop after a watched order field changes;
     * it is torn down in tearDown.
     */
    private final RunLoopUpdater cancelConfirmationUpdater;
    private final FeatureFlagManager featureFlagManager;
    private final EquitiesOvernightTradingSessionsManager equitiesOvernightTradingSessionsManager;
    private final OptionsTradingSessionsManager optionsTradingSessionsManager;
    /**
     * When true, clear() puts back the time in force chosen before the clear instead of whatever
     * the parent's clear leaves.
     */
    protected boolean rememberTif = true;

    @Inject
    public GridTradingManager(RunLoop runLoop,
                              AppSession appSession,
                              TradeSession tradeSession,
                              QuoteService quoteService,
                              UnderlyingPositionOrderViewHelper positionOrderHelper,
                              OrderEntryLegHelper orderEntryLegHelper,
                              OrderEntryService orderEntryService,
                              OrderTypesCalculator orderTypesCalculator,
                              OrderEntryPreferenceHelper orderEntryPreferenceHelper,
                              PositionClosingService positionClosingService,
                              StrategyPlayDetectionService strategyPlayDetectionService,
                              EquitiesOvernightTradingSessionsManager equitiesOvernightTradingSessionsManager,
                              FeatureFlagManager featureFlagManager, OptionsTradingSessionsManager optionsTradingSessionsManager) {
        super(runLoop,
                appSession,
                tradeSession,
                quoteService,
                new GridTradingState(),
                positionOrderHelper,
                orderEntryLegHelper,
                orderEntryService,
                orderTypesCalculator,
                orderEntryPreferenceHelper,
                positionClosingService,
                strategyPlayDetectionService,
                featureFlagManager);
        this.featureFlagManager = featureFlagManager;
        this.equitiesOvernightTradingSessionsManager = equitiesOvernightTradingSessionsManager;
        this.optionsTradingSessionsManager = optionsTradingSessionsManager;
        // The order type starts from the user's default trading preference before any listener or
        // updater is attached.
        entryState.getOrderEntry().setOrderType(appSession.getTradingPreferences().getDefaultOrderType());
        // Runs on each security change and rebuilds the security-derived state. The price step
        // config uses the quote's mid-or-last price, or NaN when there is no quote. The price lock
        // is cleared and the offset reset to 0, so values from the previous security are not
        // carried over.
        securityListener = BouleUtil.bind(entryState, SingleUnderlyingTradingState.Property.security, SingleUnderlyingTradingState::getSecurity, security -> {
            Quote quote = quoteService.getQuote(security);
            double marketPrice = null != quote ? quote.getMidOrLast() : Double.NaN;
            entryState.setPriceLocked(false);
            entryState.setQuote(quote);
            entryState.setPriceStepConfig(PriceStepConfigUtil.getPriceStepConfig(security, false, marketPrice));
            entryState.setPriceFormatter(QuotePriceFormatter.getPriceFormatter(security));
            OrderEntryLeg orderLeg = entryState.getOrderLeg();
            orderLeg.setSecurity(security);
            positionOrderHelper.setUnderlyingSecurity(security);
            // With no security selected, the default quantity is looked up for the STOCK asset
            // type.
            Quantity qty = orderEntryLegHelper.getDefaultLegQuantity(null == security ? AssetType.STOCK : security.getAssetType());
            orderLeg.setQuantity(qty);
            entryState.setPriceOffsetMultiplier(0);
            // Futures get the futures multiplier list; a null security or any other asset type
            // gets the stock list.
            entryState.setPriceOffsetMultiplierChoices(
                    null != security && security.getAssetType().isFutures()
                            ? PreferenceUtil.FUTURE_PRICE_OFFSET_MULTIPLIERS
                            : PreferenceUtil.STOCK_PRICE_OFFSET_MULTIPLIERS);
            // Asks for overnight session permission for the new security; preflight later asks the
            // same manager whether overnight trading is enabled.
            equitiesOvernightTradingSessionsManager.fetchPermission(security);
        });
        // Reprices when the leg action, quantity, order type or offset multiplier changes;
        // orderPricingUpdater is inherited from the parent.
        orderPricingUpdater
                .on(entryState.getOrderLeg(), OrderEntryLeg.Property.action, OrderEntryLeg.Property.quantity)
                .on(entryState.getOrderEntry(), OrderEntry.Property.orderType)
                .on(entryState, GridTradingState.Property.priceOffsetMultiplier);
        // Edits to the action, quantity, order type or stop trigger lead to one scheduled cancel
        // call on the run loop.
        cancelConfirmationUpdater = RunLoopUpdater.wrap(new ScheduleOnce(runLoop, this::cancel));
        cancelConfirmationUpdater
                .on(entryState.getOrderLeg(), OrderEntryLeg.Property.action, OrderEntryLeg.Property.quantity)
                .on(entryState.getOrderEntry(), OrderEntry.Property.orderType, OrderEntry.Property.stopTriggerPrice);
        // Seeds the good-til date with the current time, so a GTD choice starts with a value.
        entryState.getOrderEntry().setGoodTilCanceledAt(new Date());
    }

    @Override
    public void clear() {
        // Read before super.clear(), which can overwrite the order's time in force.
        TimeInForce previousTif = entryState.orderEntry.getTimeInForce();
        super.clear();
        if (rememberTif) {
            entryState.orderEntry.setTimeInForce(previousTif);
        }
    }

    @Override
    protected RequestState sendOrder(boolean force) {
        // The parent's sendOrder runs inside TimeInForceUtil.withRoutedTimeInForce, with the
        // options session manager's answer on overnight routing, so sending and preflight use the
        // same routed time in force.
        return TimeInForceUtil.withRoutedTimeInForce(
                entryState.getOrderEntry(),
                optionsTradingSessionsManager.shouldRouteOvernightTif(entryState.getOrderEntry()),
                () -> super.sendOrder(force));
    }

    @Override
    @NonNull
    protected List<OrderType> lookupOrderTypes(GridTradingState entryState, OrderTypesCalculator orderTypesCalculator) {
        List<OrderType> orderTypes = super.lookupOrderTypes(entryState, orderTypesCalculator);
        // Notional market orders are never offered on this ticket; the list the parent returns is
        // edited in place.
        orderTypes.remove(OrderType.NOTIONAL_MARKET);
        return orderTypes;
    }

    @Override
    protected void resetPriceToUnlockedValue() {
        OrderEntryPricing orderEntryPricing = entryState.getOrderEntryPricing();
        // Without pricing state there is no price to recompute.
        if (null == orderEntryPricing) {
            return;
        }
        // Recomputes the unlocked order price from the current quote, price step config and offset
        // multiplier.
        ActiveTraderPricingState.updatePrice(entryState.getOrderEntry(), entryState.getQuote(), entryState.getPriceStepConfig(), entryState.getPriceOffsetMultiplier());
    }

    @Override
    protected boolean isValidOriginalOrderStatus(OrderStatus originalOrderStatus) {
        // Order edits are accepted only when the original order status is stock-only.
        return originalOrderStatus.isStockOnly();
    }

    @Override
    protected boolean isValidOriginalOrderEntry(OrderEntry originalOrderEntry) {
        return originalOrderEntry.isStockOnly();
    }

    @Override
    protected PreflightResult preflight() {
        // The session check runs only when a security is selected and the order carries trading
        // sessions; in every other case the parent's preflight runs unchanged.
        if (
                entryState.getSecurity() != null &&
                        EquitiesOvernightTradingSessionsManager.hasTradingSessions(entryState.getOrderEntry())
        ) {
            OrderEntry orderEntry = entryState.getOrderEntry();
            boolean isOvernightPermitted = (
                    equitiesOvernightTradingSessionsManager.isOvernightTradingEnabled(orderEntry)
            );

            // An unsupported pair fails early with the fixed message, and the parent preflight is
            // skipped.
            if (!TimeInForceUtil.isValidCombination(
                            orderEntry.getTimeInForce(), orderEntry.getTradingHours(), isOvernightPermitted)) {
                    return PreflightResult.simpleError(
                            UNSUPPORTED_COMPUTED_TIME_IN_FORCE_COMBINATION_FOR_SELECTED_SECURITY
                    );
            }
            // Valid pairs run the parent preflight under the routed time in force, matching
            // sendOrder.
            return TimeInForceUtil.withRoutedTimeInForce(
                    orderEntry,
                    optionsTradingSessionsManager.shouldRouteOvernightTif(orderEntry),
                    () -> super.preflight()
            );
        }

        return super.preflight();
    }

    @Override
    public RequestState placeOrder(boolean force) {
        // A forced placement skips the check of the cached preflight result.
        if (force) {
            return super.placeOrder(force);
        }

        // Uses the result cached by refreshPreflight rather than running preflight again; a cached
        // error is returned directly as the request state, and the order is not placed.
        PreflightResult preflightResult = entryState.getPreflightResult();
        if (preflightResult != null && preflightResult.isError()) {
            return preflightResult;
        }

        return super.placeOrder(force);
    }

    @Override
    public void tearDown() {
        // Detaches the security listener and both updaters before the parent's teardown runs.
        entryState.removeObserver(SingleUnderlyingTradingState.Property.security, securityListener);
        orderPricingUpdater.tearDown();
        cancelConfirmationUpdater.tearDown();
        super.tearDown();
    }

    @Override
    @JsProperty
    public GridTradingState getEntryState() {
        return entryState;
    }

    @JsMethod
    public void adjustQuantityDown() {
        // Steps the leg quantity down under the helper's rules for the current account;
        // adjustQuantityUp mirrors this with UP.
        QuantityMutationUtil.adjustSingle(tradeSession.getCurrentAccount(), entryState.getOrderLeg(), NumericDirection.DOWN, orderEntryLegHelper);
    }

    @JsMethod
    public void adjustQuantityUp() {
        QuantityMutationUtil.adjustSingle(tradeSession.getCurrentAccount(), entryState.getOrderLeg(), NumericDirection.UP, orderEntryLegHelper);
    }

    @JsMethod
    public void setLimitPriceByUser(double value) {
        updateLimitPrice(value);
    }

    @JsMethod
    public void incrementStopTrigger() {
        OrderEntry orderEntry = entryState.getOrderEntry();
        double price = orderEntry.getStopTriggerPrice();
        // Steps up from the current trigger price using the security's step config; the result
        // then goes through setStopPrice's checks.
        double nextPrice = entryState.getPriceStepConfig().increment(price, false);
        setStopPrice(nextPrice);
    }

    @JsMethod
    public void decrementStopTrigger() {
        OrderEntry orderEntry = entryState.getOrderEntry();
        double price = orderEntry.getStopTriggerPrice();
        double nextPrice = entryState.getPriceStepConfig().decrement(price, false);
        setStopPrice(nextPrice);
    }

    @JsMethod
    public String updateStopTriggerText(String text) {
        Tuple<String, Double> formattedPriceDetails = formatPriceText(text);
        String formattedText = formattedPriceDetails.getFirst();
        Double price = formattedPriceDetails.getSecond();
        setStopPrice(price);
        return formattedText;
    }

    private void setStopPrice(double nextPrice) {
        // A price that NumberUtil.isReal rejects leaves the trigger and the lock state unchanged.
        if (!NumberUtil.isReal(nextPrice)) {
            return;
        }

        entryState.getOrderEntry().setStopTriggerPrice(nextPrice);
        // Setting a stop locks the price so repricing leaves it alone, except when limit price
        // input is disabled.
        if (!entryState.isLimitPriceInputDisabled()) {
            entryState.setPriceLocked(true);
        }
    }

    @JsMethod
    public String formatPriceOffsetMultiplier(Integer multiplier) {
        if (null == multiplier) {
            return null;
        }

        PriceStepConfig priceStepConfig = entryState.getPriceStepConfig();
        if (null == priceStepConfig) {
            return null;
        }

        // The offset is the multiplier times the step size at price 0.0; for example, multiplier 3
        // with a 0.01 step gives 0.03 before formatting.
        double priceOffset = multiplier * priceStepConfig.stepUpSize(0.0, false);
        return formatPrice(priceOffset);
    }

    @JsMethod
    public List<OrderEntryValidation> validateCurrentOrder() {
        return OrderEntryValidation.validate(entryState.orderEntry);
    }

    /**
     * Caches the preflight result that placeOrder checks for errors; while no confirmation is
     * shown, the earlier result is kept.
     */
    public void refreshPreflight() {
        // Preflight is only refreshed while the confirmation is shown
        if (entryState.getVisualState().isConfirmation()) {
            entryState.setPreflightResult(preflight());
        }
    }
}
