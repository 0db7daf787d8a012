package com.dough.trade.model;

import com.dough.boule.BouleArray;
import com.dough.util.ArrayProxy;
import com.dough.util.RequestState;

/**
 * An account's positions as they load and stream in: a request that completes once the first
 * snapshot arrived, with live arrays of the stock-like and the option-like positions.
 */
public class AccountPositions extends RequestState {
  private final BouleArray<PositionEntry> stocks = new ArrayProxy<>();
  private final BouleArray<PositionEntry> options = new ArrayProxy<>();

  public BouleArray<PositionEntry> getStocks() {
    return stocks;
  }

  public BouleArray<PositionEntry> getOptions() {
    return options;
  }
}
