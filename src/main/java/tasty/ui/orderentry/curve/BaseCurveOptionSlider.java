package tasty.ui.orderentry.curve;

import com.dough.boule.BouleObject;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.Security;
import com.dough.trade.util.TwFuturesOptionSymbolUtil;

import tasty.runloop.RunLoop;

/**
 * Base of a slider that shows an option leg on the curve: on its expiration's row, at its
 * strike's column, while the view mode shows it.
 */
public abstract class BaseCurveOptionSlider extends BouleObject {
    final CurveVisibleState curveVisibleState;
    private final CurveTicksState curveTicksState;
    private final OrderEntryLeg optionLeg;

    protected BaseCurveOptionSlider(RunLoop runLoop, CurveVisibleState curveVisibleState, CurveTicksState curveTicksState, OrderEntryLeg leg) {
        this.curveVisibleState = curveVisibleState;
        this.curveTicksState = curveTicksState;
        this.optionLeg = leg;
    }

    public OrderEntryLeg getOptionLeg() {
        return optionLeg;
    }

    /**
     * The row of the security's expiration among the visible rows, -1 when it has none.
     */
    protected abstract int determineExpirationIndex(Security security);

    protected abstract boolean determineIsVisible(ExpirationVisibilityMode expirationVisibilityMode);

    /**
     * The top of the leg's row, e.g. row 2 of 20 high is 40; NaN while hidden or without a row.
     */
    public double calcTopViewOffset() {
        if (!determineIsVisible(curveVisibleState.getCurrentMode())) return Double.NaN;
        final int index = determineExpirationIndex(optionLeg.getSecurity());
        return index < 0 ? Double.NaN : index * curveVisibleState.getRowHeight();
    }

    /**
     * The x of the leg's strike on the curve's columns.
     */
    public double calcLeftViewOffset() {
        final double strike = TwFuturesOptionSymbolUtil.extractStrike(optionLeg.getSecurity().getSymbol());
        return curveTicksState.strikeX(strike, curveVisibleState.getColumnWidth());
    }
}
