package com.dough.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A one-to-one map that looks up in both directions.
 */
public final class BiMap<K, V> {
  private final Map<K, V> values = new HashMap<>();
  private final Map<V, K> keys = new HashMap<>();

  private BiMap() {
  }

  /** Maps each constant's name to the constant. */
  public static <E extends Enum<E>> BiMap<String, E> toBiMap(E[] values) {
    final BiMap<String, E> map = new BiMap<>();
    for (E value : values) {
      map.values.put(value.name(), value);
      map.keys.put(value, value.name());
    }
    return map;
  }

  /** The value of the key, null when absent. */
  public V get(K key) {
    return values.get(key);
  }

  /** The key of the value, null when absent. */
  public K getKey(V value) {
    return keys.get(value);
  }
}
