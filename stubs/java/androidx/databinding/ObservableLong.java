/*
 * Stand-in for androidx.databinding:databinding-runtime (not served): an observable long.
 */
package androidx.databinding;

/**
 * Unlike the library class, this is not Parcelable or Serializable.
 */
public class ObservableLong extends BaseObservable {
    private long mValue;

    public ObservableLong(long value) {
        mValue = value;
    }

    public ObservableLong() {
    }

    public long get() {
        return mValue;
    }

    public void set(long value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
