package com.dough.trade.util;

import com.dough.trade.model.Cost;
import com.dough.trade.model.CostEffect;
import com.dough.util.NumberFormatUtil;

/**
 * Display texts of costs with two fraction digits. A missing or non-finite cost shows "--".
 */
public final class CostFormatUtil {
  /** How a field shows its cost. */
  public enum Field {
    /** Signed: a debit is negative, "-$12.00". */
    mark,
    /** The amount alone, whatever its effect. */
    buyingPower;

    public String formatCurrency2Decimal(Cost cost) {
      if (this == mark || cost == null) {
        return currency2Decimal(cost, false);
      }
      return NumberFormatUtil.currency(Math.abs(cost.getValue()));
    }
  }

  /**
   * "$1,234.50" for a credit, "-$1,234.50" for a debit; with showEffect the amount and its effect
   * code, "$1,234.50 db". A gain shows its sign.
   */
  public static String currency2Decimal(Cost cost, boolean showEffect) {
    if (cost == null || !Double.isFinite(cost.getValue())) {
      return "--";
    }
    final CostEffect effect = cost.getEffect();
    if (showEffect && !effect.getShortCode().isEmpty()) {
      return NumberFormatUtil.currency(cost.getValue()) + " " + effect.getShortCode();
    }
    return NumberFormatUtil.currency(effect == CostEffect.DEBIT ? -cost.getValue() : cost.getValue());
  }
}
