package com.dough.boule.computed;

import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.boule.ReadOnlyProperty;
import com.dough.boule.TearDownable;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Read-only property computed from its owner: recomputed, and fired under its key, whenever one
 * of the owner's dependency keys fires. Holds the initial value until the first recomputation.
 */
public class DerivedProperty<T, O extends BouleObject> implements ReadOnlyProperty<T> {
  private final BouleProperty<T> value;

  public DerivedProperty(O owner, Key key, T initialValue, Function<O, T> compute, Key... dependencies) {
    this.value = new BouleProperty<>(owner, key, initialValue);
    for (Key dependency : dependencies) {
      owner.addObserver(dependency, event -> value.set(compute.apply(owner)));
    }
  }

  @Override
  public T get() {
    return value.get();
  }

  @Override
  public TearDownable addListener(BiConsumer<? super T, ? super T> listener) {
    return value.addListener(listener);
  }

  @Override
  public TearDownable addSimpleListener(Consumer<? super T> listener) {
    return value.addSimpleListener(listener);
  }
}
