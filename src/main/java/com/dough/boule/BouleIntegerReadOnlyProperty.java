package com.dough.boule;

/**
 * Read-only view of an int property.
 */
public interface BouleIntegerReadOnlyProperty extends ReadOnlyProperty<Integer> {
}
