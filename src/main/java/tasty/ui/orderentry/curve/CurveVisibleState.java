/*
 * Holds the curve view's display state as observable properties and rebuilds the list of
 * expiration rows the curve shows. The constructor registers loading readiness, the selected
 * expirations, order structure changes, the current mode and the row limit as triggers, so a
 * change to any of them schedules update on the run loop; schedule requests the same run. update
 * asks the current ExpirationVisibilityMode for rows and caps them at the row count. The find
 * methods then map dates or securities to row indexes in that list. Two derived flags, for
 * profitability zones and strike quote prices, recompute from the analysis state and the mode.
 */
package tasty.ui.orderentry.curve;

import androidx.annotation.NonNull;

import com.dough.boule.BouleBooleanProperty;
import com.dough.boule.BouleBooleanReadOnlyProperty;
import com.dough.boule.BouleDoubleProperty;
import com.dough.boule.BouleIntegerProperty;
import com.dough.boule.BouleNonNullProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.BouleReadOnlyWrapperProperty;
import com.dough.boule.ChangeEvent;
import com.dough.boule.Key;
import com.dough.boule.ReadOnlyProperty;
import com.dough.boule.util.BouleUtil;
import com.dough.runloop.RunLoopUpdater;
import com.dough.trade.model.FuturesOptionSecurity;
import com.dough.trade.model.OptionExpiration;
import com.dough.trade.model.OptionType;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.Security;
import com.dough.trade.util.TwFuturesOptionSymbolUtil;
import com.dough.ui.orderEntry.StructureChangedTracker;
import com.dough.ui.orderEntry.manager.OrderEntryLoadingState;
import com.dough.ui.orderEntry.manager.OrderEntryOptionChainState;
import com.dough.ui.orderEntry.manager.OrderEntryStateUpdater;

import dagger.Reusable;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.runloop.RunLoop;
import tasty.ui.orderentry.curve.analysis.CurveAnalysisState;

@Reusable
public class CurveVisibleState extends BouleObject implements OrderEntryStateUpdater {

    /**
     * Keys naming each observable property, used when the properties are created and when
     * observers subscribe to one of them.
     */
    public enum Property implements Key {
        visibleExpirations,
        currentMode,
        priceMode,
        orderLegDragging,
        stockLegButtonText,
        visibleExpirationRowCount,
        rowHeight,
        viewHeight,
        columnWidth,
        profitabilityZonesVisible,
        optionStrikeQuotePricesVisible
    }

    private final OrderEntryLoadingState loadingState;
    private final OrderEntryOptionChainState optionChainState;
    private final StructureChangedTracker structureChangedTracker;
    /**
     * Run-loop trigger for update, wired to its sources in the constructor.
     */
    private final RunLoopUpdater scheduleOnce;

    /**
     * Rows currently shown, one tuple per expiration and option type. The list starts empty, and
     * validate rejects null with a NullPointerException, so readers never get null.
     */
    private final BouleReadOnlyWrapperProperty<List<OptionExpirationTuple>> visibleExpirations = new BouleReadOnlyWrapperProperty<List<OptionExpirationTuple>>(this, Property.visibleExpirations, Collections.emptyList()) {
        @Override
        protected List<OptionExpirationTuple> validate(List<OptionExpirationTuple> value) {
            return Objects.requireNonNull(value);
        }
    };
    /**
     * Non-null mode deciding which expirations the curve shows; it starts as LEGS.
     */
    private final BouleProperty<ExpirationVisibilityMode> currentMode = new BouleNonNullProperty<>(this, Property.currentMode, ExpirationVisibilityMode.LEGS);
    private final BouleProperty<CurveCellPriceMode> priceMode = new BouleNonNullProperty<>(this, Property.priceMode, CurveCellPriceMode.BID_ASK);
    private final BouleBooleanProperty orderLegDragging = new BouleBooleanProperty(this, Property.orderLegDragging);
    private final BouleReadOnlyWrapperProperty<String> stockLegButtonText = new BouleReadOnlyWrapperProperty<>(this, Property.stockLegButtonText, "STOCK");
    /**
     * Cap on the rows that update keeps; Integer.MAX_VALUE leaves the list uncapped.
     */
    private final BouleIntegerProperty visibleExpirationRowCount = new BouleIntegerProperty(this, Property.visibleExpirationRowCount, Integer.MAX_VALUE);
    /**
     * Layout sizes start at -1 and keep it until a setter supplies a value.
     */
    private final BouleDoubleProperty rowHeight = new BouleDoubleProperty(this, Property.rowHeight, -1);
    private final BouleDoubleProperty viewHeight = new BouleDoubleProperty(this, Property.viewHeight, -1);
    private final BouleDoubleProperty columnWidth = new BouleDoubleProperty(this, Property.columnWidth, -1);
    private final BouleBooleanReadOnlyProperty profitabilityZonesVisible;
    private final BouleBooleanReadOnlyProperty optionStrikeQuotePricesVisible;

