/*
 * Builds a price ladder of rows from the current security's order book and keeps it sorted from
 * the highest price to the lowest. It also tracks which row matches the underlying quote's last
 * trade. handleSecurityChange resets all state, watches the security's working order statuses and
 * picks an order book. Setting the order book attaches observers that add rows as DOM orders
 * arrive and raise the largest cell volume. Three updaters, each debounced to 33 ms, recompute the
 * current-price row, the average-price row, and the working orders placed on rows whenever the row
 * array or their watched properties change. A connection listener records disconnects and, for
 * futures, resubscribes the order book after reconnecting.
 */
package tasty.ui.activetrader;

import androidx.annotation.Nullable;

import com.dough.boule.ArrayEvent;
import com.dough.boule.BouleArray;
import com.dough.boule.BouleBooleanProperty;
import com.dough.boule.BouleBooleanReadOnlyProperty;
import com.dough.boule.BouleIntegerProperty;
import com.dough.boule.BouleIntegerReadOnlyProperty;
import com.dough.boule.BouleLongProperty;
import com.dough.boule.BouleLongReadonlyProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.ChangeEvent;
import com.dough.boule.Key;
import com.dough.boule.Observer;
import com.dough.dx.net.DxFeedNativeStreamer;
import com.dough.net.SocketStateSupport;
import com.dough.runloop.RunLoopUpdater;
import com.dough.service.OrderBookService;
import com.dough.trade.model.Action;
import com.dough.trade.model.ActionSecurityEntry;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.PositionEntry;
import com.dough.trade.model.Quote;
import com.dough.trade.model.Security;
import com.dough.trade.model.TradeSession;
import com.dough.trade.model.orderbook.AggregatedDomOrder;
import com.dough.trade.model.orderbook.DomOrder;
import com.dough.trade.model.orderbook.OrderBook;
import com.dough.trade.util.DataFormatUtil;
import com.dough.trade.util.OrderStatusUtil;
import com.dough.util.ArrayProxy;
import com.dough.util.ArrayProxyMap;
import com.dough.util.DoughLogger;
import com.dough.util.DoughLoggerFactory;
import com.dough.util.KeyAccessor;
import com.dough.util.PriceFormatter;
import com.dough.util.QuotePriceFormatter;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedInject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.common.Quantity;
import tasty.common.util.NumberUtil;
import tasty.runloop.RunLoop;
import tasty.ui.orderstatus.UnderlyingWorkingOrderStatusesManager;

/**
 * Manages the ladder/DOM ladder based on the underlying quote's {@link Quote#getLast()}.
 */
public class ActiveTraderLadderManager extends BouleObject {
    enum Property implements Key {
        orderBook,
        currentPriceRow,
        currentPriceRowIndex,
        quoteHighPriceIndicator,
        quoteLowPriceIndicator,
        buyOrderCountAboveFirst,
        sellOrderCountAboveFirst,
        buyOrderCountBelowLast,
        sellOrderCountBelowLast,
        lastPriceIndicatorOrientation,
        hasDisconnected,
        largestCellVolume
    }

