package tasty.ui.orderentry.curve;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * The strikes shown as the curve's columns, in ascending order, and the x of a strike on them.
 */
public class CurveTicksState {
    private final List<Double> strikes = new ArrayList<>();

    @Inject
    public CurveTicksState() {
    }

    public void setStrikes(List<Double> strikes) {
        this.strikes.clear();
        this.strikes.addAll(strikes);
        Collections.sort(this.strikes);
    }

    /**
     * The x of the strike's column center; a strike between two columns lies between their
     * centers, one outside the range on the first or last column, e.g. columns 80 wide for 440,
     * 450, 460: 450 is 120, 455 is 160. NaN without columns or strike.
     */
    double strikeX(double strike, double columnWidth) {
        if (strikes.isEmpty() || Double.isNaN(strike)) return Double.NaN;
        final int index = Collections.binarySearch(strikes, strike);
        final int upper = -index - 1;
        final double column;
        if (index >= 0) column = index;
        else if (upper == 0) column = 0;
        else if (upper == strikes.size()) column = upper - 1;
        else {
            final double lower = strikes.get(upper - 1);
            column = upper - 1 + (strike - lower) / (strikes.get(upper) - lower);
        }
        return column * columnWidth + columnWidth / 2;
    }
}
