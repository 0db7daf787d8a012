/*
 * Checks the texts the order-ticket columns print: prices, estimated cost, leg and type summaries,
 * time in force and session, and how the debit or credit mark is chosen. Tickets come from
 * OrderFixture, except one closing order built from two positions.
 */
package tasty.ui.boule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dough.orderEntry.util.OrderEntryUtil;
import com.dough.trade.model.CostEffect;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.PositionEntry;
import com.dough.trade.model.PositionType;
import com.dough.trade.model.TimeInForce;

import java.util.List;

import org.junit.jupiter.api.Test;

import tasty.common.Quantity;

class UiOrderEntryMultiTest {
  private static String text(final UiOrderEntryMulti field, final OrderEntry entry) {
    return field.getFormatter().format(entry);
  }

  @Test
  void ticketTexts() {
    final OrderEntry limit = OrderFixture.stock(OrderType.LIMIT, 150.25, TimeInForce.GTC_EXT);
    assertEquals("150.25", text(UiOrderEntryMulti.LIMIT_PRICE, limit));
    // Cost is price × quantity: 150.25 × 100 = 15,025.00; buying to open marks the limit "db".
    assertEquals("$15,025.00", text(UiOrderEntryMulti.EST_TRADE_COST, limit));
    assertEquals("Buy to Open 100 AAPL", text(UiOrderEntryMulti.SUMMARY, limit));
    assertEquals("Limit 150.25 db", text(UiOrderEntryMulti.TYPE_SUMMARY, limit));
    assertEquals("Buy to Open 100 AAPL, Limit 150.25 db, GTC Ext", text(UiOrderEntryMulti.COMPLETE_SUMMARY, limit));
    assertEquals("GTC Ext", text(UiOrderEntryMulti.TIME_IN_FORCE_SUMMARY, limit));
    // The 24_5 column drops the "Ext", and GTC_EXT maps to the extended session.
    assertEquals("GTC", text(UiOrderEntryMulti.TIME_IN_FORCE_SUMMARY_24_5, limit));
    assertEquals("Extended", text(UiOrderEntryMulti.TRADING_SESSION, limit));

    // A market order keeps its old limit price but shows "MKT" and has no price to cost.
    final OrderEntry market = OrderFixture.stock(OrderType.MARKET, 150.25, TimeInForce.DAY);
    assertEquals("MKT", text(UiOrderEntryMulti.LIMIT_PRICE, market));
    assertEquals("$0.00", text(UiOrderEntryMulti.EST_TRADE_COST, market));
    assertEquals("Market", text(UiOrderEntryMulti.TYPE_SUMMARY, market));
    assertEquals("Regular", text(UiOrderEntryMulti.TRADING_SESSION, market));
    // A null ticket yields an empty price.
    assertEquals("", text(UiOrderEntryMulti.LIMIT_PRICE, null));
  }

  /** The effect of a price follows the legs, the net type or a forced override; spreads cost per 100. */
  @Test
  void costEffectsInPriceTexts() {
    final OrderEntry credit = OrderFixture.vertical(OrderType.NET_CREDIT, 1.05);
    assertEquals("Vertical: Sell to Open 2 AAPL 1/19/24 150 C / Buy to Open 2 AAPL 1/19/24 155 C",
        text(UiOrderEntryMulti.SUMMARY, credit));
    // Net credit 1.05 on 2 contracts of 100: 1.05 × 2 × 100 = 210.
    assertEquals("Net Credit 1.05 cr", text(UiOrderEntryMulti.TYPE_SUMMARY, credit));
    assertEquals("$210.00", text(UiOrderEntryMulti.EST_TRADE_COST, credit));

    final OrderEntry limit = OrderFixture.vertical(OrderType.LIMIT, 1.05);
    // A plain limit takes its effect from the legs, credit for this vertical; the override flips
    // it to debit.
    assertEquals("Limit 1.05 cr", text(UiOrderEntryMulti.TYPE_SUMMARY, limit));
    limit.setPriceEffectOverride(CostEffect.DEBIT);
    assertEquals("Limit 1.05 db", text(UiOrderEntryMulti.TYPE_SUMMARY, limit));

    final OrderEntry stopLimit = OrderFixture.stock(OrderType.STOP_LIMIT, 0.5, TimeInForce.DAY);
    stopLimit.setStopTriggerPrice(0.55);
    // The stop trigger prints first, then the limit. These prices below 1 print with four
    // decimals, while 1.05 and 150.25 print with two.
    assertEquals("Stop Limit 0.5500 / 0.5000 db", text(UiOrderEntryMulti.TYPE_SUMMARY, stopLimit));
    assertEquals("0.5000", text(UiOrderEntryMulti.LIMIT_PRICE, stopLimit));

    // Closing a covered call, stock first: the stock price less the call's, per 100 shares.
    final OrderEntry closing = OrderEntryUtil.createClosing(List.of(
        new PositionEntry(OrderFixture.ACCOUNT, OrderFixture.AAPL, PositionType.LONG, Quantity.from("100"), 150, 1),
        new PositionEntry(OrderFixture.ACCOUNT, OrderFixture.call("AAPL  240119C00155000"), PositionType.SHORT,
            Quantity.from("1"), 2, 100)));
    // 150 − 2 = 148 credit, times 100 shares = 14,800.
    assertEquals("Net Credit 148.00 cr", text(UiOrderEntryMulti.TYPE_SUMMARY, closing));
    assertEquals("$14,800.00", text(UiOrderEntryMulti.EST_TRADE_COST, closing));
  }
}
