/*
 * Keeps a HashMap from key to the entries CacheBase creates, so findEntry, contains and
 * getEntryBefore each answer with a map lookup. putIfAbsent and remove update the map together
 * with the base.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class HashMapCache<K, V> extends CacheBase<K, V> {

    public HashMap<K, CacheEntry<K, V>> map;

    public HashMapCache() {
        super();
        map = new HashMap<K, CacheEntry<K, V>>();
    }

    @Override
    public CacheEntry<K, V> findEntry(K key) {
        return map.get(key);
    }

    public boolean contains(K key) {
        return map.containsKey(key);
    }

    @Override
    public V putIfAbsent(K key, V value) {
        // Returns the stored value unchanged when the key exists and null otherwise; a key stored
        // with a null value also yields null.
        CacheEntry<K, V> entry = findEntry(key);
        V existingValue = null;
        if (entry != null) {
            existingValue = entry.value;
        } else {
            map.put(key, addEntry(key, value));
        }
        return existingValue;
    }

    @Override
    public V remove(K key) {
        V value = super.remove(key);
        map.remove(key);
        return value;
    }

    /**
     * Null when the key is absent; otherwise the entry's previousEntry, which may itself be null.
     */
    public Map.Entry<K, V> getEntryBefore(K key) {
        if (!contains(key)) {
            return null;
        }
        CacheEntry<K, V> entry = map.get(key);

        return entry.previousEntry;
    }
}
