/*
 * Builds a transition between two groups that plays an APNG file on the outgoing overlap copy. The
 * constructor checks the file, then sets the duration, creates the overlap objects and marks the
 * input groups, in that order, before it stores the path. onApply later makes both overlaps
 * static, gives each a display rectangle and clears their fades. The path is the only state this
 * class adds, and the parcel carries it after the parent's data in both directions.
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

import java.io.File;
import java.security.InvalidParameterException;

public class TApng extends TransitionObject {

    private String m_strTransitionApngFilePath;

    /**
     * Used only by CREATOR, which fills the fields from a parcel afterward.
     */
    private TApng() {
    }

    public TApng(MGroup g1, MGroup g2, String strTranstiionApngFilePath) {
        this(g1, g2, strTranstiionApngFilePath, 0);
    }

    public TApng(MGroup g1, MGroup g2, String strTranstiionApngFilePath, int duration) {
        super(g1, g2);

        // A null or empty path, or one not present on disk, throws after super has run but before
        // the duration or overlaps are set.
        if (TextUtils.isEmpty(strTranstiionApngFilePath)
                || !new File(strTranstiionApngFilePath).exists()) {
            throw new InvalidParameterException("Apng file path is null or not exists!");
        }
        setTransitionTime(duration);
        createOverlapObjects(g1, g2);
        setTransitionInputObjectsStatus(g1, g2);
        m_strTransitionApngFilePath = strTranstiionApngFilePath;
    }

    @Override
    public TransitionObject clone(MGroup g1, MGroup g2) {

        // Passes the current transitionTime, so the copy keeps a duration changed after
        // construction.
        return new TApng(g1, g2, m_strTransitionApngFilePath, transitionTime);
    }

    @Override
    public boolean onApply(EnhanceVideoEditor editor) {
        getOverlapIn().setAnimationType(VisualM.AnimationType.STATIC);
        // The incoming overlap prefers its end rectangle, then its start rectangle, then the
        // intrinsic size; for example, an intrinsic size of 1920.7 by 1080 gives (0,0,1920,1080)
        // because the casts truncate.
        Rect rect = getOverlapIn(true).getShowRectangleEnd();
        if (rect.isEmpty()) {
            rect = getOverlapIn(true).getShowRectangleStart();
        }

        if (rect.isEmpty())
            rect.set(0, 0, (int) getIntrinsicWidthf(), (int) getIntrinsicHeightf());
        getOverlapIn().setFadeInOut(0, 0);
        getOverlapIn().setShowRectangle(rect);

        getOverlapOut().setAnimationType(VisualM.AnimationType.STATIC);
        // Only the outgoing overlap receives the APNG path.
        getOverlapOut().setAPNGMediaFilePath(m_strTransitionApngFilePath);
        // Unlike the incoming side, the outgoing side checks only its start rectangle before
        // falling back to the intrinsic size.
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
        // Reads in the same order that writeToParcel writes: the parent's data first, then the
        // path.
        m_strTransitionApngFilePath = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(m_strTransitionApngFilePath);
    }

    public static final Parcelable.Creator<TApng> CREATOR = new Parcelable.Creator<TApng>() {
        @Override
        public TApng createFromParcel(Parcel source) {
            TApng apng = new TApng();
            apng.readFromParcel(source);
            return apng;
        }

        @Override
        public TApng[] newArray(int size) {

            return new TApng[size];
        }
    };
}
