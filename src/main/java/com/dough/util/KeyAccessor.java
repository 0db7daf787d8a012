package com.dough.util;

/**
 * Reads, and where supported writes, the key of a keyed list's element.
 */
public interface KeyAccessor<K, V> {
  K get(V object);

  void set(V object, K key);
}
