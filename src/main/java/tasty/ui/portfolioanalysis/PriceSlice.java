package tasty.ui.portfolioanalysis;

import com.dough.boule.BouleDoubleProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.boule.Observer;

import tasty.common.Percent;

/**
 * One price scenario of a group: the underlying moved by a percent from the group's evaluation
 * price, e.g. -8% of 100 is 92. The target percent is what the risk calculator is sent.
 */
public class PriceSlice extends BouleObject {
  public enum Property implements Key {
    adjustedPrice, adjustedPriceChangePercent
  }

  private final PriceSliceGroup priceSliceGroup;
  private final BouleProperty<Percent> adjustedPriceChangePercent;
  private final BouleDoubleProperty adjustedPrice = new BouleDoubleProperty(this, Property.adjustedPrice, Double.NaN);
  private final SummarySliceCell summarySliceCell = new SummarySliceCell();
  private Percent targetPercent;

  /**
   * An extreme slice is the group's minimum or maximum; the factor is the inner slice's share of
   * that extreme (1 for the extremes themselves).
   */
  public PriceSlice(PriceSliceGroup priceSliceGroup, Percent adjustedPriceChangePercent, boolean isExtreme, double factor) {
    this.priceSliceGroup = priceSliceGroup;
    this.adjustedPriceChangePercent = new BouleProperty<>(this, Property.adjustedPriceChangePercent, adjustedPriceChangePercent);
    this.targetPercent = adjustedPriceChangePercent;
    updateAdjustedPrice();
    final Observer<Object> lastPriceObserver = event -> updateAdjustedPrice();
    priceSliceGroup.addObserver(PriceSliceGroup.Property.underlyingLastPrice, lastPriceObserver);
    registerForTearDown(() -> priceSliceGroup.removeObserver(PriceSliceGroup.Property.underlyingLastPrice, lastPriceObserver));
  }

  private void updateAdjustedPrice() {
    adjustedPrice.setValue(priceSliceGroup.getUnderlyingLastPrice() * (1 + getAdjustedPriceChangePercent().getDecimal()));
  }

  public Percent getAdjustedPriceChangePercent() {
    return adjustedPriceChangePercent.get();
  }

  public void setAdjustedPriceChangePercent(Percent adjustedPriceChangePercent) {
    this.adjustedPriceChangePercent.set(adjustedPriceChangePercent);
    updateAdjustedPrice();
  }

  public String getAdjustedPriceChangePercentText() {
    return PriceChangePercentUtil.formatPriceSlicePercent(getAdjustedPriceChangePercent());
  }

  public double getAdjustedPrice() {
    return adjustedPrice.getValue();
  }

  public Percent getTargetPercent() {
    return targetPercent;
  }

  public void setTargetPercent(Percent targetPercent) {
    this.targetPercent = targetPercent;
  }

  public SummarySliceCell getSummarySliceCell() {
    return summarySliceCell;
  }

  public PriceSliceGroup getPriceSliceGroup() {
    return priceSliceGroup;
  }
}
