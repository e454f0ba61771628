package com.pelvovik.activity;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.adapter.MediaListAdapter;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.PadCollageFragment;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.handler.EditMenuHandler;
import com.pelvovik.handler.MediaAnimHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.listener.IEditListener;
import com.pelvovik.listener.ILevelListener;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.IMediaSelector;
import com.pelvovik.listener.ISelect;
import com.pelvovik.listener.IStateCallBack;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.listener.pad.Callback;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.BackgroundView;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.face.FaceView;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;
import java.util.ArrayList;
import java.util.List;

public class PadEditActivity extends BaseActivity
        implements View.OnClickListener, IEditListener, IMediaSelector, IStateCallBack,
        MediaListAdapter.IAdapterListener, ILoading, Callback, ITrackerListener, VideoExportListener, IVideoSpeed, ILevelListener, ISelect,
IGlobalCallback {

    private static final int MSG_UI_REFRESH_THUMBNAIL = 28;

    public RelativeLayout bottomBarLayout;
    public PreviewFrameLayout previewFrame;
    public PadCollageFragment collageFragment;
    public VirtualVideoView videoView;
    public int selectedIndex;
    public int selectedSceneIndex;
    public View rootView;
    public BackgroundView backgroundView;
    public TextView timeText;
    public ImageView playImage;
    public HorizontalEditMenuView cutMenuView;
    public LinearLayout menuLayout;
    public ThumbNailLineGroup thumbNailGroup;
    public EditMenuHandler editMenuHandler;
    public EditMenuFragment editMenuFragment;
    public EditDataHandler dataHandler;
    public EditKeyframeHandler keyframeHandler;
    public ImageView iconView;
    public EditDragHandler dragHandler;
    public FrameLayout previewContainer;
    public EditDragMediaView dragMediaView;
    public DragBorderLineView dragBorderLineView;
    public HorizontalEditMenuView bottomMenuView;
    public EditDragView dragView;
    public ImageView backButton;
    public FaceView faceView;
    public ImageView forwardButton;
    public ImageView backwardButton;
    public LinearLayout confirmLayout;
    public final boolean canEdit;
    public final ArrayList animList;
    public final int maxClipCount;
    public final int maxSceneCount;
    public final int maxLayerCount;
    public List sceneList;
    public int baseWidth;
    public boolean isSavingDraft;
    public boolean isAutoPlay;
    public boolean isPlayState;
    public boolean isSplitMode;
    public boolean effectPending;
    public boolean isCoverEdit;
    public Handler uiHandler;
    public boolean isSoundEnabled;
    public boolean isAutoScroll;
    public boolean isKeyframeAdded;

    private void onCropResult(int resultCode, Intent data) {
        // A result code of -1 is Activity.RESULT_OK. Any other result, missing data or a missing
        // scene extra leaves everything unchanged.
        if (resultCode == -1 && data != null) {
            Scene parcelableExtra = (Scene) data.getParcelableExtra("intent_extra_scene");
            if (parcelableExtra != null) {
                // Only the first media of the scene is read, so the returned scene must hold at
                // least one media.
                MediaObject object = (MediaObject) parcelableExtra.getAllMedia().get(0);
                RectF clipRectF = object.getClipRectF();
                float width;
                float height;
                // An empty or absent crop rect falls back to the full media size for the aspect
                // ratio. Assigning height through + 0.0F only widens it to float.
                if (clipRectF != null && !clipRectF.isEmpty()) {
                    width = clipRectF.width();
                    height = clipRectF.height();
                } else {
                    width = object.getWidth();
                    height = object.getHeight() + 0.0F;
                }
                float ratio = width / height;
                // The animation list is cleared before the new show rect is set.
                object.setAnimationList_2(null);
                float previewAspectRatio = videoView.getPreviewAspectRatio();
                RectF showRect = new RectF();
                // The show rect is fitted on a canvas 1000 units wide with the preview's aspect
                // ratio. For example, a 16:9 preview (about 1.778) gives a height of (int) 562.5 =
                // 562.
                MiscUtils.fixShowRectF(ratio, 1000, (int) (1000.0F / previewAspectRatio), showRect);
                // Media flagged by checkIsLandRotate gets no show rect, and setShowRectF receives
                // null for it.
                object.setShowRectF(!object.checkIsLandRotate() ? showRect : null);
                Object tag = parcelableExtra.getTag();
                if (tag instanceof ExtSceneParam) {
                    ExtSceneParam param = (ExtSceneParam) tag;
                    MediaObject background = parcelableExtra.getBackground();
                    // keep the blurred background in step with the cropped media
                    if (param.getBgBlur() != -1.0F && background != null) {
                        background.setTimeRange(object.getTrimStart(), object.getTrimEnd());
                        background.setClipRectF(clipRectF);
                        background.setShowAngle(Utils.normalizeAngle(object.getShowAngle()));
                        background.setFlipType(object.getFlipType());
                    }
                }
                // The undo entry is added before the scene in sceneList is replaced.
                dataHandler.addUndo(getString(R.string.edit_menu_crop));
                sceneList.set(selectedSceneIndex, parcelableExtra);
                thumbNailGroup.onChange(parcelableExtra, selectedSceneIndex);
                editMenuFragment.refreshMenu(1);
                freshCurrentMedia();
                refreshPreview(true);
                notifyEditState(1);
            }
        }
    }

    /**
     * These static methods pass fields and calls through to the activity for the listener classes
     * declared in this file.
     */
    public static TextView accessTimeText(PadEditActivity activity) {
        return activity.timeText;
    }

    public static void accessOnDataChanged(PadEditActivity activity) {
        activity.onDataChanged();
    }

    public static boolean accessIsPlayState(PadEditActivity activity) {
        return activity.isPlayState;
    }

    public static HorizontalEditMenuView accessBottomMenuView(PadEditActivity activity) {
        return activity.bottomMenuView;
    }

    public static void accessRefreshMenuState(PadEditActivity activity) {
        activity.refreshMenuState();
    }

    public static void accessOnExitEdit(PadEditActivity activity) {
        activity.onExitEdit();
    }

    private void refreshDataHandler() {
        dataHandler.refresh();
    }

    public static DragBorderLineView accessDragBorderLineView(PadEditActivity activity) {
        return activity.dragBorderLineView;
    }

    public static Object accessGetEditState(PadEditActivity activity, boolean z) {
        return activity.getEditState(z);
    }

    public static boolean accessIsSplitMode(PadEditActivity activity) {
        return activity.isSplitMode;
    }

    private void saveDraft() {
        // The flag is set before loading is shown and the save starts, so it is already true by
        // the time saving is under way.
        isSavingDraft = true;
        showLoading(getString(R.string.isDrafting));
        DraftManager.getInstance().onSaveDraftAll();
    }

    public static EditKeyframeHandler accessKeyframeHandler(PadEditActivity activity) {
        return activity.keyframeHandler;
    }

    public static void accessOnSceneIndexChanged(PadEditActivity activity, int index) {
        activity.onSceneIndexChanged(index);
    }

    /**
     * This stores the flag and returns the value passed in.
     */
    public static boolean accessSetSplitMode(PadEditActivity activity, boolean z) {
        activity.isSplitMode = z;
        return z;
    }

    public static void accessSetCover(PadEditActivity activity, MediaCoverInfo info) {
        activity.setCover(info);
    }

    public static void accessUpdateSceneRange(PadEditActivity activity, int start, int end) {
        activity.updateSceneRange(start, end);
    }

    public static boolean accessIsKeyframeAdded(PadEditActivity activity) {
        return activity.isKeyframeAdded;
    }

    private void initDragViews() {
        dragMediaView = (EditDragMediaView) findView(R.id.drag_media);
        // The border line view is assigned here before the handlers bind it. editMenuHandler and
        // dragHandler must already exist at this point.
        DragBorderLineView view = dragBorderLineView = (DragBorderLineView) findView(R.id.dbl_view);
        editMenuHandler.setDragBorderLineView(view);
        dragView = (EditDragView) findView(R.id.drag_sticker);
        faceView = (FaceView) findView(R.id.face_sticker);
        dragHandler.bindViews(dragView, dragBorderLineView, this);
        dragHandler.bindFaceView(faceView);
        dragHandler.setFrameListener(new EditDragHandler.OnEditFrameListener() {
            @Override
            public void onEnableChanged(boolean enabled) {
                PadEditActivity.accessBottomMenuView(PadEditActivity.this).setEnabled(enabled);
            }

            @Override
            public void onClick(float x, float y) {
                // A tap that selects nothing clears the selection with -1.
                if (!PadEditActivity.this.checkSelect(x, y)) {
                    PadEditActivity.this.onSelectChanged(-1);
                }
            }

            @Override
            public void onRefresh() {
                PadEditActivity.accessDataGroupView(PadEditActivity.this).invalidate();
            }

            @Override
            public void onShowMenu(boolean show) {
                if (show) {
                    PadEditActivity.accessEditMenuHandler(PadEditActivity.this).showDragMenu(true);
                    return;
                }
                PadEditActivity.accessEditMenuHandler(PadEditActivity.this).hideDragMenu();
            }

            @Override
            public void onDelete() {
                PadEditActivity.accessDeleteSelected(PadEditActivity.this);
            }
        });
        dragMediaView.setListener(new EditDragMediaView.OnDragListener() {
            // This is the snap threshold: 6 dp converted to pixels once when the listener is
            // created.
            public final int snapDistance = CoreUtils.dpToPixel(6.0F);
            public final int snapInterval;
            public final RectF showRect;
            public boolean horizontalSnapped;
            public boolean verticalSnapped;
            public long lastHorSnapTime;
            public long lastVerSnapTime;

            {
                snapInterval = 1000;
                showRect = new RectF();
                horizontalSnapped = false;
                verticalSnapped = false;
                lastHorSnapTime = 0L;
                lastVerSnapTime = 0L;
            }

            public final void applyRect(float angle) {
                // Any selected scene index outside sceneList is ignored and nothing is applied.
                if (PadEditActivity.accessSelectedSceneIndex(PadEditActivity.this) >= 0
                        && PadEditActivity.accessSelectedSceneIndex(PadEditActivity.this) < PadEditActivity.accessSceneList(PadEditActivity.this).size()) {
                    Scene scene = (Scene) PadEditActivity.accessSceneList(PadEditActivity.this)
                            .get(PadEditActivity.accessSelectedSceneIndex(PadEditActivity.this));
                    MediaObject object = (MediaObject) scene.getAllMedia().get(0);
                    List<AnimationGroup> animGroupList = object.getAnimGroupList();
                    // Media with animation groups take their rect through the animation path.
                    // Otherwise the angle and rect are written to the media directly.
                    if (animGroupList != null && animGroupList.size() > 0) {
                        PadEditActivity.accessApplyAnimRect(PadEditActivity.this, angle, showRect);
                    } else {
                        object.setShowAngle((int) -angle);
                        object.setShowRectF(showRect);
                    }
                    Object tag = scene.getTag();
                    ExtSceneParam param;
                    // A scene with no ExtSceneParam tag gets a new one attached. The background is
                    // adjusted only when a param already existed.
                    if (tag instanceof ExtSceneParam) {
                        param = (ExtSceneParam) tag;
                        Utils.fixBackgroundMedia(object, scene.getBackground(), param.getBgBlur(), getWidth(), getHeight());
                    } else {
                        param = new ExtSceneParam();
                        scene.setTag(param);
                    }
                    param.setAngle((int) -angle);
                    param.setMediaShowRectF(showRect);
                    // The animated path updates the keyframe frame, the preview and the thumbnail
                    // keyframes, then returns before object.refresh().
                    if (animGroupList != null && animGroupList.size() > 0) {
                        PadEditActivity activity = PadEditActivity.this;
                        int[] bounds = PadEditActivity.accessSceneBounds(activity, PadEditActivity.accessSelectedSceneIndex(activity));
                        PadEditActivity.accessKeyframeHandler(PadEditActivity.this).updateAnimFrame(object, bounds, true);
                        PadEditActivity.accessKeyframeHandler(PadEditActivity.this)
                                .showMediaAt(PadEditActivity.this.getCurrentPosition(), object, bounds,
                                PadEditActivity.accessDragMediaView(PadEditActivity.this));
                        PadEditActivity.accessThumbNailGroup(PadEditActivity.this).freshKeyframe(PadEditActivity.accessSelectedSceneIndex(PadEditActivity.this));
                        return;
                    }
                    object.refresh();
                }
            }

            @Override
            public float getHeight() {
                return PadEditActivity.accessPreviewContainer(PadEditActivity.this).getHeight();
            }

            @Override
            public float getWidth() {
                return PadEditActivity.accessPreviewContainer(PadEditActivity.this).getWidth();
            }

            @Override
            public void onDown() {
                // One undo entry is recorded at touch-down, before any move changes the media, so
                // a whole drag gesture is undone as one step.
                PadEditActivity.accessDataHandler(PadEditActivity.this)
                        .addUndo(PadEditActivity.this.getString(R.string.prompt_adjust_show));
                // The snap flags are cleared so the first snap of each gesture vibrates. Playback
                // is paused while dragging.
                horizontalSnapped = false;
                verticalSnapped = false;
                PadEditActivity.this.onVideoPause();
            }

            @Override
            public boolean onPointFChange(ArrayList list, float angle) {
                if (PadEditActivity.accessSelectedSceneIndex(PadEditActivity.this) >= 0
                        && PadEditActivity.accessSelectedSceneIndex(PadEditActivity.this) < PadEditActivity.accessSceneList(PadEditActivity.this).size()
                        && list != null && list.size() >= 4) {
                    PointF leftTop = (PointF) list.get(0);
                    PointF rightTop = (PointF) list.get(1);
                    PointF rightBottom = (PointF) list.get(2);
                    PointF leftBottom = (PointF) list.get(3);
                    Scene scene = (Scene) PadEditActivity.accessSceneList(PadEditActivity.this)
                            .get(PadEditActivity.accessSelectedSceneIndex(PadEditActivity.this));
                    MediaObject object = (MediaObject) scene.getAllMedia().get(0);
                    int width = PadEditActivity.accessPreviewContainer(PadEditActivity.this).getWidth();
                    int height = PadEditActivity.accessPreviewContainer(PadEditActivity.this).getHeight();
                    float viewWidth = width;
                    float viewHeight = height;
                    // The drag view delivers corners in the order left-top, right-top,
                    // right-bottom, left-bottom. setShowPointFs takes left-bottom before
                    // right-bottom, so the last two are passed swapped on purpose. Each corner is
                    // divided by the container size: (540, 960) in a 1080x1920 container becomes
                    // (0.5, 0.5).
                    object.setShowPointFs(new PointF(leftTop.x / viewWidth, leftTop.y / viewHeight),
                            new PointF(rightTop.x / viewWidth, rightTop.y / viewHeight),
                            new PointF(leftBottom.x / viewWidth, leftBottom.y / viewHeight),
                            new PointF(rightBottom.x / viewWidth, rightBottom.y / viewHeight));
                    // The drag view's angle and the media's show angle have opposite signs.
                    // showDragMedia passes -getShowAngle() back the other way.
                    int showAngle = (int) -angle;
                    object.setShowAngle(showAngle);
                    Object tag = scene.getTag();
                    ExtSceneParam param;
                    if (tag instanceof ExtSceneParam) {
                        param = (ExtSceneParam) tag;
                        Utils.fixBackgroundMedia(object, scene.getBackground(), param.getBgBlur(), getWidth(), getHeight());
                    } else {
                        param = new ExtSceneParam();
                        scene.setTag(param);
                    }
                    param.setAngle(showAngle);
                    List<AnimationGroup> animGroupList = object.getAnimGroupList();
                    if (animGroupList != null && animGroupList.size() > 0) {
                        PadEditActivity activity = PadEditActivity.this;
                        int[] bounds = PadEditActivity.accessSceneBounds(activity, PadEditActivity.accessSelectedSceneIndex(activity));
                        PadEditActivity.accessKeyframeHandler(PadEditActivity.this).updateAnimFrame(object, bounds, true);
                        PadEditActivity.accessKeyframeHandler(PadEditActivity.this)
                                .showMediaAt(PadEditActivity.this.getCurrentPosition(), object, bounds,
                                PadEditActivity.accessDragMediaView(PadEditActivity.this));
                        PadEditActivity.accessThumbNailGroup(PadEditActivity.this).freshKeyframe(PadEditActivity.accessSelectedSceneIndex(PadEditActivity.this));
                    } else {
                        object.refresh();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onRectChange(RectF rect, float angle) {
                // The rect is stored as fractions of the preview container, in the range 0 to 1
                // when inside it. For example, left 270 in a 1080-pixel width becomes 0.25.
                this.showRect.set(rect.left / PadEditActivity.accessPreviewContainer(PadEditActivity.this).getWidth(),
                        rect.top / PadEditActivity.accessPreviewContainer(PadEditActivity.this).getHeight(),
                        rect.right / PadEditActivity.accessPreviewContainer(PadEditActivity.this).getWidth(),
                        rect.bottom / PadEditActivity.accessPreviewContainer(PadEditActivity.this).getHeight());
                PointF center = PadEditActivity.accessDragMediaView(PadEditActivity.this).getCenter();
                int halfWidth = PadEditActivity.accessDragMediaView(PadEditActivity.this).getWidth() / 2;
                // The media counts as near the horizontal centre when its centre is less than
                // snapDistance (6 dp in pixels) from half the view width.
                float abs = Math.abs(center.x - halfWidth);
                float distance = snapDistance;
                boolean result = false;
                boolean nearCenterY = true;
                boolean nearCenterX;
                if (abs < distance) {
                    nearCenterX = true;
                } else {
                    nearCenterX = false;
                }
                boolean freeX;
                // snap to the horizontal center while it is held near it within a second
                if (nearCenterX && System.currentTimeMillis() - this.lastHorSnapTime < 1000L) {
                    RectF target = this.showRect;
                    // This centres the rect horizontally and keeps its width. For example, width
                    // 0.4 gives left (1 - 0.4) / 2 = 0.3 and right (0.4 + 1) / 2 = 0.7.
                    float left = (1.0F - target.width()) / 2.0F;
                    RectF current = this.showRect;
                    target.set(left, current.top, (current.width() + 1.0F) / 2.0F, this.showRect.bottom);
                    PadEditActivity.accessDragMediaView(PadEditActivity.this)
                            .setMoveShowRect(this.showRect.left * PadEditActivity.accessPreviewContainer(PadEditActivity.this).getWidth(),
                            this.showRect.top * PadEditActivity.accessPreviewContainer(PadEditActivity.this).getHeight(),
                            this.showRect.right * PadEditActivity.accessPreviewContainer(PadEditActivity.this).getWidth(),
                            this.showRect.bottom * PadEditActivity.accessPreviewContainer(PadEditActivity.this).getHeight());
                    freeX = false;
                } else {
                    this.lastHorSnapTime = System.currentTimeMillis();
                    freeX = true;
                }
                PadEditActivity.accessDragBorderLineView(PadEditActivity.this).drawHorLine(nearCenterX);
                int halfHeight = PadEditActivity.accessDragMediaView(PadEditActivity.this).getHeight() / 2;
                if (!(Math.abs(center.y - halfHeight) < snapDistance)) {
                    nearCenterY = false;
                }
                // snap to the vertical center while it is held near it within a second
                if (nearCenterY && System.currentTimeMillis() - lastVerSnapTime < 1000L) {
                    RectF target = this.showRect;
                    float left = target.left;
                    // This centres the rect vertically and keeps its height. For example, height
                    // 0.5 gives top 0.25 and bottom 0.75.
                    float top = (1.0F - target.height()) / 2.0F;
                    RectF current = this.showRect;
                    target.set(left, top, current.right, (current.height() + 1.0F) / 2.0F);
                    PadEditActivity.accessDragMediaView(PadEditActivity.this)
                            .setMoveShowRect(this.showRect.left * PadEditActivity.accessPreviewContainer(PadEditActivity.this).getWidth(),
                            this.showRect.top * PadEditActivity.accessPreviewContainer(PadEditActivity.this).getHeight(),
                            this.showRect.right * PadEditActivity.accessPreviewContainer(PadEditActivity.this).getWidth(),
                            this.showRect.bottom * PadEditActivity.accessPreviewContainer(PadEditActivity.this).getHeight());
                } else {
                    lastVerSnapTime = System.currentTimeMillis();
                    // The result becomes true only when neither axis snapped. A snap on either
                    // axis makes this method return false.
                    result = freeX;
                }
                PadEditActivity.accessDragBorderLineView(PadEditActivity.this).drawVerLine(nearCenterY);
                // The vibration fires only when the centre enters a snap zone, not on every move
                // inside it. The flags below record this event's state for the next comparison.
                if (nearCenterX && !horizontalSnapped || nearCenterY && !verticalSnapped) {
                    Utils.vibrate(PadEditActivity.this);
                }
                horizontalSnapped = nearCenterX;
                verticalSnapped = nearCenterY;
                // This runs after the snap adjustments, so the media gets the centred rect rather
                // than the raw dragged one.
                applyRect(angle);
                return result;
            }

            @Override
            public void onTouchUp() {
                // On release both guide lines are hidden, then the edit state and change
                // notification are sent.
                PadEditActivity.accessDragBorderLineView(PadEditActivity.this).drawHorLine(false);
                PadEditActivity.accessDragBorderLineView(PadEditActivity.this).drawVerLine(false);
                PadEditActivity.accessEditState(PadEditActivity.this, 1);
                PadEditActivity.accessOnChanged(PadEditActivity.this, true);
            }

            @Override
            public void onClick(float x, float y) {}

            @Override
            public void onDelete() {}
        });
    }

    @Override
    public boolean checkSelect(float x, float y) {
        // While the menu fragment is visible, every tap is consumed and nothing gets selected.
        if (findView(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            return true;
        }
        int level = dataHandler.getMenuLevel();
        // Menu level 0 tries the tracks in order from first to fourth and stops at the first that
        // selects. Levels 3, 5, 9 and 12 each limit selection to one track. Any other level
        // selects nothing.
        if (level == 0) {
            if (selectFirstTrackAt(x, y, true)) {
                return true;
            }
            if (selectSecondTrackAt(x, y, true)) {
                return true;
            }
            if (selectThirdTrackAt(x, y, true)) {
                return true;
            }
            return selectFourthTrack(true);
        }
        if (level == 3) {
            return selectFirstTrackAt(x, y, false);
        }
        if (level == 5) {
            return selectSecondTrackAt(x, y, false);
        }
        if (level == 9) {
            return selectThirdTrackAt(x, y, false);
        }
        if (level == 12) {
            return selectFourthTrack(false);
        }
        return false;
    }

    public final void showDragMedia(MediaObject object) {
        int width = previewContainer.getWidth();
        int height = previewContainer.getHeight();
        MiscUtils.ms2s(getCurrentPosition() - computeSceneBounds(selectedSceneIndex)[0]);
        // Only media tagged with a VideoOb is shown in the drag view.
        if (!(object.getTag() instanceof VideoOb)) {
            return;
        }
        List<AnimationGroup> animGroupList = object.getAnimGroupList();
        // Animated media is placed by freshDragAnim at the current position instead of its static
        // rect.
        if (animGroupList != null && animGroupList.size() > 0) {
            freshDragAnim(getCurrentPosition());
            return;
        }
        if (object.isShowByRectF()) {
            RectF showRectF = object.getShowRectF();
            // An empty show rect is replaced by the full frame (0,0,1,1) and written back to the
            // media, so the drag view never gets a zero-size box.
            if (showRectF.isEmpty()) {
                showRectF = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
                object.setShowRectF(showRectF);
                object.refresh();
            }
            float viewWidth = width;
            float viewHeight = height;
            // Fractions are scaled to container pixels. For example, 0.25 of a 1080 width is 270.
            RectF rect = new RectF(showRectF.left * viewWidth, showRectF.top * viewHeight,
                    showRectF.right * viewWidth, showRectF.bottom * viewHeight);
            dragMediaView.setData(rect, -object.getShowAngle());
            return;
        }
        // Media not shown by rect is passed as four corners in the order left-top, right-top,
        // right-bottom, left-bottom. This is the order onPointFChange reads them back in.
        ArrayList<PointF> list = new ArrayList<>();
        float viewWidth = width;
        float viewHeight = height;
        list.add(new PointF(object.getLt().x * viewWidth, object.getLt().y * viewHeight));
        list.add(new PointF(object.getRt().x * viewWidth, object.getRt().y * viewHeight));
        list.add(new PointF(object.getRb().x * viewWidth, object.getRb().y * viewHeight));
        list.add(new PointF(object.getLb().x * viewWidth, object.getLb().y * viewHeight));
        dragMediaView.setData(list, -object.getShowAngle());
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public int getBaseWidth() {
        return baseWidth;
    }

    @Override
    public RectF getPreviewRectF() {
        EditMenuHandler editMenuHandler = this.editMenuHandler;
        // The result is null until editMenuHandler is set.
        if (editMenuHandler != null) {
            return editMenuHandler.getPreviewRectF();
        }
        return null;
    }

    public final void showDragMediaAnim(MediaObject object) {
        int width = previewContainer.getWidth();
        int height = previewContainer.getHeight();
        if (object.isShowByRectF()) {
            // The computed rect serves only as an emptiness check. A non-empty show rect stored on
            // the media takes precedence over it.
            RectF showRect = MediaAnimHandler.getShowRectF(object, width, height);
            if (showRect.isEmpty()) {
                showRect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
                object.setShowRectF(showRect);
                object.refresh();
            } else {
                RectF showRectF = object.getShowRectF();
                if (showRectF != null && !showRectF.isEmpty()) {
                    showRect = showRectF;
                }
            }
            float viewWidth = width;
            float viewHeight = height;
            RectF rect = new RectF(showRect.left * viewWidth, showRect.top * viewHeight,
                    showRect.right * viewWidth, showRect.bottom * viewHeight);
            dragMediaView.setData(rect, -object.getShowAngle());
            return;
        }
        ArrayList<PointF> list = new ArrayList<>();
        float viewWidth = width;
        float viewHeight = height;
        list.add(new PointF(object.getLt().x * viewWidth, object.getLt().y * viewHeight));
        list.add(new PointF(object.getRt().x * viewWidth, object.getRt().y * viewHeight));
        list.add(new PointF(object.getRb().x * viewWidth, object.getRb().y * viewHeight));
        list.add(new PointF(object.getLb().x * viewWidth, object.getLb().y * viewHeight));
        dragMediaView.setData(list, -object.getShowAngle());
    }

    @Override
    public void onSceneListChanged() {
        thumbNailGroup.setSceneList(sceneList);
        // Removing before sending collapses pending refresh requests into a single queued message.
        uiHandler.removeMessages(MSG_UI_REFRESH_THUMBNAIL);
        uiHandler.sendEmptyMessage(MSG_UI_REFRESH_THUMBNAIL);
    }

    @Override
    public List getDataList() {
        return dataHandler.getDataList();
    }

    @Override
    public void onMessage(String text) {}

    public final void initCollageLayer() {
        backgroundView = (BackgroundView) findView(R.id.bg_view);
        bottomBarLayout = (RelativeLayout) findView(R.id.ll_gallery);
        // An existing fragment instance is reused rather than recreated.
        if (collageFragment == null) {
            collageFragment = PadCollageFragment.newInstance();
        }
        collageFragment.setClickListener(() -> {
            // The menu fragment is fetched lazily on the first tap if it was not set yet.
            if (editMenuFragment == null) {
                editMenuFragment = editMenuHandler.getMenuFragment();
            }
            editMenuFragment.clearMenuBackgrounds();
            editMenuFragment.setNewPipBackground(false);
            isAutoScroll = false;
            selectedIndex = 0;
            bottomBarLayout.setVisibility(View.GONE);
        });

        // Removing before adding keeps the fragment from being attached twice when this runs
        // again. commitAllowingStateLoss lets the commit go through even after the activity state
        // was saved, at the cost of that change not being restored.
        getSupportFragmentManager().beginTransaction()
                .remove(collageFragment)
                .add(R.id.ll_collage, collageFragment)
                .show(collageFragment)
                .commitAllowingStateLoss();
    }

}
