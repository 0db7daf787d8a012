/*
 * Dagger assisted factory that creates an indicator state for a ladder manager passed in by the
 * caller.
 */
package tasty.ui.activetrader;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface ActiveTraderIndicatorStateFactory {
  ActiveTraderIndicatorState createActiveTraderIndicatorState(ActiveTraderLadderManager manager);
}
