package com.dough.preference.model;

import com.dough.boule.Key;
import com.dough.util.BiMap;

/**
 * A stored enum preference of a node, kept as the constant's mapped string under the key's name.
 * A missing or unknown stored string gives the default.
 */
public class EnumField<E extends Enum<E>> {
  private final NestedField owner;
  private final Key key;
  private final E defaultValue;
  private final BiMap<String, E> mapping;

  public EnumField(NestedField owner, Key key, E defaultValue, BiMap<String, E> mapping) {
    this.owner = owner;
    this.key = key;
    this.defaultValue = defaultValue;
    this.mapping = mapping;
  }

  public E getValue() {
    final Object stored = owner.getStoredValues().get(key.toString());
    final E value = stored instanceof String ? mapping.get((String) stored) : null;
    return value == null ? defaultValue : value;
  }

  public void setValue(E value) {
    final E oldValue = getValue();
    owner.getStoredValues().put(key.toString(), mapping.getKey(value));
    if (oldValue != getValue()) {
      owner.fieldChanged(key, oldValue, getValue());
    }
  }
}
