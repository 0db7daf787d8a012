package tasty.ui.boule;

import com.dough.trade.model.OptionType;
import com.dough.trade.model.SecurityEntry;
import com.dough.trade.util.TwFuturesOptionSymbolUtil;

import java.math.BigDecimal;

/**
 * Labels of the flags on the curve.
 */
public final class CurveModeFlagUtil {

    /**
     * The symbol for the underlying; for an option the signed quantity, strike and C or P, e.g.
     * "+1 450C" long or "-2 92.5P" short.
     */
    public static String compactText(SecurityEntry securityEntry) {
        if (securityEntry.isUnderlyingLike()) return securityEntry.getSecurity().getSymbol();
        final double strike = TwFuturesOptionSymbolUtil.extractStrike(securityEntry.getSecurity().getSymbol());
        return (securityEntry.getPositionType().isLong() ? "+" : "-") + securityEntry.getQuantity()
                + " " + BigDecimal.valueOf(strike).stripTrailingZeros().toPlainString()
                + (OptionType.CALL == securityEntry.getSecurity().getCallOrPut() ? "C" : "P");
    }
}
