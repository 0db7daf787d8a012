/*
 * Plain mutable record of one history transaction: id and account are fixed at construction,
 * everything else is filled in afterwards through setters, and nothing here fires change events.
 */
package com.dough.trade.model;

import java.util.Date;

/**
 * One account-history transaction: when and of what type, its description and security, and its
 * value, fees and commission.
 */
public class Transaction {
  /**
   * Identity of the transaction; unlike most fields it can't change after construction.
   */
  private final String id;
  private final Account account;
  /**
   * Date, type, description and security stay null until their setter runs.
   */
  private Date executedAt;
  private String transactionType;
  private String description;
  private Security security;
  /**
   * The money fields start at Cost.ZERO, so a transaction without fees or commission reads as zero
   * rather than null.
   */
  private Cost transactionFees = Cost.ZERO;
  private Cost valueWithoutFees = Cost.ZERO;
  private Cost commission = Cost.ZERO;

  public Transaction(final String id, final Account account) {
    this.id = id;
    this.account = account;
  }


  public String getId() {
    return id;
  }


  public Account getAccount() {
    return account;
  }


  public Date getExecutedAt() {
    return executedAt;
  }


  public void setExecutedAt(final Date executedAt) {
    this.executedAt = executedAt;
  }


  /**
   * Backend type text such as "Trade" or "Money Movement" (see TransactionFilter).
   */
  public String getTransactionType() {
    return transactionType;
  }


  public void setTransactionType(final String transactionType) {
    this.transactionType = transactionType;
  }


  public String getDescription() {
    return description;
  }


  public void setDescription(final String description) {
    this.description = description;
  }


  public Security getSecurity() {
    return security;
  }


  public void setSecurity(final Security security) {
    this.security = security;
  }


  public Cost getTransactionFees() {
    return transactionFees;
  }


  /**
   * Setters take the given Cost as is; passing null replaces the ZERO default with null.
   */
  public void setTransactionFees(final Cost cost) {
    this.transactionFees = cost;
  }


  public Cost getValueWithoutFees() {
    return valueWithoutFees;
  }


  public void setValueWithoutFees(final Cost cost) {
    this.valueWithoutFees = cost;
  }


  public Cost getCommission() {
    return commission;
  }


  public void setCommission(final Cost cost) {
    this.commission = cost;
  }
}
