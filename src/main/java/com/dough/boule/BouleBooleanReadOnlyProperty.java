package com.dough.boule;

/**
 * Read-only view of a boolean property.
 */
public interface BouleBooleanReadOnlyProperty extends ReadOnlyProperty<Boolean> {
  boolean getValue();
}
