package tasty.ui.orderentry;

import com.dough.boule.BouleProperty;
import com.dough.boule.Key;

import java.util.List;

/**
 * Grid ticket state: the single-underlying state plus how many ticks away from the market the
 * price is set, and the multipliers offered for it.
 */
public class GridTradingState extends SingleUnderlyingTradingState {
  public enum Property implements Key {
    priceOffsetMultiplier, priceOffsetMultiplierChoices
  }

  private final BouleProperty<Integer> priceOffsetMultiplier = new BouleProperty<>(this, Property.priceOffsetMultiplier, 0);
  private final BouleProperty<List<Integer>> priceOffsetMultiplierChoices = new BouleProperty<>(this, Property.priceOffsetMultiplierChoices, List.of());

  public GridTradingState() {
  }

  public void setPriceOffsetMultiplier(int multiplier) {
    priceOffsetMultiplier.set(multiplier);
  }

  public int getPriceOffsetMultiplier() {
    return priceOffsetMultiplier.get();
  }

  public void setPriceOffsetMultiplierChoices(List<Integer> choices) {
    priceOffsetMultiplierChoices.set(choices);
  }
}
