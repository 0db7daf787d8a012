package com.dough.boule;

/**
 * Receives the events of whatever it is registered with.
 */
@FunctionalInterface
public interface Observer<E> {
  void onEvent(E event);
}
