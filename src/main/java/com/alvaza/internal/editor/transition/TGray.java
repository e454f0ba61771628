/*
 * A transition that runs filter type 2 and hands the stored gray file path to the outgoing
 * overlap. The base constructor builds the overlaps and filter before the path is checked. Its
 * onApply replaces the base version: it adds setGrayMediaFilePath, passes rectangles without the
 * second argument and does not call addFilterTypeFinished. The path is written to the parcel after
 * the base data and read back in the same order.
 */
package com.alvaza.internal.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TransitionObject;
import com.alvaza.internal.editor.modal.VisualM;

import java.security.InvalidParameterException;

public class TGray extends TCustomShaderBase {

    private String mTransitionGrayFilePath;

    private TGray() {
    }

    public TGray(MGroup g1, MGroup g2, String grayFilePath) {
        this(g1, g2, grayFilePath, 0);
    }

    public TGray(MGroup g1, MGroup g2, String grayFilePath, int duration) {
        super(g1, g2, FILTER_TYPE_T_GRAY, duration);


        // Only a null or empty path is rejected; this check does not look for the file on disk.
        if (TextUtils.isEmpty(grayFilePath)) {
            throw new InvalidParameterException("gray file path is null");
        }
        mTransitionGrayFilePath = grayFilePath;
    }

    @Override
    public TransitionObject clone(MGroup g1, MGroup g2) {

        // Copies the path and the current duration; the filter type is fixed by the constructor.
        return new TGray(g1, g2, mTransitionGrayFilePath, transitionTime);
    }

    @Override
    public boolean onApply(EnhanceVideoEditor editor) {
        getOverlapIn().setAnimationType(VisualM.AnimationType.MOVE);
        // Uses the end rectangle, then the start rectangle, then the truncated intrinsic size.
        Rect rect = getOverlapIn(true).getShowRectangleEnd();
        if (rect.isEmpty()) {
            rect = getOverlapIn(true).getShowRectangleStart();
        }

        if (rect.isEmpty())
            rect.set(0, 0, (int) getIntrinsicWidthf(), (int) getIntrinsicHeightf());
        getOverlapIn().setFadeInOut(0, 0);
        getOverlapIn().setShowRectangle(rect);

        getOverlapOut().setAnimationType(VisualM.AnimationType.MOVE);
        // Only the outgoing overlap gets the path; the three trailing arguments are 0, 0 and null.
        getOverlapOut().setGrayMediaFilePath(mTransitionGrayFilePath, 0, 0, null);
        rect = getOverlapOut(true).getShowRectangleStart();
        if (rect.isEmpty())
            rect.set(0, 0, (int) getIntrinsicWidthf(), (int) getIntrinsicHeightf());
        getOverlapOut().setShowRectangle(rect);
        getOverlapOut().setFadeInOut(0, 0);
        return true;
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        // Matches the write order: base data first, then the path.
        mTransitionGrayFilePath = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mTransitionGrayFilePath);
    }

    public static final Parcelable.Creator<TGray> CREATOR = new Parcelable.Creator<TGray>() {
        @Override
        public TGray createFromParcel(Parcel source) {
            TGray gray = new TGray();
            gray.readFromParcel(source);
            return gray;
        }

        @Override
        public TGray[] newArray(int size) {

            return new TGray[size];
        }
    };
}
