package com.dough.trade.util;

import com.dough.trade.model.Security;

import java.util.Objects;

/**
 * Comparisons between securities.
 */
public final class SecurityUtil {
  /**
   * True for the same underlying, or for futures contracts of one product (same root symbol, e.g.
   * /ESZ4 and /ESH5). Two nulls are equivalent; null and a security are not.
   */
  public static boolean areEquivalentUnderlyings(Security first, Security second) {
    if (null == first || null == second) {
      return first == second;
    }
    if (first.equals(second)) {
      return true;
    }
    return first.getAssetType().isUnderlyingFutures() && second.getAssetType().isUnderlyingFutures()
        && Objects.equals(first.getRootSymbol(), second.getRootSymbol());
  }
}
