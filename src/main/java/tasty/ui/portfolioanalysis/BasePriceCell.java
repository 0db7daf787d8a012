package tasty.ui.portfolioanalysis;

import com.dough.boule.BouleBooleanProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.trade.model.Cost;
import com.dough.trade.model.CostEffect;

import java.util.List;

/**
 * One price slice's cell of a row: the theoretical change of net liquidity in that scenario, its
 * greeks, and whether it is the largest loss of its row.
 */
public abstract class BasePriceCell extends BouleObject {
  public enum Property implements Key {
    theoNetLiqChange, greeksResult, maxLoss
  }

  private final BouleProperty<Cost> theoNetLiqChange = new BouleProperty<>(this, Property.theoNetLiqChange);
  private final BouleProperty<GreeksResult> greeksResult = new BouleProperty<>(this, Property.greeksResult);
  private final BouleBooleanProperty maxLoss = new BouleBooleanProperty(this, Property.maxLoss);

  /**
   * Marks the cells with the most negative change (all of them on a tie) and clears the rest; no
   * cell is marked while none shows a loss.
   */
  public static void calculateAndSetMaxLoss(List<? extends BasePriceCell> cells) {
    double maxLoss = 0;
    for (BasePriceCell cell : cells) {
      maxLoss = Math.min(maxLoss, cell.theoNetLiqChangeValue());
    }
    for (BasePriceCell cell : cells) {
      cell.maxLoss.setValue(maxLoss < 0 && cell.theoNetLiqChangeValue() == maxLoss);
    }
  }

  public Cost getTheoNetLiqChange() {
    return theoNetLiqChange.get();
  }

  public void setTheoNetLiqChange(Cost theoNetLiqChange) {
    this.theoNetLiqChange.set(theoNetLiqChange);
  }

  /**
   * The change as a signed amount, negative for a loss; 0 while there is none.
   */
  double theoNetLiqChangeValue() {
    final Cost cost = getTheoNetLiqChange();
    if (null == cost) return 0;
    return CostEffect.DEBIT == cost.getEffect() ? -cost.getValue() : cost.getValue();
  }

  public GreeksResult getGreeksResult() {
    return greeksResult.get();
  }

  public void setGreeksResult(GreeksResult greeksResult) {
    this.greeksResult.set(greeksResult);
  }

  public boolean isMaxLoss() {
    return maxLoss.getValue();
  }
}