    /**
     * Rows are keyed by the order book key of each row's price, so getOrderBookKeyForPrice(price)
     * finds an exact row in the lookup. The setter does nothing because the key is always derived
     * from the price. The key depends on the current order book and is null when no order book is
     * set.
     */
    private final ArrayProxyMap<String, ActiveTraderLadderRow> activeTraderLadderRows = new ArrayProxyMap<>(ActiveTraderLadderRow.class, new KeyAccessor<String, ActiveTraderLadderRow>() {
        @Override
        public String get(ActiveTraderLadderRow object) {
            return getOrderBookKeyForPrice(object.getPrice());
        }

        @Override
        public void set(ActiveTraderLadderRow object, String value) {

        }
    }, ArrayProxyMap.noCreator());
    private final ActiveTraderManager activeTraderManager;
    private final TradeSession tradeSession;
    private final UnderlyingWorkingOrderStatusesManager underlyingWorkingOrderStatusesManager;
    private final RunLoopUpdater orderStatusLoop;
    private final RunLoopUpdater currentPriceLoop;
    private final RunLoopUpdater averagePriceLoop;
    /**
     * These are the working order statuses of the current security. The field is null while no
     * security is selected, and updateWorkingOrders then returns at once.
     */
    private BouleArray<OrderStatus> selectedOrderStatuses = null;
    private final BouleProperty<OrderBook> orderBookProperty = new BouleProperty<>(this, Property.orderBook, null);
    // The same observer instances are added to the new order book and removed from the old one.
    private final Observer<ArrayEvent<DomOrder>> orderBookMapChange = this::handleOrderBookMapChange;
    /**
     * OrderBook's volumeEvent observer is typed on the raw ChangeEvent, so the event is cast to
     * its DomOrder form here.
     */
    private final Observer<ChangeEvent> volumeEventChange = e -> handleVolumeEvent((ChangeEvent<DomOrder>) e);

    private final OrderBookService orderBookService;
    private final BouleProperty<ActiveTraderLadderRow> currentPriceRow = new BouleProperty<>(this, Property.currentPriceRow);
    /**
     * Records the row that each working order was placed on. The order can then be removed from
     * that same row later, without a second price lookup.
     */
    private final Map<OrderStatus, ActiveTraderLadderRow> activeTraderLadderRowMap = new HashMap<>();
    /**
     * Maps each row to its position in activeTraderLadderRows. Both overloads of
     * addAllDomOrdersToLadder rewrite it, getCachedRowIndex fills it lazily, and resetState
     * empties it.
     */
    private final Map<ActiveTraderLadderRow, Integer> indexCache = new HashMap<>();
    private final BouleBooleanProperty hasDisconnected = new BouleBooleanProperty(this, Property.hasDisconnected, false);
    //The currently selected security before network disconnect
    private Security securityBeforeDisconnect = null;
    private final DxFeedNativeStreamer dxFeedNativeStreamer;
    // The same listener instance is added to the streamer and removed on tearDown.
    private final SocketStateSupport.StateListener connectionStateListener = this::handleConnectionState;
    /**
     * Only grows, through handleVolumeEvent and the aggregated load, until resetState puts it back
     * to 0.
     */
    private final BouleLongProperty largestCellVolume = new BouleLongProperty(this, Property.largestCellVolume, 0L);
    private final ActiveTraderZoomState activeTraderZoomState;
    private final ActiveTraderIndicatorState activeTraderIndicatorState;
    /**
     * Holds the rows that bracket the last price when no row matches it exactly. It stays empty
     * after an exact match.
     */
    private final BouleArray<ActiveTraderLadderRow> lastPriceRows = new ArrayProxy<>();
    /**
     * -1 means that no row is current.
     */
    private final BouleIntegerProperty currentPriceRowIndex = new BouleIntegerProperty(this, Property.currentPriceRowIndex, -1);
    private final DoughLogger doughLogger;

    /**
     * Assigned on each non-null security change, so it is null until the first security is
     * selected.
     */
    private PriceFormatter priceFormatter;

