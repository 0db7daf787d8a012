// Stands in for the broker's risk-calculator service: it values each position it is sent at the
// underlying price moved by each scenario (options by Black-Scholes at rate 0, their implied
// volatility and evaluation day; at or past expiration at intrinsic value) and answers on the run loop.
package com.dough.tw.riskcalculator;

import com.dough.trade.model.OptionType;
import com.dough.trade.model.Security;
import com.dough.trade.util.TwFuturesOptionSymbolUtil;
import com.dough.util.WrappedRequestState;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import tasty.common.Percent;
import tasty.runloop.RunLoop;

/**
 * Backend boundary for risk analysis: profit or loss, theoretical price and greeks of positions
 * in price scenarios of their underlying.
 */
public class RiskCalculatorService {
  private static final double MILLIS_PER_YEAR = 365 * 24 * 60 * 60 * 1000d;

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
   * The position at the underlying price: profit or loss against its price, the theoretical price,
   * and greeks times the signed size. An underlying has delta 1. An option is valued by
   * Black-Scholes at rate 0 with theta per day and vega per vol point; at or past expiration, or
   * without a volatility, at intrinsic value with delta 1 in the money and 0 out of it.
   */
  private static ScenarioResult value(PositionRequest position, double underlyingPrice, double scenario) {
    final Security security = position.getSecurity();
    final double size = position.getQuantity() * position.getMultiplier();
    if (!security.getAssetType().isOptionLike()) {
      return new ScenarioResult(scenario, (underlyingPrice - position.getPrice()) * size, underlyingPrice, size, 0, 0, 0);
    }
    final double direction = OptionType.CALL == security.getCallOrPut() ? 1 : -1;
    final double strike = TwFuturesOptionSymbolUtil.extractStrike(security.getSymbol());
    final double years = Math.max(0, (security.getExpirationDate().getTime() - position.getEvaluateAt().getTime()) / MILLIS_PER_YEAR);
    final Percent volatility = position.getImpliedVolatility();
    final double deviation = null == volatility ? 0 : volatility.getDecimal() * Math.sqrt(years);
    if (deviation <= 0) {
      final double price = Math.max(0, direction * (underlyingPrice - strike));
      return new ScenarioResult(scenario, (price - position.getPrice()) * size, price, (price > 0 ? direction : 0) * size, 0, 0, 0);
    }
    final double d1 = (Math.log(underlyingPrice / strike) + deviation * deviation / 2) / deviation;
    final double d2 = d1 - deviation;
    final double price = direction * (underlyingPrice * normal(direction * d1) - strike * normal(direction * d2));
    final double delta = direction * normal(direction * d1);
    final double gamma = density(d1) / (underlyingPrice * deviation);
    final double theta = -underlyingPrice * density(d1) * deviation / (2 * years) / 365;
    final double vega = underlyingPrice * density(d1) * Math.sqrt(years) / 100;
    return new ScenarioResult(scenario, (price - position.getPrice()) * size, price, delta * size, gamma * size, theta * size, vega * size);
  }

  private static double density(double x) {
    return Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI);
  }

  /**
   * The standard normal distribution function (Abramowitz-Stegun 26.2.17, error below 1e-7).
   */
  private static double normal(double x) {
    final double t = 1 / (1 + 0.2316419 * Math.abs(x));
    final double tail = density(x) * t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
    return x < 0 ? tail : 1 - tail;
  }
}
