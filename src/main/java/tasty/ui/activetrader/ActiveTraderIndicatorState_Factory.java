/*
 * Generated factory that builds indicator states from a ladder manager passed in by the caller and
 * a run loop taken from its provider.
 */
package tasty.ui.activetrader;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ActiveTraderIndicatorState_Factory {
  private final Provider<RunLoop> runLoopProvider;

  public ActiveTraderIndicatorState_Factory(Provider<RunLoop> runLoopProvider) {
    this.runLoopProvider = runLoopProvider;
  }

  public ActiveTraderIndicatorState get(ActiveTraderLadderManager activeTraderLadderManager) {
    // The run loop is fetched from the provider on each call; whether the same instance comes back
    // depends on the provider's scope.
    return newInstance(activeTraderLadderManager, runLoopProvider.get());
  }

  public static ActiveTraderIndicatorState_Factory create(Provider<RunLoop> runLoopProvider) {
    return new ActiveTraderIndicatorState_Factory(runLoopProvider);
  }

  /**
   * Builds the state directly from both arguments, without going through a provider.
   */
  public static ActiveTraderIndicatorState newInstance(
      ActiveTraderLadderManager activeTraderLadderManager, RunLoop runLoop) {
    return new ActiveTraderIndicatorState(activeTraderLadderManager, runLoop);
  }
}
