/*
 * Coordinates the transaction-history view: the shared filter state, a pagination helper that
 * fetches pages into one live list, the row selection, and a totals row kept in step with them. A
 * change to any filter property triggers a debounced refetch from the first page and clears the
 * selection. Changes to the selection, the loaded rows or the pagination text schedule a totals
 * recompute, which sums the selected rows if there are any and otherwise all loaded rows. It also
 * builds CSV export filenames and exports.
 */
package tasty.ui.accounthistory;

import com.dough.boule.BouleArray;
import com.dough.runloop.RunLoopUpdater;
import com.dough.trade.model.CostBuilder;
import com.dough.trade.model.TradeSession;
import com.dough.trade.model.Transaction;
import com.dough.trade.model.TransactionFilter;
import com.dough.trade.service.TransactionService;
import com.dough.tw.net.AppTwSession;
import com.dough.util.CsvExportHelper;
import com.dough.util.CsvWriter;
import com.dough.util.DateHelper;
import com.dough.util.DoughLoggerFactory;
import com.dough.util.RequestState;
import com.google.j2objc.annotations.ObjectiveCName;

import dagger.Lazy;
import dagger.Reusable;

import java.util.Date;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.common.util.StringUtil;
import tasty.runloop.RunLoop;
import tasty.ui.boule.table.BouleColumnTextBundleFactory;
import tasty.ui.util.CsvUtil;

@Reusable
@ObjectiveCName("TWTransactionManager")
public class TransactionManager {
  private static final long DEBOUNCE_DELAY = 200;
  protected final TransactionFilterState transactionFilterState;
  protected final TransactionPaginationHelper transactionPaginationHelper;
  /**
   * A row not returned by the server, whose fee, amount and commission fields hold sums and whose
   * description labels what was summed. It is updated in place and never replaced, so anything
   * reading it keeps the same object.
   */
  protected final Transaction totalsTransaction = new Transaction(null, null);
  protected final SelectedTransactionsManager selectedTransactionsManager;
  private final RunLoopUpdater selectedTransactionsDebounceUpdater;
  private final RunLoopUpdater filterChangedDebounceUpdater;
  private final Lazy<TransactionPaginatedColumnsManager> columnsManager;
  private final AppTwSession twSession;
  private final BouleColumnTextBundleFactory columnTextBundleFactory;

  @Inject
  public TransactionManager(final TransactionService transactionService, final RunLoop runLoop, final TradeSession tradeSession,
                            final SelectedTransactionsManager selectedTransactionsManager,
                            final DoughLoggerFactory loggerFactory,
                            final Lazy<TransactionPaginatedColumnsManager> columnsManager,
                            final AppTwSession twSession,
                            final BouleColumnTextBundleFactory columnTextBundleFactory,
                            final TransactionFilterState transactionFilterState) {
    this.selectedTransactionsManager = selectedTransactionsManager;
    this.twSession = twSession;
    this.columnTextBundleFactory = columnTextBundleFactory;
    this.transactionFilterState = transactionFilterState;
    transactionPaginationHelper = new TransactionPaginationHelper(transactionService, runLoop, transactionFilterState, loggerFactory);

    // Every property of the filter state feeds one debounce, so a burst of edits produces a single
    // refetch after the delay.
    filterChangedDebounceUpdater = RunLoopUpdater.wrap(runLoop.debounce(DEBOUNCE_DELAY, this::forceRefresh)).on(transactionFilterState, TransactionFilterState.Property.values());

    // Selection changes, list changes and new pagination text are all routed to one scheduled
    // totals recompute rather than being handled separately.
    selectedTransactionsDebounceUpdater = RunLoopUpdater.wrap(runLoop.scheduleOnce(this::handleSelectedTransactionChanged))
                                                        .on(selectedTransactionsManager.getSelectedTransactions())
                                                        .on(transactionPaginationHelper.getTransactions())
                                                        .on(transactionPaginationHelper, TransactionPaginationHelper.Property.paginationDescription);
    // This is a two-way binding: picking an account in the filter also changes the session's
    // current account, and the reverse is also true.
    transactionFilterState.accountProperty().bindBothWays(tradeSession.currentAccountProperty());
    // The defaults are any transaction type, from the start of today to the end of today.
    transactionFilterState.setTransactionFilter(TransactionFilter.ANY);
    transactionFilterState.setStartDate(DateHelper.now().setToStartOfDay().toDate());
    transactionFilterState.setEndDate(DateHelper.now().setToEndOfDay().toDate());
    this.columnsManager = columnsManager;
    // Hands the selection manager the same live list that later pages are appended to.
    getSelectedTransactionsManager().setAllItems(transactionPaginationHelper.getTransactions());
  }


  /**
   * Clears the selection and always schedules a new first-page fetch.
   */
  private void forceRefresh() {
    selectedTransactionsManager.clear();
    transactionPaginationHelper.schedule();
  }


  /**
   * Unlike forceRefresh, the helper's refresh only refetches once the current response has
   * completed. A request already in flight is therefore not replaced, although the selection is
   * still cleared.
   */
  public void doRefresh() {
    selectedTransactionsManager.clear();
    transactionPaginationHelper.refresh();
  }


