/*
 * Loads transactions matching the filter state page by page into one observable list, and
 * publishes loading, pagination-text and next-page-loaded changes as property events. A debounced
 * fetch resets all state, requests the first page, and on completion fills the list and records
 * the total item count. A next page is requested only from a loaded page. Its completion restarts
 * from the first page if the total has changed, and restores the previous response if it failed.
 * Completion handlers ignore responses that are no longer current, so late replies never mix into
 * the list.
 */
package tasty.ui.accounthistory;

import com.dough.boule.BouleArray;
import com.dough.boule.BouleObject;
import com.dough.boule.ChangeEvent;
import com.dough.boule.Key;
import com.dough.runloop.RunLoopUpdater;
import com.dough.trade.model.Account;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.Security;
import com.dough.trade.model.Transaction;
import com.dough.trade.model.TransactionFilter;
import com.dough.trade.service.TransactionService;
import com.dough.util.ArrayProxy;
import com.dough.util.DateHelper;
import com.dough.util.DoughLogger;
import com.dough.util.DoughLoggerFactory;
import com.dough.util.PaginatedResponse;
import com.dough.util.Pagination;
import com.dough.util.RequestState;
import com.dough.util.WrappedRequestState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

import tasty.runloop.RunLoop;

public class TransactionPaginationHelper extends BouleObject {
  /**
   * The page size sent with the first-page request; later pages are requested from the previous
   * response.
   */
  public static final int PER_PAGE = 1000;

  private final TransactionService transactionService;

  private final TransactionFilterState transactionsFilterState;

  @JsType
  public enum Property implements Key {
    loading,
    paginationDescription,
    nextPageLoaded;
  }

  /**
   * Rows are added and cleared through the transactions proxy that wraps this list, while capacity
   * is managed on this list directly.
   */
  private final ArrayList<Transaction> backingList = new ArrayList<>();
  private final BouleArray<Transaction> transactions = new ArrayProxy<>(backingList);
  private final DoughLogger logger;
  private PaginatedResponse<Transaction> paginatedResponse;
  /** The page a next-page request follows; a failed request falls back to it. */
  private PaginatedResponse<Transaction> previousResponse;
  private String paginationDescription;
  private boolean nextPageLoaded;
  private boolean loading;
  /**
   * A value of -1 means no first page has loaded. Otherwise it holds the total the first page
   * reported, which each next page is compared against.
   */
  private int lastTotalItems = -1;

  private RunLoopUpdater fetchFirstPageDebounce;

  public TransactionPaginationHelper(TransactionService transactionService, RunLoop runLoop, TransactionFilterState transactionsFilterState, DoughLoggerFactory loggerFactory) {
    logger = loggerFactory.getLogger(this.getClass());
    this.transactionService = transactionService;
    this.transactionsFilterState = transactionsFilterState;
    // Repeated schedule calls within 200 collapse into one fetchFirstPage run.
    this.fetchFirstPageDebounce = RunLoopUpdater.wrap(runLoop.debounce(200, this::fetchFirstPage));
  }

  public void schedule() {
    fetchFirstPageDebounce.schedule();
  }


  /**
   * Does nothing before the first request or while the current response is still running, so a
   * request in progress is never dropped.
   */
  public void refresh() {
    if (null != paginatedResponse && paginatedResponse.isCompleted())
      schedule();
  }


  private void fetchFirstPage() {
    // Everything is reset before the account is checked, so a null account leaves an empty list
    // with no description. trimToSize also releases capacity grown by earlier pages.
    paginatedResponse = null;
    lastTotalItems = -1;
    transactions.clear();
    backingList.trimToSize();
    setPaginationDescription(null);
    setNextPageLoaded(false);
    final Account account = transactionsFilterState.getAccount();
    if (null == account)
      return;

    // Widens the filter dates to whole days, from the start of the start date to the end of the
    // end date.
    final Date startDate = DateHelper.withDate(transactionsFilterState.getStartDate()).setToStartOfDay().toDate();
    final Date endDate = DateHelper.withDate(transactionsFilterState.getEndDate()).setToEndOfDay().toDate();
    final Security security = transactionsFilterState.getSecurity();
    final AssetType assetType = transactionsFilterState.getAssetType();
    paginatedResponse = getFilteredTransactionsFirstPage(account, startDate, endDate, security, assetType);
    if (null == paginatedResponse)
      return;

    setLoading(true);
    // The loading flag is set only when a request actually exists.
    paginatedResponse.addCompleteListener(this::handleFirstPageCompleted);
  }


