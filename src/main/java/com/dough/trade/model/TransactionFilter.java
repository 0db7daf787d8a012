package com.dough.trade.model;

/**
 * Category of transactions to show in the account history; ANY shows all of them.
 */
public enum TransactionFilter {
  ANY(null),
  TRADE("Trade"),
  MONEY_MOVEMENT("Money Movement");

  private final String transactionType;

  TransactionFilter(final String transactionType) {
    this.transactionType = transactionType;
  }


  /**
   * The transaction type this category selects, null for ANY.
   */
  public String getTransactionType() {
    return transactionType;
  }
}
