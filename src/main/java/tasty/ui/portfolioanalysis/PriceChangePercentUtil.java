package tasty.ui.portfolioanalysis;

import java.math.BigDecimal;
import java.math.RoundingMode;

import tasty.common.Percent;

/**
 * Rules of the price-slice range: the minimum falls between -1% and -99%, the maximum rises
 * between 1% and 500%.
 */
public final class PriceChangePercentUtil {
  public static final Percent DEFAULT_PERCENT_STEP_SIZE_PERCENT = Percent.fromPercent(5);

  /**
   * The percent clamped to -99..-1, e.g. -150 gives -99; null for none, or one that is not a fall.
   */
  public static Percent toValidMinimumPercent(Percent percent) {
    if (null == percent || !percent.isValid() || percent.getPercent() >= 0) return null;
    return Percent.fromPercent(Math.min(-1, Math.max(-99, percent.getPercent())));
  }

  /**
   * The percent clamped to 1..500; null for none, or one that is not a rise.
   */
  public static Percent toValidMaximumPercent(Percent percent) {
    if (null == percent || !percent.isValid() || percent.getPercent() <= 0) return null;
    return Percent.fromPercent(Math.max(1, Math.min(500, percent.getPercent())));
  }

  /**
   * At most two decimals, e.g. "-30%", "12.5%".
   */
  public static String formatPriceSlicePercent(Percent percent) {
    return BigDecimal.valueOf(percent.getPercent()).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + "%";
  }
}
