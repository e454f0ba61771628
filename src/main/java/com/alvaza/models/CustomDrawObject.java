package com.alvaza.models;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MGroup;

import playback.DrawHandle;

import java.util.ArrayList;
import java.util.List;

import timeline.ClipGroupBuilder;

/**
 * 自定义画板的元素抽象类
 */
public abstract class CustomDrawObject {
    private final float duration, timelineFrom;
    private String name = "CustomDrawObject";
    private CanvasObject canvasObject;
    private BaseVirtual.Size canvasSize;
    private List<MGroup> mGroupList;
    private DrawHandle drawHandle;
    private List<MediaObject> mediaObjects, mediaList;
    private List<AudioObject> originalAudios;

    public CustomDrawObject(float time) {
        this(0, time);
    }

    /**
     * 控制绘制的开始时间和时长
     *
     * @param timelineFrom 开始时间
     * @param duration     实际显示的时长
     */
    public CustomDrawObject(float timelineFrom, float duration) {
        this.duration = duration;
        this.timelineFrom = timelineFrom;
        mediaList = new ArrayList<>();
        originalAudios = new ArrayList<>();
        mGroupList = new ArrayList<>();
        mediaObjects = new ArrayList<>();
    }

    /**
     * 绘制
     *
     * @param context  所在的画板
     * @param playSecs 当前播放时间,控制动画时间
     */
    public abstract void draw(CanvasObject context, float playSecs);

    /**
     * 拷贝对象,需要重写,在此方法内创建一个CustomDrawObject子类的对象
     */
    public abstract CustomDrawObject copy();


    /**
     * The extra argument is cast to DrawHandle, so any other type throws ClassCastException here.
     * addMediaObject, update and remove all use this handle, so binding must happen before any of
     * them.
     */
    public void bindCanvasObjectInternal(CanvasObject context, Object extend) {
        canvasObject = context;
        drawHandle = (DrawHandle) extend;
    }

    public CanvasObject getCanvasObject() {
        return canvasObject;
    }

    public float getDuration() {
        return duration;
    }

    public float getTimelineFrom() {
        return timelineFrom;
    }

    /**
     * For example, a start of 2 with a duration of 3 ends at 5.
     */
    public float getTimelineTo() {
        return timelineFrom + duration;
    }

    /**
     * Copies into the owned list instead of keeping the caller's list; null or empty input leaves
     * it empty.
     */
    public void setMediaList(List<MediaObject> mediaList) {
        this.mediaList.clear();
        if (null != mediaList && mediaList.size() > 0)
            this.mediaList.addAll(mediaList);
    }

    /**
     * Rebuilds the groups and original audios from scratch, so repeated calls do not duplicate
     * them. It also stores the canvas size that later addMediaObject calls build with.
     */
    public void fixMediaList(BaseVirtual.Size canvasSize) {
        this.canvasSize = canvasSize;
        mGroupList.clear();
        originalAudios.clear();
        int size = mediaList.size();
        for (int i = 0; i < size; i++) {
            addMediaGroup(mediaList.get(i));
        }
    }

    private void addMediaGroup(MediaObject media) {
        MGroup mGroup = createMGroup(media);
        // Media for which the builder returns null are skipped.
        if (null != mGroup) {
            mGroupList.add(mGroup);
        }
    }

    private MGroup createMGroup(MediaObject media) {
        // Every group spans this object's whole window, and the shared originalAudios list is
        // handed to the builder.
        return ClipGroupBuilder.buildClipGroup(timelineFrom, duration, media, canvasSize, originalAudios);

    }

    /**
     * Nulls the lists, so the object must not be used afterwards; any method that touches them
     * would throw NullPointerException.
     */
    public void recycle() {
        if (null != mGroupList) {
            mGroupList.clear();
            mGroupList = null;
        }
        if (null != originalAudios) {
            originalAudios.clear();
            originalAudios = null;
        }
        if (null != mediaList) {
            mediaList.clear();
            mediaList = null;
        }
        if (null != mediaObjects) {
            mediaObjects.clear();
            mediaObjects = null;
        }
        drawHandle = null;
    }

    /**
     * 添加一个媒体到画面上
     */
    public void addMediaObject(MediaObject media) {
        if (media != null) {
            MGroup group = createMGroup(media);
            drawHandle.addGroup(group);
            mediaObjects.add(media);
        }
    }

    /**
     * 更新某个媒体
     *
     * @param media 已经有的一个
     */
    public void update(MediaObject media) {
        // Removes and then re-adds, so the media is rebuilt into a fresh group and ends up at the
        // end of mediaObjects.
        if (media != null) {
            remove(media);
            addMediaObject(media);
        }
    }


    /**
     * 从画面上移除某个媒体
     */
    public void remove(MediaObject media) {
        if (media != null) {
            // Groups are looked up by the id on the media's internal object.
            drawHandle.removeGroup(media.getInternalObj().getGroupId());
            mediaObjects.remove(media);

        }
    }

    /**
     * 获取时间线上原始音频
     */
    public List<AudioObject> getOriginalAudios() {
        return originalAudios;
    }

    /**
     * 获取时间线上的MGroup
     */
    public List<MGroup> getMGroupList() {
        return mGroupList;
    }
}
