package com.dough.util;

import java.util.Collections;
import java.util.List;

/**
 * One page of a paginated backend request: pending until its owner completes it with the page's
 * items and pagination, or with an error.
 */
public class PaginatedResponse<T> extends RequestState {
  private final PaginationParams params;
  private List<T> items = Collections.emptyList();
  private Pagination pagination;

  /**
   * A request for the page the params describe.
   */
  public PaginatedResponse(final PaginationParams params) {
    this.params = params;
  }


  /**
   * Completes the request with the page. Later completions are ignored.
   */
  public void setLoaded(final List<T> items, final Pagination pagination) {
    if (isCompleted())
      return;

    this.items = items;
    this.pagination = pagination;
    setLoaded();
  }


  /**
   * Empty until the page has loaded.
   */
  public List<T> getItems() {
    return items;
  }


  public Pagination getPagination() {
    return pagination;
  }


  /**
   * Params of the page after this one; null until this page has loaded, and on the last page.
   */
  public PaginationParams getNextPaginationParams() {
    if (null == pagination || isLastPage())
      return null;

    return new PaginationParams(pagination.getItemOffset() + pagination.getCurrentItemCount(), params.getPerPage());
  }


  public boolean isFirstPage() {
    return 0 == params.getOffset();
  }


  /**
   * False until the page has loaded.
   */
  public boolean isLastPage() {
    return null != pagination && pagination.getItemOffset() + pagination.getCurrentItemCount() >= pagination.getTotalItems();
  }
}
