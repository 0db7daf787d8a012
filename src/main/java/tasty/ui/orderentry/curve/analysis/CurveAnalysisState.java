/*
 * Holds two independent boolean toggles of the curve's analysis view as observable properties: the
 * is-getters read the current value, while the property accessors let a view change a flag and
 * listen to it.
 */
package tasty.ui.orderentry.curve.analysis;

import com.dough.boule.BouleBooleanProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.Key;

import javax.inject.Inject;

/**
 * Toggles of the curve's analysis view: whether it is shown, and whether it keeps the strike
 * quote prices visible.
 */
public class CurveAnalysisState extends BouleObject {
  public enum Property implements Key {
    showAnalysis, showOptionStrikeQuotePrices
  }

  /**
   * No initial value is passed, so both flags start at the property's own default.
   */
  private final BouleBooleanProperty showAnalysis = new BouleBooleanProperty(this, Property.showAnalysis);
  private final BouleBooleanProperty showOptionStrikeQuotePrices = new BouleBooleanProperty(this, Property.showOptionStrikeQuotePrices);

  @Inject
  public CurveAnalysisState() {
  }

  public boolean isShowAnalysis() {
    return showAnalysis.getValue();
  }

  /**
   * Returns the live property rather than a copy of its value, so writes through it are what
   * isShowAnalysis reads.
   */
  public BouleBooleanProperty showAnalysisProperty() {
    return showAnalysis;
  }

  public boolean isShowOptionStrikeQuotePrices() {
    return showOptionStrikeQuotePrices.getValue();
  }

  public BouleBooleanProperty showOptionStrikeQuotePricesProperty() {
    return showOptionStrikeQuotePrices;
  }
}
