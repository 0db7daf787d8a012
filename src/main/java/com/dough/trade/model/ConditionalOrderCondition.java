package com.dough.trade.model;

/**
 * One trigger condition: when the indicator of the price component's security compares to the
 * threshold as the comparator says, the action runs.
 */
public class ConditionalOrderCondition {
  private final ConditionalOrderComparator comparator;
  private final Double threshold;
  private final ConditionalOrderPriceComponent priceComponent;

  public ConditionalOrderCondition(String id, ConditionalOrderAction action, ConditionalOrderIndicator indicator,
      ConditionalOrderComparator comparator, Double threshold, ConditionalOrderPriceComponent priceComponent) {
    this.comparator = comparator;
    this.threshold = threshold;
    this.priceComponent = priceComponent;
  }

  public ConditionalOrderComparator getComparator() {
    return comparator;
  }

  public Double getThreshold() {
    return threshold;
  }

  /**
   * The compared security, or null without a price component.
   */
  public Security getSecurity() {
    return null == priceComponent ? null : priceComponent.getSecurity();
  }
}
