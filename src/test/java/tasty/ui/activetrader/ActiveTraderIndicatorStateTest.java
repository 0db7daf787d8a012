/*
 * Checks the ladder's indicator state: counts of working orders and the last-price direction
 * relative to the subscribed rows, plus the quote's high and low. The fixture's ladder spans
 * 100.00 to 100.10, with the last price at 100.03.
 */
package tasty.ui.activetrader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dough.trade.model.Action;
import com.dough.trade.model.OrderType;

import org.junit.jupiter.api.Test;

class ActiveTraderIndicatorStateTest {
  @Test
  void indicatesWhatLiesOutsideSubscribedRows() {
    LadderFixture f = new LadderFixture().select();
    f.order(Action.BUY_TO_OPEN, OrderType.LIMIT, 100.01, "100");
    f.order(Action.BUY_TO_OPEN, OrderType.LIMIT, 100.02, "100");
    f.order(Action.SELL_TO_OPEN, OrderType.LIMIT, 100.09, "100");
    f.quote.setHigh(100.1);
    f.quote.setLow(100.0);
    ActiveTraderLadderRow top = f.row(100.07);
    // Subscribes the window 100.07 down to 100.04. The sell at 100.09 lies above it, while the
    // buys at 100.01 and 100.02 and the last price 100.03 lie below it, hence orientation −1.
    for (double price : new double[] {100.07, 100.06, 100.05, 100.04}) {
      f.row(price).subscribe();
    }
    f.runLoop.advance(100);

    ActiveTraderIndicatorState state = f.ladder.getActiveTraderIndicatorState();
    assertEquals(0, state.getBuyOrderCountAboveFirst());
    assertEquals(1, state.getSellOrderCountAboveFirst());
    assertEquals(2, state.getBuyOrderCountBelowLast());
    assertEquals(0, state.getSellOrderCountBelowLast());
    assertEquals(-1, state.getLastPriceIndicatorOrientation());
    assertEquals(100.1, state.getQuoteHighPriceIndicator());
    assertEquals(100.0, state.getQuoteLow());

    // A last price above the window flips the orientation to 1.
    f.quote.setLast(100.09);
    f.runLoop.advance(100);
    assertEquals(1, state.getLastPriceIndicatorOrientation());

    // Changing the zoom drops every subscription, so a row subscribed before no longer is.
    f.zoomState.incrementZoomLevel();
    assertTrue(state.getAllSubscribedRows().isEmpty());
    assertFalse(top.isSubscribed());
  }

  @Test
  void noHighOrLowRowBeforeTheQuoteHasThem() {
    ActiveTraderIndicatorState state = new LadderFixture().select().ladder.getActiveTraderIndicatorState();
    // JUnit's double assertEquals counts NaN as equal to NaN, so this checks that the value really
    // is NaN.
    assertEquals(Double.NaN, state.getQuoteHighPriceIndicator());
    assertEquals(Double.NaN, state.getQuoteLow());
  }
}
