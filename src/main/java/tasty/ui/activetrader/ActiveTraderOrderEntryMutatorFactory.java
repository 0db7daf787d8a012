package tasty.ui.activetrader;

/**
 * Factory of the per-pane order-entry mutator, handed to each ActiveTraderManager.
 */
public interface ActiveTraderOrderEntryMutatorFactory {
}
