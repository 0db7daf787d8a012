/*
 * Drives the transaction history manager against the in-memory service on a hand-driven run loop.
 * setUp seeds 1200 rows and waits one LOAD for the first page. Each test then changes the filter,
 * dates, selection, page or account, waits for the debounces and the latency, and checks rows,
 * pagination text, totals, CSV lines or fetch counts. Replies to superseded requests must leave no
 * trace.
 */
package tasty.ui.accounthistory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dough.trade.model.Account;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.Cost;
import com.dough.trade.model.CostEffect;
import com.dough.trade.model.Security;
import com.dough.trade.model.TradeSession;
import com.dough.trade.model.Transaction;
import com.dough.trade.model.TransactionFilter;
import com.dough.trade.service.TransactionService;
import com.dough.tw.net.AppTwSession;
import com.dough.util.DateHelper;
import com.dough.util.DoughLoggerFactory;
import com.dough.util.PaginatedResponse;
import com.dough.util.RequestState;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tasty.runloop.RunLoop;
import tasty.ui.boule.table.BouleColumnTextBundleFactory;

class TransactionManagerTest {
  /** Both 200 ms debounces, then the backend's answer. */
  private static final int LOAD = 400 + TransactionService.LATENCY_MS;

  private final RunLoop runLoop = new RunLoop();
  private final TradeSession tradeSession = new TradeSession();
  /**
   * This count includes the fetch that setUp triggers, so a test that measures a burst resets it
   * first.
   */
  private int fetches;
  /** Counts the first-page requests the manager sends. */
  private final TransactionService service = new TransactionService(runLoop, tradeSession) {
    @Override
    public PaginatedResponse<Transaction> getTransactionsFirstPage(final int perPage, final Account account, final TransactionFilter filter, final Date start,
                                                                   final Date end, final Security security, final AssetType assetType) {
      fetches++;
      return super.getTransactionsFirstPage(perPage, account, filter, start, end, security, assetType);
    }
  };
  private final Account account = new Account("5WT001", false, false);
  /**
   * Rows sit whole seconds after this start of day, so all of them fall today, which the
   * live-refresh checks need.
   */
  private final Date today = DateHelper.now().setToStartOfDay().toDate();
  private TransactionManager manager;

  /** 1200 rows today, newest first: even ones trades of +100, odd ones withdrawals of -40. */
  @BeforeEach
  void setUp() {
    // The account is current before the manager is built, so the load that completes within the
    // following LOAD is for this account.
    tradeSession.getAccounts().add(account);
    tradeSession.setCurrentAccount(account);
    for (int i = 0; i < 1200; i++)
      service.add(transaction(i));
    manager = new TransactionManager(service, runLoop, tradeSession, new SelectedTransactionsManager(), new DoughLoggerFactory(),
                                     TransactionPaginatedColumnsManager::new, new AppTwSession(tradeSession),
                                     new BouleColumnTextBundleFactory(), new TransactionFilterState());
    runLoop.advance(LOAD);
  }


  private Transaction transaction(final int i) {
    final Transaction transaction = new Transaction("T" + i, account);
    final boolean trade = i % 2 == 0;
    // A higher index is newer, so the newest-first list starts at Row 1199.
    transaction.setExecutedAt(new Date(today.getTime() + i * 1000L));
    transaction.setTransactionType(trade ? "Trade" : "Money Movement");
    transaction.setDescription("Row " + i);
    transaction.setSecurity(trade ? new Security(AssetType.STOCK, "AAPL") : null);
    transaction.setValueWithoutFees(trade ? Cost.create(100, CostEffect.CREDIT) : Cost.create(40, CostEffect.DEBIT));
    transaction.setTransactionFees(Cost.create(1, CostEffect.DEBIT));
    transaction.setCommission(trade ? Cost.create(0.5, CostEffect.DEBIT) : Cost.ZERO);
    return transaction;
  }


