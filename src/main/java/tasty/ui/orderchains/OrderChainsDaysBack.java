package tasty.ui.orderchains;

/**
 * How far back the order-chains table reaches; the names are stored in the preferences.
 */
public enum OrderChainsDaysBack {
    ONE_MONTH,
    ONE_YEAR
}
