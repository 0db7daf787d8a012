/*
 * Maps a bracket's source mode to one of three calculators, each built once when the class loads,
 * so every call for a mode returns the same shared instance.
 */
package tasty.ui.orderentry.complex.bracket;

import tasty.ui.orderentry.complex.BracketOrderSourceMode;

/**
 * The calculator of each source mode.
 */
public final class BracketProfitabilityCalculatorFactory {
  private static final BracketProfitabilityCalculator ORDER_ENTRY = new OrderEntryBracketProfitabilityCalculator();
  private static final BracketProfitabilityCalculator ORDER_STATUS = new OrderStatusBracketProfitabilityCalculator();
  private static final BracketProfitabilityCalculator POSITION_ENTRY = new PositionEntryBracketProfitabilityCalculator();

  /**
   * Never null: a null mode gets the order entry calculator.
   */
  public static BracketProfitabilityCalculator get(BracketOrderSourceMode bracketOrderSourceMode) {
    if (bracketOrderSourceMode == BracketOrderSourceMode.POSITION_ENTRY) {
      return POSITION_ENTRY;
    }
    // Any mode other than POSITION_ENTRY and ORDER_STATUS, null included, falls through to
    // ORDER_ENTRY; a new enum constant also lands here unless it gets its own branch.
    return bracketOrderSourceMode == BracketOrderSourceMode.ORDER_STATUS ? ORDER_STATUS : ORDER_ENTRY;
  }
}
