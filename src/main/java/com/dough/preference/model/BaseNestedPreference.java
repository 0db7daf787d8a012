package com.dough.preference.model;

import com.dough.boule.BouleObject;
import com.dough.boule.Key;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named node of the preference tree: its fields are stored in a map kept under its name in the
 * parent's values (a node without parent is a root and holds its own map). A field change fires
 * the field's key on this node.
 */
public abstract class BaseNestedPreference extends BouleObject implements NestedField {
  private final NestedField parent;
  private final String name;
  private final Map<String, Object> rootValues = new LinkedHashMap<>();

  public BaseNestedPreference(NestedField parent, String name) {
    this.parent = parent;
    this.name = name;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Map<String, Object> getStoredValues() {
    if (parent == null) {
      return rootValues;
    }
    return (Map<String, Object>) parent.getStoredValues().computeIfAbsent(name, key -> new LinkedHashMap<String, Object>());
  }

  @Override
  public void fieldChanged(Key key, Object oldValue, Object newValue) {
    trigger(willTrigger(key, oldValue, newValue));
  }
}
