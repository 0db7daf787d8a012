package com.dough.preference;

import com.dough.util.ImmutableList;

import java.util.List;

/**
 * Preference choices shared by the tickets.
 */
public class PreferenceUtil {
  /**
   * Price-offset multipliers (in ticks) the grid ticket offers for futures.
   */
  public static final List<Integer> FUTURE_PRICE_OFFSET_MULTIPLIERS = ImmutableList.of(0, 1, 2, 3, 4, 5, 10, 20);
  /**
   * Price-offset multipliers (in ticks) the grid ticket offers for stocks and everything else.
   */
  public static final List<Integer> STOCK_PRICE_OFFSET_MULTIPLIERS = ImmutableList.of(0, 1, 2, 5, 10, 25, 50, 100);
}
