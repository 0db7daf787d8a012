package tasty.ui.portfolioanalysis;

/**
 * How the table's implied-volatility shift applies: POINTS adds the shift to the volatility
 * (30% shifted by 5 is 35%), PERCENT scales it (30% shifted by 5 is 31.5%).
 */
public enum GlobalImpliedVolatilityShiftMode {
  POINTS,
  PERCENT
}
