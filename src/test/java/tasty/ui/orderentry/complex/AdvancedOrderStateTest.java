/*
 * Checks when the advanced-order button shows and which tickets the bracket eligibility checks
 * reject, each with the exact message it carries.
 */
package tasty.ui.orderentry.complex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dough.trade.model.Action;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderType;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import tasty.common.Quantity;

class AdvancedOrderStateTest {
  private final ComplexFixture f = new ComplexFixture();

  @Test
  void advancedButtonShowsWhileBracketOrConditionalCanStart() {
    f.orderEntryManager.setOrderEntry(f.ticket(10.00, Action.BUY));
    // The button state is read only after the loop settles, so each ticket change is followed by
    // settle().
    f.settle();
    assertTrue(f.advancedOrderState.isShowAdvancedButton());

    f.orderEntryManager.setOrderEntry(null);
    f.settle();
    assertFalse(f.advancedOrderState.isShowAdvancedButton());
  }

  @Test
  void eligibilityErrors() {
    assertTrue(BracketOrderEntryManager.canStartBracketOrder(f.ticket(10.00, Action.BUY)).isLoaded());
    // An empty list fails in the shared advanced-order check, with its own message.
    assertEquals("Empty entries list",
        AdvancedOrderUtil.canStartAdvancedOrder(Collections.emptyList()).getErrorMessage());
    assertEquals("Orders with closing legs are not supported",
        BracketOrderEntryManager.canStartBracketOrder(f.ticket(10.00, Action.SELL_TO_CLOSE)).getErrorMessage());
    // A zero quantity is refused as a closed position, even on an opening buy.
    OrderEntry zero = f.ticket(10.00, Action.BUY);
    zero.getFirstLeg().setQuantity(Quantity.ZERO);
    assertEquals("Duplicating closed positions is not supported",
        BracketOrderEntryManager.canStartBracketOrder(zero).getErrorMessage());
    // Two legs make a spread; as a market order it is refused, while the single-leg limit ticket
    // above passes.
    OrderEntry marketSpread = f.ticket(10.00, Action.BUY, Action.SELL);
    marketSpread.setOrderType(OrderType.MARKET);
    assertEquals("Only limit orders supported for spreads",
        BracketOrderEntryManager.canStartBracketOrder(marketSpread).getErrorMessage());
  }
}
