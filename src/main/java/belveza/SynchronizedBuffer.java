/*
 * Makes a BaseQueue's acquire and release mutually exclusive by running both under one shared
 * public lock object.
 */
package belveza;

public class SynchronizedBuffer<T> extends BaseQueue<T> {
    public final Object lock = new Object();

    public SynchronizedBuffer(int size) {
        super(size);
    }

    @Override
    public T acquire() {
        synchronized (lock) {
            return super.acquire();
        }
    }

    @Override
    public boolean release(T obj) {
        synchronized (lock) {
            return super.release(obj);
        }
    }
}
