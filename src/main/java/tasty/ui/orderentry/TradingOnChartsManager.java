/*
 * Collects working and filled order statuses for the symbols a chart registers, and serves them
 * back per symbol as chart orders and executed orders. Registering a symbol fetches its
 * per-security source arrays from the working and filled status managers, stores them in maps and
 * attaches them to a debounced run-loop updater. update() then rebuilds two combined arrays
 * limited to the current account. The per-symbol getters, cancelOrder and editOrder all read those
 * combined arrays, so they only see what the last update produced. Account changes and finished
 * cancels schedule the same update.
 */
package tasty.ui.orderentry;

import com.dough.boule.BouleArray;
import com.dough.boule.BouleObject;
import com.dough.dx.util.DXSymbolUtil;
import com.dough.orderEntry.util.OrderEntryUtil;
import com.dough.permission.FeatureFlagManager;
import com.dough.runloop.RunLoopUpdater;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.Order;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.Security;
import com.dough.trade.model.TradeSession;
import com.dough.trade.service.OrderEntryService;
import com.dough.util.ArrayProxy;
import com.dough.util.QuotePriceFormatter;
import com.dough.util.RequestState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;

import tasty.common.util.CollectionUtil;
import tasty.common.util.NumberUtil;
import tasty.runloop.RunLoop;
import tasty.ui.orderstatus.UnderlyingFilledOrderStatusesManager;
import tasty.ui.orderstatus.UnderlyingWorkingOrderStatusesManager;
import tasty.ui.orderstatus.WarningCancelOrderService;

public class TradingOnChartsManager extends BouleObject {

    // keep track of security, orderStatuses per symbol registered
    private final Map<Security, BouleArray<OrderStatus>> orderStatusesMap = new HashMap<>();
    /**
     * Filled-order source arrays keyed by Security, filled by registerExecutedOrderSymbols and
     * emptied together with orderStatusesMap in unregisterSymbol.
     */
    private final Map<Security, BouleArray<OrderStatus>> filledOrderStatusesMap = new HashMap<>();
    // Holds registered symbol as key and corresponding security as value
    private final Map<String, Security> securityMap = new HashMap<>();

    private final UnderlyingWorkingOrderStatusesManager orderStatusesManager;
    private final UnderlyingFilledOrderStatusesManager filledOrderStatusesManager;

    /**
     * Debounced wrapper around update(): many schedule() calls in a short time collapse into one
     * rebuild, and the source arrays are attached with on() and detached with off().
     */
    private final RunLoopUpdater orderStatusRunLoopUpdater;
    /**
     * Combined working orders for the current account. Each update replaces its whole contents
     * with setAll, and orderStatusesProperty hands out this same instance.
     */
    private final BouleArray<OrderStatus> orderStatuses = new ArrayProxy<>();
    private final BouleArray<OrderStatus> filledOrderStatuses = new ArrayProxy<>();

    private final WarningCancelOrderService warningCancelOrderService;
    /**
     * Orders with a cancel request in flight. An entry is added before the request is sent and
     * removed in its completion listener, so it blocks duplicate cancels of the same order.
     */
    private final List<OrderStatus> cancelingOrders = new ArrayList<>();
    private final OrderEntryService orderEntryService;
    private final TradeSession tradeSession;
    private final FeatureFlagManager featureFlagManager;

    @Inject
    public TradingOnChartsManager(
        RunLoop runLoop,
        UnderlyingWorkingOrderStatusesManager orderStatusesManager,
        UnderlyingFilledOrderStatusesManager filledOrderStatusesManager,
        TradeSession tradeSession,
        WarningCancelOrderService warningCancelOrderService,
        OrderEntryService orderEntryService,
        FeatureFlagManager featureFlagManager
    ) {
        this.warningCancelOrderService = warningCancelOrderService;
        this.orderStatusesManager = orderStatusesManager;
        this.filledOrderStatusesManager = filledOrderStatusesManager;
        orderStatusRunLoopUpdater = RunLoopUpdater.wrap(runLoop.debounce(33, this::update));
        this.orderEntryService = orderEntryService;
        this.tradeSession = tradeSession;
        this.featureFlagManager = featureFlagManager;
        // Both combined arrays are filtered by the current account, so switching accounts must
        // trigger a rebuild; the listener is released on teardown.
        registerForTearDown(tradeSession.currentAccountProperty().addSimpleListener(account -> schedule()));
    }

    private void update() {
        // Flattens the working orders of every registered security and keeps only those of the
        // current account; securities registered only for fills contribute nothing here.
        orderStatuses.setAll(orderStatusesMap.values()
                .stream()
                .flatMap(Collection::stream)
                .filter(os -> os.getAccount().equals(tradeSession.getCurrentAccount()))
                .collect(Collectors.toList()));

        // Each security's fills are ordered newest first by filledAt, and at most 100 of the
        // current account's fills are kept per security.
        filledOrderStatuses.setAll(filledOrderStatusesMap.values()
            .stream()
            .flatMap(orders -> orders.stream()
                .sorted((a, b) -> b.getFilledAt().compareTo(a.getFilledAt()))
                .filter(os -> os.getAccount().equals(tradeSession.getCurrentAccount()))
                .limit(100))
                .collect(Collectors.toList()));
    }

