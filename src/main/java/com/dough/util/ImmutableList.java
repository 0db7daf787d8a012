/*
 * Both forms copy the items into a new ArrayList and wrap it as unmodifiable; the varargs form
 * goes through the collection form.
 */
package com.dough.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Unmodifiable copies of the given items.
 */
public final class ImmutableList {
  @SafeVarargs
  public static <E> List<E> of(E... items) {
    return of(Arrays.asList(items));
  }

  public static <E> List<E> of(Collection<? extends E> items) {
    return Collections.unmodifiableList(new ArrayList<>(items));
  }
}
