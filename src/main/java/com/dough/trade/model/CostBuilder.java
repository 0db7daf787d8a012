package com.dough.trade.model;

/**
 * Sums costs: credits add, debits subtract and gains add with their sign. The sum is a gain when
 * only gains were added, else a credit or a debit by its sign.
 */
public class CostBuilder {
  private double total;
  private boolean gainsOnly = true;
  private boolean empty = true;

  public CostBuilder() {
  }


  public CostBuilder adjust(final Cost cost) {
    if (null == cost || cost.isZero())
      return this;

    total += CostEffect.DEBIT == cost.getEffect() ? -cost.getValue() : cost.getValue();
    gainsOnly &= CostEffect.GAIN == cost.getEffect();
    empty = false;
    return this;
  }


  public Cost toCost() {
    if (empty)
      return Cost.ZERO;

    if (gainsOnly)
      return Cost.create(total, CostEffect.GAIN);

    return total < 0 ? Cost.create(-total, CostEffect.DEBIT) : Cost.create(total, CostEffect.CREDIT);
  }
}
