package com.dough.trade.model;

import com.dough.trade.util.TwFuturesOptionSymbolUtil;

import java.util.ArrayList;

/**
 * The expirations of one option chain.
 */
public class OptionExpirations extends ArrayList<OptionExpiration> {

  /**
   * The expiration on the security's expiration date; for a futures option also of its series
   * (option root and expiration code). Null when there is none.
   */
  public OptionExpiration findMatchingExpiration(Security security) {
    final String series = security instanceof FuturesOptionSecurity
        ? TwFuturesOptionSymbolUtil.extractOptionSeriesRoot(((FuturesOptionSecurity) security).getOptionRootSymbol())
        : null;
    for (OptionExpiration expiration : this) {
      if (!expiration.getDate().equals(security.getExpirationDate())) continue;
      if (null == series || (series.equals(TwFuturesOptionSymbolUtil.extractOptionSeriesRoot(expiration.getOptionContractSymbol()))
          && expiration.getExpirationCode() == security.getExpirationCode())) {
        return expiration;
      }
    }
    return null;
  }
}
