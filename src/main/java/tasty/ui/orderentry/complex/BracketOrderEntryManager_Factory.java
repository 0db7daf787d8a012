/*
 * A Dagger Factory that builds BracketOrderEntryManager from thirteen providers. The constructor
 * and create() only store the providers. Each call to get() resolves every provider in a fixed
 * order and passes the results to newInstance, which calls the manager's constructor with the same
 * arguments in the same order. No instance is cached here, even though the scope metadata names
 * dagger.Reusable.
 */
package tasty.ui.orderentry.complex;

import com.dough.net.AppSession;
import com.dough.trade.model.TradeSession;
import com.dough.trade.service.ComplexOrderEntryService;
import com.dough.trade.service.OrderTypesCalculator;
import com.dough.trade.util.StopLimitOrderHelper;
import com.dough.ui.orderEntry.StructureChangedTracker;
import com.dough.ui.orderEntry.manager.OrderEntryLegHelper;
import com.dough.ui.orderEntry.manager.OrderEntryManager;
import com.dough.ui.orderEntry.manager.OrderEntryMutationHelper;
import com.dough.ui.orderEntry.manager.OrderEntryPreferenceHelper;
import com.dough.ui.orderEntry.manager.OrderEntryPricingState;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

/**
 * This annotation only records the scope; get() still builds a new manager each time it is called.
 */
