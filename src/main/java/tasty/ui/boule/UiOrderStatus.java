/*
 * Each constant pairs an optional OrderStatus property key with a formatter that renders one
 * column of an order's status. Formatters read the status directly and return display text or null
 * when the underlying cost is missing. Timestamp columns share formatRelative, so every relative
 * date is rendered by the same formatter instance.
 */
package tasty.ui.boule;

import com.dough.text.OrderStatusFormatter;
import com.dough.text.TextBundle;
import com.dough.trade.model.Cost;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.OrderType;
import com.dough.trade.util.TwSymbolUtil;
import com.dough.util.OrderEntryFormatUtil;
import com.dough.util.QuotePriceFormatter;
import com.dough.util.RelativeDateTimeFormatter;

import java.util.Date;

import jsinterop.annotations.JsType;

import tasty.ui.orderstatus.VisualOrderStatusState;

/** Enum containing all possible OrderStatus fields available to the client side, and how to format them. */
@JsType
public enum UiOrderStatus implements UiBouleField<OrderStatus> {

    /**
     * These two constants carry a null key, so getKey returns null for them.
     */
    ORDER_ID(null, OrderStatusFormatter::formatOrderNumberWithComplex),
    UNDERLYING_SYMBOL(null, status -> TwSymbolUtil.INSTANCE.translateForDisplay(status.getUnderlyingSecurity())),
    STATE_LONG(OrderStatus.Property.state, status -> TextBundle.ORDER_STATUS.getNested("long").getNestedText(status.getState())),
    /**
     * Unlike the cost-based columns, an unmapped state yields an empty string rather than null.
     */
    VISUAL_STATE(OrderStatus.Property.state, status -> {
        VisualOrderStatusState visualOrderStatusState = VisualOrderStatusState.getFrom(status.getState());
        if (visualOrderStatusState == null) {
            return "";
        }

        return visualOrderStatusState.getDisplayName();
    }),
    STATE_SHORT(OrderStatus.Property.state, status -> TextBundle.ORDER_STATUS.getNestedText(status.getState())),
    // Limit-only orders with a submitted cost show that cost's price
    TRADE_PRICE(OrderStatus.Property.orderType, status -> {
        final Cost submittedCost = status.getSubmittedCost();
        // Any order type outside LIMIT_ONLY, or a missing submitted cost, falls back to the
        // generic order price formatter.
        if (!OrderType.LIMIT_ONLY.contains(status.getOrderType()) || null == submittedCost) {
            return OrderStatusFormatter.formatPrice(status);
        }

        return QuotePriceFormatter.format(submittedCost.getValue(), status);
    }),
    /**
     * Null when nothing has been submitted; otherwise the short code of the submitted cost's
     * effect.
     */
    TRADE_PRICE_EFFECT(OrderStatus.Property.orderType, status -> {
        final Cost submittedCost = status.getSubmittedCost();
        if (null == submittedCost) {
            return null;
        }
        return submittedCost.getEffect().getShortCode();
    }),
    /**
     * Keyed on fillSize although it reads the average fill cost; null until that cost exists.
     */
    FILL_PRICE(OrderStatus.Property.fillSize, status -> {
        final Cost avgFillCost = status.getAverageFillCost();
        if (null == avgFillCost) {
            return null;
        }
        return QuotePriceFormatter.format(avgFillCost.getValue(), status);
    }),
    /**
     * Same null rule as FILL_PRICE, but renders the effect's short code instead of the price.
     */
    FILL_PRICE_EFFECT(OrderStatus.Property.fillSize, status -> {
        final Cost avgFillCost = status.getAverageFillCost();
        if (null == avgFillCost) {
            return null;
        }
        return avgFillCost.getEffect().getShortCode();
    }),
    COMPLEX_ORDER_ID(OrderStatus.Property.complexOrderId, OrderStatus::getComplexOrderId),
    TIF(OrderStatus.Property.timeInForce, OrderEntryFormatUtil::formatTimeInForceSummary),
    ROUTED_TIF(OrderStatus.Property.timeInForce, OrderEntryFormatUtil::formatTimeInForceWithTradingSession),
    TIF_AND_HOURS(OrderStatus.Property.timeInForce, OrderEntryFormatUtil::formatTimeInForceWithTradingSessionMobile),
    RECEIVED_AT(OrderStatus.Property.receivedAt, status -> formatRelative(status.getReceivedAt())),
    /**
     * Also keyed on fillSize rather than a fill-time property.
     */
    FILLED_AT(OrderStatus.Property.fillSize, status -> formatRelative(status.getFilledAt())),
    STRATEGY(OrderStatus.Property.strategy, OrderStatus::getStrategy),
    TIMESTAMP_AT(OrderStatus.Property.timestampAt, status -> formatRelative(status.getTimestampAt())),
    /**
     * The raw updatedAt value is wrapped in a Date, which reads it as milliseconds since the
     * epoch.
     */
    UPDATED_AT(OrderStatus.Property.updatedAt, status -> formatRelative(new Date(status.getUpdatedAt()))),
    ;

    // FIELDS
    private final OrderStatus.Property key;
    private final UiFormatter<OrderStatus> formatter;

    /**
     * Public so other code can render dates the same way as these columns; delegates to the shared
     * RelativeDateTimeFormatter instance.
     */
    public static String formatRelative(final Date date) {
        return RelativeDateTimeFormatter.getInstance().format(date);
    }

    /**
     * The key may be null (see ORDER_ID).
     */
    UiOrderStatus(final OrderStatus.Property key, final UiFormatter<OrderStatus> formatter) {
        this.key = key;
        this.formatter = formatter;
    }

    @Override public OrderStatus.Property getKey() {
        return key;
    }

    @Override public UiFormatter<OrderStatus> getFormatter() {
        return formatter;
    }
}
