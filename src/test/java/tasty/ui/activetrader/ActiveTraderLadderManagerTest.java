/*
 * Checks how the ladder manager builds descending price rows for the selected stock, files working
 * orders into rows, picks an order type for a click, feeds book data to subscribed rows and tracks
 * disconnects. Rows run from 100.1 at index 0 down to 100.0 at index 10, so the last price 100.03
 * sits at index 7.
 */
package tasty.ui.activetrader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dough.net.SocketStateSupport;
import com.dough.trade.model.Action;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.OrderType;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ActiveTraderLadderManagerTest {
  private final LadderFixture f = new LadderFixture().select();
  private final ActiveTraderLadderManager ladder = f.ladder;

  private static List<Double> prices(List<ActiveTraderLadderRow> rows) {
    return rows.stream().map(ActiveTraderLadderRow::getPrice).collect(Collectors.toList());
  }

  @Test
  void selectingStockBuildsLiveLadder() {
    assertEquals(List.of(100.1, 100.09, 100.08, 100.07, 100.06, 100.05, 100.04, 100.03, 100.02, 100.01, 100.0),
        prices(ladder.activeTraderLadderRows()));
    assertSame(f.row(100.03), ladder.getCurrentPriceRow());
    assertEquals(7, ladder.getCurrentPriceRowIndex());

    // Both buys land in the 100.02 row in the order they were added; the ladder's row map finds
    // the sell's row from the order itself.
    OrderStatus buy1 = f.order(Action.BUY_TO_OPEN, OrderType.LIMIT, 100.02, "100");
    OrderStatus buy2 = f.order(Action.BUY_TO_OPEN, OrderType.LIMIT, 100.02, "200");
    OrderStatus sell = f.order(Action.SELL_TO_OPEN, OrderType.STOP_MARKET, 100.09, "50");
    assertEquals(List.of(buy1, buy2), f.row(100.02).getBuyOrders());
    assertEquals(List.of(sell), f.row(100.09).getSellOrders());
    assertSame(f.row(100.09), ladder.getActiveTraderLadderRowMap().get(sell));
    // Quantities add up, 100 + 200 = 300; an empty array gives "--".
    assertEquals("300", ActiveTraderLadderManager.getTotalQuantity(f.row(100.02).getBuyOrders().toArray(new OrderStatus[0])));
    assertEquals("--", ActiveTraderLadderManager.getTotalQuantity(new OrderStatus[0]));

    // With the last price at 100.03, a buy below it is a limit and a buy above it a stop market;
    // sells are the mirror image.
    assertEquals(OrderType.LIMIT, ladder.getAutoOrderType(f.row(100.01), Action.BUY));
    assertEquals(OrderType.STOP_MARKET, ladder.getAutoOrderType(f.row(100.05), Action.BUY));
    assertEquals(OrderType.LIMIT, ladder.getAutoOrderType(f.row(100.05), Action.SELL));
    assertEquals(OrderType.STOP_MARKET, ladder.getAutoOrderType(f.row(100.01), Action.SELL));

    ActiveTraderLadderRow row = f.row(100.04);
    row.subscribe();
    // The numbers are the bid size, ask size and volume for the 100.04 level; the largest cell
    // volume follows the 5000.
    f.orderBookService.publish(LadderFixture.SPY, 100.04, 12, 25, 5000);
    f.runLoop.advance(100);
    assertEquals(12, row.getBidSize());
    assertEquals(25, row.getAskSize());
    assertEquals(5000, row.getVolume());
    assertEquals(5000L, ladder.largestCellVolumeProperty().get());
    // After unsubscribing, a new update for the level leaves the row at its old bid size of 12.
    row.unsubscribe();
    f.orderBookService.publish(LadderFixture.SPY, 100.04, 3, 4, 6000);
    f.runLoop.advance(100);
    assertEquals(12, row.getBidSize());

    f.runLoop.advance(1500);
    // The disconnect flag follows the streamer's socket state until the manager is torn down;
    // after that, a close no longer sets it.
    f.streamer.setState(SocketStateSupport.State.CLOSED);
    assertTrue(ladder.getHasDisconnected());
    f.streamer.setState(SocketStateSupport.State.OPEN);
    assertFalse(ladder.getHasDisconnected());
    f.manager.tearDown();
    f.streamer.setState(SocketStateSupport.State.CLOSED);
    assertFalse(ladder.getHasDisconnected());
  }

  @Test
  void lastPriceTakesExactRowElseClosestRows() {
    // 100.055 falls between the 100.06 and 100.05 rows, so both become last-price rows and the
    // current row is a separate closest row at the exact price; its index 4 is the one the 100.06
    // row holds.
    f.quote.setLast(100.055);
    f.runLoop.advance(100);
    assertEquals(List.of(100.06, 100.05), prices(ladder.getLastPriceRows()));
    assertEquals(100.055, ladder.getCurrentPriceRow().getPrice());
    assertTrue(ladder.getCurrentPriceRow().isClosest());
    assertEquals(4, ladder.getCurrentPriceRowIndex());

    // An exact match at 100.08 uses the real row at index 2 and leaves no last-price rows.
    f.quote.setLast(100.08);
    f.runLoop.advance(100);
    assertTrue(ladder.getLastPriceRows().isEmpty());
    assertSame(f.row(100.08), ladder.getCurrentPriceRow());
    assertEquals(2, ladder.getCurrentPriceRowIndex());
  }
}
