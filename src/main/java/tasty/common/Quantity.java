package tasty.common;

import java.math.BigDecimal;

/**
 * Exact decimal quantity (shares, contracts, coins). Values compare by amount, so 10 and 10.0 are
 * equal.
 */
public final class Quantity {
  public static final Quantity ZERO = new Quantity(BigDecimal.ZERO);

  private final BigDecimal value;

  private Quantity(final BigDecimal value) {
    this.value = value;
  }

  public static Quantity from(final BigDecimal bigDecimal) {
    return new Quantity(bigDecimal);
  }

  /**
   * Parses a decimal text such as "10" or "0.5"; throws NumberFormatException on other text.
   */
  public static Quantity from(final String text) {
    return new Quantity(new BigDecimal(text.trim()));
  }

  public Quantity add(final Quantity quantity) {
    return new Quantity(value.add(quantity.value));
  }

  public Quantity subtract(final Quantity other) {
    return new Quantity(value.subtract(other.value));
  }

  public boolean isLessThanOrEqualTo(final Quantity other) {
    return value.compareTo(other.value) <= 0;
  }

  public boolean isZero() {
    return value.signum() == 0;
  }

  public double toDouble() {
    return value.doubleValue();
  }

  @Override
  public boolean equals(final Object other) {
    return other instanceof Quantity && value.compareTo(((Quantity) other).value) == 0;
  }

  @Override
  public int hashCode() {
    return value.stripTrailingZeros().hashCode();
  }

  /** The plain decimal text, e.g. "10" or "0.5". */
  @Override
  public String toString() {
    return value.stripTrailingZeros().toPlainString();
  }
}
