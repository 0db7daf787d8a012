/*
 * Each constant turns an OrderEntry into one piece of display text and carries the OrderEntry
 * property keys it is registered under. The two are fixed per constant by the constructor and
 * handed out unchanged by getFormatter and getKeys. Most constants delegate to shared formatting
 * utilities. LIMIT_PRICE uses the local formatLimitPrice helper.
 */
package tasty.ui.boule;

import com.dough.boule.Key;
import com.dough.orderEntry.util.OrderEntryUtil;
import com.dough.text.TextBundle;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderType;
import com.dough.trade.util.TimeInForceUtil;
import com.dough.util.NumberFormatUtil;
import com.dough.util.OrderEntryFormatUtil;
import com.dough.util.QuotePriceFormatter;

import jsinterop.annotations.JsType;

@JsType
public enum UiOrderEntryMulti implements UiBouleMultiField<OrderEntry> {

    /**
     * Non-limit-like order types show "MKT" instead of a price (see formatLimitPrice).
     */
    LIMIT_PRICE(
            UiOrderEntryMulti::formatLimitPrice,
            OrderEntry.Property.orderType,
            OrderEntry.Property.limitPrice),

    /**
     * Takes the total cost computed by OrderEntryUtil and renders only its numeric value as
     * currency.
     */
    EST_TRADE_COST(
            orderEntry -> NumberFormatUtil.currency(OrderEntryUtil.getTotalCost(orderEntry).getValue()),
            OrderEntry.Property.orderType,
            OrderEntry.Property.limitPrice,
            OrderEntry.Property.notionalValue),

    COMPLETE_SUMMARY(
            OrderEntryFormatUtil::formatCompleteSummary,
            OrderEntry.Property.orderType,
            OrderEntry.Property.limitPrice,
            OrderEntry.Property.stopTriggerPrice,
            OrderEntry.Property.strategyPlay,
            OrderEntry.Property.notionalValue,
            OrderEntry.Property.timeInForce,
            OrderEntry.Property.goodTilCanceledAt),

    SUMMARY(
            OrderEntryFormatUtil::formatSummary,
            OrderEntry.Property.orderType,
            OrderEntry.Property.notionalValue,
            OrderEntry.Property.strategyPlay),

    TYPE_SUMMARY(
            OrderEntryFormatUtil::formatTypeSummary,
            OrderEntry.Property.orderType,
            OrderEntry.Property.limitPrice,
            OrderEntry.Property.stopTriggerPrice,
            OrderEntry.Property.notionalValue),

    TIME_IN_FORCE_SUMMARY(
            order -> OrderEntryFormatUtil.formatTimeInForceSummary(order),
            OrderEntry.Property.timeInForce,
            OrderEntry.Property.goodTilCanceledAt),

    /**
     * Derives a trading-hours and time-in-force pair from the entry's time in force and formats
     * with the second element of that pair plus the good-til-canceled date, rather than with the
     * entry's own time in force.
     */
    TIME_IN_FORCE_SUMMARY_24_5(
            order -> OrderEntryFormatUtil.formatTimeInForceSummary(TimeInForceUtil.computeTradingHoursAndTimeInForce(order.getTimeInForce()).getSecond(), order.getGoodTilCanceledAt()),
            OrderEntry.Property.timeInForce,
            OrderEntry.Property.goodTilCanceledAt),

    /**
     * Looks up localized order-entry text under the entry's trading-hours value.
     */
    TRADING_SESSION(
            order -> TextBundle.ORDER_ENTRY.getNestedText(order.getTradingHours()),
            OrderEntry.Property.timeInForce,
            OrderEntry.Property.orderType),

    ;

    // FIELDS
    private final Key[] keys;
    /**
     * Paired with the key array for the life of the constant.
     */
    private final UiFormatter<OrderEntry> formatter;

    /**
     * The null check must come first because the type check dereferences the entry; a null entry
     * yields an empty string, a non-limit-like type yields "MKT", and otherwise the limit price is
     * formatted with the entry's quote precision.
     */
    private static final String formatLimitPrice(final OrderEntry orderEntry) {
        if (null == orderEntry) {
            return "";
        }

        if (!OrderType.isLimitLike(orderEntry.getOrderType())) {
            return "MKT";
        }

        return QuotePriceFormatter.format(orderEntry.getLimitPrice(), orderEntry);
    }

    /**
     * The varargs array is stored as passed, so getKeys returns this same array instance on every
     * call.
     */
    UiOrderEntryMulti(final UiFormatter<OrderEntry> formatter, final Key... keys) {
        this.keys = keys;
        this.formatter = formatter;
    }

    @Override
    public UiFormatter<OrderEntry> getFormatter() {
        return formatter;
    }

    @Override
    public Key[] getKeys() {
        return keys;
    }
}
