// Stands in for the broker's transaction history backend: it holds each account's transactions
// in memory and serves them filtered and in pages, answering on the run loop.
package com.dough.trade.service;

import com.dough.trade.model.Account;
import com.dough.trade.model.AssetType;
import com.dough.trade.model.Security;
import com.dough.trade.model.TradeSession;
import com.dough.trade.model.Transaction;
import com.dough.trade.model.TransactionFilter;
import com.dough.util.PaginatedResponse;
import com.dough.util.Pagination;
import com.dough.util.PaginationParams;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import tasty.runloop.RunLoop;

/**
 * Account history of the signed-in user, newest first. Only the session's accounts are served.
 */
public class TransactionService {
  /** Time the backend takes to answer, in milliseconds. */
  public static final int LATENCY_MS = 500;

  private final RunLoop runLoop;
  private final TradeSession tradeSession;
  private final Map<String, List<Transaction>> transactionsByAccount = new HashMap<>();

  @Inject
  public TransactionService(final RunLoop runLoop, final TradeSession tradeSession) {
    this.runLoop = runLoop;
    this.tradeSession = tradeSession;
  }


  /**
   * Records transactions in their accounts' history.
   */
  public void add(final Transaction... transactions) {
    for (final Transaction transaction : transactions)
      transactionsByAccount.computeIfAbsent(transaction.getAccount().getAccountId(), number -> new ArrayList<>()).add(transaction);
  }


  public PaginatedResponse<Transaction> getTransactionsFirstPage(final int perPage, final Account account, final TransactionFilter transactionFilter, final Date startDate, final Date endDate, final Security security, final AssetType assetType) {
    return getTransactionsFirstPage(perPage, account, transactionFilter.getTransactionType(), startDate, endDate, security, assetType);
  }


  /**
   * Transactions of the account between the two dates (inclusive), of the type and on the
   * security (or an instrument on it) and asset type; a null criterion does not restrict.
   */
  public PaginatedResponse<Transaction> getTransactionsFirstPage(final int perPage, final Account account, final String type, final Date startDate, final Date endDate, final Security security, final AssetType assetType) {
    return load(new Page(new PaginationParams(0, perPage), account, type, startDate, endDate, security, assetType));
  }


  /**
   * The page after the given one, with the same criteria; null after the last page.
   */
  public PaginatedResponse<Transaction> getTransactionsNextPage(final PaginatedResponse<Transaction> paginatedResponse) {
    final PaginationParams next = paginatedResponse.getNextPaginationParams();
    if (null == next)
      return null;

    final Page previous = (Page) paginatedResponse;
    return load(new Page(next, previous.account, previous.type, previous.startDate, previous.endDate, previous.security, previous.assetType));
  }


  private Page load(final Page page) {
    runLoop.later(LATENCY_MS, () -> {
      if (null == tradeSession.getAccounts().findByKey(page.account.getAccountId())) {
        page.setError("Unknown account " + page.account.getAccountId());
        return;
      }

      final List<Transaction> matching = transactionsByAccount.getOrDefault(page.account.getAccountId(), new ArrayList<>()).stream()
          .filter(page::matches)
          .sorted(Comparator.comparing(Transaction::getExecutedAt).reversed())
          .map(TransactionService::copy)
          .collect(Collectors.toList());
      final int offset = Math.min(page.params.getOffset(), matching.size());
      final List<Transaction> items = matching.subList(offset, Math.min(offset + page.params.getPerPage(), matching.size()));
      page.setLoaded(new ArrayList<>(items), new Pagination(offset, items.size(), matching.size()));
    });
    return page;
  }


  /**
   * The transaction as a new object, as each reply of the backend holds.
   */
  private static Transaction copy(final Transaction transaction) {
    final Transaction copy = new Transaction(transaction.getId(), transaction.getAccount());
    copy.setExecutedAt(transaction.getExecutedAt());
    copy.setTransactionType(transaction.getTransactionType());
    copy.setDescription(transaction.getDescription());
    copy.setSecurity(transaction.getSecurity());
    copy.setValueWithoutFees(transaction.getValueWithoutFees());
    copy.setTransactionFees(transaction.getTransactionFees());
    copy.setCommission(transaction.getCommission());
    return copy;
  }


  /**
   * A page request with the criteria that the next page repeats.
   */
  private static final class Page extends PaginatedResponse<Transaction> {
    private final PaginationParams params;
    private final Account account;
    private final String type;
    private final Date startDate;
    private final Date endDate;
    private final Security security;
    private final AssetType assetType;

    Page(final PaginationParams params, final Account account, final String type, final Date startDate, final Date endDate, final Security security, final AssetType assetType) {
      super(params);
      this.params = params;
      this.account = account;
      this.type = type;
      this.startDate = startDate;
      this.endDate = endDate;
      this.security = security;
      this.assetType = assetType;
    }


    boolean matches(final Transaction transaction) {
      final Security transactionSecurity = transaction.getSecurity();
      return !transaction.getExecutedAt().before(startDate) && !transaction.getExecutedAt().after(endDate)
          && (null == type || type.equals(transaction.getTransactionType()))
          && (null == security || null != transactionSecurity && (security.equals(transactionSecurity) || security.equals(transactionSecurity.getUnderlyingSecurity())))
          && (null == assetType || null != transactionSecurity && assetType == transactionSecurity.getAssetType());
    }
  }
}
