/*
 * Edits picture-in-picture overlays on a timeline. A tap selects the overlay under it, and a drag
 * frame moves, scales, rotates or reshapes it; each change is written back into the overlay's
 * media object with keyframe refreshes, undo records and draft saves. loadCollage sets the shared
 * selection state (currentCollage, currentMedia, selectedIndex), which most operations read, and
 * it needs bindDragView to have run first. Snapshot and freeze-frame renders run on worker threads
 * and return through messageHandler, whose callback edits the timeline on the thread that built
 * this handler.
 */
package com.pelvovik.handler.edit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.listener.VideoPIPHandlerListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.FastFrameInterpolationHelper;
import com.pelvovik.utils.helper.PipHelper;
import com.pelvovik.utils.helper.VideoObHelper;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.FlipType;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionExtObject;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 画中画（PIP/贴纸）编辑功能处理器
 * 支持贴纸素材的拖拽、缩放、旋转、镜像等操作
 */
public class EditPIPHandler extends BaseDragHandler implements VideoPIPHandlerListener {

    /** 贴纸数据源 */
    public final EditDataHandler dataHandler;

    /** 关键帧数据处理器 */
    public final EditKeyframeHandler keyframeHandler;

    /** 为 false 时边框使用白色 */
    public final boolean showFrame;

    /** 拖拽媒体视图 */
    public EditDragMediaView dragView;

    /** 外部事件监听器 */
    public OnPIPHandlerListener pipListener;

    /** 当前处理的贴纸信息 */
    public CollageInfo currentCollage;

    /** 当前贴纸的媒体对象 */
    public MediaObject currentMedia;

    /** 是否暂时隐藏 */
    public boolean hidden = false;

    /** 快照消息标识 */
    public final int snapshotMsg = 12;
    /** 冻结帧消息标识 */
    public final int freezeMsg = 13;
    /** 主线程消息处理器 */
    public Handler messageHandler;
    /** 锚点视图（点击弹出锁定设置） */
    public ImageView anchorView;
    /** 当前选中贴纸的游标索引，-1表示未选中 */
    public int selectedIndex = -1;

    /** 后台线程池（冻结帧） */
    public ThreadPoolExecutor executor;
    /** 按下时贴纸的显示区域（用于同步蒙版文字） */
    public final RectF initialShowRect = new RectF();
    /** 按下时蒙版文字的显示区域 */
    public final RectF captionRect = new RectF();
    /** 用于缩放矩阵 */
    public final Matrix transformMatrix = new Matrix();
    /** 变换后的字幕 Rect 存放处 */
    public final RectF mappedRect = new RectF();

