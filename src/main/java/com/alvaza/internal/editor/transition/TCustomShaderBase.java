/*
 * Shared base for shader-driven transitions: it keeps the filter type and its parameters in native
 * data slots and lays both overlap copies over the full frame. Parameters live as a marshalled
 * ParcelEx buffer under BYTES_INDEX_FILTER_PARAMETERS. The type from the latest replace call is
 * kept in mFilterList and copied to MO_INDEX_VISUAL_FILTER_TYPE by addFilterTypeFinished.
 * setFilterType calls addFilterTypeFinished, and onApply calls it again.
 */
package com.alvaza.internal.editor.transition;

import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TransitionObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.ParcelEx;

import java.util.ArrayList;
import java.util.List;

abstract class TCustomShaderBase extends TransitionObject {
    /**
     * Filter type codes that subclasses pass to the constructor.
     */
    protected static final int FILTER_TYPE_T_OVERLAP = 1; // 淡入淡出
    protected static final int FILTER_TYPE_T_GRAY = 2; // 按图去影
    protected static final int FILTER_TYPE_T_DIRECTION = 3; // 方向图去影
    protected static final int FILTER_TYPE_T_BLINK = 4; // 白闪
    /**
     * The newest replaced type sits at index 0; only that entry is ever read.
     */
    private final List<Integer> mFilterList = new ArrayList<>();

    /**
     * In append mode each record is a type int followed by its parameters; in replace mode the
     * buffer holds the parameters alone. A negative type is written as 0, but the original value
     * is returned.
     */
    private int addFilterParametersData(int filterType, VisualM.FilterParameters parameters, ParcelEx parcelEx, boolean isOnlyOne) {

        if (!isOnlyOne) {
            parcelEx.writeInt(filterType < 0 ? 0 : filterType);
        }
        if (parameters == null)
            parameters = new VisualM.FilterParameters();
        // The stored parameters always carry the current transitionTime, whatever duration the
        // caller set on them.
        parameters.setDuration(transitionTime);
        parameters.writeToParcel(parcelEx);
        return filterType;
    }

    private int addFilterParametersData(int filterType, VisualM.FilterParameters parameters, boolean isOnlyOne) {
        ParcelEx parcelEx = ParcelEx.obtain();
        try {
            if (isOnlyOne) {
                // Replace mode clears the slot, and the finally block then writes the fresh
                // buffer.
                native_setData(BYTES_INDEX_FILTER_PARAMETERS, null);
            } else {
                byte[] oldData = native_getByteArray(BYTES_INDEX_FILTER_PARAMETERS);
                // Append mode loads the existing buffer, so the new record follows the older ones.
                if (oldData != null && oldData.length > 0) {
                    parcelEx.unmarshall(oldData, 0, oldData.length);
                }
            }
            return addFilterParametersData(filterType, parameters, parcelEx, isOnlyOne);
        } finally {
            // Runs even if writing the parameters throws, so the slot is rewritten and the pooled
            // ParcelEx is recycled.
            native_setData(BYTES_INDEX_FILTER_PARAMETERS, parcelEx.marshall());
            parcelEx.recycle();
        }
    }

    public void addFilterType(int filterType) {
        addFilterType(filterType, null, false);
    }

    private void addFilterType(int filterType, VisualM.FilterParameters parameters) {
        addFilterType(filterType, parameters, false);
    }

    public void setFilterType(int filterType) {
        setFilterType(filterType, null);
    }

    public void setFilterType(int filterType, VisualM.FilterParameters parameters) {
        addFilterType(filterType, parameters, true);
        addFilterTypeFinished();
    }

    public int getFilterType() {
        // The native value is a long; the mask keeps its low 32 bits, so 0x100000004 becomes 4.
        return (int) (native_getLong(MO_INDEX_VISUAL_FILTER_TYPE) & 0x00000000ffffffffL);
    }

    public void addFilterType(int filterType, VisualM.FilterParameters parameters, boolean isOnlyOne) {
        int ret = addFilterParametersData(filterType, parameters, isOnlyOne);
        // Only replace mode records the type; appended types reach the parameter buffer but never
        // the stored filter type.
        if (isOnlyOne) {
            mFilterList.add(0, ret);
        }
    }

    public TCustomShaderBase() {
    }

    public TCustomShaderBase(MGroup g1, MGroup g2, int filterType) {
        this(g1, g2, filterType, null, 0);

    }

    public TCustomShaderBase(MGroup g1, MGroup g2, int filterType, int duration) {
        this(g1, g2, filterType, null, duration);

    }

    /**
     * setTransitionTime runs before setFilterType so that the duration is already set when the
     * parameters are written.
     */
    public TCustomShaderBase(MGroup g1, MGroup g2, int filterType, VisualM.FilterParameters parameters, int duration) {
        super(g1, g2);
        setTransitionTime(duration);
        createOverlapObjects(g1, g2);
        setTransitionInputObjectsStatus(g1, g2);
        setFilterType(filterType, parameters);
        // Blending starts enabled; flag 512 is the bit that setBlendEnabled toggles.
        setBlendEnabled(true);
        appendFlag(128L);
    }

    public void addFilterTypeFinished() {
        // Keeps the stored filter type when no filter type has been recorded.
        if (mFilterList.isEmpty()) {
            return;
        }
        native_setData(MO_INDEX_VISUAL_FILTER_TYPE, (long) mFilterList.get(0));
    }

    @Override
    public synchronized void applyOutputRectangle(int outputWidth, int outputHeight, EnhanceVideoEditor editor) {
        super.applyOutputRectangle(outputWidth, outputHeight, editor);
        // After the parent applies the output size, the transition's own rectangle is reset to the
        // full intrinsic size.
        setShowRectangle(new RectF(0, 0, getIntrinsicWidthf(), getIntrinsicHeightf()), null);
    }

    @Override
    public boolean onApply(EnhanceVideoEditor editor) {
        getOverlapIn().setAnimationType(VisualM.AnimationType.MOVE);
        // Uses the end rectangle, then the start rectangle, then (0,0,width,height) with the
        // intrinsic size truncated to int.
        Rect rect = getOverlapIn(true).getShowRectangleEnd();
        if (rect.isEmpty()) {
            rect = getOverlapIn(true).getShowRectangleStart();
        }

        if (rect.isEmpty())
            rect.set(0, 0, (int) getIntrinsicWidthf(), (int) getIntrinsicHeightf());
        getOverlapIn().setFadeInOut(0, 0);
        getOverlapIn().setShowRectangle(rect, null);

        // Both overlaps use MOVE animation with zero fade in and fade out.
        getOverlapOut().setAnimationType(VisualM.AnimationType.MOVE);
        rect = getOverlapOut(true).getShowRectangleStart();
        if (rect.isEmpty())
            rect.set(0, 0, (int) getIntrinsicWidthf(), (int) getIntrinsicHeightf());
        getOverlapOut().setShowRectangle(rect, null);
        getOverlapOut().setFadeInOut(0, 0);
        // Writes the recorded filter type to native data again at apply time.
        addFilterTypeFinished();
        return true;
    }

    @Override
    public void setOverlap(boolean overlap) {
        super.setOverlap(overlap);
    }

    public void setBlendEnabled(boolean enable) {
        if (enable) {
            appendFlag(512L);
        } else {
            removeFlag(512L);
        }
    }
}
