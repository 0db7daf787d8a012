package com.dough.dx.util;

import com.dough.trade.model.AssetType;
import com.dough.trade.model.Security;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conversions between dxFeed chart symbols and securities.
 */
public class DXSymbolUtil {
  /** "/ESZ24:XCME": product, month code, two-digit year, exchange. */
  private static final Pattern FUTURES = Pattern.compile("(/[A-Z0-9]+?)([FGHJKMNQUVXZ])\\d?(\\d)(:.*)?");

  /**
   * The security of a dxFeed symbol, null for null or blank: "AAPL" is a stock, "/ESZ24:XCME" the
   * futures contract "/ESZ4", "BTC/USD:CXTALP" the crypto "BTC/USD".
   */
  public static Security toSecurity(String dxSymbol) {
    if (null == dxSymbol || dxSymbol.trim().isEmpty()) {
      return null;
    }
    String symbol = dxSymbol.trim();
    Matcher futures = FUTURES.matcher(symbol);
    if (futures.matches()) {
      return new Security(AssetType.FUTURES, futures.group(1) + futures.group(2) + futures.group(3));
    }
    int exchange = symbol.indexOf(':');
    if (symbol.indexOf('/') > 0) {
      return new Security(AssetType.CRYPTO, exchange > 0 ? symbol.substring(0, exchange) : symbol);
    }
    return new Security(AssetType.STOCK, symbol);
  }
}
