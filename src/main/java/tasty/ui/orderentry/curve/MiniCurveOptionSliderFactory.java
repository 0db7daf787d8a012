package tasty.ui.orderentry.curve;

import com.dough.trade.model.OrderEntryLeg;

import dagger.assisted.AssistedFactory;

/**
 * Builds a MiniCurveOptionSlider for a given option leg. Other dependencies come from injection.
 */
@AssistedFactory
public interface MiniCurveOptionSliderFactory {
  MiniCurveOptionSlider createMiniCurveOptionSlider(OrderEntryLeg optionLeg);
}
