package com.dough.tw.riskcalculator;

import java.util.List;

/**
 * A risk-analysis response: one part per requested underlying, in request order.
 */
public class RiskAnalysisCalculationResponse {
  private final List<UnderlyingCalculationResponse> underlyings;

  public RiskAnalysisCalculationResponse(List<UnderlyingCalculationResponse> underlyings) {
    this.underlyings = underlyings;
  }

  public List<UnderlyingCalculationResponse> getUnderlyings() {
    return underlyings;
  }
}
