package tasty.common.util;

/**
 * Checks on double values, with a small tolerance for zero and equality.
 */
public final class NumberUtil {
  private static final double EPSILON = 1e-9;

  /** True for any number but NaN. */
  public static boolean isValid(double value) {
    return !Double.isNaN(value);
  }

  /** True for finite numbers (not NaN, not infinite). */
  public static boolean isReal(double value) {
    return Double.isFinite(value);
  }

  public static boolean isEqual(double first, double second) {
    return Math.abs(first - second) < EPSILON;
  }

  public static boolean isZero(double value) {
    return Math.abs(value) < EPSILON;
  }
}
