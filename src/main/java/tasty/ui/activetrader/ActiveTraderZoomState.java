package tasty.ui.activetrader;

import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.trade.model.Security;
import com.dough.trade.model.orderbook.AggregatedDomOrder;
import com.dough.trade.model.orderbook.AggregatedDomOrderFactory;
import com.dough.trade.model.orderbook.DomOrder;
import com.dough.trade.util.pricestep.PriceStepConfig;
import com.dough.trade.util.pricestep.PriceStepConfigUtil;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedInject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import jsinterop.annotations.JsMethod;

/**
 * Zoom state for one active-trader ladder. Changing the zoom level regroups the order book into
 * rows spaced by that level's price tick.
 */
public class ActiveTraderZoomState extends BouleObject {
    private final ActiveTraderManager activeTraderManager;
    private final ActiveTraderLadderManager activeTraderLadderManager;
    private final AggregatedDomOrderFactory aggregatedDomOrderFactory;
    private final Map<ZoomLevel, Double> priceTickMap = new HashMap<>();

    private final BouleProperty<ZoomLevel> zoomLevel = new BouleProperty<>(this, Property.zoomLevel, ZoomLevel.LEVEL_1);

    /**
     * The ActiveTraderManager comes from the caller through the assisted factory; the
     * AggregatedDomOrderFactory is injected.
     */
    @AssistedInject
    public ActiveTraderZoomState(@Assisted ActiveTraderManager activeTraderManager,
                                 AggregatedDomOrderFactory aggregatedDomOrderFactory) {
        this.activeTraderManager = activeTraderManager;
        this.activeTraderLadderManager = activeTraderManager.getActiveTraderLadderManager();
        this.aggregatedDomOrderFactory = aggregatedDomOrderFactory;

        // A zoom change regroups the ladder. A security change only rebuilds the tick map and does
        // not regroup. Both listeners are handed to registerForTearDown.
        registerForTearDown(
                zoomLevelProperty().addSimpleListener(this::handleZoom),
                activeTraderManager.securityProperty().addSimpleListener(s -> createPriceTickMap()));

        // Runs after the listeners are attached, so the security already set at construction gets
        // ticks too.
        createPriceTickMap();
    }

    Security getSecurity() {
        return activeTraderManager.getSecurity();
    }

    /**
     * Stocks take the level's fixed priceTick. Futures take the contract's step times the level's
     * multiplier. Other asset types add no entries.
     */
    private void createPriceTickMap() {
        Security security = getSecurity();
        // With no security the map is left as it was, so earlier ticks stay in place.
        if (security == null) {
            return;
        }

        priceTickMap.clear();

        final PriceStepConfig priceStepConfig = PriceStepConfigUtil.getPriceStepConfig(security, false);
        final double tickSize = priceStepConfig.getStep();

        for (ZoomLevel zoomLevel : ZoomLevel.values()) {
            if (security.getAssetType().isStock()) {
                priceTickMap.put(zoomLevel, zoomLevel.getPriceTick());
            } else if (security.getAssetType().isFutures()) {
                // Futures
                BigDecimal tickSizeAsBig = BigDecimal.valueOf(tickSize);
                // BigDecimal avoids double multiplication error. A 0.25 step at LEVEL_3 (x5) gives
                // 1.25, and at LEVEL_4 (x25) gives 6.25.
                priceTickMap.put(zoomLevel, tickSizeAsBig.multiply(BigDecimal.valueOf(zoomLevel.getMultiplier())).doubleValue());
            }
        }
    }

