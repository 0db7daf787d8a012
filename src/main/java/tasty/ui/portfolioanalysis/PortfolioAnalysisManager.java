package tasty.ui.portfolioanalysis;

import com.dough.boule.BouleArray;
import com.dough.pricing.TheoPricingInput;
import com.dough.runloop.RunLoopUpdater;
import com.dough.service.QuoteService;
import com.dough.trade.model.Account;
import com.dough.trade.model.Security;
import com.dough.trade.model.SecurityEntry;
import com.dough.trade.model.UnderlyingQuote;
import com.dough.tw.riskcalculator.RiskAnalysisCalculationRequest;
import com.dough.tw.riskcalculator.RiskCalculatorService;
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
  private final RunLoop runLoop;
  private final QuoteService quoteService;
  private final RiskCalculatorService riskCalculatorService;
  private final PortfolioAnalysisTableState tableState = new PortfolioAnalysisTableState();
  private final Map<Account, Map<Security, PriceSliceGroup>> accountPriceSliceGroupMap = new LinkedHashMap<>();
  private final PortfolioAnalysisTotalRowEntry currentTotalRow = new PortfolioAnalysisTotalRowEntry(this);
  private final ArrayProxy<BasePortfolioRiskAnalysisRowEntry> rows = new ArrayProxy<>();
  private final List<BasePortfolioRiskAnalysisRowEntry> sourceRows = new ArrayList<>();

  @Inject
  public PortfolioAnalysisManager(RunLoop runLoop, QuoteService quoteService, RiskCalculatorService riskCalculatorService) {
    this.runLoop = runLoop;
    this.quoteService = quoteService;
    this.riskCalculatorService = riskCalculatorService;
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
   * The groups of each account by underlying, kept by addSecurityEntry and removeSecurityEntry.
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

  /**
   * Puts a position or ticket leg into the account's group of its underlying, creating the group
   * when missing.
   */
  public void addSecurityEntry(Account account, SecurityEntry entry, TheoPricingInput input) {
    final PriceSliceGroup group = accountPriceSliceGroupMap.computeIfAbsent(account, key -> new LinkedHashMap<>())
        .computeIfAbsent(entry.getUnderlyingSecurity(), underlying -> new PriceSliceGroup(this, runLoop, account, underlying,
            new UnderlyingQuote(quoteService.getQuote(underlying)), riskCalculatorService));
    group.addSecurityEntry(quoteService.getQuote(entry.getSecurity()), entry, input, sourceRows);
    sortAndFilterRowsUpdater.schedule();
  }

  /**
   * Takes the entry's row out of its group and tears it down; a group left empty leaves the table.
   */
  public void removeSecurityEntry(Account account, SecurityEntry entry) {
    final Map<Security, PriceSliceGroup> groups = accountPriceSliceGroupMap.get(account);
    final PriceSliceGroup group = null == groups ? null : groups.get(entry.getUnderlyingSecurity());
    if (null == group) {
      return;
    }
    group.removeSecurityEntry(entry).ifPresent(row -> {
      sourceRows.remove(row);
      row.tearDown();
    });
    // Headers of expirations the group dropped leave the source rows too.
    sourceRows.removeIf(row -> row instanceof OptionExpirationHeaderRowEntry && row.getPriceSliceGroup() == group
        && !group.getExpirationEntries().contains(row));
    if (group.isEmpty()) {
      groups.remove(group.getUnderlyingSecurity());
      group.tearDown();
    }
    sortAndFilterRowsUpdater.schedule();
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
