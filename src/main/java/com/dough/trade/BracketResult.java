package com.dough.trade;

import com.dough.trade.model.Cost;

import java.util.Objects;

import tasty.common.Percent;

/**
 * One bracket calculation: the profit order's limit, the stop order's trigger and limit, and the
 * percents these prices stand for. Two results with the same values are equal.
 */
public class BracketResult {
  public final Cost profitLimit;
  public final double stopLossTrigger;
  public final double stopLossLimit;
  public final Percent profitPercent;
  public final Percent stopLossPercent;

  public BracketResult(Cost profitLimit, double stopLossTrigger, double stopLossLimit, Percent profitPercent,
      Percent stopLossPercent) {
    this.profitLimit = profitLimit;
    this.stopLossTrigger = stopLossTrigger;
    this.stopLossLimit = stopLossLimit;
    this.profitPercent = profitPercent;
    this.stopLossPercent = stopLossPercent;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof BracketResult)) {
      return false;
    }
    BracketResult result = (BracketResult) other;
    return Objects.equals(profitLimit, result.profitLimit) && Double.compare(stopLossTrigger, result.stopLossTrigger) == 0
        && Double.compare(stopLossLimit, result.stopLossLimit) == 0 && Objects.equals(profitPercent, result.profitPercent)
        && Objects.equals(stopLossPercent, result.stopLossPercent);
  }

  @Override
  public int hashCode() {
    return Objects.hash(profitLimit, stopLossTrigger, stopLossLimit, profitPercent, stopLossPercent);
  }
}
