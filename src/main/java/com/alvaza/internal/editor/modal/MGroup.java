/*
 * Groups an ordered list of child visual objects into one visual object, places them one after
 * another on a timeline, and mirrors them into two native arrays: one for current children and one
 * for removed children that are still awaiting a rebuild. Children are stored both in a list,
 * which sets their order, and in a sparse array keyed by id, which is used for lookups and to
 * reject duplicates. Adding, removing, clearing and sorting append numeric codes to rebuildOpList,
 * and rebuild later consumes the removed-children backlog. Parceling writes the child list through
 * a Bundle and reads it back by re-adding each child.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MGroup extends VisualM {

    /**
     * Reset level that resetDrawStatusByCanvas passes to reset().
     */
    private static final int RESET_LEVEL_DRAW_BY_CANVAS = 0x02;
    /**
     * Native array slot holding the handles of current children, in list order.
     */
    private static final int MO_ARRAY_INDEX_TYPE_CHILD_OBJECTS = 7;
    /**
     * Native array slot holding the handles of removed children not yet consumed by rebuild.
     */
    private static final int MO_ARRAY_INDEX_TYPE_REMOVED_CHILD = 8;
    /**
     * Flag bit with value 4, toggled by enableCached.
     */
    private static final long EP_FLAG_CHILD_GROUP_CACHED = 0x1L << 2;
    public static final Parcelable.Creator<MGroup> CREATOR = new Parcelable.Creator<MGroup>() {
        @Override
        public MGroup createFromParcel(Parcel source) {
            return new MGroup(source);
        }

        @Override
        public MGroup[] newArray(int size) {
            return new MGroup[size];
        }
    };

    /**
     * Set by either two-argument setShowRectangle overload; while false, applyOutputRectangle
     * installs a full-output rectangle.
     */
    private boolean mShowRectSet;
    /**
     * mChildren and mChildrenSA must always hold the same children: the list gives order and
     * position, and the sparse array maps getId() to the child.
     */
    private final ArrayList<VisualM> mChildren = new ArrayList<VisualM>();
    private final SparseArray<VisualM> mChildrenSA = new SparseArray<VisualM>();
    /**
     * Removed children stay here so that the next rebuild still rebuilds them and their handles
     * stay in the removed-child native array.
     */
    private final ArrayList<VisualM> mRemovedChildren = new ArrayList<VisualM>();
    /**
     * Explicit display aspect ratio; 0 means unset, and getDisAspectRatio then falls back to other
     * sources.
     */
    private float mDisAspectRatio = 0;

    private MGroup(Parcel in) {
        readFromParcel(in);
    }

    public boolean addChild(VisualM child) {
        return addChild(child, true);
    }

    /**
     * Keeps operation history and does not recycle the children.
     */
    public void clear() {
        clear(true, false);
    }

    @Override
    public M clone() {
        return new MGroup(this);
    }

    @Override
    public boolean resetAll() {
        return super.resetAll();
    }

    /**
     * With forceChild, every direct child is reset before the group itself; nested grandchildren
     * are reset only as far as each child's own resetAll reaches.
     */
    public void resetAll(boolean forceChild) {
        if (forceChild) {
            for (VisualM visualM : mChildren) {
                visualM.resetAll();
            }
        }
        super.resetAll();
    }

    @Override
    public MGroup setKeyFrames(List<KeyFrame> keyFrames) {
        super.setKeyFrames(keyFrames);
        return this;
    }

    @Override
    public void setShowRectangle(RectF showRectangle, RectF maskRectangle) {
        super.setShowRectangle(showRectangle, maskRectangle);
        mShowRectSet = true;
    }

    @Override
    public void setShowRectangle(Rect showRect, Rect maskRect) {
        super.setShowRectangle(showRect, maskRect);
        mShowRectSet = true;
    }

    @Override
    public MGroup setTilingConfig(TilingConfig tilingConfig) {
        super.setTilingConfig(tilingConfig);
        return this;
    }

    /**
     * Detaches every child. With recycleChildren, nested groups are cleared recursively and each
     * child is recycled. With keepOperateHistory, each child moves to the removed list and native
     * removed array, and code 6 is recorded. Either way the group ends empty, with intrinsic
     * duration 0 and the native child array emptied.
     */
    private synchronized void clear(boolean keepOperateHistory, boolean recycleChildren) {
        for (VisualM videoObject : mChildren) {
            videoObject.setParentGroup(null);
            if (recycleChildren) {
                if (videoObject instanceof MGroup) {
                    ((MGroup) videoObject).clear(keepOperateHistory, true);
                }
                videoObject.recycle();
            }
        }
        if (keepOperateHistory) {
            // Iterates the sparse array rather than the list; both hold the same children.
            for (int i = 0; i < mChildrenSA.size(); i++) {
                VisualM child = mChildrenSA.valueAt(i);
                mRemovedChildren.add(child);
                native_setArrayData(MO_ARRAY_INDEX_TYPE_REMOVED_CHILD, -1, child.m_lNativeHandle);
            }
            rebuildOpList.add(6L);
        }
        mChildren.clear();
        mChildrenSA.clear();

        setIntrinsicDuration(0);
        native_removeArrayData(MO_ARRAY_INDEX_TYPE_CHILD_OBJECTS);
    }

    public boolean addChild(VisualM child, int index) {
        return addChild(child, index, true, true);
    }

    @Override
    public MGroup rebuild(boolean forceRebuild) {
        int rebuiltRemovedCount;
        synchronized (this) {
            rebuiltRemovedCount = mRemovedChildren.size();
            for (VisualM child : mChildren) {
                child.rebuild(false);
            }
            for (VisualM child : mRemovedChildren) {
                child.rebuild(false);
            }
        }
        super.rebuild(forceRebuild);
        synchronized (this) {
            native_removeArrayData(MO_ARRAY_INDEX_TYPE_REMOVED_CHILD);
            // Math.min keeps subList in range if the list is shorter than the snapshot.
            mRemovedChildren.subList(0, Math.min(rebuiltRemovedCount, mRemovedChildren.size())).clear();
            for (M child : mRemovedChildren) {
                native_setArrayData(MO_ARRAY_INDEX_TYPE_REMOVED_CHILD, -1, child.m_lNativeHandle);
            }
        }
        return this;
    }

    /**
     * Copy constructor: clones each child and appends it without timeline recalculation or
     * history, then lays out the timeline once at the end.
     */
    private MGroup(MGroup fromObj) {
        super(fromObj);
        mDisAspectRatio = fromObj.mDisAspectRatio;
        for (int i = 0; i < fromObj.mChildren.size(); i++) {
            VisualM video = (VisualM) fromObj.mChildren.get(i).clone();
            addChild(video, mChildren.size(), false, false);
        }
        recalcChildTimeline();
    }

    /**
     * Rejects null, an id already present, a child that already has a parent, or the group itself,
     * and returns false with nothing changed. The index is clamped to 0..size; for example, -3
     * becomes 0, and 99 with 4 children becomes 4. With history, the child is rebuilt and code 5
     * is recorded with its id; without history, the child's pending rebuild ops are discarded.
     */
    private synchronized boolean addChild(VisualM child, int index, boolean recalc, boolean keepOperateHistory) {
        if (child != null && mChildrenSA.get(child.getId()) == null
                && child.getParentGroup() == null && (child != this)) {
            index = Math.max(0, index);
            index = Math.min(index, mChildren.size());
            mChildren.add(index, child);
            mChildrenSA.put(child.getId(), child);
            // A nested group gets delayed loading when this group has merged media loading
            // enabled.
            if ((child instanceof MGroup) && mergeMediaLoadEnabled()) {
                ((MGroup) child).enableDelayedLoad(true);
            }
            child.setParentGroup(this);
            if (recalc) {
                recalcChildTimeline();
            }

            if (keepOperateHistory) {
                child.rebuild(false);
                rebuildOpList.add(5L, child.getId());
            } else {
                child.resetRebuildOps();
            }
            return true;
        }
        return false;
    }

    /**
     * Unlike the varargs constructor, this one does not call setLayoutMode(0).
     */
    public MGroup(List<VisualM> children) {
        setChildList(children);
    }

    public boolean addChild(VisualM child, VisualM beforeChild) {
        return addChild(child, beforeChild, true);
    }

    public MGroup(VisualM... children) {
        List<VisualM> list = new ArrayList<VisualM>(children.length);
        Collections.addAll(list, children);
        setChildList(list);
        setLayoutMode(0);
    }

    /**
     * Inserts before beforeChild when that object is a current child, found through its id;
     * otherwise the child is appended at the end. History is always kept.
     */
    public synchronized boolean addChild(VisualM child, VisualM beforeChild,
                                         boolean recalc) {
        int index = mChildren.size();
        if (beforeChild != null) {
            VisualM layer = mChildrenSA.get(beforeChild.getId());
            if (layer != null) {
                int ret = mChildren.indexOf(layer);
                if (ret >= 0) {
                    index = ret;
                }
            }
        }
        return addChild(child, index, recalc, true);
    }

    public boolean addChild(VisualM child, boolean recalc) {
        return addChild(child, null, recalc);

    }

    /**
     * Walks the children in order with a position cursor. A child with a manual timeline
     * (autoTimeline false) and a positive from or to keeps its range, and the cursor moves to
     * max(cursor, to); if to is at most 0, from + duration is also added. Every other child is
     * placed at [cursor, cursor + duration] and marked auto. Example: durations 3000, then a
     * manual 5000–8000, then 2000 give 0–3000, then cursor 8000, then 8000–10000, so the intrinsic
     * duration is 10000.
     */
    private void recalcChildTimeline() {
        int position = 0;
        native_removeArrayData(MO_ARRAY_INDEX_TYPE_CHILD_OBJECTS);
        for (VisualM child : mChildren) {
            if (!child.autoTimeline && (child.getTimelineFrom() > 0 || child.getTimelineTo() > 0)) {
                position = Math.max(position, child.getTimelineTo());
                if (child.getTimelineTo() <= 0) {
                    position += child.getTimelineFrom() + child.getDuration();
                }
            } else {
                child.setTimelineRange(position, position + child.getDuration());
                child.autoTimeline = true;
                position += child.getDuration();
            }
            native_setArrayData(MO_ARRAY_INDEX_TYPE_CHILD_OBJECTS, -1,
                    child.m_lNativeHandle);
        }
        setIntrinsicDuration(position);

        // The removed-children native array is also rebuilt from the list.
        native_removeArrayData(MO_ARRAY_INDEX_TYPE_REMOVED_CHILD);
        for (M child : mRemovedChildren) {
            native_setArrayData(MO_ARRAY_INDEX_TYPE_REMOVED_CHILD, -1, child.m_lNativeHandle);
        }
    }

    /**
     * Appends each child and recalculates the timeline only on the last one. Merged media loading
     * is enabled if any child group has it. Repeat and blend-one mode are enabled even for a null
     * list.
     */
    private void setChildList(List<VisualM> children) {
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                VisualM child = children.get(i);
                addChild(child, mChildren.size(), i == children.size() - 1, false);
                if ((child instanceof MGroup) && ((MGroup) child).mergeMediaLoadEnabled()) {
                    enableMergeMediaLoad(true);
                }
            }
        }
        enableRepeat(true);
        super.setBlendOneMode(true, false);
    }

    @Override
    public void applyOutputRectangle(int outputWidth, int outputHeight,
                                     EnhanceVideoEditor editor) {
        // Special case: a nested group whose only child is an ImageObject, with a non-zero layout
        // mode and an aspect ratio that differs from the output's after floor1, gets its own show
        // rectangle, and the child is then not given the output rectangle.
        boolean applyProcess = true;
        if (getParentGroup() != null && mChildren.size() == 1
                && mChildren.get(0) instanceof ImageObject) {
            Rect rectangle = new Rect(0, 0, outputWidth,
                    outputHeight);
            int layoutMode = mChildren.get(0).getLayoutMode();
            float imageScaleAspect = mChildren.get(0).getClipAspectRatio();
            if (layoutMode != 0 && floor1(imageScaleAspect) != floor1(outputWidth * 1.0f / outputHeight)) {
                if (layoutMode == 2) {
                    getClipDstRect(imageScaleAspect, outputWidth,
                            outputHeight, rectangle);
                } else {
                    // Fit inside the output, centred. Example: 1920x1080 output at aspect 1.0
                    // gives videoWidth 1080, gap 840, and a rectangle 420–1500 at full height.
                    // Example: 1080x1920 output at aspect 1.5 gives videoWidth 2880, which exceeds
                    // 1080, so videoHeight is 720 and top/bottom are 600/1320.
                    int videoWidth = Math.round(outputHeight * imageScaleAspect);
                    if (outputWidth >= videoWidth) {
                        int gap = outputWidth - videoWidth;
                        rectangle.left = gap / 2;
                        rectangle.top = 0;
                        rectangle.right = rectangle.left + videoWidth;
                        rectangle.bottom = outputHeight;
                    } else {
                        int videoHeight = (int) (outputWidth / imageScaleAspect);
                        rectangle.left = 0;
                        rectangle.right = outputWidth;
                        int gap = outputHeight - videoHeight;
                        rectangle.top = gap / 2;
                        rectangle.bottom = rectangle.top + videoHeight;

                    }
                }
                setShowRectangle(rectangle, null);
                mChildren.get(0).addFilterTypeFinished(false);

                applyProcess = false;
            }
            if (applyProcess) {
                for (VisualM video : mChildren) {
                    video.applyOutputRectangle(outputWidth, outputHeight,
                            editor);
                }
            }
        } else {
            // Top-level groups and every other case forward the output size to each child.
            for (VisualM video : mChildren) {
                video.applyOutputRectangle(outputWidth, outputHeight, editor);
            }
        }

        // An unknown intrinsic size falls back to the output size.
        if (getIntrinsicWidth() == 0 || getIntrinsicHeight() == 0) {
            setWidth(outputWidth);
            setHeight(outputHeight);
        }

        if (!mShowRectSet) {
            setShowRectangle(new Rect(0, 0, outputWidth, outputHeight));
        }
        super.applyOutputRectangle(outputWidth, outputHeight, editor);
    }

    /**
     * Flag 8192 marks delayed loading; enableDelayedLoad sets and clears it.
     */
    public boolean delayedLoadEnabled() {
        return existsFlag(8192L);
    }

    public void enableCached(boolean value) {
        if (value) {
            appendFlag(EP_FLAG_CHILD_GROUP_CACHED);
        } else {
            removeFlag(EP_FLAG_CHILD_GROUP_CACHED);
        }
    }

    public void enableDelayedLoad(boolean enable) {
        if (enable) {
            appendFlag(8192L);
        } else {
            removeFlag(8192L);
        }
    }

    /**
     * Flag 1024 marks merged media loading; addChild and setChildList read it.
     */
    public void enableMergeMediaLoad(boolean enable) {
        if (enable) {
            appendFlag(1024L);
        } else {
            removeFlag(1024L);
        }
    }

    public void enableNoneDefaultOutput(boolean enable) {
        if (enable) {
            appendFlag(4096L);
        } else {
            removeFlag(4096L);
        }
    }

    /**
     * Flag 8 marks repeat; it returns this for chaining, and setChildList always enables it.
     */
    public MGroup enableRepeat(boolean enable) {
        if (enable) {
            appendFlag(8L);
        } else {
            removeFlag(8L);
        }
        return this;
    }

    public VisualM getChildAt(int index) {
        if (index < 0 || index >= getChildCount()) {
            throw new IndexOutOfBoundsException("Invalid child index " + index
                    + ", size is " + getChildCount());
        }
        return mChildren.get(index);
    }

    /**
     * Direct children are checked first. With recursion, nested groups are searched depth-first in
     * list order, and the first match wins.
     */
    public synchronized VisualM getChildById(int id, boolean recursion) {
        VisualM child = mChildrenSA.get(id);
        if (child == null && recursion) {
            for (VisualM m : mChildren) {
                if (m instanceof MGroup) {
                    child = ((MGroup) m).getChildById(id, recursion);
                    if (child != null) {
                        break;
                    }
                }
            }
        }
        return child;
    }

    public int getChildCount() {
        return mChildren.size();
    }

    @Override
    public float getDisAspectRatio(float targetAspectRatio) {
        float disAspectRatio = super.getDisAspectRatio(targetAspectRatio);
        if (disAspectRatio != 0 && Float.compare(disAspectRatio, Float.NaN) != 0) {
            return disAspectRatio;
        }
        if (mChildren.size() == 1) {
            return mChildren.get(0).getDisAspectRatio(targetAspectRatio);
        }
        if (mDisAspectRatio > 0) {
            return mDisAspectRatio;
        }
        return EnhanceVideoEditor.getMediaObjectOutSize(new ArrayList<MediaObjectMeasureInterface>(mChildren), null, targetAspectRatio,
                640, false, false);
    }

    @Override
    public int getMediaObjectType() {
        return 4;
    }

    @Override
    public TilingConfig getTilingConfig() {
        return super.getTilingConfig();
    }

    public boolean mergeMediaLoadEnabled() {
        return existsFlag(1024L);
    }

    public boolean noneDefaultOutputEnabled() {
        return existsFlag(4096L);
    }

    /**
     * Field order must match writeToParcel: superclass data, the Bundle holding the children, then
     * the aspect ratio. The class loader lets the Bundle unparcel VisualM subclasses. Children are
     * re-added through the history-keeping addChild, with the timeline recalculated only on the
     * last one.
     */
    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        Bundle bundle = new Bundle(getClass().getClassLoader());
        bundle.readFromParcel(source);
        List<VisualM> children = bundle.getParcelableArrayList("child");
        clear(false, false);
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                VisualM child = children.get(i);
                addChild(child, i == children.size() - 1);
            }
        }
        bundle.clear();
        mDisAspectRatio = source.readFloat();
    }

    @Override
    public synchronized void recycle() {
        clear(false, true);
        super.recycle();
    }

    /**
     * Looks the child up by id and removes the stored object. It moves that object to the removed
     * list, drops its pending ops, empties it if it is a group, detaches it, re-lays the timeline
     * and records code 6 with the id. Returns false if the child is not present.
     */
    public synchronized boolean removeChild(VisualM child) {
        if (child != null) {
            VisualM layer = mChildrenSA.get(child.getId());
            if (layer != null) {
                mChildrenSA.remove(child.getId());
                mChildren.remove(layer);
                mRemovedChildren.add(layer);
                layer.rebuildOpList.reset();
                if (layer instanceof MGroup) {
                    ((MGroup) layer).clear();
                }
                layer.setParentGroup(null);
                recalcChildTimeline();
                rebuildOpList.add(6L, child.getId());
                return true;
            }
        }
        return false;
    }

    public boolean repeatEnabled() {
        return existsFlag(8L);
    }

    public void resetDrawStatusByCanvas() {
        reset(RESET_LEVEL_DRAW_BY_CANVAS);
    }

    @Override
    public void resetRebuildOps() {
        super.resetRebuildOps();
        for (VisualM m : mChildren) {
            m.resetRebuildOps();
        }
    }

    @Override
    public void setClipRectangle(Rect rectangle, Rect srcClipRect) {
        super.setClipRectangle(rectangle, srcClipRect);
    }

    public void setDisAspectRatio(float disAspectRatio) {
        mDisAspectRatio = disAspectRatio;
    }

    @SuppressWarnings("UnusedReturnValue")
    @Override
    public boolean setTimelineRange(int startTime, int endTime) {
        // Children's timeline is recomputed before this group's own range is set.
        recalcChildTimeline();
        return super.setTimelineRange(startTime, endTime);
    }

    /**
     * Collections.sort is stable, so children with equal getSortWeight keep their relative order.
     * The native child array is rewritten in the new order, and code 7 is recorded.
     */
    public synchronized MGroup sort() {
        Collections.sort(mChildren, new Comparator<VisualM>() {
            @Override
            public int compare(VisualM arg0, VisualM arg1) {
                return arg0.getSortWeight() > arg1.getSortWeight() ? 1
                        : (arg0.getSortWeight() < arg1.getSortWeight() ? -1 : 0);
            }
        });
        native_removeArrayData(MO_ARRAY_INDEX_TYPE_CHILD_OBJECTS);
        for (M child : mChildren) {
            native_setArrayData(MO_ARRAY_INDEX_TYPE_CHILD_OBJECTS, -1,
                    child.m_lNativeHandle);
        }
        rebuildOpList.add(7L);
        return this;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "%s,gray apng path:%s,childCount(%d)", super.toString(),
                getGrayOrAPNGMediaFilePath(), getChildCount());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must write in the same order readFromParcel reads: superclass data, the child Bundle,
        // then the aspect ratio float.
        super.writeToParcel(dest, flags);

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("child", mChildren);
        bundle.writeToParcel(dest, flags);
        bundle.clear();
        dest.writeFloat(mDisAspectRatio);
    }
}
