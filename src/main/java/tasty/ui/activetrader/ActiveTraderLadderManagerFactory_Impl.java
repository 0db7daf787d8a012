/*
 * Implements the ladder-manager factory by handing both runtime arguments to a delegate, which
 * adds the injected collaborators and builds the manager.
 */
package tasty.ui.activetrader;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@DaggerGenerated
public final class ActiveTraderLadderManagerFactory_Impl implements ActiveTraderLadderManagerFactory {
    private final ActiveTraderLadderManager_Factory delegateFactory;

    ActiveTraderLadderManagerFactory_Impl(ActiveTraderLadderManager_Factory            delegateFactory) {
        this.delegateFactory = delegateFactory;
    }

    @Override
    public ActiveTraderLadderManager createActiveTraderLadderManager(ActiveTraderManager      manager,
                                                                     ActiveTraderZoomState     zoomState) {
        // Each call produces a new ladder manager for the given manager and zoom state.
        return delegateFactory.get(manager, zoomState);
    }

    public static Provider<ActiveTraderLadderManagerFactory> create(ActiveTraderLadderManager_Factory delegateFactory) {
        // InstanceFactory wraps a single Impl, so every get() on the returned Provider yields that
        // same object and therefore the same delegate.
        return InstanceFactory.create(new ActiveTraderLadderManagerFactory_Impl(delegateFactory));
    }
}
