package com.dough.trade.util.pricestep;

import com.dough.trade.model.OrderEntry;

import java.math.BigDecimal;
import java.math.RoundingMode;

import tasty.common.util.NumberUtil;

/**
 * The tick rules of an instrument: prices below the threshold move by the step, prices at or
 * above it by the step above the threshold, and complex (multi-leg) orders by their own step.
 * A price off the grid moves to the next grid price first.
 */
public class PriceStepConfig {
  private final double step;
  private final double threshold;
  private final double stepAboveThreshold;
  private final double complexStep;

  public PriceStepConfig(double step, double threshold, double stepAboveThreshold, double complexStep) {
    this.step = step;
    this.threshold = threshold;
    this.stepAboveThreshold = stepAboveThreshold;
    this.complexStep = complexStep;
  }

  /**
   * A flat tick: the same step at every price and for complex orders.
   */
  public PriceStepConfig(double step) {
    this(step, Double.POSITIVE_INFINITY, step, step);
  }

  /**
   * The smallest regular step.
   */
  public double getStep() {
    return step;
  }

  /**
   * An entry with more than one leg is priced with complex-order ticks.
   */
  public static boolean isComplexOrder(OrderEntry orderEntry) {
    return null != orderEntry && orderEntry.getLegs().size() > 1;
  }

  public double increment(double price, boolean complex, int steps) {
    double next = price;
    for (int i = 0; i < steps; i++) {
      next = move(next, complex, true);
    }
    return next;
  }

  public double decrement(double price, boolean complex, int steps) {
    double next = price;
    for (int i = 0; i < steps; i++) {
      next = move(next, complex, false);
    }
    return next;
  }

  public double increment(double price, boolean complex) {
    return increment(price, complex, 1);
  }

  public double decrement(double price, boolean complex) {
    return decrement(price, complex, 1);
  }

  /**
   * The step that leads up from the price: at the threshold the larger step already applies.
   */
  public double stepUpSize(double price, boolean complex) {
    if (complex) {
      return complexStep;
    }
    return price >= threshold ? stepAboveThreshold : step;
  }

  private double stepDownSize(double price, boolean complex) {
    if (complex) {
      return complexStep;
    }
    return price > threshold ? stepAboveThreshold : step;
  }

  /**
   * One step up or down on the grid of the step that applies; a single-leg price stays at zero or
   * above. NaN and infinite prices are returned as they are.
   */
  private double move(double price, boolean complex, boolean up) {
    if (!NumberUtil.isReal(price)) {
      return price;
    }
    BigDecimal size = BigDecimal.valueOf(up ? stepUpSize(price, complex) : stepDownSize(price, complex));
    BigDecimal index = BigDecimal.valueOf(price).divide(size, 0, up ? RoundingMode.FLOOR : RoundingMode.CEILING);
    BigDecimal next = index.add(BigDecimal.valueOf(up ? 1 : -1)).multiply(size);
    if (!complex && next.signum() < 0) {
      return 0;
    }
    return next.doubleValue();
  }
}
