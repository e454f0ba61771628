/*
 * Stand-in for androidx.databinding:databinding-runtime (not served): an observable boolean.
 */
package androidx.databinding;

/**
 * Unlike the library class, this is not Parcelable or Serializable.
 */
public class ObservableBoolean extends BaseObservable {
    private boolean mValue;

    public ObservableBoolean(boolean value) {
        mValue = value;
    }

    public ObservableBoolean() {
    }

    public boolean get() {
        return mValue;
    }

    public void set(boolean value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
