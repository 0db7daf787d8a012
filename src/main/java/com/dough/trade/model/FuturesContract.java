package com.dough.trade.model;

/**
 * Rules about futures contracts.
 */
public class FuturesContract {
  /**
   * Root symbols of CME event contracts start with this prefix (e.g. /ECES, /ECNQ).
   */
  private static final String CME_EVENT_ROOT_PREFIX = "EC";

  /**
   * True for a futures or futures option security whose root is a CME event contract root.
   */
  public static boolean isCmeEventContract(Security security) {
    if (null == security || null == security.getAssetType()) {
      return false;
    }
    if (!security.getAssetType().isFutures()) {
      return false;
    }
    String root = security.getRootSymbol();
    if (null == root) {
      return false;
    }
    if (root.startsWith("/")) {
      root = root.substring(1);
    }
    return root.length() > CME_EVENT_ROOT_PREFIX.length() && root.startsWith(CME_EVENT_ROOT_PREFIX);
  }
}
