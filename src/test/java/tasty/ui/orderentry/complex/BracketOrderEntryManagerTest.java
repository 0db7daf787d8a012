/*
 * Drives the bracket manager through the complex fixture: starting from a ticket, a position or a
 * filled order, deriving a profit limit and a stop trigger from the entry price, editing them by
 * price or percent, then confirming and sending. For a 10.00 buy the defaults come out at 11.00
 * and 9.50, 10 percent up and 5 percent down, and the credit test mirrors them. Changes are
 * followed by settle() so the manager's deferred repricing runs before prices are read.
 */
package tasty.ui.orderentry.complex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dough.trade.model.Action;
import com.dough.trade.model.ComplexOrderType;
import com.dough.trade.model.Cost;
import com.dough.trade.model.CostEffect;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderState;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.TimeInForce;

import java.util.List;

import org.junit.jupiter.api.Test;

import tasty.common.Percent;
import tasty.ui.orderentry.complex.BracketOrderEntryManager.InputMode;

class BracketOrderEntryManagerTest {
  private final ComplexFixture f = new ComplexFixture();
  private final BracketOrderEntryManager bracket = f.bracket;

  @Test
  void bracketFromOrderEntryIsPlacedAsOtoco() {
    // Starting from the ticket makes the ticket the trigger and the profit and stop orders its
    // contingents, as the three sent orders checked below show.
    assertTrue(bracket.startBracketOrder(f.ticket(10.00, Action.BUY)).isLoaded());
    f.settle();
    assertEquals("Order Entry", f.advancedOrderState.getStartingPointDescription());
    assertPrices(11.00, 9.50);

    // Typing a 12.00 profit limit updates the percent: (12.00 - 10.00) / 10.00 = 20 percent.
    bracket.getCloseAtProfitOrderLimitPrice().updatePriceFromInput("12.00");
    f.settle();
    assertEquals(20, bracket.getMaxProfitPercent().getPercent(), 1e-6);
    // In percent mode an 8 percent stop gives 10.00 × 0.92 = 9.20, while the typed 12.00 limit
    // stays.
    bracket.setInputMode(InputMode.PERCENT);
    bracket.setStopLossPercent(Percent.fromPercent(8));
    f.settle();
    assertPrices(12.00, 9.20);

    // Setting the trigger quantity to 50 also sets the stop's quantity.
    assertTrue(bracket.updateTriggerOrderQuantity("50"));
    assertEquals(50, bracket.getStopLossEntry().getFirstLeg().getQuantity().toDouble());
    assertTrue(bracket.updateCloseOrderQuantity("40"));
    assertEquals(40, bracket.getStopLossEntry().getFirstLeg().getQuantity().toDouble());
    // A close quantity above the trigger's 50 is accepted but capped at 50.
    assertTrue(bracket.updateCloseOrderQuantity("500"));
    assertEquals(50, bracket.getCloseAtProfitEntry().getFirstLeg().getQuantity().toDouble());
    // Choosing stop limit shows its limit, which starts at the trigger.
    bracket.getStopLossEntry().setOrderType(OrderType.STOP_LIMIT);
    f.settle();
    assertTrue(bracket.isStopLimitInputFieldVisible());
    assertEquals(9.20, bracket.getStopLossEntry().getLimitPrice(), 1e-9);
    // Extended hours is not offered for the stop, and setting it falls back to day once the loop
    // settles.
    assertEquals(List.of(TimeInForce.DAY, TimeInForce.GTC, TimeInForce.GTD), bracket.getStopLossTimeInForceOptions());
    bracket.getStopLossEntry().setTimeInForce(TimeInForce.EXT);
    f.settle();
    assertEquals(TimeInForce.DAY, bracket.getStopLossEntry().getTimeInForce());

    // The first confirmation is cancelled and must return to edit mode; the second one is settled
    // so its preflight result is loaded.
    bracket.beginConfirmation();
    bracket.cancelConfirmation();
    assertEquals(AdvancedOrderState.VisualMode.EDIT, bracket.getVisualMode());
    bracket.beginConfirmation();
    f.settle();
    assertTrue(bracket.getPreflightResult().isLoaded());
    bracket.sendBracketOrder();
    f.settle();
    // The trigger is sent first and live and the last order is held as contingent; after sending
    // the panel closes and the ticket is cleared.
    assertEquals(3, f.orders().size());
    assertEquals(OrderState.LIVE, f.orders().get(0).getState());
    assertEquals(OrderState.CONTINGENT, f.orders().get(2).getState());
    assertEquals(AdvancedOrderState.VisualMode.NONE, bracket.getVisualMode());
    assertNull(f.orderEntryManager.getOrderEntry());
  }