    @SuppressWarnings("BoulePropertyInitialization")
    @AssistedInject
    public ActiveTraderLadderManager(@Assisted ActiveTraderManager activeTraderManager,
                                     @Assisted ActiveTraderZoomState activeTraderZoomState,
                                     RunLoop runLoop,
                                     TradeSession tradeSession,
                                     UnderlyingWorkingOrderStatusesManager underlyingWorkingOrderStatusesManager,
                                     OrderBookService orderBookService,
                                     DxFeedNativeStreamer dxFeedNativeStreamer,
                                     ActiveTraderIndicatorStateFactory activeTraderIndicatorStateFactory,
                                     DoughLoggerFactory doughLoggerFactory) {
        this.activeTraderManager = activeTraderManager;
        this.tradeSession = tradeSession;
        this.underlyingWorkingOrderStatusesManager = underlyingWorkingOrderStatusesManager;
        this.orderBookService = orderBookService;
        this.dxFeedNativeStreamer = dxFeedNativeStreamer;
        this.activeTraderZoomState = activeTraderZoomState;
        this.doughLogger = doughLoggerFactory.getLogger(ActiveTraderLadderManager.class);
        activeTraderIndicatorState = activeTraderIndicatorStateFactory.createActiveTraderIndicatorState(this);

        // The 33 ms debounce merges a burst of triggers into a single run, so many order status
        // changes cause one ladder update.
        orderStatusLoop = RunLoopUpdater.wrap(runLoop.debounce(33, this::updateWorkingOrders));
        // Runs when the row array or the quote property changes. The per-quote last, high and low
        // properties are added by the quote observer further down.
        currentPriceLoop = RunLoopUpdater.wrap(runLoop.debounce(33, () -> {
            Quote quote = activeTraderManager.getUnderlyingQuote();
            // A NaN last means no trade has been seen yet, so the previous current row is left in
            // place.
            if (quote == null || Double.isNaN(quote.getLast())) {
                return;
            }
            Security security = activeTraderManager.getSecurity();
            if (security != null) {
                activeTraderIndicatorState.handlePriceIndicatorLoop(doughLogger);
            }
            // The current row is looked up again from the last price, so the row and its index
            // follow new trades and rows being added or re-sorted.
            setCurrentPriceRowFromPrice(quote.getLast());
        })).on(activeTraderLadderRows).on(activeTraderManager.underlyingQuoteProperty());

        // Re-derives the average-price row when the rows or the position entry change. Each
        // entry's averagePrice property is added by the position observer below.
        averagePriceLoop = RunLoopUpdater.wrap(runLoop.debounce(33, () -> {
            PositionEntry positionEntry = activeTraderManager.getPositionEntry();
            if (positionEntry != null) {
                activeTraderIndicatorState.setAveragePriceRowFromPriceKey(positionEntry.getAveragePrice());
            }
        })).on(activeTraderLadderRows).on(activeTraderManager.positionEntryProperty());

        // Working orders belong to an account. When the account changes, every order recorded in
        // the row map is removed from its row, and the map is cleared. The reschedule then lets
        // updateWorkingOrders place only the new account's orders, since it filters on the current
        // account.
        registerForTearDown(
                tradeSession.currentAccountProperty().addSimpleListener(account -> {
                    for (ActiveTraderLadderRow row : activeTraderLadderRowMap.values()) {
                        row.getBuyOrders().clear();
                        row.getSellOrders().clear();
                    }
                    activeTraderLadderRowMap.clear();
                    orderStatusLoop.schedule();
                }),
                orderBookProperty.addListener((OrderBook oldValue, OrderBook newValue) -> {
                    if (oldValue != null) {
                        oldValue.getOrdersArray().removeArrayObserver(orderBookMapChange);
                        oldValue.removeObserver(OrderBook.Property.volumeEvent, volumeEventChange);
                    }
                    if (newValue != null) {
                        newValue.getOrdersArray().addArrayObserver(orderBookMapChange);
                        newValue.addObserver(OrderBook.Property.volumeEvent, volumeEventChange);
                        addAllDomOrdersToLadder(newValue.getOrdersArray());
                        currentPriceLoop.schedule();
                        orderStatusLoop.schedule();
                        Quote quote = activeTraderManager.getUnderlyingQuote();
                        if (quote == null) {
                            return;
                        }
                        // Sets the current row at once if the quote already has a usable last
                        // price. If the quote is not yet completed, it tries again on the first
                        // change of last.
                        setInitialState(quote);
                        if (!quote.isCompleted()) {
                            quote.addObserverOnce(Quote.Property.last, object -> {
                                setInitialState(quote);
                            });
                        }

                    }
                })
        );

        // Moves averagePriceLoop's subscription from the old entry's averagePrice property to the
        // new entry's. It also places the average-price row straight away for the new entry.
        activeTraderManager.positionEntryProperty().addWeakObserverAndTrigger((Object value) -> {
            ChangeEvent<PositionEntry> changeEvent = (ChangeEvent<PositionEntry>) value;
            if (changeEvent.getOldValue() != null) {
                PositionEntry positionEntry = changeEvent.getOldValue();
                averagePriceLoop.off(positionEntry.averagePriceProperty());
            }
            if (changeEvent.getNewValue() != null) {
                PositionEntry positionEntry = changeEvent.getNewValue();
                activeTraderIndicatorState.setAveragePriceRowFromPriceKey(positionEntry.getAveragePrice());
                averagePriceLoop.on(positionEntry.averagePriceProperty());
            }
        });

        // Moves the current-price subscriptions for last, high and low from the old quote to the
        // new one. A quote that is not yet loaded also schedules an update once it completes.
        activeTraderManager.underlyingQuoteProperty().addObserver((Object value) -> {
            ChangeEvent<Quote> event = (ChangeEvent<Quote>) value;
            Quote oldValue = event.getOldValue();
            Quote newValue = event.getNewValue();
            if (oldValue != null) {
                currentPriceLoop.off(oldValue, Quote.Property.last);
                currentPriceLoop.off(oldValue, Quote.Property.high);
                currentPriceLoop.off(oldValue, Quote.Property.low);
            }
            if (newValue != null) {
                currentPriceLoop.on(newValue, Quote.Property.last);
                currentPriceLoop.on(newValue, Quote.Property.high);
                currentPriceLoop.on(newValue, Quote.Property.low);
                if (!newValue.isLoaded()) {
                    newValue.addCompleteListener(q -> currentPriceLoop.schedule());
                }
            }
        });

        // The connection listener is registered only after 1500 ms, so connection states reported
        // before then are not seen here.
        runLoop.later(1500, () -> dxFeedNativeStreamer.addConnectionStateListener(connectionStateListener));
    }

