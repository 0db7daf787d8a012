/*
 * Extends ArrayList only so it can be passed as one. The inherited storage is created empty and
 * never used: every read, write and iterator goes to items instead. Writes go through splice, or
 * through keepOnly for filtered removals. Each of these first changes items, then calls changed
 * once with the index, the removed elements and the added ones. ArrayProxyMap overrides changed to
 * update its key index before the observers run.
 */
package com.dough.util;

import com.dough.boule.ArrayEvent;
import com.dough.boule.BouleArray;
import com.dough.boule.Observer;
import com.dough.boule.TearDownable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

/**
 * The observable list. Its elements live in the list given to the constructor (or a new
 * ArrayList); each mutation that changes something fires one ArrayEvent to the array observers
 * and then calls the simple array listeners.
 */
public class ArrayProxy<T> extends ArrayList<T> implements BouleArray<T> {
  /**
   * The list given to the constructor is used directly, so changes made to it from outside fire no
   * events.
   */
  private final List<T> items;
  private final List<Observer<? super ArrayEvent<T>>> observers = new ArrayList<>();
  private final List<Consumer<? super BouleArray<T>>> listeners = new ArrayList<>();

  public ArrayProxy() {
    this(new ArrayList<>());
  }

  public ArrayProxy(int initialCapacity) {
    this(new ArrayList<>(initialCapacity));
  }

  public ArrayProxy(List<T> backingList) {
    // The inherited array is never filled, so it is made with no capacity.
    super(0);
    this.items = backingList;
  }

  @Override
  public T getFirstObject() {
    return items.isEmpty() ? null : items.get(0);
  }

  @Override
  public T getLastObject() {
    return items.isEmpty() ? null : items.get(items.size() - 1);
  }

  @Override
  public void setAll(Collection<? extends T> newItems) {
    // newItems is copied first, so passing this list itself still works after items is cleared.
    splice(0, items.size(), new ArrayList<>(newItems));
  }

  @Override
  public TearDownable addSimpleArrayListener(Consumer<? super BouleArray<T>> listener) {
    listeners.add(listener);
    // A listener registered twice is called twice per change, and each teardown removes one
    // registration.
    return () -> listeners.remove(listener);
  }

  @Override
  public TearDownable addArrayObserver(Observer<? super ArrayEvent<T>> observer) {
    observers.add(observer);
    return () -> removeArrayObserver(observer);
  }

  @Override
  public void removeArrayObserver(Observer<? super ArrayEvent<T>> observer) {
    observers.remove(observer);
  }

  /** Notifies observers and listeners of a change already made to the elements. */
  protected void changed(ArrayEvent<T> event) {
    // Copies, so that observers may register or unregister while being notified.
    for (Observer<? super ArrayEvent<T>> observer : new ArrayList<>(observers)) {
      // Skips an observer that an earlier one unregistered during this round; an observer added
      // during the round is first called on the next change.
      if (observers.contains(observer)) {
        observer.onEvent(event);
      }
    }
    for (Consumer<? super BouleArray<T>> listener : new ArrayList<>(listeners)) {
      if (listeners.contains(listener)) {
        listener.accept(this);
      }
    }
  }

  /** Replaces count elements at index by the added ones, firing one change if anything changed. */
  private void splice(int index, int count, List<T> added) {
    // subList is a live view, so clearing it removes the range from items; that is why removed is
    // copied first. An out-of-range index or count throws from here before anything changes. For
    // example, splice(1, 2, [x]) on [a, b, c, d] gives [a, x, d] and fires index 1, removed [b,
    // c], added [x].
    final List<T> range = items.subList(index, index + count);
    final List<T> removed = new ArrayList<>(range);
    // A splice that neither removes nor adds, such as clear on an empty list, fires nothing.
    if (removed.isEmpty() && added.isEmpty()) {
      return;
    }
    range.clear();
    items.addAll(index, added);
    changed(new ArrayEvent<>(index, removed, added));
  }

  /** Keeps the elements that pass the filter, firing one change with the removed ones. */
  private boolean keepOnly(Predicate<? super T> keep) {
    final List<T> kept = new ArrayList<>();
    final List<T> removed = new ArrayList<>();
    int firstIndex = -1;
    for (int i = 0; i < items.size(); i++) {
      final T item = items.get(i);
      if (keep.test(item)) {
        kept.add(item);
      } else {
        // firstIndex is the first removed position in the old order. For example, removing b and d
        // from [a, b, c, d] fires index 1 and removed [b, d], even though those two were not next
        // to each other.
        firstIndex = firstIndex < 0 ? i : firstIndex;
        removed.add(item);
      }
    }
    if (removed.isEmpty()) {
      return false;
    }
    items.clear();
    items.addAll(kept);
    changed(new ArrayEvent<>(firstIndex, removed, Collections.emptyList()));
    return true;
  }

  @Override
  public boolean add(T item) {
    splice(items.size(), 0, Collections.singletonList(item));
    return true;
  }

  @Override
  public void add(int index, T item) {
    splice(index, 0, Collections.singletonList(item));
  }

  @Override
  public boolean addAll(Collection<? extends T> added) {
    return addAll(items.size(), added);
  }

