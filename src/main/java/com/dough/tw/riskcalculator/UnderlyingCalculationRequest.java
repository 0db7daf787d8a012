/*
 * Bundles what the risk calculator needs for one underlying: its security and asset type, the
 * price the scenarios move from, the scenario list and the positions.
 */
package com.dough.tw.riskcalculator;

import com.dough.trade.model.AssetType;
import com.dough.trade.model.Security;

import java.util.List;

/**
 * The positions of one underlying, valued at the underlying price moved by each scenario
 * (decimal, 0.04 = +4%).
 */
public class UnderlyingCalculationRequest {
  /**
   * The security and asset type have no getters here; they only enter through the constructor.
   */
  private final Security underlyingSecurity;
  private final AssetType assetType;
  private final double underlyingPrice;
  /**
   * Each entry is a decimal move on underlyingPrice: at 150, 0.04 values the positions at 156 and
   * -0.1 at 135.
   */
  private final List<Double> scenarios;
  private final List<PositionRequest> positions;

  public UnderlyingCalculationRequest(Security underlyingSecurity, AssetType assetType, double underlyingPrice, List<Double> scenarios,
      List<PositionRequest> positions) {
    this.underlyingSecurity = underlyingSecurity;
    this.assetType = assetType;
    this.underlyingPrice = underlyingPrice;
    this.scenarios = scenarios;
    this.positions = positions;
  }

  public double getUnderlyingPrice() {
    return underlyingPrice;
  }

  public List<Double> getScenarios() {
    return scenarios;
  }

  public List<PositionRequest> getPositions() {
    return positions;
  }
}
