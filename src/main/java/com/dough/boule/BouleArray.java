package com.dough.boule;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

/**
 * Observable ordered list: every mutation notifies its array observers and simple listeners.
 */
public interface BouleArray<T> extends List<T> {
  /** The first element, null when empty. */
  T getFirstObject();

  /** The last element, null when empty. */
  T getLastObject();

  /** Replaces the whole content in one change. */
  void setAll(Collection<? extends T> items);

  TearDownable addSimpleArrayListener(Consumer<? super BouleArray<T>> listener);

  TearDownable addArrayObserver(Observer<? super ArrayEvent<T>> observer);

  /** Removes the observer instance that was added. */
  void removeArrayObserver(Observer<? super ArrayEvent<T>> observer);
}
