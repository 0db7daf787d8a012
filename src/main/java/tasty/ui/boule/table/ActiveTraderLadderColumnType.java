package tasty.ui.boule.table;

/**
 * Optional ladder columns a user could add next to the fixed ones; the ladder offers none yet.
 */
public enum ActiveTraderLadderColumnType implements BouleColumnType {
}
