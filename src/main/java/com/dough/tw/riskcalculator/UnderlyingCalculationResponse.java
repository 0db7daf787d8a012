/*
 * Holds one underlying's position results; the i-th result belongs to the i-th position of the
 * matching request.
 */
package com.dough.tw.riskcalculator;

import java.util.List;

/**
 * Results of one underlying's positions, in request order.
 */
public class UnderlyingCalculationResponse {
  private final List<PositionResult> positionResults;

  public UnderlyingCalculationResponse(List<PositionResult> positionResults) {
    this.positionResults = positionResults;
  }

  public List<PositionResult> getPositionResults() {
    return positionResults;
  }
}
