package com.dough.trade.util.pricestep;

import com.dough.trade.model.AssetType;
import com.dough.trade.model.OrderEntry;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.Security;

import java.util.HashMap;
import java.util.Map;

/**
 * Tick tables by asset type and price: stocks and crypto trade in pennies from 1.00 and in
 * hundredths of a cent below; equity options in nickels below 3.00 and dimes from 3.00 (pennies
 * when complex); futures and their options by the product's minimum tick.
 */
public class PriceStepConfigUtil {
  public static final PriceStepConfig EQUITY_OPTIONS_DEFAULT = new PriceStepConfig(0.05, 3.0, 0.10, 0.01);
  private static final PriceStepConfig EQUITY_OPTIONS_COMPLEX = new PriceStepConfig(0.01);
  private static final PriceStepConfig PENNY = new PriceStepConfig(0.01);
  private static final PriceStepConfig SUB_PENNY = new PriceStepConfig(0.0001);
  private static final double SUB_PENNY_BELOW = 1.0;
  private static final Map<String, Double> FUTURES_TICKS = new HashMap<>();

  static {
    FUTURES_TICKS.put("ES", 0.25);
    FUTURES_TICKS.put("MES", 0.25);
    FUTURES_TICKS.put("NQ", 0.25);
    FUTURES_TICKS.put("MNQ", 0.25);
    FUTURES_TICKS.put("RTY", 0.1);
    FUTURES_TICKS.put("YM", 1.0);
    FUTURES_TICKS.put("CL", 0.01);
    FUTURES_TICKS.put("NG", 0.001);
    FUTURES_TICKS.put("GC", 0.1);
    FUTURES_TICKS.put("SI", 0.005);
    FUTURES_TICKS.put("ZB", 0.03125);
    FUTURES_TICKS.put("ZN", 0.015625);
    FUTURES_TICKS.put("6E", 0.00005);
  }

  public static PriceStepConfig getPriceStepConfig(Security security) {
    return getPriceStepConfig(security, false);
  }

  public static PriceStepConfig getPriceStepConfig(Security security, boolean complex) {
    return getPriceStepConfig(security, complex, Double.NaN);
  }

  /**
   * The config of a security at a market price; an unknown (NaN) price counts as 1.00 or more.
   * Without a security the equity option default applies.
   */
  public static PriceStepConfig getPriceStepConfig(Security security, boolean complex, double marketPrice) {
    if (null == security) {
      return EQUITY_OPTIONS_DEFAULT;
    }
    AssetType assetType = security.getAssetType();
    if (assetType.isFutures() || assetType.isFuturesOption()) {
      Security future = security.getUnderlyingSecurity();
      return new PriceStepConfig(FUTURES_TICKS.getOrDefault(productCode(future), 0.01));
    }
    if (assetType.isOptionLike()) {
      return complex ? EQUITY_OPTIONS_COMPLEX : EQUITY_OPTIONS_DEFAULT;
    }
    return marketPrice < SUB_PENNY_BELOW ? SUB_PENNY : PENNY;
  }

  /**
   * The config of an entry's first leg, complex when it has several legs.
   */
  public static PriceStepConfig determineConfig(OrderEntry orderEntry) {
    OrderEntryLeg leg = null == orderEntry ? null : orderEntry.getFirstLeg();
    if (null == leg) {
      return EQUITY_OPTIONS_DEFAULT;
    }
    return getPriceStepConfig(leg.getSecurity(), PriceStepConfig.isComplexOrder(orderEntry));
  }

  /**
   * The product of a contract: "/ESZ4" (root "/ES") gives "ES".
   */
  private static String productCode(Security future) {
    String root = future.getRootSymbol();
    return null != root && root.startsWith("/") ? root.substring(1) : String.valueOf(root);
  }
}
