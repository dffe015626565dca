// Stands in for androidx.arch.core's SafeIterableMap.Entry, which is package-private there.
package unnamed;

import java.util.Map;

/**
 * One entry of a CacheBase list, linked to the entry before it and the one after it.
 */
public class CacheEntry<K, V> implements Map.Entry<K, V> {
    public final K key;
    public V value;
    /** The entry before this one, or null for the first. */
    public CacheEntry<K, V> previousEntry;
    /** The entry after this one, or null for the last. */
    public CacheEntry<K, V> nextEntry;

    public CacheEntry(K key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public K getKey() {
        return key;
    }

    @Override
    public V getValue() {
        return value;
    }

    @Override
    public V setValue(V value) {
        V old = this.value;
        this.value = value;
        return old;
    }
}