  @Test
  void loadsPagesRefreshesAndReportsErrors() {
    // The first page holds 1000 of the 1200 rows, rows 1199 down to 200.
    assertEquals(1000, manager.getTransactions().size());
    assertEquals("Showing 1000 of 1200 rows", manager.getPaginationDescription());
    assertEquals("Row 1199", manager.getTransactions().get(0).getDescription());

    // A next page waits only for the service latency, not for the debounces, and shows Loading...
    // in the meantime.
    manager.loadNextPage();
    assertEquals("Loading...", manager.getPaginationDescription());
    runLoop.advance(TransactionService.LATENCY_MS);
    assertEquals(1200, manager.getTransactions().size());
    assertEquals("Showing 1200 of 1200 rows", manager.getPaginationDescription());
    // Past the last page the manager answers an error instead of fetching.
    final RequestState noPage = manager.loadNextPage();
    assertTrue(noPage.isError());
    assertEquals("No next page", noPage.getErrorMessage());

    // A later page is loaded, so a live refresh keeps it.
    service.add(transaction(1200));
    manager.refreshIfLive();
    runLoop.advance(LOAD);
    // The count stays 1200 although the service now holds 1201 rows.
    assertEquals(1200, manager.getTransactions().size());

    manager.getTransactionFilterState().setTransactionFilter(TransactionFilter.TRADE);
    runLoop.advance(LOAD);
    // Trades are the even indexes 0 to 1200, which makes 601 rows.
    assertEquals("Showing 601 of 601 rows", manager.getPaginationDescription());
    service.add(transaction(1202));
    manager.refreshIfLive();
    runLoop.advance(LOAD);
    // Row 1202 is a trade dated today, so the live refresh adds it, giving 602.
    assertEquals(602, manager.getTransactions().size());

    // A range that ends tomorrow is not live.
    manager.getTransactionFilterState().setEndDate(new Date(today.getTime() + 36 * 3600 * 1000L));
    runLoop.advance(LOAD);
    service.add(transaction(1204));
    manager.refreshIfLive();
    runLoop.advance(LOAD);
    // Row 1204 is inside the range, but the range is not live, so the refresh added nothing and
    // the count stays 602.
    assertEquals(602, manager.getTransactions().size());

    tradeSession.setCurrentAccount(new Account("5WT999", false, false));
    runLoop.advance(LOAD);
    // An account the service does not know ends in its error text, which is shown as the
    // pagination description.
    assertEquals("Unknown account 5WT999", manager.getPaginationDescription());
  }


  @Test
  void totalsCoverSelectedRowsElseAllLoadedRows() {
    final Transaction totals = manager.getTotalsTransaction();
    // Loaded rows 200 to 1199 are 500 trades and 500 withdrawals. Value: 500 × 100 − 500 × 40 =
    // 30000 credit. Fees: 1000 × 1. Commissions: 500 × 0.5 = 250.
    assertEquals(Cost.create(30000, CostEffect.CREDIT), totals.getValueWithoutFees());
    assertEquals(Cost.create(1000, CostEffect.DEBIT), totals.getTransactionFees());
    assertEquals(Cost.create(250, CostEffect.DEBIT), totals.getCommission());
    assertEquals("Showing 1000 of 1200 rows", totals.getDescription());

    // The first two rows are 1199, a withdrawal, and 1198, a trade. Value: 100 − 40 = 60. Fees: 2.
    // Commission: 0.5, from the trade alone.
    manager.getSelectedTransactionsManager().getSelectedTransactions().addAll(manager.getTransactions().subList(0, 2));
    runLoop.runPending();
    assertEquals("Selected 2 rows", totals.getDescription());
    assertEquals(Cost.create(60, CostEffect.CREDIT), totals.getValueWithoutFees());
    assertEquals(Cost.create(2, CostEffect.DEBIT), totals.getTransactionFees());
    assertEquals(Cost.create(0.5, CostEffect.DEBIT), totals.getCommission());
  }