    /**
     * Folds the order book into ladder rows for the given level and hands the whole list to the
     * ladder manager.
     */
    private void handleZoom(ZoomLevel zoomLevel) {
        // With no security or no order book yet there is nothing to regroup.
        if (getSecurity() == null || !activeTraderManager.getActiveTraderLadderManager().hasOrderBook()) {
            return;
        }

        // Orders are sorted by price, highest first. Grouping below only compares each order with
        // the group before it, so this order is required.
        List<DomOrder> domOrders = activeTraderManager.getActiveTraderLadderManager()
                .getOrderBook().getOrdersArray().stream()
                .sorted((o1, o2) -> Double.compare(o2.getPrice(), o1.getPrice()))
                .collect(Collectors.toList());

        final List<AggregatedDomOrder> aggregatedDomOrders = new ArrayList<>();
        AggregatedDomOrder lastDomOrder = null;
        // The tick boundary below the open group's first order.
        double groupFloor = 0;
        for (DomOrder domOrder : domOrders) {
            // LEVEL_1 gives each order its own row, with no tick lookup.
            if (zoomLevel == ZoomLevel.LEVEL_1) {
                lastDomOrder = aggregatedDomOrderFactory.createAggregatedDomOrder(domOrder);
                aggregatedDomOrders.add(lastDomOrder);
            } else {
                final double priceTick = getZoomLevelPriceTick(zoomLevel);
                final double remainder = ActiveTraderUtils.getRemainder(domOrder.getPrice(), priceTick);

                // A new group starts at the first order, when the price's remainder against the
                // level tick is within 1e-9 of zero, or below the open group's floor. The tolerance
                // absorbs floating-point error. Any other order joins the open group, so each group
                // holds one tick band: its top order down to the next boundary, excluded.
                if (lastDomOrder == null || Math.abs(remainder) <= 1e-9 || domOrder.getPrice() < groupFloor) {
                    if (lastDomOrder != null) {
                        aggregatedDomOrders.add(lastDomOrder);
                    }
                    lastDomOrder = aggregatedDomOrderFactory.createAggregatedDomOrder(domOrder);
                    // The boundary below the price: a whole tick down from a price on a boundary.
                    // A negative price's remainder counts from the boundary above it.
                    groupFloor = domOrder.getPrice() - (remainder > 1e-9 ? remainder : remainder + priceTick);
                } else {
                    lastDomOrder.add(domOrder);
                }
            }
        }

        // At level 1 every order was already added inside the loop
        if (lastDomOrder != null && zoomLevel != ZoomLevel.LEVEL_1) {
            // The open group is only pushed when the next one starts, so the last group has to be
            // added here.
            aggregatedDomOrders.add(lastDomOrder);
        }

        activeTraderManager.getActiveTraderLadderManager().addAllDomOrdersToLadder(aggregatedDomOrders);
    }

    public ZoomLevel getZoomLevel() {
        return zoomLevel.get();
    }

    /**
     * Reads the map built by createPriceTickMap. Levels it has no entry for (other asset types, or
     * no security yet) take the level's fixed priceTick.
     */
    public double getZoomLevelPriceTick(ZoomLevel zoomLevel) {
        return priceTickMap.getOrDefault(zoomLevel, zoomLevel.getPriceTick());
    }

    @JsMethod
    public BouleProperty<ZoomLevel> zoomLevelProperty() {
        return zoomLevel;
    }

    public void setZoomLevel(ZoomLevel zoomLevel) {
        this.zoomLevel.set(zoomLevel);
    }

    /**
     * Returns false when there is no level or it is already LEVEL_9. This lets callers tell
     * whether the zoom actually changed.
     */
    @JsMethod
    public boolean incrementZoomLevel() {
        if (getZoomLevel() == null) {
            return false;
        }

        if (getZoomLevel() == ZoomLevel.LEVEL_9) {
            return false;
        }

        setZoomLevel(getZoomLevel().getNext());
        return true;
    }

    /**
     * Returns false when there is no level or it is already LEVEL_1.
     */
    @JsMethod
    public boolean decrementZoomLevel() {
        if (getZoomLevel() == null) {
            return false;
        }

        if (getZoomLevel() == ZoomLevel.LEVEL_1) {
            return false;
        }

        setZoomLevel(getZoomLevel().getPrevious());
        return true;
    }

    enum Property implements Key {
        zoomLevel
    }
}
