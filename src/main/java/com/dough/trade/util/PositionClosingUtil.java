package com.dough.trade.util;

import com.dough.trade.model.Action;
import com.dough.trade.model.PositionEntry;

/**
 * Rules for closing positions.
 */
public final class PositionClosingUtil {
  /**
   * The action that closes the position: sell a long position to close, buy a short one to close.
   */
  public static Action getAction(PositionEntry positionEntry) {
    return positionEntry.getPositionType().isLong() ? Action.SELL_TO_CLOSE : Action.BUY_TO_CLOSE;
  }
}