    /**
     * Looks up the rows closest to the updated order's price key and raises largestCellVolume to
     * the largest of their volumes. It never lowers the value.
     */
    private void handleVolumeEvent(ChangeEvent<DomOrder> changeEvent) {
        DomOrder domOrder = changeEvent.getNewValue();
        double price = domOrder.getPrice();
        ActiveTraderLadderRow[] rows = ActiveTraderUtils.findClosestRows(activeTraderLadderRows, getOrderBookKeyForPrice(price));
        if (ActiveTraderUtils.isEmpty(rows)) return;
        for (ActiveTraderLadderRow row : rows) {
            if (largestCellVolume.getValue() < row.getVolume()) {
                largestCellVolume.setValue(row.getVolume());
            }
        }
    }

    /**
     * hasDisconnected makes both branches run once per outage: repeated non-OPEN states record
     * only the first, and an OPEN state with no earlier disconnect is ignored. For futures, the
     * security is remembered on disconnect. On reconnect, the order book is resubscribed only if
     * that same security is still selected. Otherwise the method returns early and leaves the flag
     * set. For other asset types, the method only toggles the flag.
     */
    private void handleConnectionState(SocketStateSupport.State current) {
        if (current == SocketStateSupport.State.OPEN) {
            if (!getHasDisconnected()) {
                return;
            }
            if (activeTraderManager.getUnderlyingSecurity().getAssetType().isFutures()) {
                if (!activeTraderManager.getUnderlyingSecurity().equals(securityBeforeDisconnect)) {
                    //The user has changed security so don't set it.
                    return;
                }
                orderBookService.resubscribe(getOrderBook());
            }
            setHasDisconnected(false);
        } else {
            if (getHasDisconnected()) {
                return;
            }
            if (activeTraderManager.getUnderlyingSecurity().getAssetType().isFutures()) {
                securityBeforeDisconnect = activeTraderManager.getUnderlyingSecurity();
            }
            setHasDisconnected(true);
        }
    }