  private PaginatedResponse<Transaction> getFilteredTransactionsFirstPage(final Account account, final Date startDate, final Date endDate, final Security security, final AssetType assetType) {
    // A non-null TransactionFilter takes precedence; otherwise the filter state's transaction type
    // is sent.
    TransactionFilter filter = transactionsFilterState.getTransactionFilter();
    if (null != filter) {
      return transactionService.getTransactionsFirstPage(PER_PAGE, account, filter, startDate, endDate, security, assetType);
    } else {
      return transactionService.getTransactionsFirstPage(PER_PAGE, account, transactionsFilterState.getTransactionType(), startDate, endDate, security, assetType);
    }
  }


  public void handleFirstPageCompleted(final RequestState state) {
    // The response was cleared by a newer fetch that made no request, so only the loading flag is
    // reset.
    if (null == paginatedResponse) {
      setLoading(false);
      return;
    }

    // Completions from a response that has since been replaced add no rows and leave the loading
    // flag to the current request.
    if (state == paginatedResponse) {
      if (paginatedResponse.isLoaded()) {
        backingList.ensureCapacity(paginatedResponse.getItems().size());
        final List<Transaction> apiTransactions = paginatedResponse.getItems();
        // Rows are narrowed before being added, so observers never see excluded futures rows.
        final List<Transaction> filteredTransactions = filterFuturesTransactions(apiTransactions);
        transactions.addAll(filteredTransactions);
        // Recorded so that next-page completions can detect that the server's result set has
        // changed.
        lastTotalItems = paginatedResponse.getPagination().getTotalItems();
        updatePaginationDescription();
      } else {
        // On failure, the service's error message becomes the description and the list stays
        // empty.
        setPaginationDescription(paginatedResponse.getErrorMessage());
      }
      setLoading(false);
    }
  }


  private void updatePaginationDescription() {
    final Pagination pagination = paginatedResponse.getPagination();
    // Counts come from the server's pagination, not from rows kept after filtering. For example,
    // an offset of 1000 with 500 items on this page and a total of 1500 reads "Showing 1500 of
    // 1500 rows".
    final int visibleItems = pagination.getItemOffset() + pagination.getCurrentItemCount();
    final int totalItems = pagination.getTotalItems();
    setPaginationDescription("Showing " + visibleItems + " of " + totalItems + " rows");
  }


  @JsProperty(name = "hasNextPage")
  public boolean hasNextPage() {
    // False before any request has been made.
    return null != paginatedResponse && !paginatedResponse.isLastPage();
  }


  @JsMethod
  public WrappedRequestState<PaginatedResponse<Transaction>> loadNextPage() {
    if (null == paginatedResponse)
      return WrappedRequestState.wrappedError("No next page");

    if (paginatedResponse.isLastPage())
      return WrappedRequestState.wrappedError("No next page");

    // Only one next-page request runs at a time, and it is always chained from a loaded page.
    if (!paginatedResponse.isLoaded())
      return WrappedRequestState.wrappedError("Previous request still loading");

    // Kept so that a failed next page can put this loaded page back as current.
    previousResponse = paginatedResponse;
    paginatedResponse = transactionService.getTransactionsNextPage(paginatedResponse);

    if (null != paginatedResponse) {
      setPaginationDescription("Loading...");
      setLoading(true);
      paginatedResponse.addCompleteListener(this::handleNextPageCompleted);
      return WrappedRequestState.wrappedLegacyWithType(paginatedResponse);
    } else {
      return WrappedRequestState.wrappedError("No next page");
    }
  }