  public RequestState loadNextPage() {
    return transactionPaginationHelper.loadNextPage();
  }

  /**
   * Refetches only when the range ends today and no page past the first has been loaded, so
   * appended pages are not thrown away. A null end date does nothing.
   */
  public void refreshIfLive() {
    final Date endDate = transactionFilterState.getEndDate();

    if (null == endDate)
      return;

    if (shouldRefresh(endDate, new Date()) && transactionPaginationHelper.isFirstPage())
      transactionPaginationHelper.refresh();
  }


  /**
   * Compares calendar days only. An end date of today at any hour gives true, and one from
   * yesterday gives false. The current time is taken as a parameter rather than read inside.
   */
  static boolean shouldRefresh(final Date transactionEndDate, final Date now) {
    DateHelper endOfToday = DateHelper.withDate(now).setToEndOfDay();
    return endOfToday.isSameYearMonthDay(transactionEndDate);
  }


  private void handleSelectedTransactionChanged() {
    // Stale selections are dropped first, so totals never sum rows from a list that has been
    // replaced.
    clearSelectedTransactionsWhenNewListRetrieved();

    if (selectedTransactionsManager.isEmpty()) {
      setTotals(transactionPaginationHelper.getTransactions());
      totalsTransaction.setDescription(transactionPaginationHelper.getPaginationDescription());
    } else {
      final BouleArray<Transaction> selectedTransactions = selectedTransactionsManager.getSelectedTransactions();
      setTotals(selectedTransactions);
      // With three rows selected, this reads "Selected 3 rows".
      totalsTransaction.setDescription("Selected " + selectedTransactions.size() + " " + StringUtil.pluralize(selectedTransactions.size(), "row", "rows"));
    }
  }


  /**
   * Checks only the first selected row. If that row is missing from a non-empty current list, the
   * list was refetched, so the whole selection is dropped. An empty current list, as left by a
   * first-page fetch before it completes, keeps the selection.
   */
  private void clearSelectedTransactionsWhenNewListRetrieved() {
    final BouleArray<Transaction> selectedTransactions = selectedTransactionsManager.getSelectedTransactions();
    if (selectedTransactions.isEmpty())
      return;

    BouleArray<Transaction> currentTransactions = transactionPaginationHelper.getTransactions();

    if (currentTransactions.isEmpty() || currentTransactions.contains(selectedTransactions.get(0)))
      return;

    selectedTransactionsManager.clear();
  }


  /**
   * Fresh builders are created on each call, so totals are recomputed from the given rows rather
   * than added to earlier sums.
   */
  private void setTotals(final BouleArray<Transaction> transactions) {
    final CostBuilder feeCostBuilder = new CostBuilder();
    final CostBuilder amountCostBuilder = new CostBuilder();
    final CostBuilder commissionCostBuilder = new CostBuilder();

    for (final Transaction transaction : transactions) {
      feeCostBuilder.adjust(transaction.getTransactionFees());
      amountCostBuilder.adjust(transaction.getValueWithoutFees());
      commissionCostBuilder.adjust(transaction.getCommission());
    }
    totalsTransaction.setTransactionFees(feeCostBuilder.toCost());
    totalsTransaction.setValueWithoutFees(amountCostBuilder.toCost());
    totalsTransaction.setCommission(commissionCostBuilder.toCost());
  }


  @JsProperty
  public Transaction getTotalsTransaction() {
    return totalsTransaction;
  }


  @JsProperty
  public BouleArray<Transaction> getTransactions() {
    return transactionPaginationHelper.getTransactions();
  }


  public String getPaginationDescription() {
    return transactionPaginationHelper.getPaginationDescription();
  }


  @JsProperty
  public SelectedTransactionsManager getSelectedTransactionsManager() {
    return selectedTransactionsManager;
  }


  @JsProperty
  public TransactionFilterState getTransactionFilterState() {
    return transactionFilterState;
  }


  @JsProperty
  public TransactionPaginationHelper getTransactionPaginationHelper() {
    return transactionPaginationHelper;
  }


  @JsProperty
  public TransactionPaginatedColumnsManager getColumnsManager() {
    // The columns manager is only obtained on first access.
    return columnsManager.get();
  }


  @JsMethod
  public String createCsvExportFilename() {
    // The name is built from the session's current account and the filter's date range.
    return CsvUtil.createExportCsvFilename(twSession.getCurrentAccount(), "transactions_history", transactionFilterState.getStartDate(), transactionFilterState.getEndDate());
  }


  @JsMethod
  public CsvExportHelper exportToCsv(final CsvWriter csvWriter) {
    // The helper is sized to the export's column count, filled with this manager's data, and
    // returned to the caller.
    CsvExportHelper helper = new CsvExportHelper(csvWriter, AccountHistoryExportToCsv.getTransactionsColumnCount());
    AccountHistoryExportToCsv.exportTransactions(helper, this);
    return helper;
  }
}
