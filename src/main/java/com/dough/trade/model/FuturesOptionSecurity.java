package com.dough.trade.model;

import java.util.Date;

/**
 * An option on a futures contract. Its option root ("EW4Z4") names the series, which tells apart
 * options of one product expiring on the same day.
 */
public class FuturesOptionSecurity extends Security {
  private final String optionRootSymbol;

  public FuturesOptionSecurity(String symbol, String rootSymbol, Security underlyingSecurity, OptionType callOrPut,
      Date expirationDate, String optionRootSymbol) {
    super(AssetType.FUTURES_OPTION, symbol, rootSymbol, underlyingSecurity, callOrPut, expirationDate);
    this.optionRootSymbol = optionRootSymbol;
  }

  public String getOptionRootSymbol() {
    return optionRootSymbol;
  }
}
