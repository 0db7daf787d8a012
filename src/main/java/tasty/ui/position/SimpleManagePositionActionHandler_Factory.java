/*
 * Builds SimpleManagePositionActionHandler from four injected providers, one for each constructor
 * dependency. get resolves every provider at call time and passes the results to newInstance. The
 * ScopeMetadata annotation records the Reusable scope, but get itself constructs a new handler on
 * every call. The static create method wraps a set of providers, while newInstance accepts
 * dependencies that are already resolved.
 */
package tasty.ui.position;

import com.dough.ui.orderEntry.manager.OrderEntryManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import tasty.ui.orderentry.complex.BracketOrderEntryManager;
import tasty.ui.orderentry.complex.ConditionalOrderEntryManager;
import tasty.ui.orderentry.futuresroll.FuturesRollEntryManager;

@ScopeMetadata("dagger.Reusable")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SimpleManagePositionActionHandler_Factory implements Factory<SimpleManagePositionActionHandler> {
  // Providers are stored unresolved, so no dependency is looked up until get is called.
  private final Provider<OrderEntryManager> orderEntryManagerProvider;

  private final Provider<BracketOrderEntryManager> bracketOrderEntryManagerProvider;

  private final Provider<ConditionalOrderEntryManager> conditionalOrderEntryManagerProvider;

  private final Provider<FuturesRollEntryManager> futuresRollEntryManagerProvider;

  public SimpleManagePositionActionHandler_Factory(
      Provider<OrderEntryManager> orderEntryManagerProvider,
      Provider<BracketOrderEntryManager> bracketOrderEntryManagerProvider,
      Provider<ConditionalOrderEntryManager> conditionalOrderEntryManagerProvider,
      Provider<FuturesRollEntryManager> futuresRollEntryManagerProvider) {
    this.orderEntryManagerProvider = orderEntryManagerProvider;
    this.bracketOrderEntryManagerProvider = bracketOrderEntryManagerProvider;
    this.conditionalOrderEntryManagerProvider = conditionalOrderEntryManagerProvider;
    this.futuresRollEntryManagerProvider = futuresRollEntryManagerProvider;
  }

  @Override
  public SimpleManagePositionActionHandler get() {
    // Dependencies are fetched in constructor argument order: order entry, bracket, conditional,
    // then futures roll.
    return newInstance(
        orderEntryManagerProvider.get(),
        bracketOrderEntryManagerProvider.get(),
        conditionalOrderEntryManagerProvider.get(),
        futuresRollEntryManagerProvider.get());
  }

  public static SimpleManagePositionActionHandler_Factory create(
      Provider<OrderEntryManager> orderEntryManagerProvider,
      Provider<BracketOrderEntryManager> bracketOrderEntryManagerProvider,
      Provider<ConditionalOrderEntryManager> conditionalOrderEntryManagerProvider,
      Provider<FuturesRollEntryManager> futuresRollEntryManagerProvider) {
    return new SimpleManagePositionActionHandler_Factory(orderEntryManagerProvider, bracketOrderEntryManagerProvider, conditionalOrderEntryManagerProvider, futuresRollEntryManagerProvider);
  }

  // Lets callers that already hold the four managers construct the handler without going through
  // providers.
  public static SimpleManagePositionActionHandler newInstance(
      OrderEntryManager orderEntryManager,
      BracketOrderEntryManager bracketOrderEntryManager,
      ConditionalOrderEntryManager conditionalOrderEntryManager,
      FuturesRollEntryManager futuresRollEntryManager) {
    return new SimpleManagePositionActionHandler(orderEntryManager, bracketOrderEntryManager, conditionalOrderEntryManager, futuresRollEntryManager);
  }
}
