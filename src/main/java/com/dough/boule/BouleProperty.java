package com.dough.boule;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * A value owned by a BouleObject under a Key. A set that really changes the value notifies this
 * property's observers and listeners, then the owner's observers of the key.
 */
public class BouleProperty<T> implements ReadOnlyProperty<T> {
  private final BouleObject owner;
  private final Key key;
  private final List<Observer<? super ChangeEvent>> observers = new ArrayList<>();
  private T value;
  /** Counts the changes, so that a notification overtaken by a newer change stops. */
  private int version;
  private TearDownable binding;

  public BouleProperty(BouleObject owner, Key key) {
    this(owner, key, null);
  }

  public BouleProperty(BouleObject owner, Key key, T initialValue) {
    this.owner = owner;
    this.key = key;
    this.value = initialValue;
  }

  @Override
  public T get() {
    return value;
  }

  public void set(T value) {
    final T oldValue = this.value;
    if (Objects.equals(oldValue, value)) {
      return;
    }
    this.value = value;
    final int current = ++version;
    final ChangeEvent<T> event = new ChangeEvent<>(owner, key, oldValue, value);
    // Observers may add or remove observers, or set a newer value that they have then all been told.
    for (Observer<? super ChangeEvent> observer : new ArrayList<>(observers)) {
      if (version != current) {
        return;
      }
      if (observers.contains(observer)) {
        observer.onEvent(event);
      }
    }
    if (owner != null && version == current) {
      owner.trigger(event);
    }
  }

  /** Copies the source now and on each of its changes, replacing any earlier binding. */
  public void bind(ReadOnlyProperty<? extends T> source) {
    dropBinding();
    set(source.get());
    binding = source.addSimpleListener(this::set);
  }

  /** Keeps this property and the other equal, starting from the other's value. */
  public void bindBothWays(BouleProperty<T> other) {
    set(other.get());
    other.addSimpleListener(this::set);
    addSimpleListener(other::set);
  }

  @Override
  public TearDownable addListener(BiConsumer<? super T, ? super T> listener) {
    return addObserver(event -> listener.accept(cast(event.getOldValue()), cast(event.getNewValue())));
  }

  @Override
  public TearDownable addSimpleListener(Consumer<? super T> listener) {
    return addObserver(event -> listener.accept(cast(event.getNewValue())));
  }

  public TearDownable addObserver(Observer<? super ChangeEvent> observer) {
    observers.add(observer);
    return () -> removeObserver(observer);
  }

  /** Removes the observer instance that was added. */
  public void removeObserver(Observer<? super ChangeEvent> observer) {
    observers.remove(observer);
  }

  /** Adds the observer and delivers the current value to it at once (old value null). */
  public TearDownable addWeakObserverAndTrigger(Observer<? super ChangeEvent> observer) {
    final TearDownable tearDownable = addObserver(observer);
    observer.onEvent(new ChangeEvent<>(owner, key, null, value));
    return tearDownable;
  }

  void dropBinding() {
    if (binding != null) {
      binding.tearDown();
      binding = null;
    }
  }

  ChangeEvent<T> createEvent(T newValue) {
    return new ChangeEvent<>(owner, key, value, newValue);
  }

  @SuppressWarnings("unchecked")
  private T cast(Object value) {
    return (T) value;
  }
}