    /**
     * A zero or invalid last price is ignored, so an empty quote cannot move the current row.
     */
    private void setInitialState(Quote quote) {
        if (!NumberUtil.isValid(quote.getLast()) || quote.getLast() == 0) {
            return;
        }
        setCurrentPriceRowFromPrice(quote.getLast());
    }

    /**
     * Appends one row per DOM order. If any row was added, the rows are re-sorted and the index
     * cache is rewritten for every row, because sorting shifts positions. For example, with rows
     * at 101 and 99, adding 100 gives 101, 100, 99, and the index of 99 changes from 1 to 2. An
     * empty iterable changes nothing.
     */
    void addAllDomOrdersToLadder(Iterable<DomOrder> domOrders) {
        boolean added = false;
        for (DomOrder domOrder : domOrders) {
            ActiveTraderLadderRow row = new ActiveTraderLadderRow(activeTraderManager, domOrder);
            activeTraderLadderRows.add(row);
            added = true;
        }
        if (added) {
            sortActiveTraderLadderRows();
            for (int i = 0; i < activeTraderLadderRows.size(); i++) {
                indexCache.put(activeTraderLadderRows.get(i), i);
            }
            currentPriceLoop.schedule();
            averagePriceLoop.schedule();
        }
    }

    /**
     * Replaces the whole ladder with the aggregated orders. There is no sort, so each row's index
     * is its position in the list. The largest cell volume is recomputed from scratch, and the
     * current row is set from the quote's last price before the updaters are scheduled.
     */
    void addAllDomOrdersToLadder(List<AggregatedDomOrder> aggregatedDomOrders) {
        resetState();

        for (int i = 0; i < aggregatedDomOrders.size(); i++) {
            AggregatedDomOrder domOrder = aggregatedDomOrders.get(i);
            ActiveTraderLadderRow row = new ActiveTraderLadderRow(activeTraderManager, domOrder);
            activeTraderLadderRows.add(row);
            indexCache.put(row, i);
            if (largestCellVolume.getValue() < row.getVolume()) {
                largestCellVolume.setValue(row.getVolume());
            }
        }
        setCurrentPriceRowFromPrice(activeTraderManager.getUnderlyingQuote().getLast());

        orderStatusLoop.schedule();
        currentPriceLoop.schedule();
        activeTraderIndicatorState.getPriceIndicatorsLoop().schedule();
        averagePriceLoop.schedule();
    }

    private void sortActiveTraderLadderRows() {
        // Comparing a2 to a1 sorts the prices in descending order, so index 0 holds the highest
        // price.
        activeTraderLadderRows.sort((ActiveTraderLadderRow a1, ActiveTraderLadderRow a2) -> Double.compare(a2.getPrice(), a1.getPrice()));

    }

    /**
     * Returns the ladder key for the given price, the key used to find the correct row in the ladder
     */
    @Nullable
    String getOrderBookKeyForPrice(double price) {
        OrderBook orderBook = orderBookProperty.get();
        if (orderBook == null) {
            return null;
        }
        return orderBook.keyForDouble(price);
    }

