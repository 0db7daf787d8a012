package com.dough.boule;

/**
 * Read-only view of a double property.
 */
public interface BouleDoubleReadOnlyProperty extends ReadOnlyProperty<Double> {
}
