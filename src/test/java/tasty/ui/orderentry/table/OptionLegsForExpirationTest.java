/*
 * Checks that OptionLegsForExpiration tracks the order entry's legs on one expiration, in the
 * order they appear on the order entry. The list updates once the run loop advances 50 ms after a
 * change. It reports empty, with a null first-leg action, when no leg matches the expiration.
 */
package tasty.ui.orderentry.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dough.trade.model.Action;
import com.dough.trade.model.OptionType;
import com.dough.trade.model.OrderEntryLeg;

import java.util.List;

import org.junit.jupiter.api.Test;

import tasty.ui.orderentry.curve.CurveFixture;

class OptionLegsForExpirationTest {
  private final CurveFixture f = new CurveFixture();
  private final OptionLegsForExpiration legs = new OptionLegsForExpiration(f.tracker, f.runLoop);

  @Test
  void listsTheOrdersLegsOnTheExpiration() {
    legs.setOptionExpiration(f.jan);
    f.runLoop.advance(50);
    // The Jan put comes first, so its SELL is the first leg's action.
    assertEquals(List.of(f.janPut, f.janCall), legs.getExpirationLegs());
    assertFalse(legs.isEmpty());
    assertEquals(f.janPut, legs.getFirstLeg());
    assertEquals(Action.SELL, legs.getFirstLegAction());

    final OrderEntryLeg added = f.leg("240119C00470000", OptionType.CALL, f.jan, Action.SELL);
    // A leg added to the order entry is picked up without setting the expiration again, and it is
    // appended last.
    f.orderEntry.getLegs().add(added);
    f.runLoop.advance(50);
    assertEquals(List.of(f.janPut, f.janCall, added), legs.getExpirationLegs());
  }

  @Test
  void isEmptyWithoutLegsOnTheExpiration() {
    legs.setOptionExpiration(f.mar);
    f.runLoop.advance(50);
    assertTrue(legs.isEmpty());
    // With no legs there is no first leg, so its action is null rather than a default.
    assertNull(legs.getFirstLegAction());
  }
}