  @Test
  void exportsLoadedRowsAsCsv() {
    // Calendar months count from 0, so 2 is March.
    manager.getTransactionFilterState().setStartDate(new GregorianCalendar(2024, 2, 1).getTime());
    manager.getTransactionFilterState().setEndDate(new GregorianCalendar(2024, 2, 31).getTime());
    assertEquals("5WT001_transactions_history_2024-03-01_2024-03-31.csv", manager.createCsvExportFilename());

    final List<String> lines = new ArrayList<>();
    manager.exportToCsv(lines::add);
    // The export holds a header plus the 1000 loaded rows; the 200 rows not yet loaded are not
    // exported.
    assertEquals(1001, lines.size());
    assertEquals("ID,Date,Type,Description,Symbol,Value,Fees,Commission", lines.get(0));
    // Dates print as yyyy-MM-dd HH:mm:ss and debits are negative with two decimals. A missing
    // security leaves the symbol empty, and a zero commission prints 0.00.
    assertEquals(String.format("T1199,%tF %<tT,Money Movement,Row 1199,,-40.00,-1.00,0.00", new Date(today.getTime() + 1199_000L)), lines.get(1));
    assertEquals(String.format("T1198,%tF %<tT,Trade,Row 1198,AAPL,100.00,-1.00,-0.50", new Date(today.getTime() + 1198_000L)), lines.get(2));
  }


  @Test
  void burstOfFilterChangesFetchesOnce() {
    fetches = 0;
    manager.getTransactionFilterState().setTransactionFilter(TransactionFilter.TRADE);
    // Each change lands within the 200 ms quiet time of the one before, so only the last filter is
    // fetched, and the start date still applies.
    runLoop.advance(150);
    manager.getTransactionFilterState().setStartDate(new Date(today.getTime() + 1000));
    runLoop.advance(150);
    manager.getTransactionFilterState().setTransactionFilter(TransactionFilter.MONEY_MOVEMENT);
    runLoop.advance(2 * LOAD);
    assertEquals(1, fetches);
    // Withdrawals are the odd indexes 1 to 1199, and all of them fall at or after the start date,
    // 1000 ms into the day: 600 rows.
    assertEquals("Showing 600 of 600 rows", manager.getPaginationDescription());
  }


  @Test
  void staleFirstPageReplyIsIgnored() {
    manager.getTransactionFilterState().setTransactionFilter(TransactionFilter.MONEY_MOVEMENT);
    runLoop.advance(400);
    // By 400 ms the money-movement request has gone out; this change leads to a new request for
    // trades.
    manager.getTransactionFilterState().setTransactionFilter(TransactionFilter.TRADE);
    runLoop.advance(400 + 150);
    // The money movements answered after the trades were asked for.
    assertTrue(manager.getTransactions().isEmpty());
    runLoop.advance(TransactionService.LATENCY_MS);
    // The trade reply holds the even indexes 0 to 1198, which makes 600 rows.
    assertEquals(600, manager.getTransactions().size());
    assertEquals("Trade", manager.getTransactions().get(0).getTransactionType());
  }


  @Test
  void nextPageAnsweringAfterAFilterChangeIsIgnored() {
    // The next page is still in flight when the filter changes, so its rows must not join the 600
    // trades.
    manager.loadNextPage();
    manager.getTransactionFilterState().setTransactionFilter(TransactionFilter.TRADE);
    runLoop.advance(LOAD);
    assertEquals(600, manager.getTransactions().size());
    assertEquals("Showing 600 of 600 rows", manager.getPaginationDescription());
  }


  @Test
  void selectionIsClearedWhenNewListArrives() {
    manager.getSelectedTransactionsManager().getSelectedTransactions().addAll(manager.getTransactions().subList(0, 2));
    manager.refreshIfLive();
    // This is one 200 ms debounce, short of a full LOAD, so the new rows have not arrived yet.
    runLoop.advance(200);
    // The emptied list keeps the selection until the new rows arrive.
    assertEquals("Selected 2 rows", manager.getTotalsTransaction().getDescription());
    runLoop.advance(TransactionService.LATENCY_MS);
    // Once the rows arrive, the selection is emptied and the totals fall back to all loaded rows.
    assertTrue(manager.getSelectedTransactionsManager().isEmpty());
    assertEquals("Showing 1000 of 1200 rows", manager.getTotalsTransaction().getDescription());
  }
}
