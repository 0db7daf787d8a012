package tasty.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collector;

/**
 * Helpers for streams and lambdas.
 */
public final class LambdaUtil {
  /**
   * Collects into an ArrayList sized for as many elements as the hint holds.
   */
  public static <T> Collector<T, ?, List<T>> toArrayList(Collection<?> sizeHint) {
    return Collector.of(() -> new ArrayList<>(sizeHint.size()), List::add, (first, second) -> {
      first.addAll(second);
      return first;
    });
  }
}
