/*
 * Generated implementation of the assisted factory. It forwards each request to the indicator
 * state factory, which supplies the run loop itself, and create wraps a single instance of this
 * class in a provider.
 */
package tasty.ui.activetrader;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@DaggerGenerated
public final class ActiveTraderIndicatorStateFactory_Impl implements ActiveTraderIndicatorStateFactory {
  private final ActiveTraderIndicatorState_Factory delegateFactory;

  ActiveTraderIndicatorStateFactory_Impl(ActiveTraderIndicatorState_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ActiveTraderIndicatorState createActiveTraderIndicatorState(
      ActiveTraderLadderManager manager) {
    // Each call returns a new indicator state.
    return delegateFactory.get(manager);
  }

  public static Provider<ActiveTraderIndicatorStateFactory> create(
      ActiveTraderIndicatorState_Factory delegateFactory) {
    return InstanceFactory.create(new ActiveTraderIndicatorStateFactory_Impl(delegateFactory));
  }
}
