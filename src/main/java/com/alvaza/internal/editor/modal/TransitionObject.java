/*
 * Base for transitions between two timeline items. It holds a transition time and copies of the
 * incoming and outgoing items, trims those copies to the time the transition may take, and passes
 * their native handles on. createOverlapObjects or setOverlapObjects must run before
 * applyOutputRectangle. That call sets the size, retimes the copies through
 * applyOverlapObjectsTime, runs the subclass's onApply and records whether it succeeded. Durations
 * come from the trimmed incoming copy after a successful apply, and from transitionTime otherwise.
 */
package com.alvaza.internal.editor.modal;

import android.os.Parcel;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.Log;

public abstract class TransitionObject extends M implements MediaObjectRegionInterface {
    /**
     * Flag bits for the flag word; this class reads and writes only the overlap bit, through
     * isOverlap and setOverlap.
     */
    protected static final long EP_FLAG_TRANSITION_IS_PAG = 2;
    protected static final long EP_FLAG_TRANSITION_OVERLAP = 1;
    protected static final long EP_FLAG_TRANSITION_PAG_IN = 4;
    protected static final long EP_FLAG_TRANSITION_PAG_OUT = 8;
    /**
     * Lower bound that setTransitionTime applies to transitionTime.
     */
    public static final int MIN_DURATION = 15;
    private static final String TAG = "AlvaZa(TransitionObject)";
    /**
     * True after applyOutputRectangle when onApply succeeded; only then do getDuration and
     * getIntrinsicDuration use the overlap copies.
     */
    private boolean m_bOutputApply;
    private VisualM m_moOverlapIn;
    private VisualM m_moOverlapOut;
    /**
     * Optional source groups; when set, the auto-updating getters return them before trying any
     * lookup by id.
     */
    private MGroup mTransitionInSource;
    private MGroup mTransitionOutSource;
    protected int transitionTime;

    public TransitionObject() {
        this.transitionTime = 0;
    }

    /**
     * Overlap objects are copied with their ids kept, while the source groups are shared
     * references.
     */
    public TransitionObject(TransitionObject other) {
        super(other);
        this.transitionTime = other.transitionTime;
        this.m_bOutputApply = other.m_bOutputApply;
        this.m_moOverlapIn = copyOverlap(other.m_moOverlapIn);
        this.m_moOverlapOut = copyOverlap(other.m_moOverlapOut);
        this.mTransitionInSource = other.mTransitionInSource;
        this.mTransitionOutSource = other.mTransitionOutSource;
    }

    /**
     * Copies an overlap object the same way createOverlapObjects does, keeping its id.
     */
    private static VisualM copyOverlap(VisualM src) {
        if (src == null) {
            return null;
        }
        // A VideoObject is copied with its copy constructor; any other type uses clone.
        VisualM copy = src instanceof VideoObject ? new VideoObject((VideoObject) src) : (VisualM) src.clone();
        copy.setId(src.getId());
        return copy;
    }

    public M clone() {
        // Always throws; copies are made through clone(MGroup, MGroup).
        throw new RuntimeException("Unsupport!");
    }

    /**
     * Without auto-update these return the stored copy.
     */
    public VisualM getOverlapIn() {
        return getOverlapIn(false);
    }

    public VisualM getOverlapOut() {
        return getOverlapOut(false);
    }

    /**
     * Starts non-overlapping, so applyOverlapObjectsTime gives each side half of transitionTime.
     */
    public TransitionObject(MGroup in, MGroup out) {
        this.transitionTime = 0;
        this.mTransitionInSource = in;
        this.mTransitionOutSource = out;
        setOverlap(false);
    }

    /**
     * No editor is passed, so auto-update can only return the source group, never an object looked
     * up by id.
     */
    public VisualM getOverlapIn(boolean autoUpdate) {
        return getOverlapIn(autoUpdate, null);
    }

    public VisualM getOverlapOut(boolean autoUpdate) {
        return getOverlapOut(autoUpdate, null);
    }

