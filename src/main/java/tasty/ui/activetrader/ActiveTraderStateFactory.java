package tasty.ui.activetrader;

/**
 * Factory of the per-pane active-trader state, handed to each ActiveTraderManager.
 */
public interface ActiveTraderStateFactory {
}
