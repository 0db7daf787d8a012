/*
 * Checks the conditional order manager through the complex fixture: which tickets may start one,
 * how a trigger on a second security is built and required, how quantity, price and time in force
 * carry into the order, and how similar, opposite and replace orders come from a working
 * conditional order. The private helpers set a full or partial trigger and seed a live conditional
 * order straight into the account's list. The last test checks that a trigger state stops
 * following the selected security after tearDown().
 */
package tasty.ui.orderentry.complex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dough.trade.model.Action;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.ConditionalOrderComparator;
import com.dough.trade.model.ConditionalOrderCondition;
import com.dough.trade.model.ConditionalOrderEntry;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.OrderState;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.OrderType;
import com.dough.trade.model.Security;
import com.dough.trade.model.TimeInForce;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConditionalOrderEntryManagerTest {
  private final ComplexFixture f = new ComplexFixture();
  private final ConditionalOrderEntryManager conditional = f.conditional;
  private final Security spy = new Security(AssetType.STOCK, "SPY");

  @Test
  void conditionalOrderFromTicketIsPlacedWithItsRules() {
    // A plain limit ticket may start; a stop market one is refused with the message below.
    assertTrue(ConditionalOrderEntryManager.canStartConditionalOrder(f.ticket(10.00, Action.BUY)).isLoaded());
    OrderEntry stop = f.ticket(10.00, Action.BUY);
    stop.setOrderType(OrderType.STOP_MARKET);
    assertEquals("Stop Limit and Stop Market orders are not supported",
        ConditionalOrderEntryManager.canStartConditionalOrder(stop).getErrorMessage());
    OrderEntry ticket = f.ticket(10.00, Action.BUY);
    ticket.setTimeInForce(TimeInForce.EXT);
    // The ticket must be set on the order entry manager first, since starting from order entry
    // takes no argument and reads the current ticket.
    f.orderEntryManager.setOrderEntry(ticket);
    assertTrue(conditional.startConditionalOrderFromOrderEntry().isLoaded());
    // A 450 threshold with a greater-or-equal comparator completes the rules, so the manager is
    // expected to be ready.
    trigger(450.0);
    assertTrue(conditional.isReady());
    ConditionalOrderCondition condition = conditional.getConditionalRules().getConditionalOrderCondition();
    assertEquals(spy, condition.getSecurity());
    assertEquals(ConditionalOrderComparator.gte, condition.getComparator());
    assertEquals(450.0, condition.getThreshold());

    assertTrue(conditional.updateConditionalOrderQuantity("50"));
    conditional.getOrderEntryPriceStepHelper().updatePriceFromInput("9.50");
    // 50 shares at 9.50 cost 50 × 9.50 = 475.00.
    assertEquals(475.0, conditional.getConditionalOrderCost().getValue(), 1e-9);
    // Extended hours are no conditional time in force.
    assertEquals(TimeInForce.DAY, conditional.getConditionalOrderEntry().getTimeInForce());

    conditional.beginConfirmation();
    f.settle();
    // The preflight error message is passed so a failure shows its reason.
    assertTrue(conditional.getPreflightResult().isLoaded(), conditional.getPreflightResult().getErrorMessage());
    conditional.sendConditionalOrder();
    f.settle();
    assertEquals(1, f.orders().size());
    // The sent order carries the trigger rules, threshold included.
    assertEquals(450.0, f.orders().get(0).getConditionalOrderRules().getConditionalOrderCondition().getThreshold());
    assertEquals(AdvancedOrderState.VisualMode.NONE, conditional.getVisualMode());

    // Starting from a position makes a closing sell of it.
    assertTrue(conditional.startConditionalOrderFromPositionEntry(Collections.singletonList(f.longCalls)).isLoaded());
    assertEquals(Action.SELL_TO_CLOSE, conditional.getConditionalOrderEntry().getFirstLeg().getAction());
    // Priced at the mark of one contract.
    assertEquals(10.00, conditional.getConditionalOrderEntry().getLimitPrice(), 1e-9);
    // clear() returns the panel to no visual mode.
    conditional.clear();
    assertEquals(AdvancedOrderState.VisualMode.NONE, conditional.getVisualMode());
  }

  @Test
  void incompleteTriggerIsNotReady() {
    conditional.startConditionalOrder(f.ticket(10.00, Action.BUY));
    // A null threshold leaves the trigger incomplete, so review is refused with the message below
    // and sending returns an error.
    trigger(null);
    assertFalse(conditional.isReady());
    conditional.beginConfirmation();
    assertEquals("Please complete all trigger conditions before reviewing", conditional.getErrorMessage());
    assertTrue(conditional.sendConditionalOrder().isError());
  }

  @Test
  void similarKeepsAndOppositeReversesEveryLeg() {
    // A two-leg working conditional order with opening actions on both legs.
    OrderStatus working = placedConditional(Action.BUY_TO_OPEN, Action.SELL_TO_OPEN);
    assertTrue(conditional.startSimilarOrder(working).isLoaded());
    assertEquals(List.of(Action.BUY_TO_OPEN, Action.SELL_TO_OPEN), actions());
    // Opposite turns each leg into the closing action of the other side: buy to open becomes sell
    // to close and sell to open becomes buy to close.
    assertTrue(conditional.startOppositeOrder(working).isLoaded());
    assertEquals(List.of(Action.SELL_TO_CLOSE, Action.BUY_TO_CLOSE), actions());
    // Each start, similar or opposite, asks the UI callback once to show the conditional view.
    assertEquals(2, f.conditionalViewsShown);
  }

  @Test
  void replaceEditsTheWorkingOrder() {
    OrderStatus working = placedConditional(Action.BUY);
    // Starting the replace and confirming run without a settle between them; only the send is
    // settled.
    conditional.startReplaceOrder(working);
    conditional.beginConfirmation();
    conditional.sendConditionalOrder();
    f.settle();
    assertEquals(1, f.orders().size());
    // The sent order is a new status that replaces the working one, which ends cancelled, leaving
    // one order in the list.
    assertNotSame(working, f.orders().get(0));
    assertEquals(OrderState.CANCELLED, working.getState());
  }

  @Test
  void validationMessagesReachObservers() {
    List<Object> seen = new ArrayList<>();
    // Each change of the validation messages reaches the observer as the new list value.
    conditional.addObserver(ConditionalOrderEntryManager.Property.validationMessages, e -> seen.add(e.getNewValue()));
    conditional.setValidationMessages(List.of("Quantity required"));
    assertEquals(List.of(List.of("Quantity required")), seen);
  }

  @Test
  void tornDownTriggerNoLongerFollowsTheSelectedSecurity() {
    // A separate trigger state, so tearing it down leaves the fixture's shared one untouched.
    ConditionalTriggerState trigger = ConditionalTriggerState_Factory.create(() -> f.selectedSecurityManager).get();
    f.selectedSecurityManager.setSelectedSecurity(spy);
    assertEquals(spy, trigger.getTriggerSecurity());
    // After tearDown the trigger keeps its last security and ignores later selections.
    trigger.tearDown();
    f.selectedSecurityManager.setSelectedSecurity(f.xyz);
    assertEquals(spy, trigger.getTriggerSecurity());
  }

  /**
   * Collects the actions of the current conditional entry's legs in leg order.
   */
  private List<Action> actions() {
    List<Action> actions = new ArrayList<>();
    for (OrderEntryLeg leg : conditional.getConditionalOrderEntry().getLegs()) {
      actions.add(leg.getAction());
    }
    return actions;
  }

  /**
   * Sets security, comparator and threshold in that order, then settles so readiness reflects all
   * three.
   */
  private void trigger(Double threshold) {
    conditional.setTriggerSecurity(spy);
    conditional.setTriggerComparator(ConditionalOrderComparator.gte);
    conditional.setTriggerThreshold(threshold);
    f.settle();
  }

  /**
   * A working conditional order of the account (buy XYZ when SPY is at 450 or more).
   */
  private OrderStatus placedConditional(Action... actions) {
    // Wraps a 10.00 limit ticket and takes its rules from the fixture's shared trigger state,
    // which keeps this security and threshold afterwards.
    ConditionalOrderEntry entry = new ConditionalOrderEntry(f.ticket(10.00, actions));
    f.triggerState.setTriggerSecurity(spy);
    f.triggerState.setTriggerThreshold(450.0);
    entry.setConditionalRules(f.triggerState.buildRules());
    // Number 42 and the live state make it a working order, added directly to the list without any
    // request.
    OrderStatus status = new OrderStatus("42", f.account, entry);
    status.setState(OrderState.LIVE);
    f.orders().add(status);
    return status;
  }
}
