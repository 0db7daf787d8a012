package com.dough.boule;

import java.util.Objects;

/**
 * Property that never holds null: setting null is rejected.
 */
public class BouleNonNullProperty<T> extends BouleProperty<T> {
  public BouleNonNullProperty(BouleObject owner, Key key, T initialValue) {
    super(owner, key, Objects.requireNonNull(initialValue));
  }

  @Override
  public void set(T value) {
    super.set(Objects.requireNonNull(value));
  }
}
