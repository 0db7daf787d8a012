package com.dough.boule;

/**
 * One change of a value: the source that owns it, its key (the tag), and the old and new value.
 */
public class ChangeEvent<T> extends Event {
  private final T oldValue;
  private final T newValue;

  public ChangeEvent(Object source, Key key, T oldValue, T newValue) {
    super(source, key);
    this.oldValue = oldValue;
    this.newValue = newValue;
  }

  public T getOldValue() {
    return oldValue;
  }

  public T getNewValue() {
    return newValue;
  }
}
