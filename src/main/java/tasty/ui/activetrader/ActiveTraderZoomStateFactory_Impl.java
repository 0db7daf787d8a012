/*
 * Implements ActiveTraderZoomStateFactory by handing each call to ActiveTraderZoomState_Factory,
 * which supplies the injected dependencies while the caller supplies the ActiveTraderManager.
 */
package tasty.ui.activetrader;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@DaggerGenerated
public final class ActiveTraderZoomStateFactory_Impl implements ActiveTraderZoomStateFactory {
  private final ActiveTraderZoomState_Factory delegateFactory;

  ActiveTraderZoomStateFactory_Impl(ActiveTraderZoomState_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ActiveTraderZoomState createActiveTraderZoomState(ActiveTraderManager activeTraderManager) {
    return delegateFactory.get(activeTraderManager);
  }

  public static Provider<ActiveTraderZoomStateFactory> create(
      ActiveTraderZoomState_Factory delegateFactory) {
    // The implementation is wrapped in an InstanceFactory, so every get on the returned Provider
    // yields this same factory object.
    return InstanceFactory.create(new ActiveTraderZoomStateFactory_Impl(delegateFactory));
  }
}
