package tasty.ui.orderentry.curve;

import com.dough.trade.model.OrderEntryLeg;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

/**
 * Implements the assisted factory by passing the caller's leg to MiniCurveOptionSlider_Factory.
 */
@DaggerGenerated
public final class MiniCurveOptionSliderFactory_Impl implements MiniCurveOptionSliderFactory {
  private final MiniCurveOptionSlider_Factory delegateFactory;

  MiniCurveOptionSliderFactory_Impl(MiniCurveOptionSlider_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public MiniCurveOptionSlider createMiniCurveOptionSlider(OrderEntryLeg optionLeg) {
    return delegateFactory.get(optionLeg);
  }

  /**
   * Wraps one fixed instance, so every request through this provider returns the same factory
   * object.
   */
  public static Provider<MiniCurveOptionSliderFactory> create(
      MiniCurveOptionSlider_Factory delegateFactory) {
    return InstanceFactory.create(new MiniCurveOptionSliderFactory_Impl(delegateFactory));
  }
}