    private VisualM getOverlapIn(boolean bAutoUpdate, EnhanceVideoEditor editor) {
        if (bAutoUpdate) {
            if (this.mTransitionInSource != null) {
                return this.mTransitionInSource;
            }
            // Looks up the live object with the copy's id, so its current state is used; if none
            // is found, the copy is returned.
            if (!(this.m_moOverlapIn == null || editor == null)) {
                VisualM result = (VisualM) editor.getMediaObjectById(this.m_moOverlapIn.getId());
                if (result != null) {
                    return result;
                }
            }
        }
        return this.m_moOverlapIn;
    }

    private VisualM getOverlapOut(boolean bAutoUpdate, EnhanceVideoEditor editor) {
        if (bAutoUpdate) {
            if (this.mTransitionOutSource != null) {
                return this.mTransitionOutSource;
            }
            if (!(this.m_moOverlapOut == null || editor == null)) {
                VisualM result = (VisualM) editor.getMediaObjectById(this.m_moOverlapOut.getId());
                if (result != null) {
                    return result;
                }
            }
        }
        return this.m_moOverlapOut;
    }

    private boolean apply(EnhanceVideoEditor veeditor) {
        applyOverlapObjectsTime(veeditor);
        return onApply(veeditor);
    }

    public void applyOutputRectangle(int outputWidth, int outputHeight, EnhanceVideoEditor veeditor) {
        synchronized (this) {
            synchronized (this) {
                if ((((float) outputWidth) != getIntrinsicWidthf() && getIntrinsicWidthf() != 0.0f) || (((float) outputHeight) != getIntrinsicHeightf() && getIntrinsicHeightf() != 0.0f)) {
                    this.m_bOutputApply = false;
                }
                setWidth((float) outputWidth);
                setHeight(outputHeight);
                // Takes onApply's result after the overlap copies have been retimed.
                this.m_bOutputApply = apply(veeditor);
                // Native array slot 2 holds the incoming handle at index 0 and the outgoing handle
                // at index 1, with 0 for a missing object.
                native_setArrayData(2, 0, this.m_moOverlapIn == null ? 0 : this.m_moOverlapIn.m_lNativeHandle);
                native_setArrayData(2, 1, this.m_moOverlapOut == null ? 0 : this.m_moOverlapOut.m_lNativeHandle);
            }
        }
    }