    /**
     * The old book is unsubscribed and the old statuses are detached first. A new security then
     * resets the ladder, sets zoom level 1, picks a price formatter and watches its statuses. The
     * order book is requested only once the quote has a last price: with a NaN last, it waits for
     * the first change of last. With no quote, the order book is cleared.
     */
    protected void handleSecurityChange(Security oldValue, Security newValue) {
        if (hasOrderBook()) {
            orderBookService.unsubscribeOrderBook(getOrderBook());
        }
        if (oldValue != null) {
            orderStatusLoop.off(underlyingWorkingOrderStatusesManager.get(oldValue));
            selectedOrderStatuses = null;
        }

        if (newValue != null) {
            resetState();
            activeTraderZoomState.setZoomLevel(ZoomLevel.LEVEL_1);
            priceFormatter = QuotePriceFormatter.getPriceFormatter(newValue);
            selectedOrderStatuses = underlyingWorkingOrderStatusesManager.get(newValue);
            orderStatusLoop.on(selectedOrderStatuses);
            orderStatusLoop.schedule();
            Quote underlyingQuote = activeTraderManager.getUnderlyingQuote();
            if (underlyingQuote == null) {
                setOrderBook(null);
                return;
            }
            if (Double.isNaN(underlyingQuote.getLast())) {
                activeTraderManager.getUnderlyingQuote().addObserverOnce(Quote.Property.last, object -> setOrderBook(orderBookService.getOrderBook(newValue)));
            } else {
                setOrderBook(orderBookService.getOrderBook(newValue));
            }
        }
    }

    /**
     * Only the orders added by the event are turned into rows.
     */
    private void handleOrderBookMapChange(ArrayEvent<DomOrder> arrayEvent) {
        addAllDomOrdersToLadder(arrayEvent.toAddedIterable());
    }

    /**
     * Keeps only single-leg orders on the underlying that are limit, stop-market or stop-limit
     * orders, belong to the current account and security, and are not in an end state. Each order
     * goes on the row with a matching price key, or otherwise on the row at the second of the
     * closest indices. The manager is then notified, and any recorded order that has ended or left
     * the status array is taken off its row.
     */
    private void updateWorkingOrders() {
        if (selectedOrderStatuses == null) {
            return;
        }
        selectedOrderStatuses.stream()
                .filter(OrderStatusUtil::isSingleLegUnderlying)
                .filter(os -> os.getOrderType() == OrderType.LIMIT ||
                        os.getOrderType() == OrderType.STOP_MARKET ||
                        os.getOrderType() == OrderType.STOP_LIMIT)
                .filter(os -> os.getAccount().equals(tradeSession.getCurrentAccount()))
                .filter(os -> os.getSecurity().equals(activeTraderManager.getSecurity()))
                .filter(os -> !os.getState().isEndState())
                .forEach(os -> {
                    double orderStatusPrice = getOrderStatusPrice(os);
                    ActiveTraderLadderRow row = activeTraderLadderRows.getLookupUnmodifiable().get(getOrderBookKeyForPrice(orderStatusPrice));
                    if (row == null) {
                        //If the row isn't found, use the closest one.
                        int[] indices = ActiveTraderUtils.findClosestIndices(activeTraderLadderRows, orderStatusPrice);
                        if (indices == null || indices.length == 0) {
                            return;
                        }
                        row = activeTraderLadderRows.get(indices[1]);
                    }
                    // The contains checks stop an order from being added twice on repeated runs.
                    // putIfAbsent keeps the first row recorded for the order.
                    if (os.isBuyActiveTrader()) {
                        if (!row.getBuyOrders().contains(os)) {
                            row.getBuyOrders().add(os);
                            activeTraderLadderRowMap.putIfAbsent(os, row);
                        }
                    } else if (!os.isBuyActiveTrader() && !row.getSellOrders().contains(os)) {
                        row.getSellOrders().add(os);
                        activeTraderLadderRowMap.putIfAbsent(os, row);
                    }
                });
        activeTraderManager.onWorkingOrderChange(selectedOrderStatuses);

        // The keys are collected first and removed after the loop, because removing entries while
        // iterating the HashMap entry set would throw ConcurrentModificationException.
        List<OrderStatus> toRemove = new ArrayList<>();
        for (Map.Entry<OrderStatus, ActiveTraderLadderRow> e : activeTraderLadderRowMap.entrySet()) {
            if (e.getKey().getState().isEndState() || !selectedOrderStatuses.contains(e.getKey())) {
                ActiveTraderLadderRow row = e.getValue();
                row.getSellOrders().remove(e.getKey());
                row.getBuyOrders().remove(e.getKey());
                toRemove.add(e.getKey());
            }
        }
        toRemove.forEach(activeTraderLadderRowMap::remove);
        activeTraderIndicatorState.getPriceIndicatorsLoop().schedule();
    }

