package tasty.ui.portfolioanalysis;

import com.dough.trade.model.UnderlyingQuote;

import tasty.common.Percent;

/**
 * How the underlying move sent to the risk calculator is found for a slice.
 */
public enum PriceSliceOverrideMode {
  /**
   * The slice's own percent, as the user set it.
   */
  NONE {
    @Override
    public Percent computeTargetPercent(PortfolioAnalysisManager portfolioAnalysisManager, PriceSlice priceSlice, UnderlyingQuote underlyingQuote) {
      return priceSlice.getAdjustedPriceChangePercent();
    }
  };

  public abstract Percent computeTargetPercent(PortfolioAnalysisManager portfolioAnalysisManager, PriceSlice priceSlice, UnderlyingQuote underlyingQuote);
}
