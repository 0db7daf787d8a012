package tasty.common.util;

import java.util.List;

/**
 * List helpers.
 */
public final class ListUtil {

  /**
   * The last element, null for an empty list.
   */
  public static <T> T getLast(List<T> list) {
    return list.isEmpty() ? null : list.get(list.size() - 1);
  }
}
