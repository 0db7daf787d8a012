package com.dough.util;

/**
 * Where one page lies in a paginated result: offset of its first item, its item count and the
 * total.
 */
public class Pagination {
  private final int itemOffset;
  private final int currentItemCount;
  private final int totalItems;

  public Pagination(final int itemOffset, final int currentItemCount, final int totalItems) {
    this.itemOffset = itemOffset;
    this.currentItemCount = currentItemCount;
    this.totalItems = totalItems;
  }


  public int getTotalItems() {
    return totalItems;
  }


  public int getItemOffset() {
    return itemOffset;
  }


  public int getCurrentItemCount() {
    return currentItemCount;
  }
}
