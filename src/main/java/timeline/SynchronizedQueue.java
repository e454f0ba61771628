/*
 * Wraps ObjectPool so that acquire and release both run under one shared lock object, serializing
 * pool access across threads.
 */
package timeline;

public class SynchronizedQueue<T> extends ObjectPool<T> {
    public final Object lock = new Object();

    public SynchronizedQueue(int capacity) {
        super(capacity);
    }

    @Override
    public T acquire() {
        synchronized (lock) {
            return super.acquire();
        }
    }

    @Override
    public boolean release(T toRelease) {
        synchronized (lock) {
            return super.release(toRelease);
        }
    }
}