@ScopeMetadata("dagger.Reusable")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BracketOrderEntryManager_Factory implements Factory<BracketOrderEntryManager> {
  // Like every provider field here, it is resolved at get() time, not when the factory is built,
  // so dependencies are created only when a manager is requested.
  private final Provider<RunLoop> runLoopProvider;

  private final Provider<OrderEntryManager> orderEntryManagerProvider;

  private final Provider<OrderEntryPricingState> orderEntryPricingStateProvider;

  private final Provider<StructureChangedTracker> structureChangedTrackerProvider;

  private final Provider<ComplexOrderEntryService> complexOrderEntryServiceProvider;

  private final Provider<OrderEntryPreferenceHelper> orderEntryPreferenceHelperProvider;

  private final Provider<TradeSession> tradeSessionProvider;

  private final Provider<OrderTypesCalculator> orderTypesCalculatorProvider;

  private final Provider<StopLimitOrderHelper> stopLimitOrderHelperProvider;

  private final Provider<OrderEntryLegHelper> orderEntryLegHelperProvider;

  private final Provider<AppSession> appSessionProvider;

  private final Provider<OrderEntryMutationHelper> orderEntryMutationHelperProvider;

  // Feeds the manager the AdvancedOrderState whose type, source mode and flags drive the
  // advanced-order UI. Whether that instance is shared depends on the component's handling of its
  // @Reusable scope.
  private final Provider<AdvancedOrderState> advancedOrderStateProvider;

  // Stores the providers without calling any of them, so building the factory triggers no
  // dependency creation.
  public BracketOrderEntryManager_Factory(Provider<RunLoop> runLoopProvider,
      Provider<OrderEntryManager> orderEntryManagerProvider,
      Provider<OrderEntryPricingState> orderEntryPricingStateProvider,
      Provider<StructureChangedTracker> structureChangedTrackerProvider,
      Provider<ComplexOrderEntryService> complexOrderEntryServiceProvider,
      Provider<OrderEntryPreferenceHelper> orderEntryPreferenceHelperProvider,
      Provider<TradeSession> tradeSessionProvider,
      Provider<OrderTypesCalculator> orderTypesCalculatorProvider,
      Provider<StopLimitOrderHelper> stopLimitOrderHelperProvider,
      Provider<OrderEntryLegHelper> orderEntryLegHelperProvider,
      Provider<AppSession> appSessionProvider,
      Provider<OrderEntryMutationHelper> orderEntryMutationHelperProvider,
      Provider<AdvancedOrderState> advancedOrderStateProvider) {
    this.runLoopProvider = runLoopProvider;
    this.orderEntryManagerProvider = orderEntryManagerProvider;
    this.orderEntryPricingStateProvider = orderEntryPricingStateProvider;
    this.structureChangedTrackerProvider = structureChangedTrackerProvider;
    this.complexOrderEntryServiceProvider = complexOrderEntryServiceProvider;
    this.orderEntryPreferenceHelperProvider = orderEntryPreferenceHelperProvider;
    this.tradeSessionProvider = tradeSessionProvider;
    this.orderTypesCalculatorProvider = orderTypesCalculatorProvider;
    this.stopLimitOrderHelperProvider = stopLimitOrderHelperProvider;
    this.orderEntryLegHelperProvider = orderEntryLegHelperProvider;
    this.appSessionProvider = appSessionProvider;
    this.orderEntryMutationHelperProvider = orderEntryMutationHelperProvider;
    this.advancedOrderStateProvider = advancedOrderStateProvider;
  }

  @Override
  public BracketOrderEntryManager get() {
    // Each provider's get() is called once, left to right, and the argument order must match
    // newInstance exactly. Swapping two providers of different types would not compile, but the
    // order is still the contract shared with the manager's constructor.
    return newInstance(runLoopProvider.get(), orderEntryManagerProvider.get(), orderEntryPricingStateProvider.get(), structureChangedTrackerProvider.get(), complexOrderEntryServiceProvider.get(), orderEntryPreferenceHelperProvider.get(), tradeSessionProvider.get(), orderTypesCalculatorProvider.get(), stopLimitOrderHelperProvider.get(), orderEntryLegHelperProvider.get(), appSessionProvider.get(), orderEntryMutationHelperProvider.get(), advancedOrderStateProvider.get());
  }

  // A static entry point with the same effect as the constructor, for code that builds the factory
  // without calling new.
  public static BracketOrderEntryManager_Factory create(Provider<RunLoop> runLoopProvider,
      Provider<OrderEntryManager> orderEntryManagerProvider,
      Provider<OrderEntryPricingState> orderEntryPricingStateProvider,
      Provider<StructureChangedTracker> structureChangedTrackerProvider,
      Provider<ComplexOrderEntryService> complexOrderEntryServiceProvider,
      Provider<OrderEntryPreferenceHelper> orderEntryPreferenceHelperProvider,
      Provider<TradeSession> tradeSessionProvider,
      Provider<OrderTypesCalculator> orderTypesCalculatorProvider,
      Provider<StopLimitOrderHelper> stopLimitOrderHelperProvider,
      Provider<OrderEntryLegHelper> orderEntryLegHelperProvider,
      Provider<AppSession> appSessionProvider,
      Provider<OrderEntryMutationHelper> orderEntryMutationHelperProvider,
      Provider<AdvancedOrderState> advancedOrderStateProvider) {
    return new BracketOrderEntryManager_Factory(runLoopProvider, orderEntryManagerProvider, orderEntryPricingStateProvider, structureChangedTrackerProvider, complexOrderEntryServiceProvider, orderEntryPreferenceHelperProvider, tradeSessionProvider, orderTypesCalculatorProvider, stopLimitOrderHelperProvider, orderEntryLegHelperProvider, appSessionProvider, orderEntryMutationHelperProvider, advancedOrderStateProvider);
  }

  // Builds a manager directly from dependencies that are already resolved, bypassing the
  // providers. The parameter order mirrors the BracketOrderEntryManager constructor, so a change
  // to that constructor must be matched here and in get().
  public static BracketOrderEntryManager newInstance(RunLoop runLoop,
      OrderEntryManager orderEntryManager, OrderEntryPricingState orderEntryPricingState,
      StructureChangedTracker structureChangedTracker,
      ComplexOrderEntryService complexOrderEntryService,
      OrderEntryPreferenceHelper orderEntryPreferenceHelper, TradeSession tradeSession,
      OrderTypesCalculator orderTypesCalculator, StopLimitOrderHelper stopLimitOrderHelper,
      OrderEntryLegHelper orderEntryLegHelper, AppSession appSession,
      OrderEntryMutationHelper orderEntryMutationHelper, AdvancedOrderState advancedOrderState) {
    return new BracketOrderEntryManager(runLoop, orderEntryManager, orderEntryPricingState, structureChangedTracker, complexOrderEntryService, orderEntryPreferenceHelper, tradeSession, orderTypesCalculator, stopLimitOrderHelper, orderEntryLegHelper, appSession, orderEntryMutationHelper, advancedOrderState);
  }
}