    @Inject
    public CurveVisibleState(OrderEntryLoadingState loadingState,
                             OrderEntryOptionChainState optionChainState,
                             RunLoop runLoop,
                             StructureChangedTracker structureChangedTracker,
                             CurveDistributionState distributionState,
                             CurveAnalysisState analysisState
    ) {
        this.loadingState = loadingState;
        this.optionChainState = optionChainState;
        this.structureChangedTracker = structureChangedTracker;
        // Each registered source schedules update on the run loop when it changes, and update
        // reads all of these sources itself.
        this.scheduleOnce = RunLoopUpdater.wrap(runLoop.scheduleOnce(this::update))
                .on(loadingState, OrderEntryLoadingState.Property.ready)
                .on(optionChainState, OrderEntryOptionChainState.Property.selectedExpirations)
                .on(structureChangedTracker)
                .on(currentMode)
                .on(visibleExpirationRowCount);
        // Switching back to LEGS clears any hovered expiration in the distribution state;
        // switching to the other modes leaves it as it is.
        this.currentMode.addSimpleListener(newCurrentMode -> {
            if (newCurrentMode == ExpirationVisibilityMode.LEGS) {
                distributionState.setHoverOptionExpiration(null);
            }
        });

        loadingState.addObserver(OrderEntryLoadingState.Property.underlyingSecurity,
                event -> updateStockLegButtonText(event));
        // Sets the label for the underlying already loaded, so it is right before any change event
        // arrives.
        updateStockLegButtonText(null);

        // True only when analysis is hidden and the mode is LEGS; recomputed when showAnalysis or
        // currentMode changes.
        this.profitabilityZonesVisible = BouleUtil.calculatedBoolean(
                this,
                Property.profitabilityZonesVisible,
                () -> !analysisState.isShowAnalysis() && getCurrentMode() == ExpirationVisibilityMode.LEGS,
                analysisState.showAnalysisProperty(),
                currentMode
        );

        // Quote prices stay visible except when analysis is shown in LEGS mode, where the analysis
        // state's showOptionStrikeQuotePrices flag decides. Example: analysis shown with mode
        // ALL_PUT gives true; analysis shown with mode LEGS gives that flag's value.
        this.optionStrikeQuotePricesVisible = BouleUtil.calculatedBoolean(
                this,
                Property.optionStrikeQuotePricesVisible,
                () -> {
                    if (!analysisState.isShowAnalysis()) return true;
                    ExpirationVisibilityMode visibilityMode = getCurrentMode();
                    if (ExpirationVisibilityMode.LEGS != visibilityMode) return true;
                    return analysisState.isShowOptionStrikeQuotePrices();
                },
                analysisState.showAnalysisProperty(),
                currentMode,
                analysisState.showOptionStrikeQuotePricesProperty()
        );
    }

    /**
     * The label is FUTURES when the underlying's asset type is futures, and STOCK otherwise,
     * including when no underlying is loaded. The event argument is not read.
     */
    private void updateStockLegButtonText(ChangeEvent changeEvent) {
        Security underlyingSecurity = loadingState.getUnderlyingSecurity();
        setStockLegButtonText(null != underlyingSecurity && underlyingSecurity.getAssetType().isFutures() ? "FUTURES" : "STOCK");
    }

    /**
     * Runs update through the same run-loop trigger the property sources use, for callers that
     * need the rows rebuilt without changing those sources.
     */
    public void schedule() {
        scheduleOnce.schedule();
    }

