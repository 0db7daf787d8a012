/*
 * Pairs a position's asset type with its list of scenario results, kept as passed in and returned
 * as the same list.
 */
package com.dough.tw.riskcalculator;

import com.dough.trade.model.AssetType;

import java.util.List;

/**
 * Result for one requested position: one scenario result per requested scenario.
 */
public class PositionResult {
  private final AssetType instrumentType;
  /**
   * Each result carries its own scenario move, so results can be matched to scenarios by that
   * value.
   */
  private final List<ScenarioResult> scenarios;

  public PositionResult(AssetType instrumentType, List<ScenarioResult> scenarios) {
    this.instrumentType = instrumentType;
    this.scenarios = scenarios;
  }

  public AssetType getInstrumentType() {
    return instrumentType;
  }

  public List<ScenarioResult> getScenarios() {
    return scenarios;
  }
}
