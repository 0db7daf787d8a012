/*
 * Builds ChartTradingManager instances for dependency injection from fifteen providers, one for
 * each constructor parameter. create or the constructor only stores the providers, so no
 * dependency is built until get is called. Each get asks every provider again, in parameter order,
 * and passes the results to newInstance, which calls the constructor. The factory keeps no
 * instance, so whether dependencies are shared between managers depends entirely on the providers
 * it was given.
 */
package tasty.ui.orderentry;

import com.dough.net.AppSession;
import com.dough.permission.EquitiesOvernightTradingSessionsManager;
import com.dough.permission.FeatureFlagManager;
import com.dough.permission.OptionsTradingSessionsManager;
import com.dough.service.QuoteService;
import com.dough.strategy.service.detection.StrategyPlayDetectionService;
import com.dough.trade.model.TradeSession;
import com.dough.trade.service.OrderEntryService;
import com.dough.trade.service.OrderTypesCalculator;
import com.dough.trade.service.PositionClosingService;
import com.dough.ui.orderEntry.StructureChangedTracker;
import com.dough.ui.orderEntry.manager.OrderEntryLegHelper;
import com.dough.ui.orderEntry.manager.OrderEntryPreferenceHelper;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import tasty.runloop.RunLoop;
import tasty.ui.position.UnderlyingPositionOrderViewHelper;

