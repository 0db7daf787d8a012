package tasty.common.util;

import java.util.Collection;
import java.util.Iterator;

/**
 * Null-safe collection checks.
 */
public class CollectionUtil {
  public static boolean isPresent(Collection<?> items) {
    return !isEmpty(items);
  }

  public static boolean isEmpty(Collection<?> items) {
    return null == items || items.isEmpty();
  }

  /**
   * The first item, or null for null or empty.
   */
  public static <T> T getFirst(Iterable<T> items) {
    if (null == items) {
      return null;
    }
    Iterator<T> iterator = items.iterator();
    return iterator.hasNext() ? iterator.next() : null;
  }
}
