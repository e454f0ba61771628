/*
 * Groups several EffectInfo objects into one unit that can be parcelled, and holds a transient
 * list of bound EffectResource objects. Only the effect list is written to the Parcel, as a typed
 * list, so bindings are lost on a round trip. The insertion point comes from the last bound
 * resource.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.internal.EffectResource;

import java.util.List;

/**
 * 多个效果组成的描述结构.
 */
public class EffectMultiple implements Parcelable, Pip {
    public static final Creator<EffectMultiple> CREATOR = new Creator<EffectMultiple>() {
        @Override
        public EffectMultiple[] newArray(int size) {
            return new EffectMultiple[size];
        }

        @Override
        public EffectMultiple createFromParcel(Parcel source) {
            return new EffectMultiple(source);
        }
    };
    private List<EffectInfo> effects;
    /**
     * Transient and not written to the Parcel.
     */
    private transient List<EffectResource> boundObjects;

    public EffectMultiple() {
    }


    /**
     * @hide
     */
    public void bindInternalObject(Object object) {
        // Any List is accepted and cast without checking its elements. Anything else, including
        // null, clears the binding.
        if (object instanceof List) {
            boundObjects = (List<EffectResource>) object;
        } else {
            boundObjects = null;
        }
    }

    @Override
    public Object getBindObject() {
        return boundObjects;
    }

    @Override
    public VisualM getInsertAtImp() {
        // Null or empty bindings give null. Otherwise the last element decides, and a null last
        // element also gives null.
        if (boundObjects == null || boundObjects.size() == 0) {
            return null;
        }
        int size = boundObjects.size();
        EffectResource object = boundObjects.get(size - 1);
        return object != null ? object.getInsertAtImp() : null;
    }

    public List<EffectInfo> getList() {
        // Returns the stored list itself, so callers share it.
        return effects;
    }

    public boolean hasData() {
        return effects != null && effects.size() > 0;
    }

    /**
     * 设置内容
     *
     * @param effects 多个效果组成.
     */
    public EffectMultiple(List<EffectInfo> effects) {
        // Keeps the caller's list itself, not a copy.
        this.effects = effects;
    }

    public EffectMultiple(Parcel source) {
        effects = source.createTypedArrayList(EffectInfo.CREATOR);
    }

    public void setValue(List<EffectInfo> effects) {
        this.effects = effects;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(effects);
    }
}
