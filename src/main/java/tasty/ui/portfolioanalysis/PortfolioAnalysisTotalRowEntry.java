/*
 * Builds the table's total row. Each slice's cell sums that slice's theoretical net-liquidity
 * change and greeks over every account's groups, and then the largest-loss slices are marked.
 * updateTotals reads the groups' summary cells, so it gives current totals only after those cells
 * are updated.
 */
package tasty.ui.portfolioanalysis;

import com.dough.trade.model.CostBuilder;
import com.dough.trade.model.Security;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * The table's total row: per price slice, the sum of every group's summary cell.
 */
public class PortfolioAnalysisTotalRowEntry {
  private final PortfolioAnalysisManager portfolioAnalysisManager;
  /**
   * There are always SLICES_COUNT cells. updateTotals reads each group's summary cell at the same
   * index, so every group needs at least that many.
   */
  private final List<SummarySliceCell> summarySliceCells = IntStream.range(0, PriceSliceGroup.SLICES_COUNT)
      .mapToObj(i -> new SummarySliceCell())
      .collect(Collectors.toList());

  PortfolioAnalysisTotalRowEntry(PortfolioAnalysisManager portfolioAnalysisManager) {
    this.portfolioAnalysisManager = portfolioAnalysisManager;
  }

  public List<SummarySliceCell> getSummarySliceCells() {
    return summarySliceCells;
  }

  public void updateTotals() {
    for (int i = 0; i < summarySliceCells.size(); i++) {
      final CostBuilder total = new CostBuilder();
      final GreeksResult greeks = new GreeksResult();
      for (Map<Security, PriceSliceGroup> groups : portfolioAnalysisManager.getAccountPriceSliceGroupMap().values()) {
        for (PriceSliceGroup group : groups.values()) {
          final SummarySliceCell cell = group.getSummarySliceCells().get(i);
          total.adjust(cell.getTheoNetLiqChange());
          if (null != cell.getGreeksResult()) greeks.add(cell.getGreeksResult());
        }
      }
      summarySliceCells.get(i).setTheoNetLiqChange(total.toCost());
      summarySliceCells.get(i).setGreeksResult(greeks);
    }
    // Marking runs only after all slices are summed, because it compares the totals across slices.
    BasePriceCell.calculateAndSetMaxLoss(summarySliceCells);
  }
}
