package com.dough.boule;

/**
 * Long property; a set fires only when the value changes.
 */
public class BouleLongProperty extends BouleProperty<Long> implements BouleLongReadonlyProperty {
  public BouleLongProperty(BouleObject owner, Key key, long initialValue) {
    super(owner, key, initialValue);
  }

  public long getValue() {
    return get();
  }

  public void setValue(long value) {
    set(value);
  }

  public BouleLongReadonlyProperty getReadOnlyProperty() {
    return this;
  }
}
