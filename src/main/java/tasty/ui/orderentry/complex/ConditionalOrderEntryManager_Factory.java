/*
 * Builds ConditionalOrderEntryManager objects from twelve providers, one per constructor argument.
 * The constructor and the static create store the providers; each get() call then asks every
 * provider for a value, in declaration order, and hands the results to newInstance, which calls
 * the manager constructor positionally. newInstance can also be called on its own with objects
 * that are already resolved. The class keeps no instance of its own, so any reuse implied by the
 * dagger.Reusable scope metadata happens outside it.
 */
package tasty.ui.orderentry.complex;

import com.dough.trade.model.TradeSession;
import com.dough.trade.service.OrderEntryService;
import com.dough.ui.orderEntry.MarketChangedTracker;
import com.dough.ui.orderEntry.StructureChangedTracker;
import com.dough.ui.orderEntry.manager.OrderEntryLegHelper;
import com.dough.ui.orderEntry.manager.OrderEntryManager;
import com.dough.ui.orderEntry.manager.OrderEntryPreferenceHelper;
import com.dough.ui.orderEntry.manager.OrderEntryPricingState;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

/**
 * The scope here is recorded only as metadata; nothing in this class caches, so every get()
 * constructs a fresh manager.
 */
@ScopeMetadata("dagger.Reusable")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ConditionalOrderEntryManager_Factory implements Factory<ConditionalOrderEntryManager> {
  // Each provider field is final and set once by the constructor; none is null-checked, so a null
  // provider surfaces only as an exception when get() first calls it.
  private final Provider<OrderEntryManager> orderEntryManagerProvider;

  private final Provider<OrderEntryPricingState> orderEntryPricingStateProvider;

  private final Provider<OrderEntryService> orderEntryServiceProvider;

  private final Provider<OrderEntryPreferenceHelper> orderEntryPreferenceHelperProvider;

  private final Provider<TradeSession> tradeSessionProvider;

  private final Provider<StructureChangedTracker> structureChangedTrackerProvider;

  private final Provider<OrderEntryLegHelper> orderEntryLegHelperProvider;

  private final Provider<RunLoop> runLoopProvider;

  private final Provider<AdvancedOrderState> advancedOrderStateProvider;

  private final Provider<ConditionalTriggerState> conditionalTriggerStateProvider;

  private final Provider<MarketChangedTracker> marketChangedTrackerProvider;

  private final Provider<ConditionalOrderManagerUiCallbacks> conditionalOrderManagerUiCallbacksProvider;

  // Parameter order mirrors the manager constructor, and create forwards to this constructor
  // unchanged, so both must keep the same sequence.
  public ConditionalOrderEntryManager_Factory(
      Provider<OrderEntryManager> orderEntryManagerProvider,
      Provider<OrderEntryPricingState> orderEntryPricingStateProvider,
      Provider<OrderEntryService> orderEntryServiceProvider,
      Provider<OrderEntryPreferenceHelper> orderEntryPreferenceHelperProvider,
      Provider<TradeSession> tradeSessionProvider,
      Provider<StructureChangedTracker> structureChangedTrackerProvider,
      Provider<OrderEntryLegHelper> orderEntryLegHelperProvider,
      Provider<RunLoop> runLoopProvider,
      Provider<AdvancedOrderState> advancedOrderStateProvider,
      Provider<ConditionalTriggerState> conditionalTriggerStateProvider,
      Provider<MarketChangedTracker> marketChangedTrackerProvider,
      Provider<ConditionalOrderManagerUiCallbacks> conditionalOrderManagerUiCallbacksProvider) {
    this.orderEntryManagerProvider = orderEntryManagerProvider;
    this.orderEntryPricingStateProvider = orderEntryPricingStateProvider;
    this.orderEntryServiceProvider = orderEntryServiceProvider;
    this.orderEntryPreferenceHelperProvider = orderEntryPreferenceHelperProvider;
    this.tradeSessionProvider = tradeSessionProvider;
    this.structureChangedTrackerProvider = structureChangedTrackerProvider;
    this.orderEntryLegHelperProvider = orderEntryLegHelperProvider;
    this.runLoopProvider = runLoopProvider;
    this.advancedOrderStateProvider = advancedOrderStateProvider;
    this.conditionalTriggerStateProvider = conditionalTriggerStateProvider;
    this.marketChangedTrackerProvider = marketChangedTrackerProvider;
    this.conditionalOrderManagerUiCallbacksProvider = conditionalOrderManagerUiCallbacksProvider;
  }

  @Override
  public ConditionalOrderEntryManager get() {
    // Every provider is queried on every call; whether a dependency comes back shared or new is
    // decided by its provider, not by this factory.
    return newInstance(
        orderEntryManagerProvider.get(),
        orderEntryPricingStateProvider.get(),
        orderEntryServiceProvider.get(),
        orderEntryPreferenceHelperProvider.get(),
        tradeSessionProvider.get(),
        structureChangedTrackerProvider.get(),
        orderEntryLegHelperProvider.get(),
        runLoopProvider.get(),
        advancedOrderStateProvider.get(),
        conditionalTriggerStateProvider.get(),
        marketChangedTrackerProvider.get(),
        conditionalOrderManagerUiCallbacksProvider.get());
  }

  // Static entry point that is equivalent to the constructor, so wiring code can build the factory
  // without calling new directly.
  public static ConditionalOrderEntryManager_Factory create(
      Provider<OrderEntryManager> orderEntryManagerProvider,
      Provider<OrderEntryPricingState> orderEntryPricingStateProvider,
      Provider<OrderEntryService> orderEntryServiceProvider,
      Provider<OrderEntryPreferenceHelper> orderEntryPreferenceHelperProvider,
      Provider<TradeSession> tradeSessionProvider,
      Provider<StructureChangedTracker> structureChangedTrackerProvider,
      Provider<OrderEntryLegHelper> orderEntryLegHelperProvider,
      Provider<RunLoop> runLoopProvider,
      Provider<AdvancedOrderState> advancedOrderStateProvider,
      Provider<ConditionalTriggerState> conditionalTriggerStateProvider,
      Provider<MarketChangedTracker> marketChangedTrackerProvider,
      Provider<ConditionalOrderManagerUiCallbacks> conditionalOrderManagerUiCallbacksProvider) {
    return new ConditionalOrderEntryManager_Factory(orderEntryManagerProvider, orderEntryPricingStateProvider, orderEntryServiceProvider, orderEntryPreferenceHelperProvider, tradeSessionProvider, structureChangedTrackerProvider, orderEntryLegHelperProvider, runLoopProvider, advancedOrderStateProvider, conditionalTriggerStateProvider, marketChangedTrackerProvider, conditionalOrderManagerUiCallbacksProvider);
  }

  // All twelve parameter types are distinct, so swapping two arguments here or in the manager
  // constructor fails to compile rather than silently miswiring.
  public static ConditionalOrderEntryManager newInstance(OrderEntryManager orderEntryManager,
      OrderEntryPricingState orderEntryPricingState, OrderEntryService orderEntryService,
      OrderEntryPreferenceHelper orderEntryPreferenceHelper, TradeSession tradeSession,
      StructureChangedTracker structureChangedTracker, OrderEntryLegHelper orderEntryLegHelper,
      RunLoop runLoop, AdvancedOrderState advancedOrderState,
      ConditionalTriggerState conditionalTriggerState, MarketChangedTracker marketChangedTracker,
      ConditionalOrderManagerUiCallbacks conditionalOrderManagerUiCallbacks) {
    return new ConditionalOrderEntryManager(orderEntryManager, orderEntryPricingState, orderEntryService, orderEntryPreferenceHelper, tradeSession, structureChangedTracker, orderEntryLegHelper, runLoop, advancedOrderState, conditionalTriggerState, marketChangedTracker, conditionalOrderManagerUiCallbacks);
  }
}
