/*
 * Builds ActiveTraderZoomState objects by pairing a caller-supplied ActiveTraderManager with an
 * AggregatedDomOrderFactory drawn from a Provider. get resolves the provider and then calls
 * newInstance, which runs the constructor directly. create is the static entry point that wraps a
 * provider into a new factory.
 */
package tasty.ui.activetrader;

import com.dough.trade.model.orderbook.AggregatedDomOrderFactory;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ActiveTraderZoomState_Factory {
  private final Provider<AggregatedDomOrderFactory> aggregatedDomOrderFactoryProvider;

  public ActiveTraderZoomState_Factory(
      Provider<AggregatedDomOrderFactory> aggregatedDomOrderFactoryProvider) {
    this.aggregatedDomOrderFactoryProvider = aggregatedDomOrderFactoryProvider;
  }

  public ActiveTraderZoomState get(ActiveTraderManager activeTraderManager) {
    // The provider is queried on each call, so each new zoom state receives whatever instance the
    // provider returns at that moment.
    return newInstance(activeTraderManager, aggregatedDomOrderFactoryProvider.get());
  }

  public static ActiveTraderZoomState_Factory create(
      Provider<AggregatedDomOrderFactory> aggregatedDomOrderFactoryProvider) {
    return new ActiveTraderZoomState_Factory(aggregatedDomOrderFactoryProvider);
  }

  // Takes both dependencies already resolved, so callers holding their own
  // AggregatedDomOrderFactory can skip the provider.
  public static ActiveTraderZoomState newInstance(ActiveTraderManager activeTraderManager,
      AggregatedDomOrderFactory aggregatedDomOrderFactory) {
    return new ActiveTraderZoomState(activeTraderManager, aggregatedDomOrderFactory);
  }
}