    @JsMethod
    public void schedule() {
        orderStatusRunLoopUpdater.schedule();
    }

    /**
     * Register orders based on the given symbols
     */
    @JsMethod
    public void registerOrderSymbols(String[] symbols) {
        // Re-registering a symbol overwrites its entries in both maps. Two symbols that convert to
        // the same Security share one map entry but keep separate securityMap keys.
        for(String symbol : symbols) {
            Security security = DXSymbolUtil.toSecurity(symbol);
            securityMap.put(symbol, security);
            BouleArray<OrderStatus> workingOrders = orderStatusesManager.get(security);
            orderStatusesMap.put(security, workingOrders);
            orderStatusRunLoopUpdater.on(workingOrders);
        }
        // One schedule after the loop, so a whole batch of symbols produces a single rebuild.
        schedule();
    }

    /**
     * Mirrors registerOrderSymbols for filled orders and shares securityMap with it, so a symbol
     * registered by either method resolves in both getters.
     */
    @JsMethod
    public void registerExecutedOrderSymbols(String[] symbols) {
        for(String symbol : symbols) {
            Security security = DXSymbolUtil.toSecurity(symbol);
            securityMap.put(symbol, security);
            BouleArray<OrderStatus> filledOrders = filledOrderStatusesManager.get(security);
            filledOrderStatusesMap.put(security, filledOrders);
            orderStatusRunLoopUpdater.on(filledOrders);
        }
        schedule();
    }

    /**
     * Drops both the working and the filled arrays of a security in one step, whichever method
     * registered them.
     */
    private void unregisterSymbol(Security security) {
        if (security == null) {
            return;
        }

        BouleArray<OrderStatus> statuses = orderStatusesMap.remove(security);
        orderStatusRunLoopUpdater.off(statuses);

        BouleArray<OrderStatus> filledStatuses = filledOrderStatusesMap.remove(security);
        orderStatusRunLoopUpdater.off(filledStatuses);
    }

    /**
     * Deregister the orders based on the given symbols
     */
    @JsMethod
    public void unregisterSymbols(String[] symbols) {
        // A null or empty array returns at once without scheduling a rebuild.
        if(symbols == null || symbols.length == 0) { return; }

        for(String symbol : symbols) {
            // The Security is rebuilt from the symbol. Because arrays are keyed by Security, this
            // also drops the arrays that any other registered symbol mapping to the same Security
            // still uses.
            Security security = DXSymbolUtil.toSecurity(symbol);
            securityMap.remove(symbol);
            unregisterSymbol(security);
        }
        schedule();
    }

    /**
     * Get a list of working orders based on symbol
     */
    @JsMethod
    public final List<TradingOnChartsOrder> getTradingOnChartsOrders(String symbolFromDx) {
        // Only symbols present in securityMap resolve; an unknown symbol yields a new, mutable
        // empty list.
        Security security = securityMap.get(symbolFromDx);
        if(security == null) { return new ArrayList<>(); }

        // Keeps single-leg orders that carry a price and belong to an underlying-like asset of
        // this security and the current account. Orders of a newly registered symbol appear only
        // after the debounced update has run.
        return orderStatuses
                .stream()
                .filter(Order::isSingleLeg)
                .filter(s -> !OrderType.NO_PRICE_AT_ALL.contains(s.getOrderType()))
                .filter( s -> s.getSecurity().getAssetType().isUnderlyingLike() )
                .filter( s -> s.getSecurity().equals(security) )
                .filter(os -> os.getAccount().equals(tradeSession.getCurrentAccount()))
                .map(TradingOnChartsOrder::createDxWorkingOrderFromOrderStatus)
                .collect(Collectors.toList());
    }

    @JsMethod
    public final List<ExecutedOrder> getExecutedOrders(String symbolFromDx) {
        Security security = securityMap.get(symbolFromDx);
        if (security == null) {
            // Unlike getTradingOnChartsOrders, this empty result is immutable.
            return Collections.emptyList();
        }

        // Keeps single-leg, non-market fills of this security on stock, crypto or futures. The
        // account filter and the cap of 100 come from update().
        List<ExecutedOrder> executedOrders =  filledOrderStatuses
            .stream()
            .filter(s -> s.isSingleLeg())
            .filter(s -> s.getSecurity().equals(security))
            .filter(s -> {
                AssetType assetType = s.getSecurity().getAssetType();
                return assetType.isStock() || assetType.isCrypto() || assetType.isFutures();
            })
            .filter(s -> s.getOrderType() != OrderType.MARKET)
            .map(ExecutedOrder::createDxExecutedOrderFromOrderStatus)
            .collect(Collectors.toList());
        return executedOrders;
    }

