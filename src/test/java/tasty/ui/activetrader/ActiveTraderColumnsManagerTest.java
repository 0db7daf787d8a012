/*
 * Checks how the active-trader ladder splits a 600 px width among its six columns by saved
 * weights, and how resizes, resets and bad saved weights change that split. Each open() builds a
 * fresh manager over the one shared preferences object, so a second open() within a test reads
 * what the first one saved. The run loop is advanced after each change, and only then are the
 * widths read.
 */
package tasty.ui.activetrader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dough.json.TextJsonBuilderFactory;
import com.dough.net.ActiveTraderPreferences;
import com.dough.net.AppSession;
import com.dough.net.JsonResponseConverter;
import com.dough.ui.manager.SelectedSecurityManager;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import tasty.runloop.RunLoop;
import tasty.ui.boule.table.BouleColumnMeta;
import tasty.ui.boule.table.BouleColumnMetaFactory;
import tasty.ui.boule.table.BouleColumnTextBundleFactory;
import tasty.ui.boule.table.FixedActiveTraderLadderColumnType;

class ActiveTraderColumnsManagerTest {
  private final RunLoop runLoop = new RunLoop();
  private final ActiveTraderPreferences preferences = new ActiveTraderPreferences();
  /**
   * Reassigned by every open(), so calls after a reopen reach the newest manager and its columns.
   */
  private ActiveTraderColumnsManager manager;

  /** A 600 px wide ladder, its weights restored from the preferences; returns its columns. */
  private List<BouleColumnMeta<ActiveTraderLadderRow>> open() {
    AppSession appSession = new AppSession();
    appSession.setActiveTraderPreferences(preferences);
    manager = new ActiveTraderColumnsManager(runLoop, new BouleColumnMetaFactory(), new BouleColumnTextBundleFactory(),
        appSession, new TextJsonBuilderFactory(), JsonResponseConverter::new, new SelectedSecurityManager());
    manager.widthProperty().setValue(600);
    // Width changes take effect through the run loop, so it is advanced before the columns are
    // read.
    runLoop.advance(100);
    return manager.getCurrentVisibleColumns();
  }

  private static String widths(List<BouleColumnMeta<ActiveTraderLadderRow>> columns) {
    // Truncates each view width to an int and joins them with spaces, e.g. "130 70 100 100 100
    // 100".
    return columns.stream().map(c -> String.valueOf((int) c.getViewWidth())).collect(Collectors.joining(" "));
  }

  @Test
  void laysOutByWeightsAndRestoresSavedWeights() {
    List<BouleColumnMeta<ActiveTraderLadderRow>> columns = open();
    assertEquals("[VOLUME, BUY_ORDERS, BID_SIZE, PRICE, ASK_SIZE, SELL_ORDERS]",
        columns.stream().map(c -> c.getColumnType().name()).collect(Collectors.toList()).toString());
    assertEquals("100 100 100 100 100 100", widths(columns));
    // Six equal columns of 100 put PRICE, the fourth, at x = 3 × 100 = 300.
    assertEquals(300, columns.get(3).getViewLayoutX());

    // Widening VOLUME by 30 takes the 30 from its right neighbour, 100 − 30 = 70, so BUY_ORDERS
    // then starts at x = 130.
    manager.updateCustomColumnWidth(columns.get(0), 130);
    runLoop.advance(100);
    assertEquals("130 70 100 100 100 100", widths(columns));
    assertEquals(130, columns.get(1).getViewLayoutX());
    // A new manager on the same preferences restores the saved split.
    columns = open();
    assertEquals("130 70 100 100 100 100", widths(columns));

    manager.resetAllColumnWidths();
    runLoop.advance(100);
    assertEquals("100 100 100 100 100 100", widths(columns));
  }

  @Test
  void resizeBelowMinimumIsRefused() {
    List<BouleColumnMeta<ActiveTraderLadderRow>> columns = open();
    // Widening column 0 to 140 would leave its neighbour 60 wide, and column 2 is asked for 60
    // outright; the expected widths show that neither request is applied.
    manager.updateCustomColumnWidth(columns.get(0), 140);
    manager.updateCustomColumnWidth(columns.get(2), 60);
    runLoop.advance(100);
    assertEquals("100 100 100 100 100 100", widths(columns));
  }

  @Test
  void weightsNotSummingToOneResetToDefaults() {
    preferences.setSavedWeightsJson(Arrays.stream(FixedActiveTraderLadderColumnType.values())
        .map(type -> "{\"columnName\":\"" + type + "\",\"weight\":0.1}").collect(Collectors.joining(",", "[", "]")));
    assertEquals("100 100 100 100 100 100", widths(open()));
    // The defaults are equal weights, 1 / 6 = 0.1666…, and they are written back over the bad
    // JSON.
    assertTrue(preferences.getSavedWeightsJson().startsWith("[{\"columnName\":\"VOLUME\",\"weight\":0.1666"));
  }
}
