package tasty.ui.boule.table;

/**
 * The ladder columns that are always shown. The names are saved in preferences: keep them stable.
 */
public enum FixedActiveTraderLadderColumnType implements BouleColumnType {
  VOLUME, BUY_ORDERS, BID_SIZE, PRICE, ASK_SIZE, SELL_ORDERS
}
