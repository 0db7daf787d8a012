package tasty.ui.portfolioanalysis;

import com.dough.boule.BouleBooleanProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.Key;

/**
 * A row of the portfolio-analysis table, belonging to one price-slice group.
 */
public abstract class BasePortfolioRiskAnalysisRowEntry extends BouleObject {
  public enum Property implements Key {
    belowSeparatorNeeded
  }

  private final PriceSliceGroup priceSliceGroup;
  private final BouleBooleanProperty belowSeparatorNeeded = new BouleBooleanProperty(this, Property.belowSeparatorNeeded);

  BasePortfolioRiskAnalysisRowEntry(PriceSliceGroup priceSliceGroup) {
    this.priceSliceGroup = priceSliceGroup;
  }

  public PriceSliceGroup getPriceSliceGroup() {
    return priceSliceGroup;
  }

  /**
   * Whether a separator line is drawn below the row: only below the last row of a group.
   */
  public boolean isBelowSeparatorNeeded() {
    return belowSeparatorNeeded.getValue();
  }

  public void setBelowSeparatorNeeded(boolean belowSeparatorNeeded) {
    this.belowSeparatorNeeded.setValue(belowSeparatorNeeded);
  }
}
