package com.dough.boule;

import java.util.List;

/**
 * One change of a BouleArray: starting at index, the removed elements were replaced by the added
 * ones. A filter (removeIf, removeAll, retainAll) removes in one change elements that need not be
 * adjacent; index is then that of the first.
 */
public class ArrayEvent<T> {
  private final int index;
  private final List<T> removed;
  private final List<T> added;

  public ArrayEvent(int index, List<T> removed, List<T> added) {
    this.index = index;
    this.removed = removed;
    this.added = added;
  }

  public int getIndex() {
    return index;
  }

  public List<T> getRemoved() {
    return removed;
  }

  /** The elements this change added, in list order. */
  public Iterable<T> toAddedIterable() {
    return added;
  }
}
