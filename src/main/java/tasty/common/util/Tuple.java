/*
 * Holds two values of independent types, fixed at construction; of() builds the same pair with
 * both types inferred from its arguments.
 */
package tasty.common.util;

/**
 * Immutable pair of two values.
 */
public final class Tuple<A, B> {
  private final A first;
  private final B second;

  public Tuple(final A first, final B second) {
    this.first = first;
    this.second = second;
  }

  public static <A, B> Tuple<A, B> of(final A first, final B second) {
    return new Tuple<>(first, second);
  }

  public A getFirst() {
    return first;
  }

  public B getSecond() {
    return second;
  }
}
