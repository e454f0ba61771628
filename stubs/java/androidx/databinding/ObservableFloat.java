/*
 * Stand-in for androidx.databinding:databinding-runtime (not served): an observable float.
 */
package androidx.databinding;

/**
 * Unlike the library class, this is not Parcelable or Serializable.
 */
public class ObservableFloat extends BaseObservable {
    private float mValue;

    public ObservableFloat(float value) {
        mValue = value;
    }

    public ObservableFloat() {
    }

    public float get() {
        return mValue;
    }

    public void set(float value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