    /**
     * The Handler(Callback) form binds to the Looper of the constructing thread, so both message
     * kinds are handled there. snapshotMsg carries a Bitmap; freezeMsg carries a saved image path
     * or null.
     */
    public EditPIPHandler(Context context, boolean showFrame, VideoHandlerListener listener) {
        super(context, listener);
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                int what = message.what;
                if (what == snapshotMsg) {
                    // The snapshot goes to the listener, and the frame and anchor are hidden, only
                    // when a listener is set; without one the bitmap is dropped.
                    if (pipListener != null) {
                        Bitmap bitmap = (Bitmap) message.obj;
                        pipListener.onSnapshotReady(bitmap);
                        dragView.setVisibility(View.GONE);
                        anchorView.setVisibility(View.GONE);
                    }
                } else if (what == freezeMsg) {
                    String path = (String) message.obj;
                    // A null or empty path means captureFreezeFrame could not take or save the
                    // frame, which leads to the toast in the else branch.
                    if (!TextUtils.isEmpty(path)) {
                        int currentPosition = EditPIPHandler.this.listener.getCurrentPosition();
                        // There are three cases by playhead position. Within 100 ms of the start,
                        // the whole overlay moves 3 s later. More than 100 ms before the end, it
                        // is split at the playhead and the tail moves 3 s later. Otherwise nothing
                        // moves and the still is just added. Example: overlay 2000–8000 ms,
                        // playhead 5000: the original keeps 2.0–5.0 s, and the copy is trimmed
                        // 5.0–8.0 s and placed at 8.0–11.0 s, leaving 5.0–8.0 s for the still.
                        if (currentPosition - currentCollage.getStart() < 100) {
                            // 靠近开头：整体后移冻结帧时长
                            currentCollage.updateLineTime(Utils.intMillisToSeconds(currentCollage.getStart()) + 3.0f,
                                    Utils.intMillisToSeconds(currentCollage.getEnd()) + 3.0f);
                        } else if (currentCollage.getEnd() - currentPosition > 100) {
                            // 在当前位置拆分，后半段后移冻结帧时长
                            CollageInfo collage = currentCollage.copy();
                            // A fresh id keeps the copy distinct from the original, both in the
                            // data set and in selectCollage lookups.
                            collage.setId(Utils.getNanoSuffix());
                            collage.updateTrimTime(Utils.intMillisToSeconds(currentPosition),
                                    Utils.intMillisToSeconds(collage.getEnd()));
                            collage.updateLineTime(Utils.intMillisToSeconds(currentPosition) + 3.0f,
                                    Utils.intMillisToSeconds(collage.getEnd()) + 3.0f);
                            currentCollage.updateTrimTime(Utils.intMillisToSeconds(currentCollage.getStart()),
                                    Utils.intMillisToSeconds(currentPosition));
                            ArrayList<CollageInfo> collages = new ArrayList<>();
                            collages.add(currentCollage);
                            collages.add(collage);
                            // Both halves go to updateCollage in one call, so the original's new
                            // trim and the new tail are applied together; the tail is then added
                            // to the parameter handler.
                            DataManager.updateCollage(EditPIPHandler.this.listener.getEditorVideo(), collages);
                            EditPIPHandler.this.listener.getParamHandler().addCollage(collage);
                        }
                        // The still is an image media lasting 3 s from the playhead. It copies the
                        // current overlay's angle, its show rect and a copy of its mask, so it
                        // takes the same place on screen.
                        Scene scene = VirtualVideo.createScene();
                        MediaObject media = null;
                        try {
                            media = new MediaObject(path);
                            media.setIntrinsicDuration(3.0f);
                            media.setClearImageDefaultAnimation(true);
                            media.setTimelineRange(Utils.intMillisToSeconds(currentPosition),
                                    Utils.intMillisToSeconds(currentPosition) + 3.0f);
                            media.setShowAngle(currentMedia.getShowAngle());
                            media.setShowRectF(currentMedia.getShowRectF());
                            MaskObject maskObject = currentMedia.getMaskObject();
                            if (maskObject != null) {
                                media.setMaskObject(maskObject.copy());
                            }
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                        // If the path could not be opened as media, nothing is inserted, but
                        // listeners are still told the data changed and the loading dialog is
                        // still closed.
                        if (media != null) {
                            scene.addMedia(media);
                            CollageInfo collage = new CollageInfo(media, null);
                            IPip pip = EditPIPHandler.this.listener.getParamHandler().addCollageWithToast(collage, false);
                            DataManager.upInsertCollage(EditPIPHandler.this.listener.getEditorVideo(), collage, pip);
                            // The new still is selected by its id.
                            selectCollage(collage.getId());
                        }
                        pipListener.onDataChanged();
                    } else {
                        Context ctx = EditPIPHandler.this.context;
                        Toast.makeText(ctx, ctx.getString(R.string.error_freeze_failure), Toast.LENGTH_SHORT).show();
                    }
                    // The loading dialog opened in freezeFrame is closed on both success and
                    // failure.
                    SysAlertDialog.cancelLoadingDialog();
                }
                return false;
            }
        });
        // dataHandler is the listener's parameter handler, so dataHandler calls and
        // listener.getParamHandler() calls elsewhere act on the same collage list.
        dataHandler = listener.getParamHandler();
        keyframeHandler = new EditKeyframeHandler(listener);
        this.showFrame = showFrame;
        // The single-thread executor exists from construction on, so freezeFrame can be called any
        // time after the constructor.
        initExecutor();
    }

    /**
     * 按点击位置选中当前时间内最上层的贴纸
     *
     * @return 是否选中了贴纸
     */
    private boolean tryPickCollageAt(float x, float y) {
        // The tap arrives in container pixels and is divided by the container size, giving the 0–1
        // coordinates the show rects use. For example, a tap at (540, 960) in a 1080×1920
        // container becomes (0.5, 0.5).
        ArrayList list = listener.getParamHandler().getCollages();
        int currentPosition = listener.getCurrentPosition();
        float[] src = {x / listener.getContainer().getWidth(), y / listener.getContainer().getHeight()};
        // Walking backwards from the last entry makes the later-listed overlay win when several
        // cover the tap. Only overlays whose time range contains the playhead, bounds inclusive,
        // are tested.
        for (int i = list.size() - 1; i >= 0; i--) {
            CollageInfo info = (CollageInfo) list.get(i);
            if (info.getStart() <= currentPosition && info.getEnd() >= currentPosition) {
                RectF showRectF = info.getMediaObject().getShowRectF();
                Matrix matrix = new Matrix();
                // 反向旋转点击点后再判断是否落在显示区域内
                matrix.setRotate(-info.getMediaObject().getAngle(), showRectF.centerX(), showRectF.centerY());
                float[] dst = new float[2];
                matrix.mapPoints(dst, src);
                if (showRectF.contains(dst[0], dst[1])) {
                    // The first hit is selected and ends the search.
                    selectCollage(info.getId());
                    return true;
                }
            }
        }
        return false;
    }

    private void selectCollage(int id) {
        // Selection goes through selectDataById only when the listener is a VideoHandlerListener.
        if (listener instanceof VideoHandlerListener) {
            ((VideoHandlerListener) listener).selectDataById(id);
        }
    }

    /**
     * 应用拖拽框的角度和显示区域到当前贴纸，并同步蒙版文字位置
     */
    private void applyTransformChange(float angle, RectF showRectF) {
        dataHandler.getCollageAt(selectedIndex);
        // Without a loaded overlay the change is ignored, so a drag after deletion has no effect.
        if (currentCollage == null) {
            return;
        }
        // The frame reports its angle as a float with the opposite sign. It is negated and
        // truncated, so a frame angle of 30.7 is stored as -30. The keyframe at the playhead is
        // then refreshed with the new values.
        currentCollage.getMediaObject().setShowAngle((int) -angle);
        currentCollage.getMediaObject().setShowRectF(showRectF);
        keyframeHandler.refreshCollageKeyFrame(currentCollage, true);
        MaskObject maskObject = currentCollage.getMediaObject().getMaskObject();
        // The mask caption is moved only when onDown captured both the starting overlay rect and
        // the caption rect. Otherwise those rects are empty and the caption stays put. The isEmpty
        // checks also keep the scale divisors above zero.
        if (maskObject != null && maskObject.getCaption() != null && !initialShowRect.isEmpty() && !captionRect.isEmpty()) {
            // The caption rect is shifted by the centre offset, then scaled about the new centre
            // by the size ratio. Example: start rect x 0.2–0.4, new rect x 0.4–0.8. The caption at
            // x 0.25–0.35 moves by 0.3 to 0.55–0.65, then doubles about 0.6 to 0.5–0.7.
            transformMatrix.reset();
            transformMatrix.postTranslate(showRectF.centerX() - initialShowRect.centerX(),
                    showRectF.centerY() - initialShowRect.centerY());
            transformMatrix.postScale(showRectF.width() / initialShowRect.width(),
                    showRectF.height() / initialShowRect.height(), showRectF.centerX(), showRectF.centerY());
            transformMatrix.mapRect(mappedRect, captionRect);
            maskObject.refreshTextShow(mappedRect);
        }
        currentCollage.getMediaObject().refresh();
        // Re-running the visibility check reapplies the keyframe state to the frame and the
        // controls for the current playhead.
        updateVisibility(listener.getCurrentPosition());
        pipListener.onStateChanged();
    }

    /**
     * Passing false records an undo step first. Either way, the overlay's keyframe is refreshed
     * with the flag, the frame is resynced and the draft is saved. onTouchUp calls this with true
     * after every drag.
     */
    public void setKeyframeMode(boolean enabled) {
        if (currentCollage == null)
            return;

        if (!enabled) {
            listener.getParamHandler().recordUndoWithMode(context.getString(R.string.edit_menu_keyframe), 5);
        }
        keyframeHandler.refreshCollageKeyFrame(currentCollage, enabled);
        updateVisibility(listener.getCurrentPosition());
        pipListener.onStateChanged();
        listener.getParamHandler().saveDraft(5);
    }

    /**
     * Works like setKeyframeMode but forwards both flags to the full keyframe refresh; an undo
     * step is recorded only when addKf is false.
     */
    public void applyKeyframeOption(boolean addKf, boolean existKf) {
        if (currentCollage == null)
            return;
        if (!addKf) {
            listener.getParamHandler().recordUndoWithMode(context.getString(R.string.edit_menu_keyframe), 5);
        }
        keyframeHandler.refreshCollageKeyFrameFull(currentCollage, null, addKf, existKf);
        updateVisibility(listener.getCurrentPosition());
        pipListener.onStateChanged();
        listener.getParamHandler().saveDraft(5);
    }

    /**
     * 外部更新贴纸的显示区域和角度
     */
    public void updateDragRect(RectF showRectF, float angle) {
        // Any pending hide of the guide lines is cancelled so they stay visible during this
        // update, then rescheduled 500 ms later.
        lineView.removeCallbacks(hideLinesRunnable);
        applyTransformChange(angle, showRectF);
        // The frame receives fixToContainer's conversion of the rect, while the media keeps the
        // rect as passed.
        dragView.setData(fixToContainer(showRectF), angle);
        // 500ms 后隐藏辅助线
        lineView.postDelayed(hideLinesRunnable, 500);

    }

    /**
     * 加载指定索引的贴纸并显示拖拽框
     */
    public void loadCollage(int selectIndex) {
        // Everything is hidden and reset first, so an invalid index leaves no frame on screen and
        // selectedIndex at -1.
        hidden = false;
        dragView.setVisibility(View.GONE);
        anchorView.setVisibility(View.GONE);
        dragView.reset();
        currentCollage = dataHandler.getCollageAt(selectIndex);
        selectedIndex = -1;
        // currentMedia is assigned inside the condition, and a collage without media also counts
        // as no selection.
        if (currentCollage == null || (currentMedia = currentCollage.getMediaObject()) == null) {
            return;
        }
        selectedIndex = selectIndex;

        View container = listener.getContainer();
        dragView.setVisibility(View.VISIBLE);
        anchorView.setVisibility(View.VISIBLE);

        // Half the size difference between the drag view and the container becomes the frame's
        // offset. For example, a 1200×2000 view over a 1080×1920 container gives (60, 40).
        float transX = (dragView.getWidth() - container.getWidth()) / 2.0f;
        float transY = (dragView.getHeight() - container.getHeight()) / 2.0f;
        dragView.setTranX(transX, transY);
        // Rect mode uses the normalized show rect. An empty rect is first replaced by the full
        // container (0,0,1,1) and written back to the media.
        if (currentMedia.isShowByRectF()) {
            RectF showRectF = currentMedia.getShowRectF();
            if (showRectF.isEmpty()) {
                showRectF = new RectF(0, 0, 1, 1);
                currentMedia.setShowRectF(showRectF);
                currentMedia.refresh();
            }
            showRectF = new RectF(fixToContainer(showRectF)); // 副本
            dragView.setData(showRectF, -currentMedia.getShowAngle());
            // Corner editing starts off in both branches; only toggleMorph switches it on.
            dragView.setMorphEnabled(false);
        } else {
            // Polygon mode scales the four normalized corners to container pixels in the order
            // top-left, top-right, bottom-right, bottom-left. onPointFChange reads them back in
            // the same order.
            ArrayList<PointF> list = new ArrayList<>();
            list.add(new PointF(currentMedia.getLt().x * container.getWidth(), currentMedia.getLt().y * container.getHeight()));
            list.add(new PointF(currentMedia.getRt().x * container.getWidth(), currentMedia.getRt().y * container.getHeight()));
            list.add(new PointF(currentMedia.getRb().x * container.getWidth(), currentMedia.getRb().y * container.getHeight()));
            list.add(new PointF(currentMedia.getLb().x * container.getWidth(), currentMedia.getLb().y * container.getHeight()));
            dragView.setData(list, -currentMedia.getShowAngle());
            dragView.setMorphEnabled(false);
        }
        // Finally, the frame is shown or hidden and given the keyframe state for the playhead.
        updateVisibility(listener.getCurrentPosition());
    }

    public float getDragAngle() {
        return dragView.getAngle();
    }

    public EditDragMediaView getDragView() {
        return dragView;
    }

    public MediaObject getCurrentMedia() {
        if (currentCollage == null) {
            return null;
        }
        return currentCollage.getMediaObject();
    }

    /**
     * Returns the frame's current rect converted by toNormalRect into the 0–1 space the media
     * uses, as a new object on each call.
     */
    public RectF getDragRectInContainer() {
        RectF rect = new RectF(dragView.getShowRect());
        return toNormalRect(rect);
    }

    /**
     * Setting hidden turns updateVisibility into a no-op until loadCollage clears it, so playback
     * cannot bring the frame back.
     */
    public void hideDragViews() {
        dragView.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
        anchorView.setVisibility(View.GONE);
        hidden = true;
    }

    /** 后台单线程池 */
    public final void initExecutor() {
        // One thread with an unbounded queue runs tasks one at a time in submission order. The
        // DiscardPolicy only applies once the executor is shut down, and the idle thread exits
        // after 10 s because core timeout is allowed.
        executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.DiscardPolicy());
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * 显示角度是否接近 90° 或 270°
     */
    public final boolean isAngleAligned(MediaObject media) {
        // Returns true when the angle modulo 360 lies within 45° of 90 or 270, bounds inclusive.
        // For example, 100 and 315 give true, while 44 and 180 give false. The mirror methods use
        // this to choose how a flip combines with the existing one.
        int angle = media.getShowAngle() % 360;
        if (Math.abs(angle - 90) <= 45) {
            return true;
        }
        if (Math.abs(angle - 270) <= 45) {
            return true;
        }
        return false;
    }

    public boolean isAngleLocked() {
        return dragView.isLockAngle();
    }

    public boolean isSizeLocked() {
        return dragView.isLockSize();
    }

    /**
     * 复制选中的贴纸
     * 创建贴纸副本并添加到时间线
     *
     * @return 复制是否成功
     */
    public boolean copyCollage() {
        // Nothing is copied without a selection.
        if (currentCollage == null) {
            return false;
        }
        listener.getParamHandler().recordUndoWithMode(context.getString(R.string.edit_menu_copy), 5);
        CollageInfo collage = currentCollage.copy();
        collage.setId(Utils.getNanoSuffix());

        // The copy starts at the playhead and keeps the media duration, cut back to the project
        // end. Example: playhead 8 s, duration 5 s, project 10 s gives 8–10 s.
        float startTime = Utils.intMillisToSeconds(listener.getCurrentPosition());
        float endTime = startTime + currentCollage.getMediaObject().getDuration();
        if (endTime > Utils.intMillisToSeconds(listener.getDuration()))
            endTime = Utils.intMillisToSeconds(listener.getDuration());
        collage.updateLineTime(startTime, endTime);

        // The copy is written to the editor video before it is added to the parameter handler and
        // selected.
        DataManager.upInsertCollage(listener.getEditorVideo(), collage);
        listener.getParamHandler().addCollageWithToast(collage, true);
        selectCollage(collage.getId());
        return true;
    }

    /**
     * Renders the overlay media on its own at the playhead into a bitmap sized to its on-screen
     * rect, and delivers the result through snapshotMsg.
     */
    public void captureSnapshot(final MediaObject media) {
        if (media == null) {
            return;
        }
        final int currentPosition = listener.getCurrentPosition();
        // The playhead must lie within the current overlay's range, bounds inclusive, and
        // currentCollage must be set.
        if (currentPosition - currentCollage.getStart() < 0 || currentCollage.getEnd() - currentPosition < 0) {
            return;
        }
        ThreadPoolUtils.executeEx(() -> {
            VirtualVideo videoObject = new VirtualVideo();
            Scene timeline = VirtualVideo.createScene();
            // The copy is placed at time 0 with no show rect and no chroma key, so the render
            // shows the plain full-frame media on its own timeline.
            MediaObject newMedia = media.copy();
            newMedia.setTimelineRange(0, newMedia.getDuration());
            newMedia.setShowRectF(null);
            newMedia.setChromaKey(null);
            timeline.addMedia(newMedia);
            videoObject.addScene(timeline);
            // The size is the show rect fraction times the container size: a 0.5×0.25 rect in a
            // 1080×1920 container gives a 540×480 bitmap.
            Bitmap bitmap = Bitmap.createBitmap((int) (media.getShowRectF().width() * listener.getContainer().getWidth()), (int) (media.getShowRectF().height() * listener.getContainer().getHeight()), Bitmap.Config.ARGB_8888);
            // The playhead is converted to a time inside the media's own timeline and clamped at
            // 0.
            float time = Math.max(0, Utils.intMillisToSeconds(currentPosition) - media.getTimelineFrom());
            // messageHandler is read once into a local because release can set the field to null
            // while this task runs.
            Handler handler = messageHandler;
            if (handler != null && videoObject.getSnapshot(context, time, bitmap)) {
                Message msg = handler.obtainMessage(snapshotMsg, bitmap);
                // The bitmap is delivered 200 ms later. A failed snapshot sends nothing, yet the
                // undo step below is still recorded on the handler thread.
                handler.sendMessageDelayed(msg, 200);
            }
            if (handler != null) {
                handler.post(() -> listener.getParamHandler().recordUndoWithMode(context.getString(R.string.cutout), 5));
            }
            // The render object is released on every path after use.
            videoObject.release();
        });
    }

    /**
     * 删除选中的贴纸
     *
     * @return 删除是否成功
     */
    public boolean deleteCollage() {
        // The frame is hidden and reset even when nothing is selected, and the listener hears of a
        // data change in both cases.
        dragView.setVisibility(View.GONE);
        anchorView.setVisibility(View.GONE);
        dragView.reset();
        boolean result = false;
        if (currentCollage != null) {
            // The overlay is removed from the editor video and from the data handler before the
            // editor refreshes, and only then is the selection cleared.
            DataManager.removeCollage(listener.getEditorVideo(), currentCollage);
            dataHandler.removeCollage(currentCollage, true);
            listener.getEditor().refresh();
            currentCollage = null;
            result = true;
        }
        if (pipListener != null) {
            pipListener.onDataChanged();
        }
        return result;
    }

    /**
     * Records an undo step and pulls the playhead into the overlay's range before flipping.
     * currentCollage must already be loaded.
     */
    public void mirrorHorizontal() {
        listener.getParamHandler().recordUndoWithMode(context.getString(R.string.edit_menu_mirror_h), 5);
        clampSeekPosition();
        currentMedia = currentCollage.getMediaObject();
        FlipType flipType = currentMedia.getFlipType();
        // When isAngleAligned holds, an existing horizontal or vertical flip is cleared, and any
        // other state, including both axes, becomes horizontal. Otherwise the horizontal axis is
        // toggled: vertical becomes both, both becomes vertical, horizontal becomes none, and none
        // becomes horizontal.
        if (isAngleAligned(currentMedia)) {
            if (FlipType.FLIP_TYPE_HORIZONTAL == flipType) {
                currentMedia.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else if (FlipType.FLIP_TYPE_VERTICAL == flipType) {
                currentMedia.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else {
                currentMedia.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            }
        } else {
            if (FlipType.FLIP_TYPE_VERTICAL == flipType) {
                currentMedia.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else if (FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL == flipType) {
                currentMedia.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            } else if (FlipType.FLIP_TYPE_HORIZONTAL == flipType) {
                currentMedia.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else {
                currentMedia.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            }
        }
        currentMedia.refresh();
        listener.getEditor().refresh();
        listener.getParamHandler().saveDraft(5);
    }

    public void mirrorVertical() {
        listener.getParamHandler().recordUndoWithMode(context.getString(R.string.edit_menu_mirror_v), 5);
        clampSeekPosition();
        currentMedia = currentCollage.getMediaObject();
        FlipType flipType = currentMedia.getFlipType();
        // This mirrors mirrorHorizontal with the axes swapped. When aligned, a single flip of
        // either axis is cleared and other states become vertical. Otherwise vertical is toggled,
        // so horizontal becomes both and both becomes horizontal.
        if (isAngleAligned(currentMedia)) {
            if (FlipType.FLIP_TYPE_VERTICAL == flipType) {
                currentMedia.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else if (FlipType.FLIP_TYPE_HORIZONTAL == flipType) {
                currentMedia.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else {
                currentMedia.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            }
        } else {
            if (FlipType.FLIP_TYPE_HORIZONTAL == flipType) {
                currentMedia.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else if (FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL == flipType) {
                currentMedia.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            } else if (FlipType.FLIP_TYPE_VERTICAL == flipType) {
                currentMedia.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else {
                currentMedia.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            }
        }
        currentMedia.refresh();
        listener.getEditor().refresh();
        listener.getParamHandler().saveDraft(5);
    }

    /**
     * 冻结帧功能
     * 在后台线程中捕获当前帧作为静态贴纸
     *
     * @return 操作是否成功
     */
    public boolean freezeFrame() {
        // Nothing is frozen without a selection. The undo step and loading dialog come first, and
        // the dialog stays open until freezeMsg is handled.
        if (currentCollage == null) {
            return false;
        }
        listener.getParamHandler().recordUndoWithMode(context.getString(R.string.edit_menu_freeze), 5);
        SysAlertDialog.showLoadingDialog(context, context.getString(com.dalrivio.common.R.string.isloading));

        Scene timeline = VirtualVideo.createScene();

        MediaObject media = null;
        try {
            // A separate media object is built from the overlay's source path, with the overlay's
            // trim range for video and, below, its speed.
            media = new MediaObject(currentCollage.getMediaObject().getMediaPath());
            if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                media.setTimeRange(currentCollage.getMediaObject().getTrimStart(), currentCollage.getMediaObject().getTrimEnd());
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // If the path cannot be opened, the dialog is closed at once and false is returned.
        if (media == null) {
            SysAlertDialog.cancelLoadingDialog();
            return false;
        }
        media.setSpeed(currentCollage.getMediaObject().getSpeed());
        timeline.addMedia(media);

        // The playhead in seconds minus the overlay's timeline start gives the offset inside the
        // overlay. For example, playhead 6.5 s on an overlay starting at 4.0 s gives 2.5 s. This
        // uses currentMedia, so loadCollage must have run for the same overlay.
        float time = Utils.intMillisToSeconds(listener.getCurrentPosition()) - currentMedia.getTimelineFrom();
        captureFreezeFrame(time, timeline);
        return true;
    }

    /** 在后台线程截取冻结帧并保存为图片 */
    private void captureFreezeFrame(float time, Scene timeline) {
        executor.execute(() -> {
            // The bitmap's shorter side is the export minimum side, and the other side follows the
            // media's aspect ratio. For example, with a minimum of 720, 1920×1080 media gives
            // about 1280×720 and 1080×1920 media gives 720×1280.
            int videoMinSide = SdkEntry.getSdkService().getExportConfig().getVideoMinSide();
            float originalWidth = currentMedia.getWidth() * 1.0f / currentMedia.getHeight();
            if (originalWidth > 1) {//宽大于高
                videoMinSide *= originalWidth;
            }
            Bitmap bmp = Bitmap.createBitmap(videoMinSide, (int) (videoMinSide / originalWidth), Bitmap.Config.ARGB_8888);
            VirtualVideo videoObject = new VirtualVideo();
            videoObject.addScene(timeline);
            String path = null;
            // The time is clamped to the scene's range, from 0 to its duration, before the
            // snapshot.
            if (videoObject.getSnapshot(context, Math.min(Math.max(0, time), timeline.getDuration()), bmp, true)) {
                Bitmap _bitmap = null;
                Matrix matrix = new Matrix();
                // The transformed copy is saved if it could be created. On OutOfMemoryError, the
                // untransformed bitmap is saved instead.
                matrix.postTranslate(bmp.getWidth(), 0);
                try {
                    _bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                // path stays null when the snapshot fails, and the freezeMsg branch treats that as
                // failure.
                path = PathUtils.createTempPath("freeze", "jpg");
                if (_bitmap != null) {
                    BitmapUtils.saveBitmap(_bitmap, path);
                } else {
                    BitmapUtils.saveBitmap(bmp, path);
                }
            }
            // The source bitmap is recycled after saving. The message goes through a local copy of
            // the handler, since release may have cleared the field.
            bmp.recycle();
            Message msg = Message.obtain();
            msg.what = freezeMsg;
            msg.obj = path;
            Handler handler = messageHandler;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Switches the overlay between rect mode and four-corner mode, choosing the branch by
     * isImportMorph; an undo step is recorded first.
     */
    public void toggleMorph() {
        if (currentMedia == null || currentCollage == null) {
            return;
        }
        dataHandler.recordUndoWithMode(context.getString(R.string.edit_menu_morph), 5);
        if (currentCollage.isImportMorph()) {
            // 关闭模式，切回矩形模式
            dragView.setMorphEnabled(false);
            currentMedia.setAnimationList(null);
            currentMedia.setShowPointFs(null, null, null, null);
            currentMedia.setShowRectF(currentMedia.getShowRectF());
        } else {
            // 开启模式，切到多边形模式
            dragView.setMorphEnabled(true);
            // 若还没有多边形数据，使用矩形角点
            if (currentMedia.getLb() == null) {
                RectF rect = currentMedia.getShowRectF();
                if (rect.isEmpty()) {
                    rect.set(0, 0, 1, 1);
                }
                currentMedia.setShowPointFs(
                        new PointF(rect.left, rect.top),
                        new PointF(rect.right, rect.top),
                        new PointF(rect.left, rect.bottom),
                        new PointF(rect.right, rect.bottom)
                );
            } else {
                currentMedia.setShowPointFs(currentMedia.getLt(), currentMedia.getRt(),
                        currentMedia.getLb(), currentMedia.getRb());
            }
        }
        // The import flag is cleared in both branches, so isImportMorph() is false after any
        // toggle. It marks an imported morph (badge on the timeline), not morph editing; editing
        // is switched off by onMorph(2), as for scenes in applyMenuAction.
        currentCollage.setImportMorph(false);
        currentMedia.refresh();
        pipListener.onStateChanged();
        updateVisibility(listener.getCurrentPosition());
    }

    /**
     * 更新贴纸选择框可见性
     * 根据当前播放位置判断选择框是否显示
     */
    public void updateVisibility(int currentTime) {
        // While hidden is set, nothing changes. Otherwise the frame, anchor and listener controls
        // follow whether the playhead is inside the overlay's range, bounds inclusive.
        if (hidden) return;
        if (currentCollage != null && dragView != null) {
            if (currentTime < currentCollage.getStart() || currentTime > currentCollage.getEnd()) {
                dragView.setVisibility(View.GONE);
                anchorView.setVisibility(View.GONE);
                pipListener.setControlsVisible(false);
            } else {
                dragView.setVisibility(View.VISIBLE);
                anchorView.setVisibility(View.VISIBLE);
                pipListener.setControlsVisible(true);
                // 按当前时间应用关键帧变换到 dragView
                keyframeHandler.showCollageAt(currentTime, currentCollage, dragView);
            }
        }
    }

    /**
     * Restores the default placement: the clip rect, animations and corners are cleared, a default
     * rect is computed from the container and the media's aspect ratio, and the angle is set to 0.
     * It saves a draft but does not notify pipListener.
     */
    public void resetTransform() {
        if (currentCollage == null) {
            return;
        }
        listener.getParamHandler().recordUndoWithMode(context.getString(R.string.reset), 5);
        // An imported morph also loses its flag and animations before the common reset below.
        if (currentCollage.isImportMorph()) {
            currentCollage.setImportMorph(false);
            currentCollage.getMediaObject().setAnimationList(null);
        }
        currentMedia.setClipRectF(null);
        currentMedia.setAnimationList(null);
        currentMedia.setShowPointFs(null, null, null, null);
        RectF showRect = PipHelper.getDefaultShowRect(listener.getContainer(),
                currentMedia.getWidth() * 1.0f / currentMedia.getHeight());
        currentMedia.setShowRectF(showRect);
        currentMedia.setShowAngle(0);
        currentMedia.refresh();
        updateVisibility(listener.getCurrentPosition());
        listener.getParamHandler().saveDraft(5);
    }

    public boolean splitCollage() {
        if (currentCollage == null) {
            return false;
        }
        // A split needs at least 100 ms on each side of the playhead. For example, an overlay at
        // 2000–6000 ms with the playhead at 2050 returns false without recording an undo step.
        if (listener.getCurrentPosition() - currentCollage.getStart() < 100 || currentCollage.getEnd() - listener.getCurrentPosition() < 100) {
            return false;
        }
        listener.getParamHandler().recordUndoWithMode(context.getString(R.string.edit_menu_split), 5);
        //判断是否关逐帧
        MediaObject srcMedia = currentCollage.getMediaObject();
        // When getVideoOb reports a source media, restoreSourceMedia supplies it, the overlay is
        // re-inserted with it and an alert is shown. A null result leaves the overlay as it was.
        if (VideoObHelper.getVideoOb(srcMedia).getSrcMedia() != null) {
            srcMedia = FastFrameInterpolationHelper.restoreSourceMedia(context, srcMedia);
            if (srcMedia != null) {
                DataManager.removeCollage(listener.getEditorVideo(), currentCollage, false);
                currentCollage.setMedia(srcMedia, currentCollage.getThumbPath());
                DataManager.upInsertCollage(listener.getEditorVideo(), currentCollage);
                Utils.showAlertResId(context, R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
            }
        }

        float split = Utils.intMillisToSeconds(listener.getCurrentPosition());
        CollageInfo collage = currentCollage.copy();
        collage.setId(Utils.getNanoSuffix());
        // The order matters here: the original is trimmed first, so getTrimEnd below reads the
        // value set by that trim, and the copy's source range starts there. Example: a video
        // overlay at 2.0–6.0 s split at 4.5 s leaves the original on 2.0–4.5 s and the copy on
        // 4.5–6.0 s of the timeline.
        currentCollage.updateTrimTime(Utils.intMillisToSeconds(currentCollage.getStart()), split);
        collage.getMediaObject().setTimelineRange(split, Utils.intMillisToSeconds(collage.getEnd()));
        if (collage.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            float oldTimelineFrom = currentCollage.getMediaObject().getTrimEnd();
            collage.getMediaObject().setTimeRange(oldTimelineFrom, collage.getMediaObject().getTrimEnd());
        } else {
            // An image has no source range, so its intrinsic duration is set to the copy's
            // timeline length, 1.5 s in the example above.
            collage.getMediaObject().setIntrinsicDuration(collage.getMediaObject().getTimelineTo() - collage.getMediaObject().getTimelineFrom());
        }
        collage.updateTrimTime(split, Utils.intMillisToSeconds(collage.getEnd()));

        // Both halves are updated together, and then only the copy is added to the parameter
        // handler.
        ArrayList<CollageInfo> collages = new ArrayList<>();
        collages.add(currentCollage);
        collages.add(collage);
        DataManager.updateCollage(listener.getEditorVideo(), collages);
        listener.getParamHandler().addCollageWithToast(collage, false);
        return true;
    }

    /**
     * 释放资源
     * 清理消息处理器和拖拽视图
     */
    public void release() {
        // Pending snapshot and freeze messages are removed and the field is nulled. Background
        // tasks that read the field after this see null and send nothing.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        if (dragView != null) {
            dragView.recycler();
        }
    }

    /**
     * If the playhead is outside the overlay's range, it is moved 50 ms inside the nearer edge.
     * For example, with a range of 3000–7000 ms and the playhead at 1000, it seeks to 3050.
     */
    public void clampSeekPosition() {
        if (currentCollage == null)
            return;
        int time = listener.getCurrentPosition();
        if (time < currentCollage.getStart()) {
            listener.onSeekTo(currentCollage.getStart() + 50, true);
        } else if (time > currentCollage.getEnd()) {
            listener.onSeekTo(currentCollage.getEnd() - 50, true);
        }
    }

    /**
     * Each call adds 90° to the stored angle without wrapping, so 270 becomes 360. It then
     * refreshes the keyframe and gives the frame the negated angle, the same sign convention as
     * applyTransformChange.
     */
    public void rotateCollage() {
        clampSeekPosition();
        listener.getParamHandler().recordUndoWithMode(context.getString(R.string.edit_menu_rotate), 5);
        currentMedia = currentCollage.getMediaObject();
        currentMedia.setShowAngle(currentMedia.getShowAngle() + 90);
        keyframeHandler.refreshCollageKeyFrame(currentCollage, true);
        dragView.setAngle(-currentMedia.getShowAngle());
        currentMedia.refresh();
        listener.getEditor().refresh();
        listener.getParamHandler().saveDraft(5);
    }

    /**
     * 绑定拖拽视图组件
     *
     * @param view     拖拽媒体视图
     * @param lineView 边框线视图
     * @param anchorView 锚点按钮视图
     */
    public void bindDragView(EditDragMediaView view, DragBorderLineView lineView, ImageView anchorView) {
        // A frame colour of -1 is 0xFFFFFFFF, opaque white.
        dragView = view;
        if (!showFrame) {
            view.setFrameColor(-1);
        }
        this.lineView = lineView;
        this.anchorView = anchorView;
        view.setDrawButton(true);
        view.setListener(new EditDragMediaView.OnDragListener() {
            @Override
            public void onTouchUp() {
                // Releasing a drag saves the draft and refreshes the keyframe with enabled set to
                // true. The guide lines are hidden 100 ms later even when nothing is selected.
                if (currentCollage != null) {
                    listener.getParamHandler().saveDraft(5);
                    setKeyframeMode(true);
                }
                EditPIPHandler.this.lineView.postDelayed(hideLinesRunnable, 100);
            }

            @Override
            public void onClick(float x, float y) {
                // A click reported at (-1, -1) is ignored.
                if (x == y && x == -1) {
                    return;
                }
                // 尝试选中其他贴纸
                if (tryPickCollageAt(x, y)) {
                    return;
                }
                if (listener instanceof VideoHandlerListener) {
                    ((VideoHandlerListener) listener).onClickOutside(x, y);
                }
            }

            @Override
            public float getWidth() {
                return listener.getContainer().getWidth();
            }

            @Override
            public float getHeight() {
                return listener.getContainer().getHeight();
            }

            @Override
            public void onDown() {
                // A press cancels the guide-line hide, pauses playback, and clears the snap flags
                // and the rects left from the previous gesture. If the overlay has a mask, an undo
                // step is recorded; if the mask holds a caption, both starting rects are stored
                // for applyTransformChange.
                EditPIPHandler.this.lineView.removeCallbacks(hideLinesRunnable);
                listener.onVideoPause();
                horSnapped = false;
                verSnapped = false;
                initialShowRect.set(0, 0, 0, 0);  // 重置，避免沿用上次残留的值
                captionRect.set(0, 0, 0, 0);
                if (currentCollage != null && currentCollage.getMediaObject().getMaskObject() != null) {
                    listener.getParamHandler().recordUndoWithMode(context.getString(R.string.prompt_adjust), 5);
                    CaptionExtObject captionExtObject = currentCollage.getMediaObject().getMaskObject().getCaption();
                    if (captionExtObject != null) {
                        captionRect.set(captionExtObject.getShowRectF());
                        initialShowRect.set(currentCollage.getMediaObject().getShowRectF());
                    }
                }
            }

            @Override
            public void onDelete() {
                deleteCollage();
            }

            @Override
            public boolean onRectChange(RectF showRectF, float angle) {
                // The frame's rect is converted to normalized space, snapped to the centre by
                // applyCenterSnap and applied. The return value tells the frame whether a snap
                // happened.
                RectF corrected = toNormalRect(showRectF);
                boolean snapped = applyCenterSnap(corrected, dragView);
                applyTransformChange(angle, corrected);
                notifyAdjustFinished();
                return snapped;
            }

            @Override
            public boolean onPointFChange(ArrayList listF, float angle) {
                dataHandler.getCollageAt(selectedIndex);

                if (currentCollage == null) {
                    return false;
                }
                currentMedia = currentCollage.getMediaObject();
                // The pixel corners arrive as top-left, top-right, bottom-right, bottom-left and
                // are divided by the container size; setShowPointFs takes them as top-left,
                // top-right, bottom-left, bottom-right. For example, (540, 480) in a 1080×1920
                // container becomes (0.5, 0.25).
                PointF lt, rt, rb, lb;
                lt = (PointF) listF.get(0);
                rt = (PointF) listF.get(1);
                rb = (PointF) listF.get(2);
                lb = (PointF) listF.get(3);
                View view = listener.getContainer();
                int conW = view.getWidth();
                int conH = view.getHeight();
                currentMedia.setShowPointFs(new PointF(lt.x / conW, lt.y / conH),
                        new PointF(rt.x / conW, rt.y / conH),
                        new PointF(lb.x / conW, lb.y / conH),
                        new PointF(rb.x / conW, rb.y / conH));
                // The angle is negated and truncated, as in applyTransformChange, before the
                // keyframe refresh.
                currentMedia.setShowAngle((int) -angle);
                keyframeHandler.refreshCollageKeyFrame(currentCollage, true);
                currentCollage.getMediaObject().refresh();
                updateVisibility(listener.getCurrentPosition());
                pipListener.onStateChanged();
                return true;
            }
        });
        // Tapping the anchor opens the lock popup.
        anchorView.setOnClickListener(v -> showLockPopup());
    }

    /**
     * 显示锁定设置弹窗
     * 提供锁定大小和角度的开关
     */
    private void showLockPopup() {
        PopupWindow popupWindow = new PopupWindow();
        View rootView = LayoutInflater.from(context).inflate(R.layout.popup_lock, null);
        // The checkboxes start from the frame's current locks and write each change straight back
        // to the frame.
        CompoundButton cbLockSize = (CheckBox) rootView.findViewById(R.id.cb_size);
        CompoundButton cbLockAngle = (CheckBox) rootView.findViewById(R.id.cb_angle);
        cbLockSize.setChecked(dragView.isLockSize());
        cbLockAngle.setChecked(dragView.isLockAngle());
        cbLockSize.setOnCheckedChangeListener((buttonView, isChecked) -> dragView.setLockSize(isChecked));
        cbLockAngle.setOnCheckedChangeListener((buttonView, isChecked) -> dragView.setLockAngle(isChecked));
        popupWindow.setContentView(rootView);
        popupWindow.setWidth(CoreUtils.dip2px(context, 140));
        popupWindow.setHeight(CoreUtils.dip2px(context, 200));
        popupWindow.setAnimationStyle(R.style.vemultitrack_popup);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x000000));

        // context must be an Activity because its window is dimmed to alpha 0.6 while the popup
        // shows; the dismiss listener sets it back to 1.
        final Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.6f;
        window.setAttributes(lp);
        popupWindow.setOnDismissListener(() -> {
            Window windowDismiss = ((Activity) context).getWindow();
            WindowManager.LayoutParams lpDismiss = windowDismiss.getAttributes();
            lpDismiss.alpha = 1f;
            windowDismiss.setAttributes(lpDismiss);
        });
        // Outside touches and focus let a tap elsewhere close the popup, which runs the dismiss
        // listener that restores the alpha.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // With a 200 dp height and a 225 dp upward offset from the anchor's bottom edge, the
        // popup's bottom lands 25 dp above that edge.
        popupWindow.showAsDropDown(anchorView, -CoreUtils.dip2px(context, 90), -CoreUtils.dip2px(context, 225));
    }

    /**
     * 设置事件监听器
     *
     * @param listener 监听器实例
     */
    public void setListener(OnPIPHandlerListener listener) {
        // Most callbacks use pipListener without a null check, so it must be set before an overlay
        // is loaded or edited.
        pipListener = listener;
    }

    /**
     * Callbacks to the screen: onStateChanged after edits of the selected overlay, onDataChanged
     * after overlays are added or removed, onSnapshotReady with a rendered bitmap, and
     * setControlsVisible as the playhead enters or leaves the overlay.
     */
    public interface OnPIPHandlerListener {
        void onStateChanged();

        void onDataChanged();

        void onSnapshotReady(Bitmap bitmap);

        void setControlsVisible(boolean visible);
    }
}
