/*
 * Holds one recurring investment plan as plain data built by the static factories. createForOrder
 * reads the account id and symbol from the given account and security, then delegates to create,
 * which fills every field. After creation only the status can change; every other field keeps the
 * value the factory set.
 */
package com.dough.tw.model;

import com.dough.trade.model.Account;
import com.dough.trade.model.Security;

import java.util.Date;

/**
 * A plan that buys a security for a fixed amount at a fixed frequency, as the broker keeps it: id,
 * account number, amount and currency, frequency, funding method, status, start and next
 * investment date, symbol and security.
 */
public class TwRecurringInvestment {
  private String id;
  private String accountNumber;
  /**
   * The amount carries no currency of its own; amountCurrency names it, and it is null for plans
   * made by createForOrder.
   */
  private double amount;
  private String amountCurrency;
  private Frequency frequency;
  private FundingMethod fundingMethod;
  private Status status;
  private Date startDate;
  private Date nextInvestmentDate;
  /**
   * The symbol is stored beside the security rather than read from it, so create accepts a symbol
   * and a security that need not agree; createForOrder copies it from the security.
   */
  private String symbol;
  private Security security;

  public TwRecurringInvestment() {
  }

  /**
   * A new plan as the order form describes it; the broker gives it its id and dates.
   */
  public static TwRecurringInvestment createForOrder(Account account, double amount, Frequency frequency, FundingMethod fundingMethod, Status status, Date startDate, Security security) {
    // A null account or security gives a null account number or symbol instead of failing; the id,
    // currency and next investment date stay null.
    return create(null, null == account ? null : account.getAccountId(), amount, null, frequency, fundingMethod, status, startDate, null,
        null == security ? null : security.getSymbol(), security);
  }

  /**
   * Assigns every argument as given, without checks, so nulls and a zero or negative amount pass
   * through.
   */
  public static TwRecurringInvestment create(String id, String accountNumber, double amount, String amountCurrency, Frequency frequency, FundingMethod fundingMethod,
                                             Status status, Date startDate, Date nextInvestmentDate, String symbol, Security security) {
    final TwRecurringInvestment investment = new TwRecurringInvestment();
    investment.id = id;
    investment.accountNumber = accountNumber;
    investment.amount = amount;
    investment.amountCurrency = amountCurrency;
    investment.frequency = frequency;
    investment.fundingMethod = fundingMethod;
    investment.status = status;
    investment.startDate = startDate;
    investment.nextInvestmentDate = nextInvestmentDate;
    investment.symbol = symbol;
    investment.security = security;
    return investment;
  }

  public String getId() {
    return id;
  }

  public String getAccountNumber() {
    return accountNumber;
  }

  public double getAmount() {
    return amount;
  }

  public String getAmountCurrency() {
    return amountCurrency;
  }

  public Frequency getFrequency() {
    return frequency;
  }

  public FundingMethod getFundingMethod() {
    return fundingMethod;
  }

  public Status getStatus() {
    return status;
  }

  /**
   * Status is the only field with a setter, so it is the one that can change after creation.
   */
  public void setStatus(Status status) {
    this.status = status;
  }

  public Date getStartDate() {
    return startDate;
  }

  public Date getNextInvestmentDate() {
    return nextInvestmentDate;
  }

  public String getSymbol() {
    return symbol;
  }

  public Security getSecurity() {
    return security;
  }

  public enum Status {
    Active, Paused, Cancelled
  }

  public enum Frequency {
    Weekly, Monthly
  }

  public enum FundingMethod {
    AccountBalance, BankTransfer
  }
}
