package com.dough.trade.model;

/**
 * An order ticket that is routed once its rules are met. When it replaces a working order it keeps
 * that order's status; a copy of a conditional entry keeps both its rules and that status.
 */
public class ConditionalOrderEntry extends OrderEntry {
  private ConditionalOrderRules conditionalRules;
  private OrderStatus originalOrderStatus;

  public ConditionalOrderEntry(OrderEntry source) {
    super(source);
    if (source instanceof ConditionalOrderEntry) {
      ConditionalOrderEntry conditional = (ConditionalOrderEntry) source;
      this.conditionalRules = conditional.conditionalRules;
      this.originalOrderStatus = conditional.originalOrderStatus;
    }
  }

  public void setConditionalRules(ConditionalOrderRules conditionalOrderRules) {
    this.conditionalRules = conditionalOrderRules;
  }

  public ConditionalOrderRules getConditionalRules() {
    return conditionalRules;
  }

  public boolean hasConditionalRules() {
    return null != conditionalRules && null != conditionalRules.getConditionalOrderCondition();
  }

  public OrderStatus getOriginalOrderStatus() {
    return originalOrderStatus;
  }

  public void setOriginalOrderStatus(OrderStatus orderStatus) {
    this.originalOrderStatus = orderStatus;
  }
}
