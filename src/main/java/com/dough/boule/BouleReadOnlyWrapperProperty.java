package com.dough.boule;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Writable property whose owner hands out only its read-only view. Each set passes through
 * validate(), whose result is stored (an exception rejects the value).
 */
public class BouleReadOnlyWrapperProperty<T> extends BouleProperty<T> {
  private final List<Observer<? super ChangeEvent>> beforeObservers = new ArrayList<>();

  public BouleReadOnlyWrapperProperty(BouleObject owner, Key key) {
    super(owner, key);
  }

  public BouleReadOnlyWrapperProperty(BouleObject owner, Key key, T initialValue) {
    super(owner, key, initialValue);
  }

  /** Returns the value to store for the given one; the default stores it unchanged. */
  protected T validate(T value) {
    return value;
  }

  @Override
  public void set(T value) {
    final T validated = validate(value);
    if (Objects.equals(get(), validated)) {
      return;
    }
    BouleObject.notify(beforeObservers, createEvent(validated));
    super.set(validated);
  }

  public ReadOnlyProperty<T> getReadOnlyProperty() {
    return this;
  }

  /** Stops following the property given to bind(). */
  public void unbind() {
    dropBinding();
  }

  /** Adds an observer that is notified before the value changes, while get() still has the old value. */
  public TearDownable addBeforeObserver(Observer<? super ChangeEvent> observer) {
    beforeObservers.add(observer);
    return () -> beforeObservers.remove(observer);
  }
}
