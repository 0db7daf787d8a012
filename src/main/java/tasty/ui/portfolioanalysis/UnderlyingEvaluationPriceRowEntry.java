package tasty.ui.portfolioanalysis;

import com.dough.trade.model.UnderlyingQuote;

/**
 * Row of a group where the user edits the underlying price the slices are evaluated from, and
 * sees each slice's price.
 */
public class UnderlyingEvaluationPriceRowEntry extends BasePortfolioRiskAnalysisRowEntry {

  public UnderlyingEvaluationPriceRowEntry(PriceSliceGroup priceSliceGroup, UnderlyingQuote underlyingQuote) {
    super(priceSliceGroup);
  }
}
