/*
 * Checks that zooming merges ladder rows into wider price bands that sum the book volume, that
 * merged rows still follow book updates, and that picking a security resets the zoom. The shared
 * fixture shows SPY with volume 100 per cent from 100.00 to 100.10. The helper select() swaps in
 * another security whose book holds 100 at each given price.
 */
package tasty.ui.activetrader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dough.trade.model.AssetType;
import com.dough.trade.model.Quote;
import com.dough.trade.model.Security;
import com.dough.trade.model.orderbook.OrderBook;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ActiveTraderZoomStateTest {
  private final LadderFixture f = new LadderFixture().select();
  private final ActiveTraderZoomState zoom = f.manager.getActiveTraderZoomState();

  private String ladder() {
    return f.ladder.activeTraderLadderRows().stream().map(r -> r.getPrice() + "=" + r.getVolume())
        .collect(Collectors.joining(" "));
  }

  /** Selects a security whose book holds the given prices, with 100 traded at each. */
  private void select(Security security, double... prices) {
    // The quote trades at the first given price and is published before the security is selected.
    Quote quote = new Quote(security);
    quote.setLast(prices[0]);
    f.quoteService.publish(quote);
    for (double price : prices) {
      f.orderBookService.publish(security, price, 10, 20, 100);
    }
    f.selectedSecurityManager.setSelectedSecurity(security);
    f.runLoop.advance(100);
  }

  @Test
  void zoomStepsThroughLevels() {
    // LEVEL_1 is the lowest level, so decrementing fails there.
    assertFalse(zoom.decrementZoomLevel());
    assertTrue(zoom.incrementZoomLevel());
    assertEquals(ZoomLevel.LEVEL_2, zoom.getZoomLevel());
    // At LEVEL_2 each row sums itself and the price a cent below it, e.g. 100.1 + 100.09 = 1000 +
    // 900 = 1900; 100.0 has no lower cent and stays 0.
    assertEquals("100.1=1900 100.08=1500 100.06=1100 100.04=700 100.02=300 100.0=0", ladder());
    // Every level above LEVEL_2 leaves at most three rows; the loop ends when LEVEL_9 refuses to
    // go higher.
    while (zoom.incrementZoomLevel()) {
      assertTrue(f.ladder.activeTraderLadderRows().size() <= 3);
    }
    assertEquals(ZoomLevel.LEVEL_9, zoom.getZoomLevel());
    assertTrue(zoom.decrementZoomLevel());
    assertEquals(ZoomLevel.LEVEL_8, zoom.getZoomLevel());
  }

  @Test
  void groupsLevelsByTickAndKeepsThemLive() {
    zoom.setZoomLevel(ZoomLevel.LEVEL_3);
    // At LEVEL_3 rows are five cents wide: 100.1 sums 100.06 to 100.1, 600 + … + 1000 = 4000, and
    // 100.05 sums 100.01 to 100.05 = 1500. The last price 100.03 lies between the 100.05 and 100.0
    // rows.
    assertEquals("100.1=4000 100.05=1500 100.0=0", ladder());
    assertEquals(4000L, f.ladder.largestCellVolumeProperty().get());
    assertEquals(List.of(100.05, 100.0), f.ladder.getLastPriceRows().stream()
        .map(ActiveTraderLadderRow::getPrice).collect(Collectors.toList()));

    // 100.07 going from 700 to 1000 raises its band by 300, to 4300, and the largest cell volume
    // with it.
    f.orderBookService.publish(LadderFixture.SPY, 100.07, 10, 20, 1000);
    f.runLoop.advance(100);
    assertEquals("100.1=4300 100.05=1500 100.0=0", ladder());
    assertEquals(4300L, f.ladder.largestCellVolumeProperty().get());
  }

  @Test
  void ordersBetweenTickBoundariesGroupByTheirOwnBand() {
    select(new Security(AssetType.STOCK, "QQQ"), 50.07, 50.06, 50.03, 50.01);
    zoom.setZoomLevel(ZoomLevel.LEVEL_3);
    // The four QQQ levels pair up into two rows of 200 each, keyed 50.07 and 50.03.
    assertEquals("50.07=200 50.03=200", ladder());
  }

  @Test
  void zoomsWithNoSecurityAndOtherAssetTypes() {
    LadderFixture empty = new LadderFixture();
    // With no security selected, zooming still succeeds; selecting one afterwards shows all 11
    // rows, because selection resets the zoom.
    assertTrue(empty.manager.getActiveTraderZoomState().incrementZoomLevel());
    empty.select();
    assertEquals(11, empty.ladder.activeTraderLadderRows().size());

    select(new Security(AssetType.CRYPTO, "BTC/USD"), 50.1, 50.07, 50.05, 50.02);
    zoom.setZoomLevel(ZoomLevel.LEVEL_3);
    // For crypto, the 50.1 row takes in 50.07, and the 50.05 row takes in 50.02.
    assertEquals("50.1=200 50.05=200", ladder());
    f.selectedSecurityManager.setSelectedSecurity(null);
    assertTrue(zoom.incrementZoomLevel());
  }

  @Test
  void securityChosenWhileZoomedShowsOnlyItsOwnBook() {
    OrderBook spyBook = f.ladder.getOrderBook();
    zoom.setZoomLevel(ZoomLevel.LEVEL_8);
    Security qqq = new Security(AssetType.STOCK, "QQQ");
    Quote qqqQuote = new Quote(qqq);
    qqqQuote.setLast(50);
    f.quoteService.publish(qqqQuote);
    f.orderBookService.publish(qqq, 50, 10, 20, 300);
    f.selectedSecurityManager.setSelectedSecurity(qqq);
    f.runLoop.advance(100);
    // Selecting QQQ while at LEVEL_8 brings the zoom back to LEVEL_1, with only QQQ's single level
    // shown.
    assertEquals(ZoomLevel.LEVEL_1, zoom.getZoomLevel());
    assertEquals("50.0=300", ladder());

    // The old book streaming again no longer reaches the ladder.
    f.orderBookService.resubscribe(spyBook);
    f.runLoop.advance(100);
    assertEquals("50.0=300", ladder());
  }
}
