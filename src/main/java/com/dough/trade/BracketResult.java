package com.dough.trade;

import com.dough.trade.model.Cost;

import tasty.common.Percent;

/**
 * One bracket calculation: the profit order's limit, the stop order's trigger and limit, and the
 * percents these prices stand for.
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
}
