/*
 * Dagger Factory that builds GridTradingManager instances. It holds one Provider for each
 * constructor dependency. Each get() pulls a value from every provider and passes them through
 * newInstance to the @Inject constructor in a fixed order. create wraps a set of providers in a
 * factory, and newInstance builds the manager from values that are already resolved. No provider
 * is read until get() is called, so dependencies are resolved only when an instance is requested.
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
 * Each get() call constructs a new GridTradingManager; the factory keeps no instance between
 * calls.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GridTradingManager_Factory implements Factory<GridTradingManager> {
  // One provider per constructor parameter, declared in the same order as the GridTradingManager
  // constructor.
  private final Provider<RunLoop> runLoopProvider;

  private final Provider<AppSession> appSessionProvider;

  private final Provider<TradeSession> tradeSessionProvider;

  private final Provider<QuoteService> quoteServiceProvider;

  private final Provider<UnderlyingPositionOrderViewHelper> positionOrderHelperProvider;

  private final Provider<OrderEntryLegHelper> orderEntryLegHelperProvider;

  private final Provider<OrderEntryService> orderEntryServiceProvider;

  private final Provider<OrderTypesCalculator> orderTypesCalculatorProvider;

  private final Provider<OrderEntryPreferenceHelper> orderEntryPreferenceHelperProvider;

  private final Provider<PositionClosingService> positionClosingServiceProvider;

  private final Provider<StrategyPlayDetectionService> strategyPlayDetectionServiceProvider;

  // The last three providers supply the session managers and the feature flag manager, which
  // GridTradingManager also keeps in its own fields.
  private final Provider<EquitiesOvernightTradingSessionsManager> equitiesOvernightTradingSessionsManagerProvider;

  private final Provider<FeatureFlagManager> featureFlagManagerProvider;

  private final Provider<OptionsTradingSessionsManager> optionsTradingSessionsManagerProvider;

  // Only stores the providers; none of them is called here.
  public GridTradingManager_Factory(Provider<RunLoop> runLoopProvider,
      Provider<AppSession> appSessionProvider, Provider<TradeSession> tradeSessionProvider,
      Provider<QuoteService> quoteServiceProvider,
      Provider<UnderlyingPositionOrderViewHelper> positionOrderHelperProvider,
      Provider<OrderEntryLegHelper> orderEntryLegHelperProvider,
      Provider<OrderEntryService> orderEntryServiceProvider,
      Provider<OrderTypesCalculator> orderTypesCalculatorProvider,
      Provider<OrderEntryPreferenceHelper> orderEntryPreferenceHelperProvider,
      Provider<PositionClosingService> positionClosingServiceProvider,
      Provider<StrategyPlayDetectionService> strategyPlayDetectionServiceProvider,
      Provider<EquitiesOvernightTradingSessionsManager> equitiesOvernightTradingSessionsManagerProvider,
      Provider<FeatureFlagManager> featureFlagManagerProvider,
      Provider<OptionsTradingSessionsManager> optionsTradingSessionsManagerProvider) {
    this.runLoopProvider = runLoopProvider;
    this.appSessionProvider = appSessionProvider;
    this.tradeSessionProvider = tradeSessionProvider;
    this.quoteServiceProvider = quoteServiceProvider;
    this.positionOrderHelperProvider = positionOrderHelperProvider;
    this.orderEntryLegHelperProvider = orderEntryLegHelperProvider;
    this.orderEntryServiceProvider = orderEntryServiceProvider;
    this.orderTypesCalculatorProvider = orderTypesCalculatorProvider;
    this.orderEntryPreferenceHelperProvider = orderEntryPreferenceHelperProvider;
    this.positionClosingServiceProvider = positionClosingServiceProvider;
    this.strategyPlayDetectionServiceProvider = strategyPlayDetectionServiceProvider;
    this.equitiesOvernightTradingSessionsManagerProvider = equitiesOvernightTradingSessionsManagerProvider;
    this.featureFlagManagerProvider = featureFlagManagerProvider;
    this.optionsTradingSessionsManagerProvider = optionsTradingSessionsManagerProvider;
  }

  @Override
  public GridTradingManager get() {
    // Resolves all fourteen providers in constructor order on every call. Because each parameter
    // type differs, swapping two arguments would fail to compile.
    return newInstance(runLoopProvider.get(), appSessionProvider.get(), tradeSessionProvider.get(), quoteServiceProvider.get(), positionOrderHelperProvider.get(), orderEntryLegHelperProvider.get(), orderEntryServiceProvider.get(), orderTypesCalculatorProvider.get(), orderEntryPreferenceHelperProvider.get(), positionClosingServiceProvider.get(), strategyPlayDetectionServiceProvider.get(), equitiesOvernightTradingSessionsManagerProvider.get(), featureFlagManagerProvider.get(), optionsTradingSessionsManagerProvider.get());
  }

  // Static entry point that does the same as the constructor, for callers that assemble factories
  // from providers.
  public static GridTradingManager_Factory create(Provider<RunLoop> runLoopProvider,
      Provider<AppSession> appSessionProvider, Provider<TradeSession> tradeSessionProvider,
      Provider<QuoteService> quoteServiceProvider,
      Provider<UnderlyingPositionOrderViewHelper> positionOrderHelperProvider,
      Provider<OrderEntryLegHelper> orderEntryLegHelperProvider,
      Provider<OrderEntryService> orderEntryServiceProvider,
      Provider<OrderTypesCalculator> orderTypesCalculatorProvider,
      Provider<OrderEntryPreferenceHelper> orderEntryPreferenceHelperProvider,
      Provider<PositionClosingService> positionClosingServiceProvider,
      Provider<StrategyPlayDetectionService> strategyPlayDetectionServiceProvider,
      Provider<EquitiesOvernightTradingSessionsManager> equitiesOvernightTradingSessionsManagerProvider,
      Provider<FeatureFlagManager> featureFlagManagerProvider,
      Provider<OptionsTradingSessionsManager> optionsTradingSessionsManagerProvider) {
    return new GridTradingManager_Factory(runLoopProvider, appSessionProvider, tradeSessionProvider, quoteServiceProvider, positionOrderHelperProvider, orderEntryLegHelperProvider, orderEntryServiceProvider, orderTypesCalculatorProvider, orderEntryPreferenceHelperProvider, positionClosingServiceProvider, strategyPlayDetectionServiceProvider, equitiesOvernightTradingSessionsManagerProvider, featureFlagManagerProvider, optionsTradingSessionsManagerProvider);
  }

  // Builds the manager from dependencies that are already resolved, without any provider; get()
  // delegates here after calling every provider.
  public static GridTradingManager newInstance(RunLoop runLoop, AppSession appSession,
      TradeSession tradeSession, QuoteService quoteService,
      UnderlyingPositionOrderViewHelper positionOrderHelper,
      OrderEntryLegHelper orderEntryLegHelper, OrderEntryService orderEntryService,
      OrderTypesCalculator orderTypesCalculator, OrderEntryPreferenceHelper orderEntryPreferenceHelper,
      PositionClosingService positionClosingService,
      StrategyPlayDetectionService strategyPlayDetectionService,
      EquitiesOvernightTradingSessionsManager equitiesOvernightTradingSessionsManager,
      FeatureFlagManager featureFlagManager, OptionsTradingSessionsManager optionsTradingSessionsManager) {
    // Passes the arguments unchanged to the @Inject constructor, which also binds the security
    // listener and the updaters.
    return new GridTradingManager(runLoop, appSession, tradeSession, quoteService, positionOrderHelper, orderEntryLegHelper, orderEntryService, orderTypesCalculator, orderEntryPreferenceHelper, positionClosingService, strategyPlayDetectionService, equitiesOvernightTradingSessionsManager, featureFlagManager, optionsTradingSessionsManager);
  }
}
