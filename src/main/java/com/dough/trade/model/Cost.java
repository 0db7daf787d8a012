package com.dough.trade.model;

import java.util.Objects;

import tasty.common.Quantity;

/**
 * An amount of money with its effect: paid (DEBIT), received (CREDIT), or a profit or loss (GAIN,
 * negative for a loss). Debits and credits keep a non-negative value: a negative amount turns
 * into the opposite effect.
 */
public final class Cost {
  public static final Cost ZERO = create(0, CostEffect.GAIN);

  private final double value;
  private final CostEffect effect;

  private Cost(double value, CostEffect effect) {
    this.value = value;
    this.effect = effect;
  }

  public static Cost create(double value, CostEffect effect) {
    if (value < 0 && effect != CostEffect.GAIN) {
      return new Cost(-value, effect.getOpposite());
    }
    return new Cost(value, effect);
  }

  public double getValue() {
    return value;
  }

  public CostEffect getEffect() {
    return effect;
  }

  public boolean isZero() {
    return value == 0;
  }

  /** This cost times the quantity, with the same effect. */
  public Cost multiply(Quantity quantity) {
    return create(value * quantity.toDouble(), effect);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof Cost && Double.compare(value, ((Cost) other).value) == 0 && effect == ((Cost) other).effect;
  }

  @Override
  public int hashCode() {
    return Objects.hash(value, effect);
  }
}
