package com.dough.preference.model;

import com.dough.boule.Key;

import java.util.Map;

/**
 * A node of the preference tree that owns fields and nested preferences.
 */
public interface NestedField {
  /** The values stored under this node by name (created on first use). */
  Map<String, Object> getStoredValues();

  /** Called by a field of this node after it stored a different value. */
  void fieldChanged(Key key, Object oldValue, Object newValue);
}
