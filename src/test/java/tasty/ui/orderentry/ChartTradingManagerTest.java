/*
 * Checks the ChartTradingManager ticket built by TicketFixture. The tests cover time-in-force
 * choices that follow the order type and the security, the reset on a new security, a closing
 * ticket made from a position, and placement that leaves the ticket filled for another send.
 * Changes to the state or the entry apply only after runLoop.runPending, so each step is followed
 * by it.
 */
package tasty.ui.orderentry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dough.trade.model.Action;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.PositionEntry;
import com.dough.trade.model.PositionType;
import com.dough.trade.model.Security;
import com.dough.trade.model.TimeInForce;
import com.dough.util.RequestState;

import java.util.List;

import org.junit.jupiter.api.Test;

import tasty.common.Quantity;

class ChartTradingManagerTest {
  @Test
  void chartTicketFollowsOrderAndDuplicatesAfterPlacement() {
    TicketFixture fixture = new TicketFixture();
    ChartTradingManager chart = fixture.chart();
    GridTradingState state = chart.getEntryState();
    OrderEntry entry = state.getOrderEntry();
    state.setSecurity(fixture.aapl);
    fixture.runLoop.runPending();
    // A stock limit ticket offers five time-in-force choices. Switching to a market order narrows
    // them to DAY and moves the chosen GTC to DAY.
    assertEquals(List.of(TimeInForce.DAY, TimeInForce.GTC, TimeInForce.GTD, TimeInForce.EXT, TimeInForce.GTC_EXT),
        state.getTimeInForceOptions());
    entry.setTimeInForce(TimeInForce.GTC);
    entry.setOrderType(OrderType.MARKET);
    fixture.runLoop.runPending();
    assertEquals(List.of(TimeInForce.DAY), state.getTimeInForceOptions());
    assertEquals(TimeInForce.DAY, entry.getTimeInForce());

    // Another security throws the ticket away.
    chart.setLimitPriceByUser(149);
    // The new security drops the user price of 149 and the market type: the entry returns to LIMIT
    // with a NaN limit.
    state.setSecurity(new Security(AssetType.STOCK, "MSFT"));
    fixture.runLoop.runPending();
    assertEquals(OrderType.LIMIT, entry.getOrderType());
    assertTrue(Double.isNaN(entry.getLimitPrice()));

    // Closing this long 50-share position gives a SELL_TO_CLOSE leg of 50 shares, priced at the
    // 150.5 mark rather than the 140 entry price.
    PositionEntry position = new PositionEntry(fixture.account, fixture.aapl, PositionType.LONG, Quantity.from("50"), 140, 1);
    position.setMark(150.5);
    chart.startClosing(position);
    fixture.runLoop.runPending();
    assertEquals(fixture.aapl, state.getSecurity());
    assertEquals(Action.SELL_TO_CLOSE, state.getOrderLeg().getAction());
    assertEquals(Quantity.from("50"), state.getOrderLeg().getQuantity());
    assertEquals(150.5, entry.getLimitPrice(), 1e-9);

    // With this preference on, placing adds exactly one order, and the checks below show the leg
    // and limit kept.
    fixture.appSession.getOrderEntryViewPreferences().setDuplicateTradeAfterSuccessfulPlacement(true);
    RequestState placed = chart.placeOrder(false);
    fixture.runLoop.runPending();
    assertTrue(placed.isLoaded());
    assertEquals(1, fixture.orderEntryService.getOrderStatuses(fixture.account).size());
    // The ticket holds the same order again, ready to send.
    assertEquals(Action.SELL_TO_CLOSE, state.getOrderLeg().getAction());
    assertEquals(Quantity.from("50"), state.getOrderLeg().getQuantity());
    assertEquals(150.5, entry.getLimitPrice(), 1e-9);
  }

  @Test
  void timeInForceOptionsFollowTheSecurity() {
    TicketFixture fixture = new TicketFixture();
    GridTradingState state = fixture.chart().getEntryState();
    state.setSecurity(fixture.aapl);
    fixture.runLoop.runPending();
    // A stop market order narrows the choices to DAY, GTC and GTD. A new stock resets the order to
    // LIMIT with all five choices, and a crypto security offers only GTC.
    state.getOrderEntry().setOrderType(OrderType.STOP_MARKET);
    fixture.runLoop.runPending();
    assertEquals(List.of(TimeInForce.DAY, TimeInForce.GTC, TimeInForce.GTD), state.getTimeInForceOptions());
    state.setSecurity(new Security(AssetType.STOCK, "MSFT"));
    fixture.runLoop.runPending();
    assertEquals(OrderType.LIMIT, state.getOrderEntry().getOrderType());
    assertEquals(List.of(TimeInForce.DAY, TimeInForce.GTC, TimeInForce.GTD, TimeInForce.EXT, TimeInForce.GTC_EXT),
        state.getTimeInForceOptions());
    state.setSecurity(new Security(AssetType.CRYPTO, "BTC/USD"));
    fixture.runLoop.runPending();
    assertEquals(List.of(TimeInForce.GTC), state.getTimeInForceOptions());
  }
}
