// Stands in for the broker's risk-calculator service: it values each position it is sent at the
// underlying price moved by each scenario (options at intrinsic value, no time value) and answers
// on the run loop.
package com.dough.tw.riskcalculator;

import com.dough.trade.model.OptionType;
import com.dough.trade.model.Security;
import com.dough.trade.util.TwFuturesOptionSymbolUtil;
import com.dough.util.WrappedRequestState;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import tasty.runloop.RunLoop;

/**
 * Backend boundary for risk analysis: profit or loss, theoretical price and greeks of positions
 * in price scenarios of their underlying.
 */
public class RiskCalculatorService {
  private final RunLoop runLoop;

  @Inject
  public RiskCalculatorService(RunLoop runLoop) {
    this.runLoop = runLoop;
  }

  /**
   * One result per underlying and, within it, per position, in request order; each holds one
   * scenario result per requested scenario.
   */
  public WrappedRequestState<RiskAnalysisCalculationResponse> calculateRiskAnalysis(RiskAnalysisCalculationRequest request) {
    final WrappedRequestState<RiskAnalysisCalculationResponse> state = new WrappedRequestState<>();
    runLoop.later(0, () -> state.setLoaded(new RiskAnalysisCalculationResponse(
        request.getUnderlyings().stream().map(RiskCalculatorService::calculate).collect(Collectors.toList()))));
    return state;
  }

  private static UnderlyingCalculationResponse calculate(UnderlyingCalculationRequest underlying) {
    final List<PositionResult> results = new ArrayList<>();
    for (PositionRequest position : underlying.getPositions()) {
      final List<ScenarioResult> scenarios = new ArrayList<>();
      for (double scenario : underlying.getScenarios()) {
        scenarios.add(value(position, underlying.getUnderlyingPrice() * (1 + scenario), scenario));
      }
      results.add(new PositionResult(position.getSecurity().getAssetType(), scenarios));
    }
    return new UnderlyingCalculationResponse(results);
  }

  /**
   * The position at the underlying price: profit or loss against its price, and its delta (the
   * underlying's, or an option's 1 in the money and 0 out of it, times the signed size); gamma,
   * theta and vega are 0 without time value.
   */
  private static ScenarioResult value(PositionRequest position, double underlyingPrice, double scenario) {
    final Security security = position.getSecurity();
    final double size = position.getQuantity() * position.getMultiplier();
    double price = underlyingPrice;
    double delta = 1;
    if (security.getAssetType().isOptionLike()) {
      final double direction = OptionType.CALL == security.getCallOrPut() ? 1 : -1;
      price = Math.max(0, direction * (underlyingPrice - TwFuturesOptionSymbolUtil.extractStrike(security.getSymbol())));
      delta = price > 0 ? direction : 0;
    }
    return new ScenarioResult(scenario, (price - position.getPrice()) * size, price, delta * size, 0, 0, 0);
  }
}
