package com.dough.boule;

/**
 * Releases listeners and subscriptions; calling it again does nothing more.
 */
@FunctionalInterface
public interface TearDownable {
  void tearDown();
}
