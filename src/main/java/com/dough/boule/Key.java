package com.dough.boule;

/**
 * Names one observable value of a BouleObject; implemented by the Property enums.
 */
public interface Key {
}