  public void handleNextPageCompleted(final RequestState state) {
    if (null == paginatedResponse) {
      setLoading(false);
      return;
    }

    if (state != paginatedResponse)
      return;

    // Stale completions were returned above, so state here is the current response.
    if (state.isLoaded()) {
      // The total changed since the first page, so the pages no longer line up; start over.
      if (paginatedResponse.getPagination().getTotalItems() != lastTotalItems) {
        // Because this response has completed, refresh schedules a first-page fetch, and this
        // page's rows are never added.
        refresh();
        return;
      }

      // Grows capacity once for the whole page instead of letting the additions grow it step by
      // step.
      backingList.ensureCapacity(backingList.size() + paginatedResponse.getItems().size());
      final List<Transaction> filteredTransactions = filterFuturesTransactions(paginatedResponse.getItems());
      transactions.addAll(filteredTransactions);
      updatePaginationDescription();
      // Stays true until the next first-page fetch resets it.
      setNextPageLoaded(true);
    } else {
      logger.warn("Failed to load next page {}", state.getDetailedStatus());
      setPaginationDescription(state.getErrorMessage());
      // The page can be asked for again.
      paginatedResponse = previousResponse;
    }

    setLoading(false);
  }


  @JsProperty
  public BouleArray<Transaction> getTransactions() {
    return transactions;
  }


  public boolean isFirstPage() {
    // True before any request has been made and after a reset.
    if (null == paginatedResponse)
      return true;

    return paginatedResponse.isFirstPage();
  }


  @JsProperty
  public String getPaginationDescription() {
    return paginationDescription;
  }


  private void setPaginationDescription(final String paginationDescription) {
    // The event is built from the old and new values, but fired only after the field holds the new
    // value.
    final ChangeEvent changeEvent = willTrigger(Property.paginationDescription, this.paginationDescription, paginationDescription);
    this.paginationDescription = paginationDescription;
    trigger(changeEvent);
  }


  @JsProperty
  public boolean isLoading() {
    return loading;
  }


  private void setLoading(final boolean loading) {
    final ChangeEvent changeEvent = willTrigger(Property.loading, this.loading, loading);
    this.loading = loading;
    trigger(changeEvent);
  }


  public boolean isNextPageLoaded() {
    return nextPageLoaded;
  }


  private void setNextPageLoaded(final boolean nextPageLoaded) {
    final ChangeEvent changeEvent = willTrigger(Property.nextPageLoaded, this.nextPageLoaded, nextPageLoaded);
    this.nextPageLoaded = nextPageLoaded;
    trigger(changeEvent);
  }


  private List<Transaction> filterFuturesTransactions(final List<Transaction> transactions) {
    // Reads the filter's security at completion time, not at the time the request was sent.
    final Security filterSecurity = transactionsFilterState.getSecurity();
    return filterFuturesTransactions(transactions, filterSecurity);
  }


  // When a specific futures contract (not its root) is filtered, keep only transactions on that contract or on securities whose underlying is that contract.
  static List<Transaction> filterFuturesTransactions(final List<Transaction> transactions, final Security filterSecurity) {
    // For example, a filtered contract whose symbol differs from its root keeps an option whose
    // underlying is that contract. Filtering on a root symbol or on a non-futures security returns
    // the given list object unchanged.
    if (null != filterSecurity && filterSecurity.getAssetType().equals(AssetType.FUTURES) && !filterSecurity.getSymbol().equals(filterSecurity.getRootSymbol())) {
      return transactions.stream().filter((transaction) -> {
        Security security = transaction.getSecurity();
        return security.equals(filterSecurity) || security.getUnderlyingSecurity().equals(filterSecurity);
      }).collect(Collectors.toList());
    } else {
      return transactions;
    }
  }

}
