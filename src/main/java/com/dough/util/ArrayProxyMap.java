package com.dough.util;

import com.dough.boule.ArrayEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Observable list with a key index: each element's key is read through the KeyAccessor when it
 * is added. Adding an element whose key is present replaces the present one in place.
 */
public class ArrayProxyMap<K, V> extends ArrayProxy<V> {
  private final KeyAccessor<K, V> keyAccessor;
  private final Function<K, V> creator;
  private final Map<K, V> lookup = new LinkedHashMap<>();

  /**
   * The element type is only needed by platforms that build typed arrays.
   */
  public ArrayProxyMap(Class<V> type, KeyAccessor<K, V> keyAccessor, Function<K, V> creator) {
    this.keyAccessor = keyAccessor;
    this.creator = creator;
  }

  /** A creator that creates nothing: findByKeyElseCreate then behaves as findByKey. */
  public static <K, V> Function<K, V> noCreator() {
    return key -> null;
  }

  public V findByKey(K key) {
    return lookup.get(key);
  }

  public V findByKeyElseCreate(K key) {
    return findByKeyElseCreate(key, creator);
  }

  /** Returns the element with the key, else adds and returns what the creator makes (if anything). */
  public V findByKeyElseCreate(K key, Function<K, V> creator) {
    V value = lookup.get(key);
    if (value == null) {
      value = creator.apply(key);
      if (value != null) {
        add(value);
      }
    }
    return value;
  }

  public boolean containsKey(K key) {
    return lookup.containsKey(key);
  }

  public boolean removeByKey(K key) {
    final V value = lookup.get(key);
    return value != null && removeIf(item -> item == value);
  }

  public void removeByKeys(Collection<K> keys) {
    final Set<V> values = Collections.newSetFromMap(new IdentityHashMap<>());
    for (K key : keys) {
      final V value = lookup.get(key);
      if (value != null) {
        values.add(value);
      }
    }
    if (!values.isEmpty()) {
      removeIf(values::contains);
    }
  }

  public Map<K, V> getLookupUnmodifiable() {
    return Collections.unmodifiableMap(lookup);
  }

  public Set<K> keySet() {
    return Collections.unmodifiableSet(lookup.keySet());
  }

  /** The elements in list order. */
  public Collection<V> values() {
    return Collections.unmodifiableList(this);
  }

  public Set<Map.Entry<K, V>> entrySet() {
    return Collections.unmodifiableMap(lookup).entrySet();
  }

  @Override
  public boolean add(V value) {
    add(size(), value);
    return true;
  }

  @Override
  public void add(int index, V value) {
    final V present = lookup.get(keyAccessor.get(value));
    if (present == null) {
      super.add(index, value);
    } else {
      set(indexOf(present), value);
    }
  }

  @Override
  public boolean addAll(int index, Collection<? extends V> values) {
    int position = index;
    for (V value : values) {
      final int before = size();
      add(position, value);
      position += size() - before;
    }
    return !values.isEmpty();
  }

  /** Indexes the added elements by their key as they are now, then notifies. */
  @Override
  protected void changed(ArrayEvent<V> event) {
    final Set<V> removed = Collections.newSetFromMap(new IdentityHashMap<>());
    removed.addAll(event.getRemoved());
    lookup.values().removeIf(removed::contains);
    for (V value : event.toAddedIterable()) {
      lookup.put(keyAccessor.get(value), value);
    }
    super.changed(event);
  }
}
