package tasty.ui.portfolioanalysis;

import com.dough.trade.model.UnderlyingQuote;

/**
 * Totals row of a group: its summary cells, one per price slice.
 */
public class UnderlyingStatsTotalRowEntry extends BasePortfolioRiskAnalysisRowEntry {

  public UnderlyingStatsTotalRowEntry(PriceSliceGroup priceSliceGroup, UnderlyingQuote underlyingQuote) {
    super(priceSliceGroup);
  }
}
