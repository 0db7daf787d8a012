package com.dough.trade.model;

import java.util.Date;

/**
 * One expiration of an option chain. The expiration code tells apart series that expire on the
 * same date (e.g. a weekly and a monthly futures option).
 */
public class OptionExpiration {
  private final OptionChain optionChain;
  private final Date date;
  private final String optionContractSymbol;
  private final int expirationCode;

  /**
   * Adds the new expiration to the chain's expirations.
   */
  public OptionExpiration(OptionChain optionChain, Date date, String optionContractSymbol, int expirationCode) {
    this.optionChain = optionChain;
    this.date = date;
    this.optionContractSymbol = optionContractSymbol;
    this.expirationCode = expirationCode;
    optionChain.getExpirations().add(this);
  }

  public Date getDate() {
    return date;
  }

  public String getOptionContractSymbol() {
    return optionContractSymbol;
  }

  public int getExpirationCode() {
    return expirationCode;
  }

  public OptionChain getOptionChain() {
    return optionChain;
  }
}
