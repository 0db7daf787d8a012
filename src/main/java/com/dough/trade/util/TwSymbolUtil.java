package com.dough.trade.util;

import com.dough.trade.model.Security;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Symbol translation between securities and the texts the broker and the screens use.
 */
public enum TwSymbolUtil {
  INSTANCE;

  /** An OCC option symbol: root padded to six, yymmdd, C or P, strike times 1000 in eight digits. */
  private static final Pattern OCC_OPTION = Pattern.compile("(\\S{1,6})\\s*(\\d{2})(\\d{2})(\\d{2})([CP])(\\d{8})");

  /** The broker's symbol of the security, "" for none. */
  public String translate(final Security security) {
    return null == security ? "" : security.getSymbol();
  }

  /**
   * The symbol as shown to the user: an OCC option symbol becomes "AAPL 1/19/24 150 C", anything
   * else stays as it is; "" for none.
   */
  public String translateForDisplay(final Security security) {
    final String symbol = translate(security);
    final Matcher matcher = OCC_OPTION.matcher(symbol);
    if (!matcher.matches()) {
      return symbol;
    }
    final String strike = new BigDecimal(matcher.group(6)).movePointLeft(3).stripTrailingZeros().toPlainString();
    return matcher.group(1) + " " + Integer.parseInt(matcher.group(3)) + "/" + Integer.parseInt(matcher.group(4)) + "/"
        + matcher.group(2) + " " + strike + " " + matcher.group(5);
  }
}
