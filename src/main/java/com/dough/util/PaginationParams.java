package com.dough.util;

/**
 * What a backend needs to serve the page after a given one: its offset and size.
 */
public class PaginationParams {
  private final int offset;
  private final int perPage;

  public PaginationParams(final int offset, final int perPage) {
    this.offset = offset;
    this.perPage = perPage;
  }


  public int getOffset() {
    return offset;
  }


  public int getPerPage() {
    return perPage;
  }
}
