package com.dough.util;

import javax.inject.Inject;

/**
 * Creates the logger of a class, named after it.
 */
public class DoughLoggerFactory {
  @Inject
  public DoughLoggerFactory() {
  }


  public DoughLogger getLogger(final Class<?> type) {
    return new DoughLogger(type.getSimpleName());
  }
}
