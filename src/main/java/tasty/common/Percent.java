/*
 * Holds a value in percent units as a double, and every arithmetic step returns a new instance.
 * Equality allows a difference below 1e-6 percent, and hashCode buckets values by rounding percent
 * / 1e-6.
 */
package tasty.common;

/**
 * A percentage value: fromPercent(20) and fromDecimal(0.2) are both 20 %. Values closer than a
 * millionth of a percent are equal.
 */
public final class Percent {
  public static final Percent ONE = fromPercent(1);
  public static final Percent ZERO = fromPercent(0);

  private static final double TOLERANCE = 1e-6;

  private final double percent;

  private Percent(final double percent) {
    this.percent = percent;
  }

  public static Percent fromPercent(final double percent) {
    return new Percent(percent);
  }

  public static Percent fromDecimal(final double decimal) {
    // Scaling by 100 means fromDecimal(0.125) stores 12.5, and getDecimal() gives 0.125 back, up
    // to double rounding.
    return new Percent(decimal * 100);
  }

  public static Percent add(final Percent first, final Percent second) {
    return new Percent(first.percent + second.percent);
  }

  public static Percent subtract(final Percent first, final Percent second) {
    return new Percent(first.percent - second.percent);
  }

  public double getPercent() {
    return percent;
  }

  public double getDecimal() {
    return percent / 100;
  }

  /** False for NaN and infinite values. */
  public boolean isValid() {
    return Double.isFinite(percent);
  }

  @Override
  public boolean equals(final Object other) {
    // The test is strict, so values exactly 1e-6 apart are unequal, and a NaN percent never equals
    // anything, itself included.
    return other instanceof Percent && Math.abs(percent - ((Percent) other).percent) < TOLERANCE;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(Math.round(percent / TOLERANCE));
  }
}