    public void applyOverlapObjectsTime(EnhanceVideoEditor veeditor) {
        int transition_in_duration;
        int duration;
        int endTime;
        int startTime;
        // A non-overlapping transition takes half of its time from each side
        int overlapTime = this.transitionTime;
        if (!isOverlap()) {
            overlapTime = this.transitionTime / 2;
        }
        // veeditor must be non-null whenever an overlap object exists, because its lookup is
        // called directly. moIn is never null here, since the getter falls back to the stored
        // copy.
        if (this.m_moOverlapIn != null) {
            VisualM moIn = getOverlapIn(true, veeditor);
            TransitionObject inMT = (TransitionObject) veeditor.getMediaObjectById(moIn.getTransitionInId());
            transition_in_duration = inMT != null ? inMT.getDuration() : 0;
            endTime = this.m_moOverlapIn.getTimeEnd();
            // Example: transitionTime 1000, not overlapping, gives overlapTime 500. With moIn
            // lasting 3000 and its other transition lasting 200, min(3000-5-200, 500) = 500 and
            // max(5, 500) = 500, so the copy keeps its last 500. The outer max keeps the result at
            // 5 or more.
            startTime = endTime - Math.max(5, Math.min((moIn.getDuration(true) - 5) - transition_in_duration, overlapTime));
            this.m_moOverlapIn.setTimeRange(startTime, endTime);
        }
        if (this.m_moOverlapOut != null) {
            VisualM moOut = getOverlapOut(true, veeditor);
            TransitionObject outMT = (TransitionObject) veeditor.getMediaObjectById(moOut.getTransitionOutId());
            transition_in_duration = 0;
            if (outMT != null) {
                transition_in_duration = outMT.getDuration();
                // If the neighbouring transition, this overlap and a 5 margin together exceed
                // moOut's duration, half of moOut's duration is reserved instead.
                if ((transition_in_duration + overlapTime) + 5 > moOut.getDuration()) {
                    transition_in_duration = moOut.getDuration(true) / 2;
                }
            }
            startTime = this.m_moOverlapOut.getTimeStart();
            // Here the overlapTime cap is applied last, so the result can drop below 5 when
            // overlapTime is under 5.
            endTime = startTime + Math.min(Math.max(5, (moOut.getDuration(true) - 5) - transition_in_duration), overlapTime);
            this.m_moOverlapOut.setTimeRange(startTime, endTime);
        }
        // Trim both overlap objects to the same duration
        M overlapIn = this.m_moOverlapIn;
        if (overlapIn != null) {
            M overlapOut = this.m_moOverlapOut;
            if (overlapOut != null && overlapIn.getDuration() != overlapOut.getDuration()) {
                duration = Math.min(this.m_moOverlapIn.getDuration(), this.m_moOverlapOut.getDuration());
                if (this.m_moOverlapIn.getDuration() != duration) {
                    endTime = this.m_moOverlapIn.getTimeEnd();
                    if (this.m_moOverlapIn instanceof VideoObject) {
                        // A VideoObject's time range is the duration times its speed; for example,
                        // duration 400 at speed 2.0 gives a range of 800.
                        startTime = endTime - (int) (((float) duration) * ((VideoObject) this.m_moOverlapIn).getSpeed());
                    } else {
                        startTime = endTime - duration;
                    }
                    this.m_moOverlapIn.setTimeRange(startTime, endTime);
                }
                if (this.m_moOverlapOut.getDuration() != duration) {
                    startTime = this.m_moOverlapOut.getTimeStart();
                    if (this.m_moOverlapOut instanceof VideoObject) {
                        endTime = startTime + ((int) (((float) duration) * ((VideoObject) this.m_moOverlapOut).getSpeed()));
                    } else {
                        endTime = startTime + duration;
                    }
                    this.m_moOverlapOut.setTimeRange(startTime, endTime);
                }
            }
        }
    }

    public abstract TransitionObject clone(MGroup inSource, MGroup outSource);

    /**
     * The copies keep the originals' ids, so lookups by id find the live objects; in and out must
     * be non-null.
     */
    public void createOverlapObjects(VisualM in, VisualM out) {
        VisualM moIn;
        VisualM moOut;
        if (in instanceof VideoObject) {
            moIn = new VideoObject((VideoObject) in);
        } else {
            moIn = (VisualM) in.clone();
        }
        this.m_moOverlapIn = moIn;
        this.m_moOverlapIn.setId(in.getId());
        if (out instanceof VideoObject) {
            moOut = new VideoObject((VideoObject) out);
        } else {
            moOut = (VisualM) out.clone();
        }
        this.m_moOverlapOut = moOut;
        this.m_moOverlapOut.setId(out.getId());
    }

    /**
     * Releases the overlap copies after the superclass has finalized.
     */
    public void finalize() throws Throwable {
        super.finalize();
        if (this.m_moOverlapIn != null) {
            this.m_moOverlapIn.finalize();
            this.m_moOverlapIn = null;
        }
        if (this.m_moOverlapOut != null) {
            this.m_moOverlapOut.finalize();
            this.m_moOverlapOut = null;
        }
    }

    public int getDuration() {
        // After a successful apply, reports the incoming copy's duration; when both copies exist,
        // it equals the outgoing one after trimming.
        if (this.m_moOverlapIn == null || !this.m_bOutputApply) {
            return this.transitionTime;
        }
        return this.m_moOverlapIn.getDuration();
    }

