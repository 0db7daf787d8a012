/*
 * Wraps the per-underlying requests in one list; the response returns its parts in this order, so
 * they pair by index.
 */
package com.dough.tw.riskcalculator;

import java.util.List;

/**
 * A risk-analysis request: one part per underlying.
 */
public class RiskAnalysisCalculationRequest {
  private final List<UnderlyingCalculationRequest> underlyings;

  public RiskAnalysisCalculationRequest(List<UnderlyingCalculationRequest> underlyings) {
    this.underlyings = underlyings;
  }

  public List<UnderlyingCalculationRequest> getUnderlyings() {
    return underlyings;
  }
}
