package com.dough.util;

/**
 * KeyAccessor for String keys.
 */
public interface StringKeyAccessor<V> extends KeyAccessor<String, V> {
}
