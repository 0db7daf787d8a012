package tasty.ui.orderentry.curve;

import com.dough.boule.Key;
import com.dough.boule.ReadOnlyProperty;
import com.dough.trade.model.OrderEntryLeg;

import tasty.ui.boule.CurveModeFlagUtil;
import tasty.ui.boule.UiBouleField;

/**
 * Behaviour of a slider on the mini curve, where the rows of the legs' expirations sit centered
 * in the view and the slider shows a compact text of its leg.
 */
public interface MiniCurveSlider {
    enum Property implements Key {
        text
    }

    /**
     * The leg's compact label, e.g. "+1 450C".
     */
    static String miniInfoText(OrderEntryLeg leg) {
        return CurveModeFlagUtil.compactText(leg);
    }

    /**
     * The mini curve shows the legs' rows only, so a slider is visible in LEGS mode alone.
     */
    default boolean miniDetermineIsVisible(ExpirationVisibilityMode expirationVisibilityMode) {
        return ExpirationVisibilityMode.LEGS == expirationVisibilityMode;
    }

    /**
     * Moves a top offset counted from the first row into the mini layout, whose rows are centered
     * in the view, e.g. view 400, row 20, three rows: 0 becomes 170.
     */
    default double miniTopViewOffsetShift(double top, CurveVisibleState curveVisibleState) {
        final double rowsHeight = curveVisibleState.getVisibleExpirations().size() * curveVisibleState.getRowHeight();
        return top + (curveVisibleState.getViewHeight() - rowsHeight) / 2;
    }

    String getText();

    ReadOnlyProperty<String> textProperty();

    UiBouleField<MiniCurveSlider> getTextUiBouleField();
}
