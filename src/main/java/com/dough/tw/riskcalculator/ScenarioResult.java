/*
 * Holds one position's figures under a single scenario, fixed by the constructor and read back
 * through plain getters.
 */
package com.dough.tw.riskcalculator;

/**
 * A position in one scenario: the underlying move (decimal, 0.04 = +4%), profit or loss, the
 * security's theoretical price, and the position's greeks.
 */
public class ScenarioResult {
  /**
   * Same decimal form as the request's scenario list: with an underlying at 200, 0.04 values it at
   * 208.
   */
  private final double scenarioPercent;
  private final double profitLoss;
  /**
   * Priced per security at the moved underlying price, unlike profitLoss and the greeks, which are
   * for the whole position.
   */
  private final double theoPrice;
  private final double delta;
  private final double gamma;
  private final double theta;
  private final double vega;

  public ScenarioResult(double scenarioPercent, double profitLoss, double theoPrice, double delta, double gamma, double theta, double vega) {
    this.scenarioPercent = scenarioPercent;
    this.profitLoss = profitLoss;
    this.theoPrice = theoPrice;
    this.delta = delta;
    this.gamma = gamma;
    this.theta = theta;
    this.vega = vega;
  }

  public double getScenarioPercent() {
    return scenarioPercent;
  }

  public double getProfitLoss() {
    return profitLoss;
  }

  public double getTheoPrice() {
    return theoPrice;
  }

  public double getDelta() {
    return delta;
  }

  public double getGamma() {
    return gamma;
  }

  public double getTheta() {
    return theta;
  }

  public double getVega() {
    return vega;
  }
}
