// Stands in for the broker's recurring investment backend: it holds the user's recurring
// investments in memory, adds and updates them, serves them in pages and prices dry runs,
// answering requests on the run loop.
package com.dough.tw.service;

import com.dough.tw.model.TwRecurringInvestment;
import com.dough.util.PaginatedResponse;
import com.dough.util.Pagination;
import com.dough.util.PaginationParams;
import com.dough.util.WrappedRequestState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import tasty.runloop.RunLoop;

/**
 * The signed-in user's recurring investments over all accounts, newest first.
 */
public class TwRecurringInvestmentService {
  public static final int PER_PAGE = 10;
  /** Time the backend takes to answer, in milliseconds. */
  public static final int LATENCY_MS = 500;
  private static final TwRecurringInvestment NO_CHANGE = new TwRecurringInvestment();

  private final RunLoop runLoop;
  private final List<TwRecurringInvestment> investments = new ArrayList<>();
  private int lastId;

  @Inject
  public TwRecurringInvestmentService(final RunLoop runLoop) {
    this.runLoop = runLoop;
  }


  /**
   * What adding the investment would store, with its next investment date; nothing is stored.
   */
  public TwRecurringInvestment postDryRun(final TwRecurringInvestment twRecurringInvestment) {
    return merge(null, twRecurringInvestment, null);
  }


  /**
   * What the update would make of the stored investment; null for an unknown id. Nothing is stored.
   */
  public TwRecurringInvestment patchDryRun(final TwRecurringInvestment twRecurringInvestment) {
    final TwRecurringInvestment stored = find(twRecurringInvestment.getId());
    return null == stored ? null : merge(stored, twRecurringInvestment, stored.getId());
  }


  public WrappedRequestState<TwRecurringInvestment> addRecurringInvestment(final TwRecurringInvestment twRecurringInvestment) {
    final WrappedRequestState<TwRecurringInvestment> request = new WrappedRequestState<>();
    runLoop.later(LATENCY_MS, () -> {
      final TwRecurringInvestment added = merge(null, twRecurringInvestment, String.valueOf(++lastId));
      final String error = validate(added);
      if (null != error) {
        request.setError(error);
        return;
      }

      investments.add(0, added);
      request.setLoaded(merge(added, NO_CHANGE, added.getId()));
    });
    return request;
  }


  /**
   * Changes the stored investment of the same id by the request's non-empty fields.
   */
  public WrappedRequestState<TwRecurringInvestment> updateRecurringInvestment(final TwRecurringInvestment twRecurringInvestment) {
    final WrappedRequestState<TwRecurringInvestment> request = new WrappedRequestState<>();
    runLoop.later(LATENCY_MS, () -> {
      final TwRecurringInvestment stored = find(twRecurringInvestment.getId());
      if (null == stored) {
        request.setError("Unknown recurring investment " + twRecurringInvestment.getId());
        return;
      }

      final TwRecurringInvestment updated = merge(stored, twRecurringInvestment, stored.getId());
      final String error = validate(updated);
      if (null != error) {
        request.setError(error);
        return;
      }

      investments.set(investments.indexOf(stored), updated);
      request.setLoaded(merge(updated, NO_CHANGE, updated.getId()));
    });
    return request;
  }


  public WrappedRequestState<PaginatedResponse<TwRecurringInvestment>> getRecurringInvestmentPage() {
    return getRecurringInvestmentPage(new PaginationParams(0, PER_PAGE));
  }


  /**
   * The page the params describe; null without params (there is no further page).
   */
  public WrappedRequestState<PaginatedResponse<TwRecurringInvestment>> getRecurringInvestmentPage(final PaginationParams paginationParams) {
    if (null == paginationParams)
      return null;

    final WrappedRequestState<PaginatedResponse<TwRecurringInvestment>> request = new WrappedRequestState<>();
    runLoop.later(LATENCY_MS, () -> {
      final int offset = Math.min(paginationParams.getOffset(), investments.size());
      final List<TwRecurringInvestment> items = investments.subList(offset, Math.min(offset + paginationParams.getPerPage(), investments.size())).stream()
          .map(investment -> merge(investment, NO_CHANGE, investment.getId()))
          .collect(Collectors.toList());
      final PaginatedResponse<TwRecurringInvestment> page = new PaginatedResponse<>(paginationParams);
      page.setLoaded(items, new Pagination(offset, items.size(), investments.size()));
      request.setLoaded(page);
    });
    return request;
  }


  private TwRecurringInvestment find(final String id) {
    return investments.stream().filter(investment -> investment.getId().equals(id)).findFirst().orElse(null);
  }


  /**
   * A new investment with the given id: the change's non-empty fields over the stored ones, in
   * dollars, active and starting today unless said otherwise, and its next investment date.
   */
  private static TwRecurringInvestment merge(final TwRecurringInvestment stored, final TwRecurringInvestment change, final String id) {
    final TwRecurringInvestment base = null == stored ? NO_CHANGE : stored;
    final TwRecurringInvestment.Frequency frequency = or(change.getFrequency(), base.getFrequency());
    final Date startDate = or(change.getStartDate(), or(base.getStartDate(), new Date()));
    return TwRecurringInvestment.create(id, or(change.getAccountNumber(), base.getAccountNumber()), 0 != change.getAmount() ? change.getAmount() : base.getAmount(),
        or(change.getAmountCurrency(), or(base.getAmountCurrency(), "USD")), frequency, or(change.getFundingMethod(), base.getFundingMethod()),
        or(change.getStatus(), or(base.getStatus(), TwRecurringInvestment.Status.Active)), startDate, nextInvestmentDate(startDate, frequency),
        or(change.getSymbol(), base.getSymbol()), or(change.getSecurity(), base.getSecurity()));
  }


  private static <T> T or(final T value, final T otherwise) {
    return null == value ? otherwise : value;
  }


  /**
   * The first run on or after today: the start date, stepped by the frequency. Null without one.
   */
  private static Date nextInvestmentDate(final Date startDate, final TwRecurringInvestment.Frequency frequency) {
    if (null == frequency)
      return null;

    final Calendar today = Calendar.getInstance();
    today.set(Calendar.HOUR_OF_DAY, 0);
    today.set(Calendar.MINUTE, 0);
    today.set(Calendar.SECOND, 0);
    today.set(Calendar.MILLISECOND, 0);
    final Calendar next = Calendar.getInstance();
    next.setTime(startDate);
    while (next.before(today)) {
      if (TwRecurringInvestment.Frequency.Weekly == frequency)
        next.add(Calendar.DAY_OF_MONTH, 7);
      else
        next.add(Calendar.MONTH, 1);
    }
    return next.getTime();
  }


  private static String validate(final TwRecurringInvestment investment) {
    if (null == investment.getAccountNumber() || null == investment.getSecurity())
      return "Account and security are required";

    if (investment.getAmount() <= 0)
      return "Amount must be positive";

    if (null == investment.getFrequency() || null == investment.getFundingMethod())
      return "Frequency and funding method are required";

    return null;
  }
}
