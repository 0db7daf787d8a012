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
   * The top of the entry's row, e.g. row 2 of 20 high is 40; NaN for the underlying, which has no
   * row, or an entry without one.
   */
  protected double calcAnchorTopOffset() {
    if (null == entry || isUnderlying()) return Double.NaN;
    final int index = curveVisibleState.findOptionExpirationIndexBy(entry.getSecurity());
    return index < 0 ? Double.NaN : index * curveVisibleState.getRowHeight();
  }
}
