package tasty.ui.orderentry.curve;

import com.dough.trade.model.OrderEntryLeg;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

/**
 * Holds providers for the injected dependencies. The option leg is supplied per call instead of
 * being injected.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MiniCurveOptionSlider_Factory {
  private final Provider<RunLoop> runLoopProvider;

  private final Provider<CurveVisibleState> curveVisibleStateProvider;

  private final Provider<CurveTicksState> curveTicksStateProvider;

  public MiniCurveOptionSlider_Factory(Provider<RunLoop> runLoopProvider,
      Provider<CurveVisibleState> curveVisibleStateProvider,
      Provider<CurveTicksState> curveTicksStateProvider) {
    this.runLoopProvider = runLoopProvider;
    this.curveVisibleStateProvider = curveVisibleStateProvider;
    this.curveTicksStateProvider = curveTicksStateProvider;
  }

  // Asks each provider on every call, then builds the slider with the caller's leg.
  public MiniCurveOptionSlider get(OrderEntryLeg optionLeg) {
    return newInstance(runLoopProvider.get(), curveVisibleStateProvider.get(), curveTicksStateProvider.get(), optionLeg);
  }

  public static MiniCurveOptionSlider_Factory create(Provider<RunLoop> runLoopProvider,
      Provider<CurveVisibleState> curveVisibleStateProvider,
      Provider<CurveTicksState> curveTicksStateProvider) {
    return new MiniCurveOptionSlider_Factory(runLoopProvider, curveVisibleStateProvider, curveTicksStateProvider);
  }

  // Builds the slider directly from all arguments, without going through a provider.
  public static MiniCurveOptionSlider newInstance(RunLoop runLoop,
      CurveVisibleState curveVisibleState, CurveTicksState curveTicksState,
      OrderEntryLeg optionLeg) {
    return new MiniCurveOptionSlider(runLoop, curveVisibleState, curveTicksState, optionLeg);
  }
}
