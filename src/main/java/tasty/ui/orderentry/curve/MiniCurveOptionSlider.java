/*
 * Mini-curve slider for one option leg, reusing BaseCurveOptionSlider's positioning with
 * mini-curve shifts and carrying a text label. The label is rebuilt from
 * MiniCurveSlider.miniInfoText when any property of the leg changes, through a run-loop updater
 * scheduled once at construction and torn down with the slider.
 */
package tasty.ui.orderentry.curve;

import androidx.annotation.NonNull;

import com.dough.boule.ReadOnlyProperty;
import com.dough.runloop.RunLoopUpdater;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.Security;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedInject;

import tasty.runloop.RunLoop;
import tasty.ui.boule.SimpleUiTextProperty;
import tasty.ui.boule.UiBouleField;

public class MiniCurveOptionSlider extends BaseCurveOptionSlider implements MiniCurveSlider {

    private final SimpleUiTextProperty<MiniCurveSlider> text = new SimpleUiTextProperty<>(this, MiniCurveSlider.Property.text);
    private final RunLoopUpdater textUpdater;

    @AssistedInject
    MiniCurveOptionSlider(
            RunLoop runLoop,
            CurveVisibleState curveVisibleState,
            CurveTicksState curveTicksState,
            @Assisted OrderEntryLeg optionLeg
    ) {
        super(runLoop, curveVisibleState, curveTicksState, optionLeg);
        this.textUpdater = RunLoopUpdater.wrap(runLoop.scheduleOnce(() -> setText(MiniCurveSlider.miniInfoText(getOptionLeg()))))
                .on(optionLeg, OrderEntryLeg.Property.values());
        // The initial schedule fills the label without waiting for a leg change.
        textUpdater.schedule();
        // Registered so the updater stops listening to the leg when the slider is torn down.
        registerForTearDown(textUpdater);
    }

    @Override
    protected int determineExpirationIndex(Security draggingLegSecurity) {
        // The row lookup ignores call or put, as MiniCurveFlag does, so a call and a put of the
        // same series share a row.
        return curveVisibleState.findOptionExpirationIndexIgnoringOptionType(draggingLegSecurity);
    }

    @Override
    protected boolean determineIsVisible(ExpirationVisibilityMode currentMode) {
        return miniDetermineIsVisible(currentMode);
    }

    @Override
    public double calcTopViewOffset() {
        return miniTopViewOffsetShift(super.calcTopViewOffset(), curveVisibleState);
    }

    @Override
    public double calcLeftViewOffset() {
        // Shifts left by half a column width; for example, a width of 80 moves the slider 40 left
        // of the base position.
        return super.calcLeftViewOffset() - curveVisibleState.getColumnWidth() / 2;
    }

    @Override
    @NonNull
    public String getText() {
        return text.get();
    }

    @Override
    @NonNull
    public ReadOnlyProperty<String> textProperty() {
        return text.getReadOnlyProperty();
    }

    private void setText(String text) {
        this.text.set(text);
    }

    @Override
    @NonNull
    public UiBouleField<MiniCurveSlider> getTextUiBouleField() {
        return text.getUiBouleField();
    }
}
