/*
 * Exercises GridTradingManager on a TicketFixture ticket. The tests cover the default quantity and
 * price, quantity steps, price offsets in ticks, a limit locked by user input, stop trigger text
 * and steps, preflight, placement, replacement, and the allowed order types and times in force. As
 * with the chart ticket, changes apply only after runLoop.runPending.
 */
package tasty.ui.orderentry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dough.orderEntry.model.PreflightResult;
import com.dough.orderEntry.util.OrderEntryValidation;
import com.dough.trade.model.Action;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.OptionType;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderState;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.Security;
import com.dough.trade.model.TimeInForce;
import com.dough.util.RequestState;

import java.util.List;

import org.junit.jupiter.api.Test;

import tasty.common.Quantity;

class GridTradingManagerTest {
  /**
   * JUnit creates a new instance for each test, so each test gets its own fixture, manager and
   * entry.
   */
  private final TicketFixture fixture = new TicketFixture();
  private final GridTradingManager grid = fixture.grid();
  private final GridTradingState state = grid.getEntryState();
  private final OrderEntry entry = state.getOrderEntry();

  @Test
  void gridTicketPricesValidatesAndPlaces() {
    // An empty ticket reports both a missing security and a missing limit price, in that order.
    assertEquals(List.of(OrderEntryValidation.MISSING_SECURITY, OrderEntryValidation.MISSING_LIMIT_PRICE), grid.validateCurrentOrder());
    state.setSecurity(fixture.aapl);
    fixture.runLoop.runPending();
    // Choosing the security sets a quantity of 100 and a limit of 150.00.
    assertEquals(Quantity.from("100"), state.getOrderLeg().getQuantity());
    assertEquals(150.00, entry.getLimitPrice(), 1e-9);

    // Quantity steps by 100, from 100 up to 200. Of the two downward steps, the second leaves the
    // quantity at 100, so it does not go below one step.
    grid.adjustQuantityUp();
    assertEquals(Quantity.from("200"), state.getOrderLeg().getQuantity());
    grid.adjustQuantityDown();
    grid.adjustQuantityDown();
    assertEquals(Quantity.from("100"), state.getOrderLeg().getQuantity());

    // Three ticks below the market for a buy.
    state.setPriceOffsetMultiplier(3);
    fixture.runLoop.runPending();
    // Three ticks of 0.01 below 150.00 give 149.97, and the offset of three ticks is shown as
    // "0.03".
    assertEquals(149.97, entry.getLimitPrice(), 1e-9);
    assertEquals("0.03", grid.formatPriceOffsetMultiplier(3));
    // The unlocked price follows the market; a sale is priced above it.
    fixture.quoteService.getQuote(fixture.aapl).setBidAsk(151, 151.02);
    state.getOrderLeg().setAction(Action.SELL_TO_CLOSE);
    fixture.runLoop.runPending();
    assertEquals(151.04, entry.getLimitPrice(), 1e-9);
    state.getOrderLeg().setAction(Action.BUY);
    // A price the user types locks the limit at 149.5, so the next quote change leaves it as it
    // is.
    grid.setLimitPriceByUser(149.5);
    fixture.quoteService.getQuote(fixture.aapl).setBidAsk(152, 152.02);
    fixture.runLoop.runPending();
    assertEquals(149.5, entry.getLimitPrice(), 1e-9);

    // With zero quantity, missing quantity is the only error; the step up restores a quantity
    // before placement.
    state.getOrderLeg().setQuantity(Quantity.ZERO);
    assertEquals(List.of(OrderEntryValidation.MISSING_QUANTITY), grid.validateCurrentOrder());
    grid.adjustQuantityUp();

    entry.setOrderType(OrderType.STOP_LIMIT);
    // The trigger text is parsed and returned with two decimals, and each step moves the trigger
    // by 0.01.
    assertEquals("152.00", grid.updateStopTriggerText("152"));
    grid.incrementStopTrigger();
    assertEquals(152.01, entry.getStopTriggerPrice(), 1e-9);
    grid.decrementStopTrigger();
    grid.decrementStopTrigger();
    assertEquals(151.99, entry.getStopTriggerPrice(), 1e-9);
    entry.setTimeInForce(TimeInForce.GTC);
    fixture.runLoop.runPending();

    // Preflight is refreshed in the confirmation state. Its result starts incomplete and is loaded
    // only after the run loop runs.
    state.setVisualState(OrderEntryVisualState.CONFIRMATION);
    grid.refreshPreflight();
    PreflightResult preflight = state.getPreflightResult();
    assertFalse(preflight.isCompleted());
    fixture.runLoop.runPending();
    assertTrue(preflight.isLoaded());

    RequestState placed = grid.placeOrder(false);
    fixture.runLoop.runPending();
    assertTrue(placed.isLoaded());
    // The placed order keeps the stop limit type and the locked 149.5, even though the quote has
    // since moved.
    OrderStatus order = fixture.orderEntryService.getOrderStatuses(fixture.account).get(0);
    assertEquals(OrderState.LIVE, order.getState());
    assertEquals(OrderType.STOP_LIMIT, order.getOrderType());
    assertEquals(149.5, order.getLimitPrice(), 1e-9);
    // The ticket starts over, unlocked three ticks below the market, and keeps its time in force.
    assertEquals(OrderType.LIMIT, entry.getOrderType());
    assertEquals(TimeInForce.GTC, entry.getTimeInForce());
    // The new unlocked limit is the 152.01 midpoint minus three ticks, which gives 151.98.
    assertEquals(151.98, entry.getLimitPrice(), 1e-9);

    // With an error preflight in place, placeOrder returns that same result and places nothing,
    // and clear keeps GTC.
    PreflightResult error = PreflightResult.simpleError("Not enough buying power");
    state.setPreflightResult(error);
    assertSame(error, grid.placeOrder(false));
    assertEquals(1, fixture.orderEntryService.getOrderStatuses(fixture.account).size());
    grid.clear();
    assertEquals(TimeInForce.GTC, entry.getTimeInForce());

    // Loaded from the working order, the ticket replaces it rather than placing another.
    grid.startReplacing(order);
    grid.setLimitPriceByUser(149.6);
    grid.placeOrder(false);
    fixture.runLoop.runPending();
    List<OrderStatus> orders = fixture.orderEntryService.getOrderStatuses(fixture.account);
    // There is still one order, now at the new 149.6 price.
    assertEquals(1, orders.size());
    assertEquals(149.6, orders.get(0).getLimitPrice(), 1e-9);
  }

