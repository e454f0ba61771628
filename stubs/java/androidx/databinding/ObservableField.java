/*
 * Stand-in for androidx.databinding:databinding-runtime (not served): an observable value holder.
 */
package androidx.databinding;

/**
 * Unlike the library class, this is not Serializable.
 */
public class ObservableField<T> extends BaseObservable {
    private T mValue;

    public ObservableField(T value) {
        mValue = value;
    }

    public ObservableField() {
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
