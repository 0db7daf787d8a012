package com.dough.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Unmodifiable sets that keep the order of their items.
 */
public final class ImmutableSet {
  @SafeVarargs
  public static <E> Set<E> of(E... items) {
    return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(items)));
  }
}
