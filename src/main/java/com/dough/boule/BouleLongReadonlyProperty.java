package com.dough.boule;

/**
 * Read-only view of a long property.
 */
public interface BouleLongReadonlyProperty extends ReadOnlyProperty<Long> {
}
