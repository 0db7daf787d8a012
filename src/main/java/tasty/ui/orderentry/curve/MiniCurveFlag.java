/*
 * Compact curve flag whose text comes from CurveModeFlagUtil.compactText and whose vertical anchor
 * follows the visible row layout: the underlying's flag sits on the center row, long legs stack
 * above it and short legs below.
 */
package tasty.ui.orderentry.curve;

import com.dough.trade.model.SecurityEntry;

import tasty.runloop.RunLoop;
import tasty.ui.boule.CurveModeFlagUtil;

public abstract class MiniCurveFlag<T extends SecurityEntry> extends CurveFlag<T> {

    public MiniCurveFlag(CurveTicksState curveTicksState, CurveVisibleState curveVisibleState, RunLoop runLoop, T securityEntry) {
        super(curveTicksState, curveVisibleState, runLoop, securityEntry);
    }

    @Override
    protected final String deriveFlagText() {
        return CurveModeFlagUtil.compactText(getSecurityEntry());
    }

    @Override
    protected double calcAnchorTopOffset() {
        final T securityEntry = getSecurityEntry();

        // NaN marks a flag with no position: no entry is set, or its series has no visible row.
        if (null == securityEntry) return Double.NaN;
        // Example: a view height of 200 and a row height of 20 give a centerY of 100 and a half
        // row of 10. The underlying then anchors at 90, a long leg in row 0 at 70 and a short leg
        // in row 1 at 130.
        final double centerY = curveVisibleState.getViewHeight() / 2;
        final double centerRowY = curveVisibleState.getRowHeight() / 2;
        if (isUnderlying()) return centerY - centerRowY;
        else {
            int baseFlagHeightLevel = curveVisibleState.findOptionExpirationIndexIgnoringOptionType(securityEntry.getSecurity());
            if (baseFlagHeightLevel == -1) return Double.NaN;
            if (isLong()) return centerY - centerRowY - (baseFlagHeightLevel + 1) * curveVisibleState.getRowHeight();
            else return centerY + centerRowY + baseFlagHeightLevel * curveVisibleState.getRowHeight();
        }
    }
}
