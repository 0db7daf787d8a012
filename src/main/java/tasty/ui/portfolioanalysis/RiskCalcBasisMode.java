package tasty.ui.portfolioanalysis;

/**
 * The price a row's profit or loss is counted from: the current mark, or the price the position
 * was opened at.
 */
public enum RiskCalcBasisMode {
  MARK,
  TRADE_PRICE
}