    @JsMethod
    public BouleArray<OrderStatus> orderStatusesProperty() {
        return orderStatuses;
    }

    @JsMethod
    public BouleArray<OrderStatus> filledOrderStatusesProperty() {
        return filledOrderStatuses;
    }

    @JsMethod
    public RequestState cancelOrder(String orderNumber) {
        if (CollectionUtil.isEmpty(orderStatuses)) {
            return RequestState.error("order statuses cannot be null or empty");
        }

        // The search uses the combined current-account array, so orders of other accounts or
        // unregistered symbols are reported as not found.
        OrderStatus workingOrderToCancel = orderStatuses.stream()
            .filter(status -> status.getOrderNumber().equals(orderNumber))
            .findFirst()
            .orElse(null);
        if (null == workingOrderToCancel) {
            return RequestState.error("working order is null");
        }

        if (!workingOrderToCancel.isCancelable()) {
            return RequestState.error("working order is not cancelable");
        }

        // Relies on OrderStatus equality to spot an order whose cancel is still pending.
        if (cancelingOrders.contains(workingOrderToCancel)) {
            return RequestState.error("working order is already pending cancelation");
        }

        cancelingOrders.add(workingOrderToCancel);

        // When the request completes, the order is freed for another cancel attempt and the
        // combined arrays are rebuilt.
        return warningCancelOrderService.cancel(workingOrderToCancel)
                .addCompleteListener(e -> {
                    cancelingOrders.remove(workingOrderToCancel);
                    schedule();
                });
    }

    @JsMethod
    public void startRegularOrder() {
        throw new UnsupportedOperationException();
    }

    @JsMethod
    public void createProtectionOrder() {
        throw new UnsupportedOperationException();
    }

    @JsMethod
    public RequestState editOrder(String orderNumber, double limitPrice, double stopPrice) {
        if (CollectionUtil.isEmpty(orderStatuses)) {
            return RequestState.error("order statuses cannot be empty");
        }
        // The lookup runs on the combined array, so only current-account orders of registered
        // symbols can be edited.
        Optional<OrderStatus> orderStatusOpt = findOrderStatus(orderNumber);
        if (!orderStatusOpt.isPresent()) {
            return RequestState.error("order status cannot be found.");
        }

        Security security = orderStatusOpt.get().getSecurity();

        // Both prices are run through formatPrice with the order's own security before being
        // compared to the existing prices.
        return handleEditOrder(
            orderStatusOpt.get(),
            formatPrice(limitPrice, security),
            formatPrice(stopPrice, security)
        );
    }

    /**
     * Delegates to QuotePriceFormatter so edited prices follow that formatter's rules for the
     * security.
     */
    public static double formatPrice(double price, Security security) {
        return QuotePriceFormatter.formatPrice(price, security);
    }

    private RequestState handleEditOrder(OrderStatus orderStatus, double limitPrice, double stopPrice) {
        // The replacing entry starts as a copy of the live order; updateTimeInForce adjusts it
        // before any price is changed.
        OrderEntry replacingOrderEntry = OrderEntryUtil.createFromOrderStatus(orderStatus);
        OrderEntryUtil.updateTimeInForce(replacingOrderEntry);

        boolean updated = false;

        // A NaN price means leave it unchanged. Example: an existing limit of 10.00 with a
        // requested 10.00 and a NaN stop sets no field, so success returns with no request sent.
        if (!Double.isNaN(limitPrice) && !NumberUtil.isEqual(limitPrice, orderStatus.getLimitPrice())) {
            updated = true;

            replacingOrderEntry.setLimitPrice(limitPrice);
        }

        if (!Double.isNaN(stopPrice) && !NumberUtil.isEqual(stopPrice, orderStatus.getStopTriggerPrice())) {
            updated = true;

            replacingOrderEntry.setStopTriggerPrice(stopPrice);
        }

        // Only a real change reaches orderEntryService, under the order's own account.
        if (updated) {
            return orderEntryService.edit(orderStatus.getAccount(), orderStatus, replacingOrderEntry);
        }
        return RequestState.success();
    }

    private Optional<OrderStatus> findOrderStatus(String orderNumber) {
        return orderStatuses.stream()
            .filter(status -> status.getOrderNumber().equals(orderNumber))
            .findFirst();
    }

    @JsMethod
    public void clear() {
        // Unregisters every security before clearing securityMap, because that loop reads the
        // map's values. The combined arrays are emptied directly instead of scheduling an update.
        securityMap.values().forEach(this::unregisterSymbol);
        securityMap.clear();
        orderStatuses.clear();
        filledOrderStatuses.clear();
    }

    /**
     * Returns the live map itself, so changes made by a caller change this manager's
     * registrations.
     */
    public Map<Security, BouleArray<OrderStatus>>  getOrderStatusesMap() {
        return orderStatusesMap;
    }
}