    public int getIntrinsicDuration() {
        if (this.m_moOverlapIn == null || !this.m_bOutputApply) {
            return this.transitionTime;
        }
        return this.m_moOverlapIn.getDuration();
    }

    public int getMediaObjectType() {
        return 0;
    }

    public MGroup getTransitionInSource() {
        return this.mTransitionInSource;
    }

    public MGroup getTransitionOutSource() {
        return this.mTransitionOutSource;
    }

    public boolean isOverlap() {
        return existsFlag(1);
    }

    public abstract boolean onApply(EnhanceVideoEditor enhanceVideoEditor);

    /**
     * The order must match writeToParcel, with a presence byte before each overlap object. The
     * source groups are not parceled, so after restoring, the auto-updating getters can only find
     * objects through the editor by id.
     */
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        this.m_bOutputApply = parcel.readByte() == (byte) 1;
        this.transitionTime = parcel.readInt();
        if (parcel.readByte() == (byte) 1) {
            this.m_moOverlapIn = (VisualM) parcel.readParcelable(VisualM.class.getClassLoader());
        }
        if (parcel.readByte() == (byte) 1) {
            this.m_moOverlapOut = (VisualM) parcel.readParcelable(VisualM.class.getClassLoader());
        }
    }

    /**
     * Recycles the overlap copies after the superclass does.
     */
    public synchronized void recycle() {
        super.recycle();
        if (this.m_moOverlapIn != null) {
            this.m_moOverlapIn.recycle();
            this.m_moOverlapIn = null;
        }
        if (this.m_moOverlapOut != null) {
            this.m_moOverlapOut.recycle();
            this.m_moOverlapOut = null;
        }
    }

    public void setIntrinsicDuration(int intrinsicDuration) {
        super.setIntrinsicDuration(intrinsicDuration);
    }

    public void setOverlap(boolean isOverlap) {
        if (isOverlap) {
            appendFlag(1);
        } else {
            removeFlag(1);
        }
    }

    /**
     * Stores the given objects themselves, unlike createOverlapObjects, which copies them.
     */
    public void setOverlapObjects(VisualM startObject, VisualM endingObject) {
        this.m_moOverlapIn = startObject;
        this.m_moOverlapOut = endingObject;
    }

    public boolean setTimeRange(int startTime, int endTime) {
        // Always refuses; timing comes from the transition time instead.
        Log.e("AlvaZa(TransitionObject)", "Not support call setTimeRange");
        return false;
    }

    public boolean setTimelineRange(int startTimelineTime, int endTimelineTime) {
        Log.e("AlvaZa(TransitionObject)", "Not support call setTimelineRange");
        return false;
    }

    /**
     * Links the neighbours: the start object's transition-out and the ending object's
     * transition-in both point at this transition.
     */
    public void setTransitionInputObjectsStatus(VisualM startObject, VisualM endingObject) {
        startObject.setTransitionOut(this);
        endingObject.setTransitionIn(this);
    }

    public void setTransitionTime(int ms) {
        // transitionTime is raised to at least 15, but the intrinsic duration gets the raw value;
        // for example, 10 gives transitionTime 15 and intrinsic duration 10.
        this.transitionTime = Math.max(ms, 15);
        setIntrinsicDuration(ms);
    }

    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Writes the applied flag, then the time, then a presence byte and the object for each
        // overlap copy.
        parcel.writeByte((byte) (this.m_bOutputApply ? 1 : 0));
        parcel.writeInt(this.transitionTime);
        if (this.m_moOverlapIn != null) {
            parcel.writeByte((byte) 1);
            parcel.writeParcelable(this.m_moOverlapIn, flags);
        } else {
            parcel.writeByte((byte) 0);
        }
        if (this.m_moOverlapOut != null) {
            parcel.writeByte((byte) 1);
            parcel.writeParcelable(this.m_moOverlapOut, flags);
            return;
        }
        parcel.writeByte((byte) 0);
    }
}
