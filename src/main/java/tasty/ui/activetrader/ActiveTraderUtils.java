package tasty.ui.activetrader;

import com.dough.parser.QuantityUtil;
import com.dough.util.ArrayProxyMap;

import java.math.BigDecimal;

public class ActiveTraderUtils {

  // MARK: - Lookups

  /**
   * Finds the closest indices in the specified map to the specified price
   * @param sortedRows order book rows to search, sorted by descending price
   * @param price price that you want to search for. Can be any value
   * @return closest row indices. If an exact match is found, both elements hold that index. Otherwise, the nearest two indices are returned.
   *         An empty array is returned for no rows, and {@code null} when there is a single row.
   */
  public static int[] findClosestIndices(ArrayProxyMap<String, ActiveTraderLadderRow> sortedRows, double price) {
    // Empty input returns an empty array, while a single row returns null. Callers must handle
    // both.
    if (sortedRows.isEmpty()) {
      return new int[0];
    }

    // Binary search
    // @formatter:off
    int topIdx = 0;
    // Rows are sorted by descending price, so a higher price means a lower index.
    int bottomIdx = sortedRows.size() - 1;

    // The loop always returns while at least two candidates remain. It exits only when there was
    // exactly one row.
    while (topIdx < bottomIdx) {
      final int midIdx = (topIdx + bottomIdx) / 2;
      final double midPrice = sortedRows.get(midIdx).getPrice();

      // Uses exact double equality. Example: prices [10.0, 9.5, 9.0, 8.5] with target 9.2 narrow
      // to indices 1 and 2, returning {1, 2}.
      if (midPrice == price) {
        // Exact match found
        return new int[]{ midIdx, midIdx };
      } else if (bottomIdx - topIdx == 1) {
        // Not found: return the closest indices
        return new int[]{ topIdx, bottomIdx };
      } else if (price > midPrice) {
        // Not found: we're above the mid
        bottomIdx = midIdx;
      } else {
        // Not found: we're below the mid
        topIdx = midIdx;
      }
    } // end while
    // @formatter:on

    // Reached when there is only a single row
    return null;
  }

  /**
   * Retrieves the closest rows from {@code sortedRows} to the {@code targetPrice} specified
   * @param sortedRows order book rows to search
   * @param targetPrice price key that you want to search for. Can be any value
   * @return closest row or rows. If the key exists, the array will contain only that row. Otherwise, the array will contain the two rows surrounding the specified targetPrice,
   *         or {@code null} if none are found.
   */
  public static ActiveTraderLadderRow[] findClosestRows(ArrayProxyMap<String, ActiveTraderLadderRow> sortedRows, String targetPrice) {
    if (sortedRows.isEmpty()) {
      return null;
    }

    // Fast-exit if the row already exists
    final ActiveTraderLadderRow exactMatchRow = sortedRows.getLookupUnmodifiable().get(targetPrice);
    // Exact match is by string key, so the key format must match the map's keys exactly.
    if (exactMatchRow != null) {
      return new ActiveTraderLadderRow[] { exactMatchRow };
    }

    // Otherwise, get the nearest rows
    final int[] nearestIdxs = findClosestIndices(sortedRows, Double.parseDouble(QuantityUtil.cleanInput(targetPrice)));

    // Covers both the empty map and the single-row case. If the cleaned text is not a number,
    // parseDouble throws NumberFormatException before reaching here.
    if (nearestIdxs == null || nearestIdxs.length == 0) {
      return null;
    } else {
      return new ActiveTraderLadderRow[] { sortedRows.get(nearestIdxs[0]), sortedRows.get(nearestIdxs[1]) };
    }
  }

  // MARK: - Util
  
  public static double getRemainder(double x, double y) {
    // The remainder is computed in decimal, so getRemainder(0.3, 0.1) gives 0.0, whereas 0.3 % 0.1
    // gives 0.09999999999999998. The sign follows x, and y = 0 throws ArithmeticException.
    return BigDecimal.valueOf(x).remainder(BigDecimal.valueOf(y)).doubleValue();
  }

  // MARK: - Generics

  public static <T> boolean isEmpty(T[] array) {
    // A null array counts as empty.
    return array == null || array.length == 0;
  }
}
