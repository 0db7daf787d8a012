package tasty.ui.orderchains;

/**
 * How far back the order-chains table reaches; the names are stored in the preferences.
 */
public enum OrderChainsDaysBack {
  ONE_WEEK,
  ONE_MONTH,
  THREE_MONTHS,
  SIX_MONTHS,
  ONE_YEAR
}
