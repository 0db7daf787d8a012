package com.dough.boule;

/**
 * Boolean property (default false); a set fires only when the value changes.
 */
public class BouleBooleanProperty extends BouleProperty<Boolean> implements BouleBooleanReadOnlyProperty {
  public BouleBooleanProperty(BouleObject owner, Key key) {
    this(owner, key, false);
  }

  public BouleBooleanProperty(BouleObject owner, Key key, boolean initialValue) {
    super(owner, key, initialValue);
  }

  @Override
  public boolean getValue() {
    return get();
  }

  public void setValue(boolean value) {
    set(value);
  }

  public BouleBooleanReadOnlyProperty getReadOnlyProperty() {
    return this;
  }
}
