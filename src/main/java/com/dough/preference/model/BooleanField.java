package com.dough.preference.model;

import com.dough.boule.Key;

/**
 * A stored boolean preference of a node, under the key's name, with a default.
 */
public class BooleanField {
  private final NestedField owner;
  private final Key key;
  private final boolean defaultValue;

  public BooleanField(NestedField owner, Key key, boolean defaultValue) {
    this.owner = owner;
    this.key = key;
    this.defaultValue = defaultValue;
  }

  /** The stored value, else the default. */
  public boolean getValue() {
    final Object stored = owner.getStoredValues().get(key.toString());
    return stored instanceof Boolean ? (Boolean) stored : defaultValue;
  }

  public void setValue(boolean value) {
    final boolean oldValue = getValue();
    owner.getStoredValues().put(key.toString(), value);
    if (oldValue != value) {
      owner.fieldChanged(key, oldValue, value);
    }
  }
}
