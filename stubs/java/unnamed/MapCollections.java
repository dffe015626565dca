// Stands in for androidx.collection's MapCollections, which is package-private there.
package unnamed;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Live entry, key and value views over an indexed map, built from the col* methods a subclass gives.
 */
public abstract class MapCollections<K, V> {

    public abstract int colGetSize();

    public abstract Object colGetEntry(int index, int offset);

    public abstract int colIndexOfKey(Object key);

    public abstract int colIndexOfValue(Object value);

    public abstract Map<K, V> colGetMap();

    public abstract void colPut(K key, V value);

    public abstract V colSetValue(int index, V value);

    public abstract void colRemoveAt(int index);

    public abstract void colClear();

    /**
     * Removes the keys of map that collection does not hold; true when any was removed.
     */
    public static <K, V> boolean retainAllHelper(Map<K, V> map, Collection<?> collection) {
        int oldSize = map.size();
        Iterator<K> it = map.keySet().iterator();
        while (it.hasNext()) {
            if (!collection.contains(it.next())) {
                it.remove();
            }
        }
        return oldSize != map.size();
    }

    /**
     * Walks the indexes, returning what next(index) gives; remove() removes the last one returned.
     */
    public abstract class IndexIterator<T> implements Iterator<T> {
        public int index;
        public boolean canRemove;

        public abstract T next(int index);

        @Override
        public boolean hasNext() {
            return index < colGetSize();
        }

        @Override
        public T next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            canRemove = true;
            return next(index++);
        }

        @Override
        public void remove() {
            if (!canRemove) {
                throw new IllegalStateException();
            }
            colRemoveAt(--index);
            canRemove = false;
        }
    }

    /**
     * The entry at one index, reading and writing through to the map.
     */
    public class IndexEntry implements Map.Entry<K, V> {
        /**
         * Unlike the entries androidx.collection's MapCollections hands out, this one keeps
         * Object's equals and hashCode. Two entries for the same key and value are therefore not
         * equal, and the entry set's hashCode, which sums its entries' hash codes, does not follow
         * the map's contents.
         */
        public final int index;

        public IndexEntry(int index) {
            this.index = index;
        }

        @SuppressWarnings("unchecked")
        @Override
        public K getKey() {
            return (K) colGetEntry(index, 0);
        }

        @SuppressWarnings("unchecked")
        @Override
        public V getValue() {
            return (V) colGetEntry(index, 1);
        }

        @Override
        public V setValue(V value) {
            return colSetValue(index, value);
        }
    }

    public Set<Map.Entry<K, V>> getEntrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                return new IndexIterator<Map.Entry<K, V>>() {
                    @Override
                    public Map.Entry<K, V> next(int index) {
                        return new IndexEntry(index);
                    }
                };
            }

            @Override
            public int size() {
                return colGetSize();
            }
        };
    }

    public Set<K> getKeySet() {
        return new AbstractSet<K>() {
            @SuppressWarnings("unchecked")
            @Override
            public Iterator<K> iterator() {
                return new IndexIterator<K>() {
                    @Override
                    public K next(int index) {
                        return (K) colGetEntry(index, 0);
                    }
                };
            }

            @Override
            public int size() {
                return colGetSize();
            }

            @Override
            public boolean contains(Object key) {
                return colIndexOfKey(key) >= 0;
            }

            @Override
            public boolean remove(Object key) {
                int index = colIndexOfKey(key);
                if (index < 0) {
                    return false;
                }
                colRemoveAt(index);
                return true;
            }
        };
    }

    public Collection<V> getValues() {
        return new AbstractCollection<V>() {
            @SuppressWarnings("unchecked")
            @Override
            public Iterator<V> iterator() {
                return new IndexIterator<V>() {
                    @Override
                    public V next(int index) {
                        return (V) colGetEntry(index, 1);
                    }
                };
            }

            @Override
            public int size() {
                return colGetSize();
            }

            @Override
            public boolean contains(Object value) {
                return colIndexOfValue(value) >= 0;
            }
        };
    }
}