  @Test
  void offersNoNotionalMarketOrders() {
    // A stock ticket offers four order types, and none of them is a notional market order.
    // Choosing GTC drops MARKET.
    state.setSecurity(fixture.aapl);
    fixture.runLoop.runPending();
    assertEquals(List.of(OrderType.MARKET, OrderType.LIMIT, OrderType.STOP_MARKET, OrderType.STOP_LIMIT),
        state.orderTypesProperty().get());
    // Market orders are day orders; stop orders stay until cancelled too.
    entry.setTimeInForce(TimeInForce.GTC);
    fixture.runLoop.runPending();
    assertEquals(List.of(OrderType.LIMIT, OrderType.STOP_MARKET, OrderType.STOP_LIMIT), state.orderTypesProperty().get());
  }

  @Test
  void refusesOvernightTimeInForceWithoutPermission() {
    state.setSecurity(fixture.aapl);
    entry.setTimeInForce(TimeInForce.EXT_OVERNIGHT);
    state.setVisualState(OrderEntryVisualState.CONFIRMATION);
    // The permission of the security has not arrived yet.
    grid.refreshPreflight();
    // Before the run loop has run, preflight fails with this message. After runPending, the same
    // refresh loads.
    assertEquals(GridTradingManager.UNSUPPORTED_COMPUTED_TIME_IN_FORCE_COMBINATION_FOR_SELECTED_SECURITY,
        state.getPreflightResult().getErrorMessage());
    fixture.runLoop.runPending();
    state.setVisualState(OrderEntryVisualState.CONFIRMATION);
    grid.refreshPreflight();
    fixture.runLoop.runPending();
    assertTrue(state.getPreflightResult().isLoaded());
  }

  @Test
  void priceStepsChangeAtTheirBoundary() {
    // Equity options move in nickels below 3.00 and in dimes from there.
    state.setSecurity(new Security(AssetType.EQUITY_OPTION, "AAPL  240119C00150000", "AAPL", fixture.aapl, OptionType.CALL, null));
    entry.setOrderType(OrderType.STOP_MARKET);
    grid.updateStopTriggerText("3");
    grid.incrementStopTrigger();
    // At 3.00 a step up moves a dime to 3.10, while a step down moves a nickel to 2.95.
    assertEquals(3.10, entry.getStopTriggerPrice(), 1e-9);
    grid.updateStopTriggerText("3");
    grid.decrementStopTrigger();
    assertEquals(2.95, entry.getStopTriggerPrice(), 1e-9);
    // Below a dollar a stock trades in hundredths of a cent.
    Security penny = new Security(AssetType.STOCK, "PNNY");
    // The quote for the new stock is published before it is selected. A step up from 0.5 then
    // moves to 0.5001.
    fixture.quoteService.publish(fixture.quote(penny, 0.4998, 0.5002));
    state.setSecurity(penny);
    entry.setOrderType(OrderType.STOP_MARKET);
    grid.updateStopTriggerText("0.5");
    grid.incrementStopTrigger();
    assertEquals(0.5001, entry.getStopTriggerPrice(), 1e-9);
  }

  @Test
  void stopTriggerTextThatIsNoNumberIsIgnored() {
    state.setSecurity(fixture.aapl);
    entry.setOrderType(OrderType.STOP_MARKET);
    grid.updateStopTriggerText("151.5");
    // Text that does not parse is returned as typed, and the trigger stays at 151.5.
    assertEquals("15o", grid.updateStopTriggerText("15o"));
    assertEquals(151.5, entry.getStopTriggerPrice(), 1e-9);
  }
}
