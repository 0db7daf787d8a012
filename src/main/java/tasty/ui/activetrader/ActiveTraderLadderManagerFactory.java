/*
 * Builds ladder managers, taking the manager and zoom state as runtime arguments.
 */
package tasty.ui.activetrader;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface ActiveTraderLadderManagerFactory {
    ActiveTraderLadderManager createActiveTraderLadderManager(ActiveTraderManager manager, ActiveTraderZoomState zoomState);
}
