/*
 * Holds the table-wide settings as observable non-null properties: the implied-volatility shift
 * amount, its mode and the profit-and-loss basis. They default to a zero shift, POINTS and MARK.
 * It also converts a volatility both ways with the current shift and mode.
 */
package tasty.ui.portfolioanalysis;

import com.dough.boule.BouleNonNullProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.boule.ReadOnlyProperty;

import tasty.common.Percent;

/**
 * Settings of the whole portfolio-analysis table: how slices are targeted, the implied-volatility
 * shift applied to every row, and the basis of profit and loss.
 */
public class PortfolioAnalysisTableState extends BouleObject {
  public enum Property implements Key {
    globalImpliedVolatilityShiftValue, globalImpliedVolatilityShiftMode, riskCalcBasisMode
  }

  /**
   * The non-null property with a ZERO default lets the shift methods use the value without a null
   * check.
   */
  private final BouleProperty<Percent> globalImpliedVolatilityShiftValue = new BouleNonNullProperty<>(this, Property.globalImpliedVolatilityShiftValue, Percent.ZERO);
  private final BouleProperty<GlobalImpliedVolatilityShiftMode> globalImpliedVolatilityShiftMode = new BouleNonNullProperty<>(this, Property.globalImpliedVolatilityShiftMode, GlobalImpliedVolatilityShiftMode.POINTS);
  private final BouleProperty<RiskCalcBasisMode> riskCalcBasisMode = new BouleNonNullProperty<>(this, Property.riskCalcBasisMode, RiskCalcBasisMode.MARK);

  /**
   * Fixed at NONE; no property or setter backs this setting.
   */
  public PriceSliceOverrideMode getPriceSliceOverrideMode() {
    return PriceSliceOverrideMode.NONE;
  }

  public Percent getGlobalImpliedVolatilityShiftValue() {
    return globalImpliedVolatilityShiftValue.get();
  }

  public void setGlobalImpliedVolatilityShiftValue(Percent shift) {
    globalImpliedVolatilityShiftValue.set(shift);
  }

  public ReadOnlyProperty<Percent> globalImpliedVolatilityShiftValueProperty() {
    return globalImpliedVolatilityShiftValue;
  }

  public void setGlobalImpliedVolatilityShiftMode(GlobalImpliedVolatilityShiftMode mode) {
    globalImpliedVolatilityShiftMode.set(mode);
  }

  public ReadOnlyProperty<GlobalImpliedVolatilityShiftMode> globalImpliedVolatilityShiftModeProperty() {
    return globalImpliedVolatilityShiftMode;
  }

  /**
   * The volatility with the shift applied, e.g. 30% with 5: 35% in POINTS, 31.5% in PERCENT;
   * null stays null.
   */
  public Percent shiftImpliedVolatility(Percent unShiftedImpliedVolatility) {
    if (null == unShiftedImpliedVolatility) return null;
    // Shift and mode are read at call time, so the same input gives a new result after either
    // changes; values converted earlier are not touched.
    final Percent shift = getGlobalImpliedVolatilityShiftValue();
    if (GlobalImpliedVolatilityShiftMode.POINTS == globalImpliedVolatilityShiftMode.get()) {
      return Percent.add(unShiftedImpliedVolatility, shift);
    }
    // PERCENT scales the volatility by the shift taken as a fraction: 40% with a shift of 10 gives
    // 40 * 1.1 = 44%.
    return Percent.fromPercent(unShiftedImpliedVolatility.getPercent() * (1 + shift.getDecimal()));
  }

  /**
   * The inverse of shiftImpliedVolatility.
   */
  public Percent unShiftImpliedVolatility(Percent shiftedImpliedVolatility) {
    if (null == shiftedImpliedVolatility) return null;
    final Percent shift = getGlobalImpliedVolatilityShiftValue();
    if (GlobalImpliedVolatilityShiftMode.POINTS == globalImpliedVolatilityShiftMode.get()) {
      // POINTS subtracts the shift, so 35% with a shift of 5 returns 30%.
      return Percent.subtract(shiftedImpliedVolatility, shift);
    }
    // Dividing undoes the scaling: 44% with a shift of 10 gives 44 / 1.1 = 40%.
    return Percent.fromPercent(shiftedImpliedVolatility.getPercent() / (1 + shift.getDecimal()));
  }

  public RiskCalcBasisMode getRiskCalcBasisMode() {
    return riskCalcBasisMode.get();
  }

  public void setRiskCalcBasisMode(RiskCalcBasisMode mode) {
    riskCalcBasisMode.set(mode);
  }

  public ReadOnlyProperty<RiskCalcBasisMode> riskCalcBasisModeProperty() {
    return riskCalcBasisMode;
  }
}
