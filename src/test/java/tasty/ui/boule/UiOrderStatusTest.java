/*
 * Checks the text that each UiOrderStatus column formatter gives for an OrderStatus, and the
 * relative-time helper used for order times. Each test builds orders from OrderFixture, sets a
 * state or a fill, and reads a column through the text helper, so each expected string is compared
 * directly.
 */
package tasty.ui.boule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dough.trade.model.Cost;
import com.dough.trade.model.CostEffect;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderState;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.TimeInForce;
import com.dough.util.DateFormatter;
import com.dough.util.DateHelper;

import java.util.Date;

import org.junit.jupiter.api.Test;

class UiOrderStatusTest {
  /**
   * Runs one column's formatter on one order; a null from the formatter reaches the caller
   * unchanged, which is why some checks use assertNull.
   */
  private static String text(final UiOrderStatus field, final OrderStatus status) {
    return field.getFormatter().format(status);
  }

  @Test
  void workingAndFilledOrders() {
    // This is a live stock limit order with GTC extended hours. Its fill price and strategy
    // columns give null, but its filled-at column gives an empty string, so the form of "no text"
    // depends on the column.
    final OrderStatus working = new OrderStatus("1001", OrderFixture.ACCOUNT,
        OrderFixture.stock(OrderType.LIMIT, 150.25, TimeInForce.GTC_EXT));
    working.setState(OrderState.LIVE);
    assertEquals("#1001", text(UiOrderStatus.ORDER_ID, working));
    assertEquals("AAPL", text(UiOrderStatus.UNDERLYING_SYMBOL, working));
    assertEquals("Live", text(UiOrderStatus.STATE_SHORT, working));
    assertEquals("Working", text(UiOrderStatus.VISUAL_STATE, working));
    assertEquals("150.25", text(UiOrderStatus.TRADE_PRICE, working));
    assertEquals("db", text(UiOrderStatus.TRADE_PRICE_EFFECT, working));
    assertNull(text(UiOrderStatus.FILL_PRICE, working));
    assertEquals("GTC Ext", text(UiOrderStatus.TIF, working));
    assertEquals("GTC (Extended)", text(UiOrderStatus.ROUTED_TIF, working));
    assertEquals("GTC Ext", text(UiOrderStatus.TIF_AND_HOURS, working));
    assertEquals("Just now", text(UiOrderStatus.RECEIVED_AT, working));
    assertEquals("", text(UiOrderStatus.FILLED_AT, working));
    assertNull(text(UiOrderStatus.STRATEGY, working));

    // This is a filled vertical with a complex order id. The id column adds that id in
    // parentheses, trade price keeps the 1.05 limit, and fill price shows the 1.1 credit fill as
    // 1.10.
    final OrderStatus filled = new OrderStatus("1002", OrderFixture.ACCOUNT, OrderFixture.vertical(OrderType.NET_CREDIT, 1.05));
    filled.setComplexOrderId("77");
    filled.fill(Cost.create(1.1, CostEffect.CREDIT));
    assertEquals("#1002 (77)", text(UiOrderStatus.ORDER_ID, filled));
    assertEquals("77", text(UiOrderStatus.COMPLEX_ORDER_ID, filled));
    assertEquals("Filled", text(UiOrderStatus.STATE_LONG, filled));
    assertEquals("Filled", text(UiOrderStatus.VISUAL_STATE, filled));
    assertEquals("1.05", text(UiOrderStatus.TRADE_PRICE, filled));
    assertEquals("cr", text(UiOrderStatus.TRADE_PRICE_EFFECT, filled));
    assertEquals("1.10", text(UiOrderStatus.FILL_PRICE, filled));
    assertEquals("cr", text(UiOrderStatus.FILL_PRICE_EFFECT, filled));
    assertEquals("Just now", text(UiOrderStatus.FILLED_AT, filled));
    assertEquals("Vertical", text(UiOrderStatus.STRATEGY, filled));
  }

  /** Stop prices stand in for a missing limit; market orders show "MKT" and no effect. */
  @Test
  void priceTextsByOrderType() {
    final OrderEntry stopEntry = OrderFixture.stock(OrderType.STOP_MARKET, Double.NaN, TimeInForce.DAY);
    stopEntry.setStopTriggerPrice(140);
    assertEquals("140.00", text(UiOrderStatus.TRADE_PRICE, new OrderStatus("1003", OrderFixture.ACCOUNT, stopEntry)));
    final OrderStatus market = new OrderStatus("1004", OrderFixture.ACCOUNT, OrderFixture.stock(OrderType.MARKET, 150, TimeInForce.DAY));
    assertEquals("MKT", text(UiOrderStatus.TRADE_PRICE, market));
    assertNull(text(UiOrderStatus.TRADE_PRICE_EFFECT, market));
    // A contingent order has an empty visual state, while the live order above shows Working.
    market.setState(OrderState.CONTINGENT);
    assertEquals("", text(UiOrderStatus.VISUAL_STATE, market));
  }

  @Test
  void formatRelativeRanges() {
    // formatRelative takes no reference time, so the boundary cases sit at least a second inside
    // their ranges (59 s, then 5 min plus 1 s).
    final long now = System.currentTimeMillis();
    assertEquals("", UiOrderStatus.formatRelative(null));
    assertEquals("Just now", UiOrderStatus.formatRelative(new Date(now - 59_000)));
    // A time an hour in the future also reads "Just now".
    assertEquals("Just now", UiOrderStatus.formatRelative(new Date(now + 3_600_000)));
    assertEquals("5m ago", UiOrderStatus.formatRelative(new Date(now - 5 * 60_000 - 1_000)));
    final Date startOfToday = DateHelper.now().setToStartOfDay().toDate();
    // This case runs only once an hour of today has passed. At 14:30, for example, the start of
    // today gives 52,200,000 ms / 3,600,000 = 14, so the text is "14h ago", rounded down to whole
    // hours.
    if (now - startOfToday.getTime() >= 3_600_000) {
      assertEquals((now - startOfToday.getTime()) / 3_600_000 + "h ago", UiOrderStatus.formatRelative(startOfToday));
    }
    // Noon yesterday, 12 h before today's start, gives "Yesterday"; three days back gives the
    // abbreviated month-day form.
    assertEquals("Yesterday", UiOrderStatus.formatRelative(new Date(startOfToday.getTime() - 12 * 3_600_000)));
    final Date older = new Date(startOfToday.getTime() - 3 * 86_400_000L);
    assertEquals(DateFormatter.ABBREV_MONTH_DAY.format(older), UiOrderStatus.formatRelative(older));
  }
}
