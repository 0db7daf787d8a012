package tasty.ui.orderentry.curve;

import com.dough.trade.model.SecurityEntry;

import tasty.runloop.RunLoop;

/**
 * Base of a flag that marks one entry (an order leg or a position) on the curve, anchored on its
 * expiration's row.
 */
public abstract class CurveFlag<T extends SecurityEntry> {
    final CurveVisibleState curveVisibleState;
    private final T entry;

    CurveFlag(CurveTicksState curveTicksState, CurveVisibleState curveVisibleState, RunLoop runLoop, T entry) {
        this.curveVisibleState = curveVisibleState;
        this.entry = entry;
    }

    public T getSecurityEntry() {
        return entry;
    }

    public boolean isUnderlying() {
        return entry.isUnderlyingLike();
    }

    public boolean isLong() {
        return entry.getPositionType().isLong();
    }

    public String getText() {
        return deriveFlagText();
    }

    protected abstract String deriveFlagText();

    /**
     * The top of the flag in the view; NaN when it has no place.
     */
    protected abstract double calcAnchorTopOffset();
}
