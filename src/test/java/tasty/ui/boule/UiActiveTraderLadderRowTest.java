/*
 * Checks the texts of ladder-row columns: sizes stay blank until the row is subscribed, zero
 * volume shows blank, and large numbers get grouping or a K suffix.
 */
package tasty.ui.boule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import tasty.ui.activetrader.ActiveTraderLadderRow;
import tasty.ui.activetrader.LadderFixture;

class UiActiveTraderLadderRowTest {
  private static String text(UiActiveTraderLadderRow field, ActiveTraderLadderRow row) {
    return field.getFormatter().format(row);
  }

  @Test
  void ladderRowTexts() {
    LadderFixture f = new LadderFixture().select();
    ActiveTraderLadderRow row = f.row(100.05);
    assertEquals("", text(UiActiveTraderLadderRow.BID_SIZE, row));
    // Subscribing fills the row at once from the book, with no run-loop advance: bid 10, ask 20,
    // volume 5 × 100 = 500.
    row.subscribe();
    assertEquals("10", text(UiActiveTraderLadderRow.BID_SIZE, row));
    assertEquals("20", text(UiActiveTraderLadderRow.ASK_SIZE, row));
    assertEquals("500", text(UiActiveTraderLadderRow.VOLUME, row));
    assertEquals("100.05", text(UiActiveTraderLadderRow.PRICE, row));
    // With no buy orders in the row, the column text is null, not blank.
    assertNull(text(UiActiveTraderLadderRow.BUY_ORDERS, row));
    assertEquals("", text(UiActiveTraderLadderRow.VOLUME, f.row(100.0)));

    f.orderBookService.publish(row.getSecurity(), 100.05, 1234, 20, 1500);
    f.runLoop.advance(100);
    // 1234 gets a thousands comma; a volume of 1500 is shortened to 1.5K.
    assertEquals("1,234", text(UiActiveTraderLadderRow.BID_SIZE, row));
    assertEquals("1.5K", text(UiActiveTraderLadderRow.VOLUME, row));
  }
}
