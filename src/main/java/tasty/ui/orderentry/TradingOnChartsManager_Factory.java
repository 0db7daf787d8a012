/*
 * Builds TradingOnChartsManager instances from dependency providers. It holds one Provider for
 * each of the seven constructor arguments and, on each get(), pulls a value from every provider
 * and passes them in constructor order to newInstance. The static create builds the factory from
 * providers, while newInstance calls the constructor directly with already resolved values.
 */
package tasty.ui.orderentry;

import com.dough.permission.FeatureFlagManager;
import com.dough.trade.model.TradeSession;
import com.dough.trade.service.OrderEntryService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import tasty.runloop.RunLoop;
import tasty.ui.orderstatus.UnderlyingFilledOrderStatusesManager;
import tasty.ui.orderstatus.UnderlyingWorkingOrderStatusesManager;
import tasty.ui.orderstatus.WarningCancelOrderService;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class TradingOnChartsManager_Factory implements Factory<TradingOnChartsManager> {
  /**
   * Providers are stored unresolved; none is queried until get() runs.
   */
  private final Provider<RunLoop> runLoopProvider;

  private final Provider<UnderlyingWorkingOrderStatusesManager> orderStatusesManagerProvider;

  private final Provider<UnderlyingFilledOrderStatusesManager> filledOrderStatusesManagerProvider;

  private final Provider<TradeSession> tradeSessionProvider;

  private final Provider<WarningCancelOrderService> warningCancelOrderServiceProvider;

  private final Provider<OrderEntryService> orderEntryServiceProvider;

  private final Provider<FeatureFlagManager> featureFlagManagerProvider;

  /**
   * Only stores the providers; no dependency is created here.
   */
  public TradingOnChartsManager_Factory(
      Provider<RunLoop> runLoopProvider,
      Provider<UnderlyingWorkingOrderStatusesManager> orderStatusesManagerProvider,
      Provider<UnderlyingFilledOrderStatusesManager> filledOrderStatusesManagerProvider,
      Provider<TradeSession> tradeSessionProvider,
      Provider<WarningCancelOrderService> warningCancelOrderServiceProvider,
      Provider<OrderEntryService> orderEntryServiceProvider,
      Provider<FeatureFlagManager> featureFlagManagerProvider) {
    this.runLoopProvider = runLoopProvider;
    this.orderStatusesManagerProvider = orderStatusesManagerProvider;
    this.filledOrderStatusesManagerProvider = filledOrderStatusesManagerProvider;
    this.tradeSessionProvider = tradeSessionProvider;
    this.warningCancelOrderServiceProvider = warningCancelOrderServiceProvider;
    this.orderEntryServiceProvider = orderEntryServiceProvider;
    this.featureFlagManagerProvider = featureFlagManagerProvider;
  }

  /**
   * Each call asks every provider again and constructs a new manager, so get() never returns a
   * cached instance itself.
   */
  @Override
  public TradingOnChartsManager get() {
    return newInstance(
        runLoopProvider.get(),
        orderStatusesManagerProvider.get(),
        filledOrderStatusesManagerProvider.get(),
        tradeSessionProvider.get(),
        warningCancelOrderServiceProvider.get(),
        orderEntryServiceProvider.get(),
        featureFlagManagerProvider.get());
  }

  /**
   * Static entry point that wraps the seven providers in a new factory without resolving any of
   * them.
   */
  public static TradingOnChartsManager_Factory create(
      Provider<RunLoop> runLoopProvider,
      Provider<UnderlyingWorkingOrderStatusesManager> orderStatusesManagerProvider,
      Provider<UnderlyingFilledOrderStatusesManager> filledOrderStatusesManagerProvider,
      Provider<TradeSession> tradeSessionProvider,
      Provider<WarningCancelOrderService> warningCancelOrderServiceProvider,
      Provider<OrderEntryService> orderEntryServiceProvider,
      Provider<FeatureFlagManager> featureFlagManagerProvider) {
    return new TradingOnChartsManager_Factory(
        runLoopProvider,
        orderStatusesManagerProvider,
        filledOrderStatusesManagerProvider,
        tradeSessionProvider,
        warningCancelOrderServiceProvider,
        orderEntryServiceProvider,
        featureFlagManagerProvider);
  }

  /**
   * Argument order must match the manager's constructor: run loop, working and filled status
   * managers, trade session, cancel service, order entry service, feature flags.
   */
  public static TradingOnChartsManager newInstance(
      RunLoop runLoop,
      UnderlyingWorkingOrderStatusesManager orderStatusesManager,
      UnderlyingFilledOrderStatusesManager filledOrderStatusesManager,
      TradeSession tradeSession,
      WarningCancelOrderService warningCancelOrderService,
      OrderEntryService orderEntryService,
      FeatureFlagManager featureFlagManager) {
    return new TradingOnChartsManager(
        runLoop,
        orderStatusesManager,
        filledOrderStatusesManager,
        tradeSession,
        warningCancelOrderService,
        orderEntryService,
        featureFlagManager);
  }
}