    @Override
    public void update() {
        // The first two checks clear the rows: loading is not ready, or no expiration is selected.
        if (!loadingState.isReady()) {
            setVisibleExpirations(Collections.emptyList());
            return;
        }

        final List<OptionExpiration> selectedExpirations = optionChainState.getSelectedExpirations();
        if (null == selectedExpirations || selectedExpirations.isEmpty()) {
            setVisibleExpirations(Collections.emptyList());
            return;
        }

        final OrderEntry orderEntry = structureChangedTracker.getOrderEntry();
        // Without an order entry the previous rows are kept, not cleared as in the checks above.
        if (null == orderEntry) return;

        // The mode decides the rows: LEGS draws on the order legs, and the ALL modes draw on every
        // selected expiration.
        List<OptionExpirationTuple> visibleExpirations = getCurrentMode().determineVisibleExpirations(orderEntry, optionChainState, loadingState.getUnderlyingQuote());
        final int count = getVisibleExpirationRowCount();
        List<OptionExpirationTuple> limited;
        // Example: 6 rows with a count of 4 keep the first 4. subList returns a view, which is
        // wrapped unmodifiable so callers can't alter the stored rows. A negative count would make
        // subList throw.
        if (visibleExpirations.size() > count) {
            limited = visibleExpirations.subList(0, count);
        } else limited = visibleExpirations;
        setVisibleExpirations(Collections.unmodifiableList(limited));
    }

    @JsProperty
    public List<OptionExpirationTuple> getVisibleExpirations() {
        return visibleExpirations.get();
    }

    @JsMethod
    public ReadOnlyProperty<List<OptionExpirationTuple>> visibleExpirationsProperty() {
        return visibleExpirations.getReadOnlyProperty();
    }

    private void setVisibleExpirations(List<OptionExpirationTuple> visibleExpirations) {
        this.visibleExpirations.set(visibleExpirations);
    }

    /**
     * Finds the row of the visible expiration with the given date.
     *
     * @param expiration expiration date to find index by
     * @return row index, -1 if not found
     */
    public int findOptionExpirationIndexBy(Date expiration) {
        int currentIndex = 0;
        for (OptionExpirationTuple visibleExpiration : this.getVisibleExpirations()) {
            // Date.equals compares the exact millisecond, so a date with a different time of day
            // does not match; the first matching row wins.
            if (visibleExpiration.getOptionExpiration().getDate().equals(expiration)) return currentIndex;
            currentIndex += 1;
        }
        return -1;
    }

    /**
     * Finds the row of the visible expiration matching the series and option type of the given security.
     *
     * @param security security to find index by
     * @return row index, -1 if not found
     */
    public int findOptionExpirationIndexBy(Security security) {
        return findOptionExpirationIndex(security, true);
    }

    /**
     * Same search as findOptionExpirationIndexBy(Security), but any row of the same series matches
     * whatever its call or put type; the first such row wins.
     */
    public int findOptionExpirationIndexIgnoringOptionType(Security security) {
        return findOptionExpirationIndex(security, false);
    }

    /**
     * @param security             security to find index by
     * @param requireMatchOptionType whether to require the visible expiration's optiontype with security optiontype
     * @return row index, -1 if not found
     */
    private int findOptionExpirationIndex(Security security, boolean requireMatchOptionType) {
        int currentIndex = 0;
        for (OptionExpirationTuple visibleExpiration : this.getVisibleExpirations()) {
            // With the type check on, rows of the other option type are skipped but still counted,
            // so the result is the row's position in the full visible list. Example: rows [PUT
            // Jan, CALL Jan] and a January call give 1, or 0 when the type is ignored.
            if (!requireMatchOptionType || visibleExpiration.getOptionType() == security.getCallOrPut()) {
                if (isSameSeries(visibleExpiration.getOptionExpiration(), security)) {
                    return currentIndex;
                }
            }
            currentIndex += 1;
        }
        return -1;
    }

    /**
     * Determine if given {@code expiration} and {@code security} are for the same series
     *
     * @param expiration {@link OptionExpiration} to check
     * @param security   {@link Security} to check
     * @return {@code true} if {@code expiration} and {@code security} are for the same same series
     */
    static boolean isSameSeries(OptionExpiration expiration, Security security) {
        // Only futures options yield a series root from the security; every other security gets
        // null here and falls through to the date comparison.
        String securitySeries = security instanceof FuturesOptionSecurity ? TwFuturesOptionSymbolUtil.extractOptionSeriesRoot(((FuturesOptionSecurity) security).getOptionRootSymbol()) : null;
        String tupleSeries = TwFuturesOptionSymbolUtil.extractOptionSeriesRoot(expiration.getOptionContractSymbol());
        // When both roots are known, the series root and the expiration code must both match, so
        // two futures option series expiring on the same day stay distinct. Otherwise equal
        // expiration dates are enough.
        if (null != securitySeries && null != tupleSeries) {
            return securitySeries.equals(tupleSeries) && expiration.getExpirationCode() == security.getExpirationCode();
        } else {
            return expiration.getDate().equals(security.getExpirationDate());
        }
    }

