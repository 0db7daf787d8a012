package tasty.ui.portfolioanalysis;

import com.dough.boule.BouleDoubleProperty;
import com.dough.boule.Key;

/**
 * A row's cell of one price slice; also the theoretical price of the row's security there.
 */
public class PriceSliceCell extends BasePriceCell {
  public enum Property implements Key {
    theoPrice
  }

  private final BouleDoubleProperty theoPrice = new BouleDoubleProperty(this, Property.theoPrice, Double.NaN);

  PriceSliceCell() {
  }

  public double getTheoPrice() {
    return theoPrice.getValue();
  }

  public void setTheoPrice(double theoPrice) {
    this.theoPrice.setValue(theoPrice);
  }
}
