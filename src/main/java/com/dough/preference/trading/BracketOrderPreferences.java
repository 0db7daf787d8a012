package com.dough.preference.trading;

import tasty.common.Percent;

/**
 * Defaults of the bracket order steppers for underlyings: the profit target and the stop loss.
 */
public final class BracketOrderPreferences {
  public static final Percent DEFAULT_UNDERLYING_PROFIT = Percent.fromPercent(10);
  public static final Percent DEFAULT_UNDERLYING_LOSS = Percent.fromPercent(5);
}
