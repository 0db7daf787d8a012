package tasty.ui.util;

import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.boule.ReadOnlyProperty;

import java.util.function.Function;

import jsinterop.annotations.JsMethod;

import tasty.common.Percent;

/**
 * Percent input with a default and optional bounds; every value is kept within the bounds.
 */
public class PercentStepperHelper extends BouleObject {
  enum Property implements Key {
    inputPercent
  }

  private final Percent min;
  private final Percent max;
  private final BouleProperty<Percent> inputPercent = new BouleProperty<>(this, Property.inputPercent, null);
  private Percent defaultPercent;

  private PercentStepperHelper(Percent defaultPercent, Percent min, Percent max) {
    this.min = min;
    this.max = max;
    this.defaultPercent = defaultPercent;
    setInputPercent(defaultPercent);
  }

  /**
   * A null min or max leaves that side open; the step and the formatter go unused here.
   */
  public static PercentStepperHelper create(Percent defaultPercent, Percent step, Percent min, Percent max,
      Function<Percent, String> formatter) {
    return new PercentStepperHelper(defaultPercent, min, max);
  }

  @JsMethod
  public ReadOnlyProperty<Percent> inputPercentProperty() {
    return inputPercent;
  }

  /**
   * Null or invalid input falls back to the default; the value is clamped to the bounds.
   */
  public void setInputPercent(Percent percent) {
    inputPercent.set(clamp(null == percent || !percent.isValid() ? defaultPercent : percent));
  }

  public void setDefaultPercent(Percent percent) {
    this.defaultPercent = percent;
  }

  private Percent clamp(Percent percent) {
    if (null == percent) {
      return null;
    }
    if (null != min && percent.getPercent() < min.getPercent()) {
      return min;
    }
    if (null != max && percent.getPercent() > max.getPercent()) {
      return max;
    }
    return percent;
  }
}