    @JsProperty
    @NonNull
    public ExpirationVisibilityMode getCurrentMode() {
        return currentMode.get();
    }

    @JsMethod
    @NonNull
    public BouleProperty<ExpirationVisibilityMode> currentModeProperty() {
        return currentMode;
    }

    @JsProperty
    public void setCurrentMode(@NonNull ExpirationVisibilityMode currentMode) {
        this.currentMode.set(currentMode);
    }

    @NonNull
    public OptionType getShowCallOrPut() {
        // The current mode's option type: PUT for ALL_PUT and CALL for ALL_CALL.
        return getCurrentMode().getOptionType();
    }

    @JsProperty
    @NonNull
    public CurveCellPriceMode getPriceMode() {
        return priceMode.get();
    }

    @JsMethod
    @NonNull
    public BouleProperty<CurveCellPriceMode> priceModeProperty() {
        return priceMode;
    }

    @JsProperty
    public void setPriceMode(@NonNull CurveCellPriceMode priceMode) {
        this.priceMode.set(priceMode);
    }

    @JsProperty
    public boolean isOrderLegDragging() {
        return orderLegDragging.getValue();
    }

    @JsMethod
    public BouleBooleanReadOnlyProperty orderLegDraggingProperty() {
        return orderLegDragging.getReadOnlyProperty();
    }

    /**
     * Package-private, so only classes in this package set the drag flag; others observe it
     * through the read-only property.
     */
    void setOrderLegDragging(boolean orderLegDragging) {
        this.orderLegDragging.setValue(orderLegDragging);
    }

    @JsProperty
    public String getStockLegButtonText() {
        return stockLegButtonText.get();
    }

    @JsMethod
    public ReadOnlyProperty<String> stockLegButtonTextProperty() {
        return stockLegButtonText.getReadOnlyProperty();
    }

    private void setStockLegButtonText(String stockLegButtonText) {
        this.stockLegButtonText.set(stockLegButtonText);
    }

    @JsProperty
    public int getVisibleExpirationRowCount() {
        return visibleExpirationRowCount.getValue();
    }

    @JsMethod
    public BouleIntegerProperty visibleExpirationRowCountProperty() {
        return visibleExpirationRowCount;
    }

    @JsProperty
    public void setVisibleExpirationRowCount(int visibleExpirationRowCount) {
        // A new count reruns update, because the constructor registered this property as a
        // trigger.
        this.visibleExpirationRowCount.setValue(visibleExpirationRowCount);
    }

    @JsProperty
    public double getRowHeight() {
        return rowHeight.getValue();
    }

    public BouleDoubleProperty rowHeightProperty() {
        return rowHeight;
    }

    @JsProperty
    public void setRowHeight(double rowHeight) {
        this.rowHeight.setValue(rowHeight);
    }

    @JsProperty
    public double getViewHeight() {
        return viewHeight.getValue();
    }

    @JsMethod
    public BouleDoubleProperty viewHeightProperty() {
        return viewHeight;
    }

    @JsProperty
    public void setViewHeight(double viewHeight) {
        this.viewHeight.setValue(viewHeight);
    }

    @JsProperty
    public double getColumnWidth() {
        return columnWidth.getValue();
    }

    public BouleDoubleProperty columnWidthProperty() {
        return columnWidth;
    }

    @JsProperty
    public void setColumnWidth(double columnWidth) {
        this.columnWidth.setValue(columnWidth);
    }

    public boolean isProfitabilityZonesVisible() {
        return profitabilityZonesVisible.getValue();
    }

    public BouleBooleanReadOnlyProperty profitabilityZonesVisibleProperty() {
        return profitabilityZonesVisible;
    }

    public boolean isOptionStrikeQuotePricesVisible() {
        return optionStrikeQuotePricesVisible.getValue();
    }

    public BouleBooleanReadOnlyProperty optionStrikeQuotePricesVisibleProperty() {
        return optionStrikeQuotePricesVisible;
    }
}
