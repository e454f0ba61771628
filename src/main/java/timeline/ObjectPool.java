package timeline;

import android.util.SparseArray;

import com.alvaza.utils.Log;

/**
 * LIFO pool with a fixed capacity. Duplicates are detected by hashCode, so distinct objects with
 * equal hash codes count as the same.
 */
public class ObjectPool<T> {
    public final Object[] items;
    public int size;
    public final SparseArray indexByHash;

    public ObjectPool(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }

        items = new Object[maxSize];
        indexByHash = new SparseArray();
    }

    /**
     * Returns a T instance from the pool if it is not
     * empty. Returns null if the pool is empty.
     */
    public T acquire() {
        if (size > 0) {
            final int lastIndex = size - 1;
            final Object[] items = this.items;
            T instance = (T) items[lastIndex];
            // Clears the slot so the pool keeps no reference to a handed-out instance.
            items[lastIndex] = null;
            size = lastIndex;
            if (null != instance)
                indexByHash.remove(instance.hashCode());
            return instance;
        } else {
            return null;
        }
    }

    public final boolean contains(T instance) {
        // A null entry is never indexed by hash, so only a scan can find it. At most one null can
        // be pooled.
        if (null == instance) {
            // null, iterate the whole pool
            for (int i = 0; i < size; i++) {
                if (items[i] == null)
                    return true;
            }
            return false;
        }
        return indexByHash.get(instance.hashCode()) != null;
    }

    /**
     * Releases an instance to the pool.
     *
     * @param instance The instance to release.
     * @return Whether the instance was added to the pool.
     */
    public boolean release(T instance) {
        boolean release = false;
        if (contains(instance)) {
            Log.e("AlvaZa", "Already in the pool!");
            return false;
        }
        // When the pool is full, the instance is dropped and false is returned without logging.
        if (size < items.length) {
            items[size++] = instance;
            release = true;
            if (null != instance)
                indexByHash.put(instance.hashCode(), instance);
        }
        return release;
    }

}
