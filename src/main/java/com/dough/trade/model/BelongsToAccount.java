package com.dough.trade.model;

/**
 * Anything that is tied to one account, such as a position or an order.
 */
public interface BelongsToAccount {
  Account getAccount();
}
