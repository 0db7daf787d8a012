package com.dough.boule;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * An observable value that can be read but not set. Listeners run after each real change.
 */
public interface ReadOnlyProperty<T> {
  T get();

  /** Calls listener(old, new) on each change; the result unregisters it. */
  TearDownable addListener(BiConsumer<? super T, ? super T> listener);

  /** Calls listener(new) on each change; the result unregisters it. */
  TearDownable addSimpleListener(Consumer<? super T> listener);
}
