/*
 * Formatters for each ladder row column, keyed by the row property they read. Volume and sizes
 * render as an empty string when missing.
 */
package tasty.ui.boule;

import com.dough.boule.Key;
import com.dough.trade.util.DataFormatUtil;
import com.dough.util.NumberFormatUtil;
import com.dough.util.QuotePriceFormatter;

import jsinterop.annotations.JsType;

import tasty.common.util.NumberUtil;
import tasty.ui.activetrader.ActiveTraderLadderRow;

@JsType
public enum UiActiveTraderLadderRow implements UiBouleField<ActiveTraderLadderRow> {
    /**
     * Volume is blank when NumberUtil rejects it as invalid or when it is zero; otherwise
     * NumberFormatUtil.magnitude formats it.
     */
    VOLUME(ActiveTraderLadderRow.Property.VOLUME, row -> {
        if (!NumberUtil.isValid(row.getVolume()) || NumberUtil.isZero(row.getVolume())) {
            return "";
        }
        return NumberFormatUtil.magnitude(row.getVolume());
    }),
    /**
     * The order columns return null, so this enum supplies no text for them.
     */
    BUY_ORDERS(ActiveTraderLadderRow.Property.BUY_ORDERS, row -> null),
    BID_SIZE(ActiveTraderLadderRow.Property.BID_SIZE, row -> {
        if (Double.isNaN(row.getBidSize())) {
            return "";
        }
        // Sizes other than NaN are cut to a long by longValue, which drops the fraction, so 12.9
        // becomes 12 before bidAskSize formats it.
        return DataFormatUtil.bidAskSize(Double.valueOf(row.getBidSize()).longValue());
    }),
    PRICE(ActiveTraderLadderRow.Property.PRICE, row -> QuotePriceFormatter.format(row.getPrice(), row.getSecurity())),
    ASK_SIZE(ActiveTraderLadderRow.Property.ASK_SIZE, row -> {
        if (Double.isNaN(row.getAskSize())) {
            return "";
        }

        return DataFormatUtil.bidAskSize(Double.valueOf(row.getAskSize()).longValue());
    }),
    SELL_ORDERS(ActiveTraderLadderRow.Property.SELL_ORDERS, row -> null),
    ;

    private final Key key;
    private final UiFormatter<ActiveTraderLadderRow> formatter;

    UiActiveTraderLadderRow(Key key, UiFormatter<ActiveTraderLadderRow> formatter) {
        this.key = key;
        this.formatter = formatter;
    }

    @Override
    public Key getKey() {
        return key;
    }

    @Override
    public UiFormatter<ActiveTraderLadderRow> getFormatter() {
        return formatter;
    }
}
