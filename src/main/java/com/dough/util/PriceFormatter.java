package com.dough.util;

/**
 * Formats prices of one instrument with its tick decimals; handed to the UI by
 * QuotePriceFormatter.getPriceFormatter.
 */
@FunctionalInterface
public interface PriceFormatter {
  String format(double price);
}
