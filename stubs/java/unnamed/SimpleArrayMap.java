// Stands in for androidx.collection.SimpleArrayMap, whose mArray, mSize and indexOfValue that ArrayMap reads are package-private there.
package unnamed;

import java.util.Objects;

/**
 * A map kept in one array, keys and values interleaved: key i at mArray[2i], its value at mArray[2i + 1].
 */
public class SimpleArrayMap<K, V> {
    public Object[] mArray;
    public int mSize;

    public SimpleArrayMap() {
        this(0);
    }

    public SimpleArrayMap(int capacity) {
        mArray = new Object[capacity << 1];
    }

    public SimpleArrayMap(SimpleArrayMap<K, V> map) {
        this(map == null ? 0 : map.mSize);
        if (map != null) {
            System.arraycopy(map.mArray, 0, mArray, 0, map.mSize << 1);
            mSize = map.mSize;
        }
    }

    /**
     * Grows the array to hold at least capacity entries.
     */
    public void ensureCapacity(int capacity) {
        if (mArray.length < capacity << 1) {
            Object[] array = new Object[capacity << 1];
            System.arraycopy(mArray, 0, array, 0, mSize << 1);
            mArray = array;
        }
    }

    /**
     * Returns the index of key, or -1.
     */
    public int indexOfKey(Object key) {
        for (int i = 0; i < mSize; i++) {
            if (Objects.equals(mArray[i << 1], key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first entry holding value, or -1.
     */
    public int indexOfValue(Object value) {
        for (int i = 0; i < mSize; i++) {
            if (Objects.equals(mArray[(i << 1) + 1], value)) {
                return i;
            }
        }
        return -1;
    }

    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    @SuppressWarnings("unchecked")
    public V get(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? (V) mArray[(index << 1) + 1] : null;
    }

    /**
     * Replaces the value of an existing key, or appends the entry; returns the old value.
     */
    public V put(K key, V value) {
        int index = indexOfKey(key);
        if (index >= 0) {
            return setValueAt(index, value);
        }
        ensureCapacity(mSize == 0 ? 4 : Math.max(mSize + 1, mArray.length));
        mArray[mSize << 1] = key;
        mArray[(mSize << 1) + 1] = value;
        mSize++;
        return null;
    }

    @SuppressWarnings("unchecked")
    public V setValueAt(int index, V value) {
        V old = (V) mArray[(index << 1) + 1];
        mArray[(index << 1) + 1] = value;
        return old;
    }

    /**
     * Removes the entry at index, moving the later ones down; returns its value.
     */
    @SuppressWarnings("unchecked")
    public V removeAt(int index) {
        V old = (V) mArray[(index << 1) + 1];
        System.arraycopy(mArray, (index + 1) << 1, mArray, index << 1, (mSize - index - 1) << 1);
        mSize--;
        mArray[mSize << 1] = null;
        mArray[(mSize << 1) + 1] = null;
        return old;
    }

    public V remove(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? removeAt(index) : null;
    }

    public void clear() {
        mArray = new Object[0];
        mSize = 0;
    }

    public int size() {
        return mSize;
    }

    public boolean isEmpty() {
        return mSize == 0;
    }
}
