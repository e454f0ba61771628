/*
 * A transition driven by a resource file; the path and range go into filter parameters for filter
 * type 65539. A range constant is stored under "transition_range" and kept in a field for clone.
 * The path is checked through FileUtils with the editor's context only after the base constructor
 * has built the filter. The duration, overlaps and input status are then set a second time.
 */
package com.alvaza.internal.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TransitionObject;
import com.alvaza.internal.editor.modal.VisualM;

import java.security.InvalidParameterException;

public class TPag extends TCustomShaderBase {

    /**
     * These values are written into the parameter map unchanged; nothing limits range to these
     * four.
     */
    public static final int RANGE_ALL = 0;
    public static final int RANGE_OUT_MEDIA_ONLY = 1;
    public static final int RANGE_IN_MEDIA_ONLY = 2;
    public static final int RANGE_OVERLAY = 3;

    private int range = RANGE_ALL;

    private TPag() {
    }

    /**
     * @param g1       g1
     * @param g2       g2
     * @param strPag   Pag path
     * @param duration duration
     */
    public TPag(MGroup g1, MGroup g2, String strPag, int duration) {
        this(g1, g2, strPag, duration, RANGE_ALL);
    }

    /**
     * @param g1       g1
     * @param g2       g2
     * @param strPag   Pag path
     * @param duration duration
     * @param range    range {@link #RANGE_ALL}{@link #RANGE_OUT_MEDIA_ONLY}{@link #RANGE_IN_MEDIA_ONLY}{@link #RANGE_OVERLAY}
     */
    public TPag(MGroup g1, MGroup g2, String strPag, int duration, int range) {
        // createFilterParameters runs before the base constructor body, so the parameters exist
        // when the base stores them.
        super(g1, g2, 65539, createFilterParameters(strPag, range), duration);
        this.range = range;
        // Throws InvalidParameterException after the base setup has already run.
        if (TextUtils.isEmpty(strPag) || !FileUtils.isExist(EnhanceVideoEditor.getContext(), strPag)) {
            throw new InvalidParameterException("Pag path is null or not exists!");
        }
        setTransitionTime(duration);
        createOverlapObjects(g1, g2);
        setTransitionInputObjectsStatus(g1, g2);
    }

    private static VisualM.FilterParameters createFilterParameters(String strPag, int range) {
        VisualM.FilterParameters parameters = new VisualM.FilterParameters();
        // The same type code is placed inside the parameters, along with the "resourcePath" and
        // "transition_range" keys.
        parameters.setFilterType(65539);
        parameters.put("resourcePath", strPag);
        parameters.put("transition_range", range);
        return parameters;
    }

    @Override
    public TransitionObject clone(MGroup g1, MGroup g2) {

        // The path comes from getMediaFilePath rather than a stored field, and range comes from
        // the field.
        return new TPag(g1, g2, getMediaFilePath(), transitionTime, range);
    }

    public static final Parcelable.Creator<TPag> CREATOR = new Parcelable.Creator<TPag>() {
        @Override
        public TPag createFromParcel(Parcel source) {
            TPag pag = new TPag();
            pag.readFromParcel(source);
            return pag;
        }

        @Override
        public TPag[] newArray(int size) {

            return new TPag[size];
        }
    };
}
