package tasty.ui.position;

/**
 * How positions are grouped: by the user's own groups or by open order chains.
 */
public enum PositionGroupMode {
	CUSTOM,
	ORDER_CHAINS
}
