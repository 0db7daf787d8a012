package com.dough.boule.util;

import com.dough.boule.ArrayEvent;
import com.dough.boule.BouleArray;
import com.dough.boule.TearDownable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the changes of a source array to a callback as added and removed items with their
 * index range (end exclusive; for a filter's removals, counted from the first removed one).
 */
public class BouleArrayObserver<T> {
  /** Receives the items of each change. */
  public interface Callback<T> {
    void removedItems(List<T> items, int startIndex, int endIndex);

    void addedItems(List<T> items, int startIndex, int endIndex);
  }

  private final Callback<T> callback;
  private TearDownable subscription;

  public BouleArrayObserver(Callback<T> callback) {
    this.callback = callback;
  }

  /** Follows the source from now on (null stops); notifyExistingItems reports its items as added at once. */
  public void setSource(BouleArray<T> source, boolean notifyExistingItems) {
    if (subscription != null) {
      subscription.tearDown();
      subscription = null;
    }
    if (source == null) {
      return;
    }
    subscription = source.addArrayObserver((ArrayEvent<T> event) -> {
      final List<T> removed = event.getRemoved();
      if (!removed.isEmpty()) {
        callback.removedItems(removed, event.getIndex(), event.getIndex() + removed.size());
      }
      final List<T> added = new ArrayList<>();
      event.toAddedIterable().forEach(added::add);
      if (!added.isEmpty()) {
        callback.addedItems(added, event.getIndex(), event.getIndex() + added.size());
      }
    });
    if (notifyExistingItems && !source.isEmpty()) {
      callback.addedItems(new ArrayList<>(source), 0, source.size());
    }
  }
}
