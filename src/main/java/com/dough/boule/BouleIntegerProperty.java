package com.dough.boule;

/**
 * Int property (default 0); a set fires only when the value changes.
 */
public class BouleIntegerProperty extends BouleProperty<Integer> implements BouleIntegerReadOnlyProperty {
  public BouleIntegerProperty(BouleObject owner, Key key) {
    this(owner, key, 0);
  }

  public BouleIntegerProperty(BouleObject owner, Key key, int initialValue) {
    super(owner, key, initialValue);
  }

  public int getValue() {
    return get();
  }

  public void setValue(int value) {
    set(value);
  }

  public BouleIntegerReadOnlyProperty getReadOnlyProperty() {
    return this;
  }
}