    /**
     * Limit orders are placed at their limit price, and both stop types at their trigger price.
     * Any other type throws, but updateWorkingOrders only passes these three types.
     */
    private double getOrderStatusPrice(OrderStatus orderStatus) {
        switch (orderStatus.getOrderType()) {
            case LIMIT:
                return orderStatus.getLimitPrice();
            case STOP_MARKET:
            case STOP_LIMIT:
                return orderStatus.getStopTriggerPrice();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Nullable
    OrderBook getOrderBook() {
        return orderBookProperty.get();
    }

    public void setOrderBook(@Nullable OrderBook orderBook) {
        orderBookProperty.set(orderBook);
    }

    boolean hasOrderBook() {
        return getOrderBook() != null;
    }

    @JsMethod
    public ArrayProxyMap<String, ActiveTraderLadderRow> activeTraderLadderRows() {
        return activeTraderLadderRows;
    }

    /**
     * Each row is torn down, the connection listener is removed, the order book is unsubscribed,
     * and finally the ladder state is cleared.
     */
    @Override
    public void tearDown() {
        super.tearDown();
        activeTraderLadderRows.forEach(ActiveTraderLadderRow::tearDown);
        dxFeedNativeStreamer.removeConnectionStateListener(connectionStateListener);
        if (getOrderBook() != null) {
            orderBookService.unsubscribeOrderBook(getOrderBook());
        }
        resetState();
    }

    public ActiveTraderLadderRow getCurrentPriceRow() {
        return currentPriceRow.get();
    }

    @JsMethod
    public BouleProperty<ActiveTraderLadderRow> currentPriceRowProperty() {
        return currentPriceRow;
    }

    void setCurrentPriceRow(ActiveTraderLadderRow row) {
        currentPriceRow.set(row);
    }

    @JsProperty
    public int getCurrentPriceRowIndex() {
        return currentPriceRowIndex.getValue();
    }

    @JsMethod
    public BouleIntegerReadOnlyProperty currentPriceRowIndexProperty() {
        return currentPriceRowIndex.getReadOnlyProperty();
    }

    void setCurrentPriceRowIndex(int value) {
        currentPriceRowIndex.setValue(value);
    }

    @JsProperty
    public BouleArray<ActiveTraderLadderRow> getAveragePriceRows() {
        return activeTraderIndicatorState.getAveragePriceRows();
    }

    /**
     * Returns the live map rather than a copy, so callers see later placements and removals.
     */
    @JsMethod
    public Map<OrderStatus, ActiveTraderLadderRow> getActiveTraderLadderRowMap() {
        return activeTraderLadderRowMap;
    }


    /**
     * Adds up the first-leg quantities of all the orders and formats the total with the first
     * order's position type and security. For example, orders of 2 and 3 give a total of 5. An
     * empty array gives "--".
     */
    @JsMethod
    public static String getTotalQuantity(OrderStatus[] orderStatuses) {
        if (orderStatuses.length == 0) {
            return "--";
        }
        ActionSecurityEntry firstLeg = orderStatuses[0].getFirstLeg();
        return DataFormatUtil.quantity(Arrays.stream(orderStatuses)
                .map(os -> os.getFirstLeg().getQuantity()).reduce(Quantity.ZERO, Quantity::add),
                firstLeg.getPositionType(), firstLeg.getSecurity());
    }

    /**
     * Empties the rows, the index cache, the order-to-row map and the bracketing rows. It also
     * resets the indicator state, sets the largest volume to 0 and clears the current row, giving
     * it index -1.
     */
    protected void resetState() {
        indexCache.clear();
        activeTraderIndicatorState.resetState();
        activeTraderLadderRows.clear();
        activeTraderLadderRowMap.clear();
        lastPriceRows.clear();
        largestCellVolume.setValue(0L);
        currentPriceRowIndex.setValue(-1);
        currentPriceRow.set(null);
    }

    /**
     * Gets the order type of an automatically placed order.
     * If it is behind us or at the current price then it will be a LIMIT order
     * If it is in front of us then STOP_MARKET.
     *
     * @param source the source row for the order to be placed
     * @param action the action for the order to be placed
     * @return The order type, or null if no order can be placed
     */
    @JsMethod
    public OrderType getAutoOrderType(ActiveTraderLadderRow source, Action action) {
        if (getCurrentPriceRow() == null) {
            return null;
        }
        ActiveTraderLadderRow currentPriceRow = getCurrentPriceRow();
        if ((action == Action.BUY && currentPriceRow.getPrice() >= source.getPrice())
                || (action == Action.SELL && currentPriceRow.getPrice() <= source.getPrice())) {
            return OrderType.LIMIT;
        }
        return OrderType.STOP_MARKET;
    }

    @JsMethod
    public void setCurrentPriceRowFromPrice(double price) {
        if (!NumberUtil.isValid(price) || price == 0) {
            return;
        }

        ActiveTraderLadderRow row = activeTraderLadderRows.getLookupUnmodifiable().get(getOrderBookKeyForPrice(price));
        lastPriceRows.clear();
        if (row != null) {
            //There is an exact match
            setCurrentPriceRow(row);
            setCurrentPriceRowIndex(getCachedRowIndex(row));
        } else {
            ActiveTraderLadderRow[] rows = ActiveTraderUtils.findClosestRows(activeTraderLadderRows, getOrderBookKeyForPrice(price));
            if (ActiveTraderUtils.isEmpty(rows)) {
                return;
            }
            lastPriceRows.setAll(Arrays.asList(rows));
            setCurrentPriceRowIndex(getCachedRowIndex(rows[0]));

            //We need to create a dummy volume row
            ActiveTraderLadderRow dummyRow = ActiveTraderLadderRow.createDummyActiveTraderLadderRow(activeTraderManager, price);
            setCurrentPriceRow(dummyRow);
        }
    }

    Map<ActiveTraderLadderRow, Integer> getIndexCache() {
        return indexCache;
    }

    /**
     * A null row gives -1. Otherwise a cached index is returned, or indexOf is used and its result
     * cached. A row that is not in the array therefore caches -1.
     */
    int getCachedRowIndex(ActiveTraderLadderRow row) {
        if (row == null) {
            return -1;
        }
        if (indexCache.containsKey(row)) {
            return indexCache.get(row);
        }
        int index = activeTraderLadderRows.indexOf(row);
        indexCache.put(row, index);
        return index;
    }

    public boolean getHasDisconnected() {
        return hasDisconnected.getValue();
    }

    @JsMethod
    public BouleBooleanReadOnlyProperty hasDisconnectedProperty() {
        return hasDisconnected.getReadOnlyProperty();
    }

    public void setHasDisconnected(boolean value) {
        hasDisconnected.setValue(value);
    }

    /**
     * Returns the writable property under its read-only type.
     */
    @JsMethod
    public BouleLongReadonlyProperty largestCellVolumeProperty() {
        return largestCellVolume;
    }

    @JsProperty
    public BouleArray<ActiveTraderLadderRow> getLastPriceRows() {
        return lastPriceRows;
    }

    @JsProperty
    public ActiveTraderIndicatorState getActiveTraderIndicatorState() {
        return activeTraderIndicatorState;
    }

    public ActiveTraderManager getActiveTraderManager() {
        return activeTraderManager;
    }

    public PriceFormatter getPriceFormatter() {
        return priceFormatter;
    }

}
