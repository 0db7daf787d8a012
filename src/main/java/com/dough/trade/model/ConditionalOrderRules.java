package com.dough.trade.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The conditions of a conditional order.
 */
public class ConditionalOrderRules {
  private final List<ConditionalOrderCondition> conditions;

  public ConditionalOrderRules(List<ConditionalOrderCondition> conditions) {
    this.conditions = new ArrayList<>(conditions);
  }

  /**
   * The first condition, or null when there is none.
   */
  public ConditionalOrderCondition getConditionalOrderCondition() {
    return conditions.isEmpty() ? null : conditions.get(0);
  }
}
