package com.dough.trade.model;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The canonical order of legs: underlying-like legs first, then options by expiration, then by
 * symbol.
 */
public final class SecurityComparators {
  private static final Comparator<SecurityEntry> CANONICAL = Comparator
      .comparing((SecurityEntry e) -> !e.isUnderlyingLike())
      .thenComparing(SecurityEntry::getExpirationDate, Comparator.nullsFirst(Comparator.<Date>naturalOrder()))
      .thenComparing(e -> e.getSecurity().getSymbol(), Comparator.nullsFirst(Comparator.<String>naturalOrder()));

  /**
   * Sorts the entries in place; equal entries keep their order.
   */
  public static <T extends SecurityEntry> void sort(List<T> items) {
    items.sort(CANONICAL);
  }
}
