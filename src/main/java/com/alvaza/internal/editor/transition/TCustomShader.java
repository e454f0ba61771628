/*
 * Exposes the shared shader transition for a filter type chosen by the caller, with optional
 * filter parameters and duration. Each constructor funnels into the five-argument one, which hands
 * everything to TCustomShaderBase. The overrides only delegate, so the parent's behaviour is
 * reachable through this public class. Restored instances start from the private empty constructor
 * and rely on the parent's readFromParcel.
 */
package com.alvaza.internal.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TransitionObject;
import com.alvaza.internal.editor.modal.VisualM;

public class TCustomShader extends TCustomShaderBase {

    private TCustomShader() {
    }

    /**
     * 自定义算法
     *
     * @param g1         g1
     * @param g2         g2
     * @param filterType filterType
     */
    public TCustomShader(MGroup g1, MGroup g2, int filterType) {
        // The base replaces null parameters with an empty FilterParameters before storing them.
        this(g1, g2, filterType, null, 0);
    }

    /**
     * 自定义算法
     *
     * @param g1         g1
     * @param g2         g2
     * @param filterType filterType
     * @param duration   duration
     */
    public TCustomShader(MGroup g1, MGroup g2, int filterType, int duration) {
        this(g1, g2, filterType, null, duration);
    }

    /**
     * 自定义算法
     *
     * @param g1         g1
     * @param g2         g2
     * @param filterType filterType
     * @param parameters parameters
     * @param duration   duration
     */
    public TCustomShader(MGroup g1, MGroup g2, int filterType, VisualM.FilterParameters parameters, int duration) {
        super(g1, g2, filterType, parameters, duration);
    }

    @Override
    public void addFilterType(int filterType) {
        // Appends a type and empty parameters to the stored parameter buffer; getFilterType keeps
        // returning the previous type.
        super.addFilterType(filterType);
    }

    @Override
    public void setFilterType(int filterType) {
        // Replaces the parameter buffer and records this type as the one getFilterType returns.
        super.setFilterType(filterType);
    }

    @Override
    public int getFilterType() {
        return super.getFilterType();
    }

    @Override
    public void setFilterType(int filterType, VisualM.FilterParameters parameters) {
        super.setFilterType(filterType, parameters);
    }

    @Override
    public TransitionObject clone(MGroup g1, MGroup g2) {
        // The copy is rebuilt from getFilterType and transitionTime, with null parameters.
        return new TCustomShader(g1, g2, getFilterType(), transitionTime);
    }

    public static final Parcelable.Creator<TCustomShader> CREATOR = new Parcelable.Creator<TCustomShader>() {
        @Override
        public TCustomShader createFromParcel(Parcel source) {
            TCustomShader shader = new TCustomShader();
            shader.readFromParcel(source);
            return shader;
        }

        @Override
        public TCustomShader[] newArray(int size) {
            return new TCustomShader[size];
        }
    };
}
