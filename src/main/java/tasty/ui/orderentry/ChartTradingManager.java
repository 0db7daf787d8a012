/*
 * Sets up a chart order-entry manager on top of the grid trading manager and changes three of its
 * inherited behaviours. The constructor keeps the inherited order-types updater from reacting to
 * time-in-force edits. Instead, it recomputes the time-in-force choices on the run loop whenever
 * the order's structure, order type or available order types change. Changing the security, or
 * starting to close a position, first clears the entry. After an order completes, the manager
 * copies it into a new entry only when the user's duplicate preference is on.
 */
package tasty.ui.orderentry;

import com.dough.net.AppSession;
import com.dough.orderEntry.util.OrderEntryUtil;
import com.dough.permission.EquitiesOvernightTradingSessionsManager;
import com.dough.permission.FeatureFlagManager;
import com.dough.permission.OptionsTradingSessionsManager;
import com.dough.runloop.RunLoopUpdater;
import com.dough.service.QuoteService;
import com.dough.strategy.service.detection.StrategyPlayDetectionService;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.PositionEntry;
import com.dough.trade.model.TimeInForce;
import com.dough.trade.model.TradeSession;
import com.dough.trade.service.OrderEntryService;
import com.dough.trade.service.OrderTypesCalculator;
import com.dough.trade.service.PositionClosingService;
import com.dough.trade.util.TimeInForceUtil;
import com.dough.ui.orderEntry.StructureChangedTracker;
import com.dough.ui.orderEntry.manager.OrderEntryLegHelper;
import com.dough.ui.orderEntry.manager.OrderEntryPreferenceHelper;

import java.util.List;

import javax.inject.Inject;

import tasty.runloop.RunLoop;
import tasty.ui.position.UnderlyingPositionOrderViewHelper;

public class ChartTradingManager extends GridTradingManager {
    /**
     * Wraps a one-shot run-loop task for updateTimeInForceOptions, registered with the three
     * change sources chained below; those changes schedule the task rather than running it inline.
     */
    private final RunLoopUpdater scheduler;
    private final FeatureFlagManager featureFlagManager;

    @Inject
    public ChartTradingManager(
            RunLoop runLoop,
            AppSession appSession,
            TradeSession tradeSession,
            QuoteService quoteService,
            UnderlyingPositionOrderViewHelper positionOrderHelper,
            OrderEntryService orderEntryService,
            OrderTypesCalculator orderTypesCalculator,
            OrderEntryPreferenceHelper orderEntryPreferenceHelper,
            StructureChangedTracker structureChangedTracker,
            PositionClosingService positionClosingService,
            OrderEntryLegHelper orderEntryLegHelper,
            StrategyPlayDetectionService strategyPlayDetectionService,
            EquitiesOvernightTradingSessionsManager equitiesOvernightTradingSessionsManager,
            FeatureFlagManager featureFlagManager,
            OptionsTradingSessionsManager optionsTradingSessionsManager) {
        super(runLoop, appSession, tradeSession, quoteService, positionOrderHelper, orderEntryLegHelper,
                orderEntryService, orderTypesCalculator, orderEntryPreferenceHelper, positionClosingService,
                strategyPlayDetectionService, equitiesOvernightTradingSessionsManager, featureFlagManager,
                optionsTradingSessionsManager);
        this.featureFlagManager = featureFlagManager;

        rememberTif = false;
        // Detaches the inherited order-types updater from the timeInForce property, so a TIF
        // change alone no longer triggers it; TIF choices here come only from the scheduler.
        orderTypesUpdater.off(entryState.orderEntry, OrderEntry.Property.timeInForce);

        scheduler = RunLoopUpdater.wrap(runLoop.scheduleOnce(this::updateTimeInForceOptions))
                .on(structureChangedTracker)
                .on(entryState.getOrderEntry(), OrderEntry.Property.orderType)
                .on(entryState.orderTypesProperty());

        // Any change of security clears the entry; the new security value itself is ignored.
        entryState.securityProperty().addSimpleListener(unusedSecurity -> clear());
    }


    /**
     * Computes the allowed TIF list from the current order, lets the order's own TIF be adjusted
     * against that list, then publishes the same list to the entry state.
     */
    private void updateTimeInForceOptions() {
        OrderEntry orderEntry = entryState.getOrderEntry();
        List<TimeInForce> tifOptions = TimeInForceUtil.determineTimeInForceOptions(orderEntry);
        TimeInForceUtil.updateTimeInForceBasedOnOptions(orderEntry, tifOptions);
        entryState.setTimeInForceOptions(tifOptions);
    }

    @Override
    public void startClosing(PositionEntry positionEntry) {
        // reset us
        clear();
        // Runs after clear, so the closing setup in the superclass starts from an emptied entry.
        super.startClosing(positionEntry);
    }

    /**
     * Replaces the parent's completion handling without calling super; when the duplicate
     * preference is off, nothing happens at all.
     */
    @Override
    protected void handleOrderComplete() {
        boolean shouldDuplicate = getOrderEntryViewPreferences().getDuplicateTradeAfterSuccessfulPlacement();

        // The clone, not the placed order, has its TIF reset and is handed to duplicate, so the
        // completed order's own state stays as it was.
        if (shouldDuplicate) {
            // clone
            OrderEntry clone = OrderEntryUtil.clone(entryState.getOrderEntry());

            // reset Tif
            OrderEntryUtil.updateTimeInForce(clone);

            // duplicate
            duplicate(clone);
        }
    }
}