/**
 * Empty scope metadata records that ChartTradingManager carries no scope annotation, and empty
 * qualifier metadata that none of its dependencies are qualified.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ChartTradingManager_Factory implements Factory<ChartTradingManager> {
  /**
   * The fifteen provider fields match the constructor parameters one to one; they are final and
   * assigned only in the factory constructor.
   */
  private final Provider<RunLoop> runLoopProvider;

  private final Provider<AppSession> appSessionProvider;

  private final Provider<TradeSession> tradeSessionProvider;

  private final Provider<QuoteService> quoteServiceProvider;

  private final Provider<UnderlyingPositionOrderViewHelper> positionOrderHelperProvider;

  private final Provider<OrderEntryService> orderEntryServiceProvider;

  private final Provider<OrderTypesCalculator> orderTypesCalculatorProvider;

  private final Provider<OrderEntryPreferenceHelper> orderEntryPreferenceHelperProvider;

  /**
   * Used only by ChartTradingManager's own constructor to trigger time-in-force recalculation; it
   * is not passed on to the grid superclass.
   */
  private final Provider<StructureChangedTracker> structureChangedTrackerProvider;

  private final Provider<PositionClosingService> positionClosingServiceProvider;

  /**
   * The order here follows ChartTradingManager's parameters, not the superclass call, where the
   * leg helper comes before the order entry service.
   */
  private final Provider<OrderEntryLegHelper> orderEntryLegHelperProvider;

  private final Provider<StrategyPlayDetectionService> strategyPlayDetectionServiceProvider;

  private final Provider<EquitiesOvernightTradingSessionsManager> equitiesOvernightTradingSessionsManagerProvider;

  /**
   * The manager both passes this dependency to its superclass and stores it in its own field.
   */
  private final Provider<FeatureFlagManager> featureFlagManagerProvider;

  private final Provider<OptionsTradingSessionsManager> optionsTradingSessionsManagerProvider;

  /**
   * Only stores references; calling no provider here keeps construction of the factory cheap and
   * side-effect free.
   */
  public ChartTradingManager_Factory(Provider<RunLoop> runLoopProvider,
      Provider<AppSession> appSessionProvider, Provider<TradeSession> tradeSessionProvider,
      Provider<QuoteService> quoteServiceProvider,
      Provider<UnderlyingPositionOrderViewHelper> positionOrderHelperProvider,
      Provider<OrderEntryService> orderEntryServiceProvider,
      Provider<OrderTypesCalculator> orderTypesCalculatorProvider,
      Provider<OrderEntryPreferenceHelper> orderEntryPreferenceHelperProvider,
      Provider<StructureChangedTracker> structureChangedTrackerProvider,
      Provider<PositionClosingService> positionClosingServiceProvider,
      Provider<OrderEntryLegHelper> orderEntryLegHelperProvider,
      Provider<StrategyPlayDetectionService> strategyPlayDetectionServiceProvider,
      Provider<EquitiesOvernightTradingSessionsManager> equitiesOvernightTradingSessionsManagerProvider,
      Provider<FeatureFlagManager> featureFlagManagerProvider,
      Provider<OptionsTradingSessionsManager> optionsTradingSessionsManagerProvider) {
    this.runLoopProvider = runLoopProvider;
    this.appSessionProvider = appSessionProvider;
    this.tradeSessionProvider = tradeSessionProvider;
    this.quoteServiceProvider = quoteServiceProvider;
    this.positionOrderHelperProvider = positionOrderHelperProvider;
    this.orderEntryServiceProvider = orderEntryServiceProvider;
    this.orderTypesCalculatorProvider = orderTypesCalculatorProvider;
    this.orderEntryPreferenceHelperProvider = orderEntryPreferenceHelperProvider;
    this.structureChangedTrackerProvider = structureChangedTrackerProvider;
    this.positionClosingServiceProvider = positionClosingServiceProvider;
    this.orderEntryLegHelperProvider = orderEntryLegHelperProvider;
    this.strategyPlayDetectionServiceProvider = strategyPlayDetectionServiceProvider;
    this.equitiesOvernightTradingSessionsManagerProvider = equitiesOvernightTradingSessionsManagerProvider;
    this.featureFlagManagerProvider = featureFlagManagerProvider;
    this.optionsTradingSessionsManagerProvider = optionsTradingSessionsManagerProvider;
  }

  /**
   * A provider that throws stops construction before the manager's constructor runs, so no
   * partially registered listeners are left behind by this call.
   */
  @Override
  public ChartTradingManager get() {
    // All fifteen parameter types are distinct, so passing the provider results in the wrong order
    // would fail to compile rather than silently swap dependencies.
    return newInstance(runLoopProvider.get(), appSessionProvider.get(), tradeSessionProvider.get(), quoteServiceProvider.get(), positionOrderHelperProvider.get(), orderEntryServiceProvider.get(), orderTypesCalculatorProvider.get(), orderEntryPreferenceHelperProvider.get(), structureChangedTrackerProvider.get(), positionClosingServiceProvider.get(), orderEntryLegHelperProvider.get(), strategyPlayDetectionServiceProvider.get(), equitiesOvernightTradingSessionsManagerProvider.get(), featureFlagManagerProvider.get(), optionsTradingSessionsManagerProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor; it builds a new factory on every call and
   * performs no caching.
   */
  public static ChartTradingManager_Factory create(Provider<RunLoop> runLoopProvider,
      Provider<AppSession> appSessionProvider, Provider<TradeSession> tradeSessionProvider,
      Provider<QuoteService> quoteServiceProvider,
      Provider<UnderlyingPositionOrderViewHelper> positionOrderHelperProvider,
      Provider<OrderEntryService> orderEntryServiceProvider,
      Provider<OrderTypesCalculator> orderTypesCalculatorProvider,
      Provider<OrderEntryPreferenceHelper> orderEntryPreferenceHelperProvider,
      Provider<StructureChangedTracker> structureChangedTrackerProvider,
      Provider<PositionClosingService> positionClosingServiceProvider,
      Provider<OrderEntryLegHelper> orderEntryLegHelperProvider,
      Provider<StrategyPlayDetectionService> strategyPlayDetectionServiceProvider,
      Provider<EquitiesOvernightTradingSessionsManager> equitiesOvernightTradingSessionsManagerProvider,
      Provider<FeatureFlagManager> featureFlagManagerProvider,
      Provider<OptionsTradingSessionsManager> optionsTradingSessionsManagerProvider) {
    return new ChartTradingManager_Factory(runLoopProvider, appSessionProvider, tradeSessionProvider, quoteServiceProvider, positionOrderHelperProvider, orderEntryServiceProvider, orderTypesCalculatorProvider, orderEntryPreferenceHelperProvider, structureChangedTrackerProvider, positionClosingServiceProvider, orderEntryLegHelperProvider, strategyPlayDetectionServiceProvider, equitiesOvernightTradingSessionsManagerProvider, featureFlagManagerProvider, optionsTradingSessionsManagerProvider);
  }

  /**
   * Lets callers with already resolved dependencies build a manager directly, bypassing the
   * providers; get also goes through here.
   */
  public static ChartTradingManager newInstance(RunLoop runLoop, AppSession appSession,
      TradeSession tradeSession, QuoteService quoteService,
      UnderlyingPositionOrderViewHelper positionOrderHelper,
      OrderEntryService orderEntryService, OrderTypesCalculator orderTypesCalculator,
      OrderEntryPreferenceHelper orderEntryPreferenceHelper,
      StructureChangedTracker structureChangedTracker,
      PositionClosingService positionClosingService, OrderEntryLegHelper orderEntryLegHelper,
      StrategyPlayDetectionService strategyPlayDetectionService,
      EquitiesOvernightTradingSessionsManager equitiesOvernightTradingSessionsManager,
      FeatureFlagManager featureFlagManager,
      OptionsTradingSessionsManager optionsTradingSessionsManager) {
    // Every call builds a new manager, whose constructor registers its run-loop scheduler and
    // security listener on the injected objects.
    return new ChartTradingManager(runLoop, appSession, tradeSession, quoteService, positionOrderHelper, orderEntryService, orderTypesCalculator, orderEntryPreferenceHelper, structureChangedTracker, positionClosingService, orderEntryLegHelper, strategyPlayDetectionService, equitiesOvernightTradingSessionsManager, featureFlagManager, optionsTradingSessionsManager);
  }
}