  @Test
  void bracketClosingPositionOrFilledOrder() {
    // From a long position there is no opening order, so the bracket is a plain OCO of two closing
    // sells.
    assertTrue(bracket.startBracketOrder(f.longCalls).isLoaded());
    f.settle();
    assertEquals("XYZ Position", f.advancedOrderState.getStartingPointDescription());
    assertEquals(ComplexOrderType.OCO, bracket.getComplexOrderEntry().getType());
    assertEquals(Action.SELL_TO_CLOSE, bracket.getStopLossEntry().getFirstLeg().getAction());
    // Setting the stop percent to 50 is expected to move both prices 50 percent from 10.00, giving
    // 15.00 and 5.00, without switching to percent mode.
    bracket.setStopLossPercent(Percent.fromPercent(50));
    f.settle();
    assertPrices(15.00, 5.00);
    // As for a filled order (its average fill price), the trade cost is the price of one contract.
    assertEquals(10.00, bracket.getTradeCost().getValue(), 1e-9);

    // After clear(), a conditional order is started so the next bracket starts while another
    // advanced order is in progress.
    bracket.clear();
    assertNull(bracket.getComplexOrderEntry());
    f.conditional.startConditionalOrder(f.ticket(10.00, Action.BUY));
    OrderStatus filled = new OrderStatus("7", f.account, f.ticket(10.00, Action.BUY));
    filled.fill(Cost.create(10.00, CostEffect.DEBIT));
    // A filled order brackets from its 10.00 fill and, like a position, as an OCO.
    assertTrue(bracket.startBracketOrder(filled).isLoaded());
    f.settle();
    assertEquals("XYZ Order #7", f.advancedOrderState.getStartingPointDescription());
    assertEquals(ComplexOrderType.OCO, bracket.getComplexOrderEntry().getType());
    assertPrices(11.00, 9.50);
  }

  @Test
  void restartFromOrderEntryThenPositionKeepsThePositionCost() {
    // Three starts in a row; only the last one, from the position, must stay in effect.
    bracket.startBracketOrder(f.ticket(10.00, Action.BUY));
    f.settle();
    bracket.startBracketOrder(f.ticket(20.00, Action.BUY));
    f.settle();
    bracket.startBracketOrder(f.longCalls);
    f.settle();
    // The ticket left in the order entry manager is repriced after the switch, which must not
    // reach the position-based cost.
    f.orderEntryManager.getOrderEntry().setLimitPrice(12.00);
    f.settle();
    // Two contracts bought at 10.00; no listener left from order entry mode reprices it.
    assertEquals(2000.00, bracket.getTotalCost().getValue(), 1e-9);
  }

  @Test
  void pricedBracketRestsUntilAPercentChanges() {
    bracket.startBracketOrder(f.ticket(40.00, Action.BUY));
    f.settle();
    int[] results = {0};
    // Counts result updates; a priced bracket left alone for 2000 of loop time must produce none.
    bracket.bracketResultProperty().addSimpleListener(result -> results[0]++);
    f.runLoop.advance(2000);
    assertEquals(0, results[0]);
    bracket.setInputMode(InputMode.PERCENT);
    // A 20 percent profit gives 40.00 × 1.20 = 48.00 and exactly one result update, while the stop
    // stays at 40.00 × 0.95 = 38.00.
    bracket.setMaxProfitPercent(Percent.fromPercent(20));
    f.settle();
    assertEquals(1, results[0]);
    assertPrices(48.00, 38.00);
  }

  @Test
  void creditOpeningTakesProfitBelowAndStopsAbove() {
    // For a sell the directions flip: profit at 10.00 × 0.90 = 9.00 and stop at 10.00 × 1.05 =
    // 10.50.
    bracket.startBracketOrder(f.ticket(10.00, Action.SELL));
    bracket.setInputMode(InputMode.PERCENT);
    f.settle();
    assertPrices(9.00, 10.50);
  }

  @Test
  void percentIsTakenOverOnlyWhenTicksMoveItMoreThanFivePoints() {
    // 0.13 × 1.20 = 0.156 rounds to 0.16, which is about 23 percent, within five points of 20, so
    // 20 is kept.
    bracket.startBracketOrder(f.ticket(0.13, Action.BUY));
    bracket.setInputMode(InputMode.PERCENT);
    bracket.setMaxProfitPercent(Percent.fromPercent(20));
    f.settle();
    assertEquals(0.16, bracket.getCloseAtProfitEntry().getLimitPrice(), 1e-9);
    assertEquals(20, bracket.getMaxProfitPercent().getPercent(), 1e-6);

    // 0.03 × 1.20 = 0.036 rounds to 0.04, which is 33.33 percent, more than five points off, so
    // the percent is taken from the price.
    bracket.startBracketOrder(f.ticket(0.03, Action.BUY));
    bracket.setInputMode(InputMode.PERCENT);
    bracket.setMaxProfitPercent(Percent.fromPercent(20));
    f.settle();
    assertEquals(0.04, bracket.getCloseAtProfitEntry().getLimitPrice(), 1e-9);
    assertEquals(33.33, bracket.getMaxProfitPercent().getPercent(), 0.01);
  }

  @Test
  void marketTriggerRevertsWhileBracketIsActive() {
    OrderEntry ticket = f.ticket(10.00, Action.BUY);
    bracket.startBracketOrder(ticket);
    // While the bracket is active the trigger ticket must stay a limit order; the switch to market
    // is reverted at once, with no settle.
    ticket.setOrderType(OrderType.MARKET);
    assertEquals(OrderType.LIMIT, ticket.getOrderType());
  }

  @Test
  void blankOrBelowOneQuantityIsRefused() {
    bracket.startBracketOrder(f.ticket(10.00, Action.BUY));
    // Blank, empty and zero quantities return false for both the close and the trigger field.
    assertFalse(bracket.updateCloseOrderQuantity(" "));
    assertFalse(bracket.updateCloseOrderQuantity("0"));
    assertFalse(bracket.updateTriggerOrderQuantity(""));
    assertFalse(bracket.updateTriggerOrderQuantity("0"));
  }

  private void assertPrices(double profitLimit, double stopTrigger) {
    assertEquals(profitLimit, bracket.getCloseAtProfitEntry().getLimitPrice(), 1e-9);
    assertEquals(stopTrigger, bracket.getStopLossEntry().getStopTriggerPrice(), 1e-9);
  }
}
