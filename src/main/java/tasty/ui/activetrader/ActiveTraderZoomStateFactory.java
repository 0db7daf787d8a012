/*
 * Dagger assisted factory that builds an ActiveTraderZoomState for a given ActiveTraderManager.
 */
package tasty.ui.activetrader;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface ActiveTraderZoomStateFactory {
    ActiveTraderZoomState createActiveTraderZoomState(ActiveTraderManager activeTraderManager);
}
