package tasty.ui.portfolioanalysis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Ranks the groups of an account by risk.
 */
public final class RiskRankUtil {

  /**
   * Ranks from 1 by the largest loss a group shows in any slice, largest first; groups without
   * a loss follow in the given order.
   */
  public static void updateRiskRanks(Collection<PriceSliceGroup> priceSliceGroups) {
    final List<PriceSliceGroup> ranked = new ArrayList<>(priceSliceGroups);
    ranked.sort(Comparator.comparingDouble(RiskRankUtil::largestLoss));
    for (int i = 0; i < ranked.size(); i++) {
      ranked.get(i).getHeaderRow().setRiskRank(i + 1);
    }
  }

  private static double largestLoss(PriceSliceGroup priceSliceGroup) {
    return priceSliceGroup.getSummarySliceCells().stream().mapToDouble(BasePriceCell::theoNetLiqChangeValue).reduce(0, Math::min);
  }
}
