package com.dough.util;

import com.dough.trade.model.AssetType;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.model.Security;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Formats and parses prices with the instrument's decimals: four for stock and crypto prices
 * under one dollar, two otherwise (spreads included). NaN formats as "".
 */
public final class QuotePriceFormatter {
  private static int decimals(final double price, final Security security) {
    final boolean fractional = null != security
        && (security.getAssetType() == AssetType.STOCK || security.getAssetType() == AssetType.CRYPTO);
    return fractional && Math.abs(price) < 1 && price != 0 ? 4 : 2;
  }

  /** The security the prices of a single-leg order are in; null (plain decimals) for spreads. */
  private static Security securityOf(final OrderEntry orderEntry) {
    return null != orderEntry && orderEntry.isSingleLeg() ? orderEntry.getFirstLeg().getSecurity() : null;
  }

  /** A formatter of the security's prices for the UI. */
  public static PriceFormatter getPriceFormatter(final Security security) {
    return price -> format(price, security);
  }

  /** "1,234.50" or "0.1234"; "" for NaN or infinite. */
  public static String format(final double price, final Security security) {
    if (!Double.isFinite(price)) {
      return "";
    }
    return String.format(Locale.US, "%,." + decimals(price, security) + "f", price);
  }

  public static String format(final double price, final OrderEntry orderEntry) {
    return format(price, securityOf(orderEntry));
  }

  public static String format(final double price, final OrderStatus orderStatus) {
    return format(price, orderStatus.isSingleLeg() ? orderStatus.getSecurity() : null);
  }

  /** The price rounded (half up) to the security's decimals; NaN stays NaN. */
  public static double formatPrice(final double price, final Security security) {
    if (!Double.isFinite(price)) {
      return price;
    }
    return BigDecimal.valueOf(price).setScale(decimals(price, security), RoundingMode.HALF_UP).doubleValue();
  }

  /** Parses a typed price ("$1,234.5") rounded to the order's decimals; NaN when it is no number. */
  public static double formatToDouble(final String text, final OrderEntry orderEntry) {
    if (null == text) {
      return Double.NaN;
    }
    try {
      return formatPrice(Double.parseDouble(text.replaceAll("[$,\\s]", "")), securityOf(orderEntry));
    } catch (NumberFormatException e) {
      return Double.NaN;
    }
  }
}
