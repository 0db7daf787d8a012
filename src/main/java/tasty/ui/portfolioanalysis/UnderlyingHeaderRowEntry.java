package tasty.ui.portfolioanalysis;

import com.dough.boule.BouleIntegerProperty;
import com.dough.boule.Key;
import com.dough.trade.model.UnderlyingQuote;

/**
 * Title row of a group: the underlying, and the group's risk rank within its account.
 */
public class UnderlyingHeaderRowEntry extends BasePortfolioRiskAnalysisRowEntry {
  public enum Property implements Key {
    riskRank
  }

  private final BouleIntegerProperty riskRank = new BouleIntegerProperty(this, Property.riskRank);

  public UnderlyingHeaderRowEntry(PriceSliceGroup priceSliceGroup, UnderlyingQuote underlyingQuote) {
    super(priceSliceGroup);
  }

  /**
   * 1 for the group of the account with the largest loss in any slice, 0 until ranked.
   */
  public int getRiskRank() {
    return riskRank.getValue();
  }

  void setRiskRank(int riskRank) {
    this.riskRank.setValue(riskRank);
  }
}
