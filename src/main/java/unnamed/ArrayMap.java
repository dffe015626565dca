/*
 * Adapts SimpleArrayMap into a full java.util.Map by adding the entrySet, keySet and values views
 * plus bulk operations. The views all come from one lazily built MapCollections whose callbacks
 * read the inherited mSize and mArray and forward writes to the inherited put, setValueAt,
 * removeAt and clear. As a result, edits made through any view change this map directly. putAll
 * reserves capacity before inserting.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ArrayMap<K, V> extends SimpleArrayMap<K, V> implements Map<K, V> {
    /**
     * Null until the first getCollections call, then reused, so every view shares this one
     * adapter.
     */
    public MapCollections<K, V> mCollections;

    public ArrayMap() {
    }

    public ArrayMap(int capacity) {
        super(capacity);
    }

    public ArrayMap(SimpleArrayMap map) {
        super(map);
    }

    /**
     * Builds the anonymous adapter on the first call and returns the same instance on every later
     * call.
     */
    public final MapCollections<K, V> getCollections() {
        if (mCollections == null) {
            mCollections = new MapCollections<K, V>() {
                @Override
                public int colGetSize() {
                    return mSize;
                }

                @Override
                public Object colGetEntry(int index, int offset) {
                    // Keys and values are interleaved in mArray, so entry index i uses slots 2i
                    // and 2i+1 and offset picks between them; index 3 with offset 1 reads
                    // mArray[7].
                    return mArray[(index << 1) + offset];
                }

                @Override
                public int colIndexOfKey(Object key) {
                    return indexOfKey(key);
                }

                @Override
                public int colIndexOfValue(Object value) {
                    return indexOfValue(value);
                }

                @Override
                public void colPut(K key, V value) {
                    put(key, value);
                }

                @Override
                public V colSetValue(int index, V value) {
                    return setValueAt(index, value);
                }

                @Override
                public void colRemoveAt(int index) {
                    removeAt(index);
                }

                @Override
                public void colClear() {
                    clear();
                }

                @Override
                public Map<K, V> colGetMap() {
                    return ArrayMap.this;
                }
            };
        }
        return mCollections;
    }

    public boolean retainAll(Collection<?> collection) {
        return MapCollections.retainAllHelper(this, collection);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // Sizes for the case where no incoming key already exists; for example, 4 entries plus a
        // 3-entry map reserves room for 7.
        ensureCapacity(mSize + map.size());
        for (Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return getCollections().getEntrySet();
    }

    @Override
    public Set<K> keySet() {
        return getCollections().getKeySet();
    }

    @Override
    public Collection<V> values() {
        return getCollections().getValues();
    }
}
