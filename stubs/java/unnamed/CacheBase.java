// Stands in for androidx.arch.core's SafeIterableMap: its Entry type is package-private there, so HashMapCache cannot extend it.
package unnamed;

/**
 * A map kept as a linked list of entries in the order they were added.
 */
public class CacheBase<K, V> {
    public CacheEntry<K, V> start;
    public CacheEntry<K, V> end;
    public int size;

    /**
     * Walks the list for key; null when absent.
     */
    public CacheEntry<K, V> findEntry(K key) {
        CacheEntry<K, V> entry = start;
        while (entry != null && !entry.key.equals(key)) {
            entry = entry.nextEntry;
        }
        return entry;
    }

    /**
     * Appends a new entry at the end and returns it.
     */
    public CacheEntry<K, V> addEntry(K key, V value) {
        CacheEntry<K, V> entry = new CacheEntry<K, V>(key, value);
        size++;
        if (end == null) {
            start = entry;
        } else {
            end.nextEntry = entry;
            entry.previousEntry = end;
        }
        end = entry;
        return entry;
    }

    /**
     * Adds the entry unless key is present; returns the present value, or null when added.
     */
    public V putIfAbsent(K key, V value) {
        CacheEntry<K, V> entry = findEntry(key);
        if (entry != null) {
            return entry.value;
        }
        addEntry(key, value);
        return null;
    }

    /**
     * Unlinks the entry of key; returns its value, or null when absent.
     */
    public V remove(K key) {
        CacheEntry<K, V> entry = findEntry(key);
        if (entry == null) {
            return null;
        }
        size--;
        if (entry.previousEntry != null) {
            entry.previousEntry.nextEntry = entry.nextEntry;
        } else {
            start = entry.nextEntry;
        }
        if (entry.nextEntry != null) {
            entry.nextEntry.previousEntry = entry.previousEntry;
        } else {
            end = entry.previousEntry;
        }
        return entry.value;
    }
}
