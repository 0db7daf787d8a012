package tasty.ui.portfolioanalysis;

import com.dough.boule.BouleArray;
import com.dough.runloop.RunLoopUpdater;
import com.dough.trade.model.Account;
import com.dough.trade.model.Security;
import com.dough.tw.riskcalculator.RiskAnalysisCalculationRequest;
import com.dough.util.ArrayProxy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import tasty.runloop.RunLoop;

/**
 * Owner of the portfolio-analysis table: one price-slice group per account and underlying, the
 * table settings, the total row, and the rows shown, rebuilt through the run loop.
 */
public class PortfolioAnalysisManager {
  final RunLoopUpdater sortAndFilterRowsUpdater;
  private final PortfolioAnalysisTableState tableState = new PortfolioAnalysisTableState();
  private final Map<Account, Map<Security, PriceSliceGroup>> accountPriceSliceGroupMap = new LinkedHashMap<>();
  private final PortfolioAnalysisTotalRowEntry currentTotalRow = new PortfolioAnalysisTotalRowEntry(this);
  private final ArrayProxy<BasePortfolioRiskAnalysisRowEntry> rows = new ArrayProxy<>();

  @Inject
  public PortfolioAnalysisManager(RunLoop runLoop) {
    this.sortAndFilterRowsUpdater = RunLoopUpdater.wrap(runLoop.scheduleOnce(this::sortAndFilterRows));
  }

  public PortfolioAnalysisTableState getTableState() {
    return tableState;
  }

  /**
   * The request for one group alone.
   */
  public RiskAnalysisCalculationRequest buildRiskAnalysisCalculationRequestForOnePriceSliceGroup(PriceSliceGroup priceSliceGroup) {
    return new RiskAnalysisCalculationRequest(List.of(priceSliceGroup.buildUnderlyingCalculationRequest()));
  }

  /**
   * The groups of each account by underlying; the caller adds and removes them.
   */
  public Map<Account, Map<Security, PriceSliceGroup>> getAccountPriceSliceGroupMap() {
    return accountPriceSliceGroupMap;
  }

  public PortfolioAnalysisTotalRowEntry getCurrentTotalRow() {
    return currentTotalRow;
  }

  /**
   * The rows shown: per account, the groups holding entries by underlying symbol.
   */
  public BouleArray<BasePortfolioRiskAnalysisRowEntry> getRows() {
    return rows;
  }

  private void sortAndFilterRows() {
    final List<BasePortfolioRiskAnalysisRowEntry> sorted = new ArrayList<>();
    for (Map<Security, PriceSliceGroup> groups : accountPriceSliceGroupMap.values()) {
      groups.values().stream()
          .filter(group -> !group.isEmpty())
          .sorted(Comparator.comparing(PriceSliceGroup::getUnderlyingSymbol))
          .forEach(group -> group.appendRows(sorted));
    }
    rows.setAll(sorted);
  }
}
