package com.dough.trade.model;

/**
 * Option chain of an underlying: its expirations, in the order the chain lists them.
 */
public class OptionChain {
  private final OptionChainType optionChainType;
  private final OptionExpirations expirations = new OptionExpirations();

  public OptionChain(OptionChainType optionChainType) {
    this.optionChainType = optionChainType;
  }

  public OptionExpirations getExpirations() {
    return expirations;
  }

  public OptionChainType getOptionChainType() {
    return optionChainType;
  }
}
