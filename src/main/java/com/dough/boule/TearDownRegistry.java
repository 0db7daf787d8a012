package com.dough.boule;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects TearDownables and tears them all down together.
 */
public class TearDownRegistry {
  private final List<TearDownable> tearDownables = new ArrayList<>();

  public void register(TearDownable tearDownable) {
    tearDownables.add(tearDownable);
  }

  /** Tears down everything registered so far, each once. */
  public void tearDown() {
    final List<TearDownable> registered = new ArrayList<>(tearDownables);
    tearDownables.clear();
    for (TearDownable tearDownable : registered) {
      tearDownable.tearDown();
    }
  }
}
