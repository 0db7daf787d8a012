/*
 * Checks lookups on the descending row list and the stepping of zoom levels.
 */
package tasty.ui.activetrader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dough.util.ArrayProxyMap;

import org.junit.jupiter.api.Test;

class ActiveTraderUtilsTest {
  @Test
  void lookupsOnDescendingRowsAndZoomSteps() {
    LadderFixture f = new LadderFixture().select();
    ArrayProxyMap<String, ActiveTraderLadderRow> rows = f.ladder.activeTraderLadderRows();
    // 100.05 is row 5 exactly, so both indices are 5; 100.035 lies between 100.04 at index 6 and
    // 100.03 at index 7.
    assertArrayEquals(new int[] {5, 5}, ActiveTraderUtils.findClosestIndices(rows, 100.05));
    assertArrayEquals(new int[] {6, 7}, ActiveTraderUtils.findClosestIndices(rows, 100.035));
    assertArrayEquals(new ActiveTraderLadderRow[] {f.row(100.05)}, ActiveTraderUtils.findClosestRows(rows, "100.05"));
    assertArrayEquals(new ActiveTraderLadderRow[] {f.row(100.04), f.row(100.03)},
        ActiveTraderUtils.findClosestRows(rows, "100.035"));
    // Plain 0.3 % 0.1 in Java gives about 0.0999…, so a result of 0.0 means the remainder
    // tolerates floating-point error; 100.03 over 0.02 leaves 0.01.
    assertEquals(0.0, ActiveTraderUtils.getRemainder(0.3, 0.1));
    assertEquals(0.01, ActiveTraderUtils.getRemainder(100.03, 0.02));

    // Levels stop at both ends: stepping past LEVEL_9 or below LEVEL_1 leaves the level unchanged.
    assertEquals(ZoomLevel.LEVEL_2, ZoomLevel.LEVEL_1.getNext());
    assertEquals(ZoomLevel.LEVEL_9, ZoomLevel.LEVEL_9.getNext());
    assertEquals(ZoomLevel.LEVEL_4, ZoomLevel.LEVEL_5.getPrevious());
    assertEquals(ZoomLevel.LEVEL_1, ZoomLevel.LEVEL_1.getPrevious());
  }
}
