package com.dough.boule;

/**
 * Double property (NaN allowed); a set fires only when the value changes.
 */
public class BouleDoubleProperty extends BouleProperty<Double> implements BouleDoubleReadOnlyProperty {
  public BouleDoubleProperty(BouleObject owner, Key key, double initialValue) {
    super(owner, key, initialValue);
  }

  public double getValue() {
    return get();
  }

  public void setValue(double value) {
    set(value);
  }

  public BouleDoubleReadOnlyProperty getReadOnlyProperty() {
    return this;
  }
}
