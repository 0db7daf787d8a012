package com.dough.trade.model;

/**
 * What a conditional order does once its condition is met: route sends the order.
 */
public enum ConditionalOrderAction {
  route
}