  @Override
  public boolean addAll(int index, Collection<? extends T> added) {
    splice(index, 0, new ArrayList<>(added));
    // Reports true for any non-empty input.
    return !added.isEmpty();
  }

  @Override
  public T set(int index, T item) {
    final T old = items.get(index);
    // Compares by identity: setting the same object fires nothing, but an equal object that is a
    // different instance is still replaced and fired.
    if (old != item) {
      splice(index, 1, Collections.singletonList(item));
    }
    return old;
  }

  @Override
  public T remove(int index) {
    final T old = items.get(index);
    splice(index, 1, Collections.emptyList());
    return old;
  }

  @Override
  public boolean remove(Object item) {
    final int index = items.indexOf(item);
    if (index < 0) {
      return false;
    }
    remove(index);
    return true;
  }

  @Override
  public boolean removeAll(Collection<?> toRemove) {
    return keepOnly(item -> !toRemove.contains(item));
  }

  @Override
  public boolean retainAll(Collection<?> toKeep) {
    return keepOnly(toKeep::contains);
  }

  @Override
  public boolean removeIf(Predicate<? super T> filter) {
    return keepOnly(filter.negate());
  }

  @Override
  public void replaceAll(UnaryOperator<T> operator) {
    final List<T> replaced = new ArrayList<>(items);
    replaced.replaceAll(operator);
    // Compares with equals, unlike set and sort: if the operator returns equal but different
    // objects, the old objects stay and nothing fires.
    if (!replaced.equals(items)) {
      splice(0, items.size(), replaced);
    }
  }

  @Override
  public void clear() {
    splice(0, items.size(), Collections.emptyList());
  }

  /** Sorts the elements; fires a change only when the order changed. */
  @Override
  public void sort(Comparator<? super T> comparator) {
    final List<T> sorted = new ArrayList<>(items);
    sorted.sort(comparator);
    for (int i = 0; i < sorted.size(); i++) {
      // Compares by identity, and the sort is stable, so equal elements that are already in order
      // fire nothing.
      if (sorted.get(i) != items.get(i)) {
        splice(0, items.size(), sorted);
        return;
      }
    }
  }

  @Override
  public int size() {
    return items.size();
  }

  @Override
  public boolean isEmpty() {
    return items.isEmpty();
  }

  @Override
  public boolean contains(Object item) {
    return items.contains(item);
  }

  @Override
  public boolean containsAll(Collection<?> other) {
    return items.containsAll(other);
  }

  @Override
  public int indexOf(Object item) {
    return items.indexOf(item);
  }

  @Override
  public int lastIndexOf(Object item) {
    return items.lastIndexOf(item);
  }

  @Override
  public T get(int index) {
    return items.get(index);
  }

  @Override
  public Object[] toArray() {
    return items.toArray();
  }

  @Override
  public <A> A[] toArray(A[] array) {
    return items.toArray(array);
  }

  /** A read-only view of the range. */
  @Override
  public List<T> subList(int fromIndex, int toIndex) {
    // Read-only because writes through the view would skip splice and fire nothing.
    return Collections.unmodifiableList(items.subList(fromIndex, toIndex));
  }

  @Override
  public Spliterator<T> spliterator() {
    return items.spliterator();
  }

  @Override
  public void forEach(Consumer<? super T> action) {
    items.forEach(action);
  }

  @Override
  public Iterator<T> iterator() {
    return listIterator(0);
  }

  @Override
  public ListIterator<T> listIterator() {
    return listIterator(0);
  }

  /** Iterates by index; its remove, set and add go through this list, so they fire changes. */
  @Override
  public ListIterator<T> listIterator(int index) {
    // Not fail-fast: hasNext reads the current size each time, and changes made elsewhere during
    // iteration are not detected.
    return new ListIterator<T>() {
      private int cursor = index;
      private int last = -1;

      @Override
      public boolean hasNext() {
        return cursor < size();
      }

      @Override
      public T next() {
        if (!hasNext()) {
          throw new NoSuchElementException();
        }
        last = cursor++;
        return get(last);
      }

      @Override
      public boolean hasPrevious() {
        return cursor > 0;
      }

      @Override
      public T previous() {
        if (!hasPrevious()) {
          throw new NoSuchElementException();
        }
        last = --cursor;
        return get(last);
      }

      @Override
      public int nextIndex() {
        return cursor;
      }

      @Override
      public int previousIndex() {
        return cursor - 1;
      }

      @Override
      public void remove() {
        if (last < 0) {
          throw new IllegalStateException();
        }
        ArrayProxy.this.remove(last);
        // After removing at last, the following element moves down to last, so cursor goes there.
        // This also holds after previous(), where cursor already equals last.
        cursor = last;
        last = -1;
      }

      @Override
      public void set(T item) {
        if (last < 0) {
          throw new IllegalStateException();
        }
        ArrayProxy.this.set(last, item);
      }

      @Override
      public void add(T item) {
        // Inserts at cursor and steps past the new element, so next() returns the element it would
        // have returned anyway.
        ArrayProxy.this.add(cursor++, item);
        last = -1;
      }
    };
  }

  @Override
  public boolean equals(Object other) {
    // Equal to any list with the same elements in the same order, and hashCode matches that.
    return other == this || items.equals(other);
  }

  @Override
  public int hashCode() {
    return items.hashCode();
  }
}
