package com.pelvovik.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.adapter.MediaListAdapter;
import com.pelvovik.api.TemplateEntry;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.handler.EditActivityHelper;
import com.pelvovik.handler.ReverseHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.handler.edit.EditExportHandler;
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
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.DragLibraryView;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.EditHelper;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PadEditActivity extends BaseActivity implements View.OnClickListener, IEditListener, IMediaSelector, IStateCallBack, MediaListAdapter.IAdapterListener, ILoading, Callback, ITrackerListener, VideoExportListener, IVideoSpeed, ILevelListener, ISelect, IGlobalCallback {
    public final int maxSceneCount;
    public final int maxClipCount;
    public final int baseHeight;
    public final int baseWidth;
    public final int maxClipDuration;

    public EditDragHandler dragHandler;
    public EditDataHandler dataHandler;
    public EditActivityHelper activityHelper;
    public EditExportHandler exportHandler;
    public VirtualVideo virtualVideo;
    public int totalDuration;
    public boolean isGot;
    public List sceneList;
    public int selectedSceneIndex;

    public EffectInfo effectInfo;

    public ImageView playImage;
    public TextView timeText;
    public VirtualVideoView videoView;
    public PreviewFrameLayout previewFrame;
    public FrameLayout previewContainer;
    public RelativeLayout fullScreenLayout;
    public ImageView iconView;
    public RelativeLayout bottomBarLayout;

    public LinearLayout menuLayout;
    public HorizontalEditMenuView cutMenuView;
    public HorizontalEditMenuView copyMenu;
    public HorizontalEditMenuView adjustMenuView;
    public HorizontalEditMenuView copyMenuView;

    public ThumbNailLineGroup thumbNailGroup;

    public EditDragMediaView dragMediaView;

    public DragLibraryView dragLibraryView;

    public DataGroupView dataGroupView;

    public LinearLayout keyframeLayout;
    public ImageView redoButton;
    public final BroadcastReceiver receiver;
    public Handler uiHandler;


    /**
     * Redo visibility follows the same flag as the menus' enabled state.
     */
    private void setMenusEnabled(boolean visible) {
        cutMenuView.setEnabled(visible);
        copyMenu.setEnabled(visible);
        adjustMenuView.setEnabled(visible);
        copyMenuView.setEnabled(visible);
        redoButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    private void reverseCollage(final CollageInfo collageInfo) {
        if (collageInfo == null)
            return;

        // A null result from the reverse leaves the collage unchanged.
        new ReverseHandler(this).reverseMedia(collageInfo.getMediaObject(), mediaObject -> {
            if (mediaObject != null) {
                setDataLabel(getString(R.string.edit_menu_upside_down), 5);
                MediaObject old = collageInfo.getMediaObject();
                // The reversed media keeps the original timeline slot.
                mediaObject.setTimelineRange(old.getTimelineFrom(), old.getTimelineTo());
                try {
                    // If copying the filters fails, the reversed media is still used, without
                    // them.
                    mediaObject.changeFilterList(collageInfo.getMediaObject().getFilterList());
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                // The collages are taken out of the video before the media is swapped and added
                // back afterwards.
                DataManager.removeCollage(virtualVideo, dataHandler.getCollageList());
                collageInfo.setMedia(mediaObject, null);
                collageInfo.getMediaObject().refresh();
                DataManager.updateCollage(virtualVideo, dataHandler.getCollageList());
                setDataPosition(5);
            }
        });
    }

    public static EditDragHandler getDragHandler(PadEditActivity activity) {
        return activity.dragHandler;
    }

    public static void callUpdateByIndex(PadEditActivity activity, int index) {
        activity.updateByIndex(index);
    }


    /**
     * Hit-tests a point in preview pixels against stickers, then captions, then word templates,
     * then extended word templates, and selects the first hit. Only items whose start-to-end range
     * contains the playhead, ends included, can be hit.
     */
    private boolean selectItemAt(float x, float y, boolean skip2Frag) {

        ArrayList<StickerInfo> stickerInfos = dataHandler.getStickerList();
        StickerInfo info;
        // Walking from the highest index down means that, where items overlap, the one later in
        // the list wins.
        for (int i = stickerInfos.size() - 1; i >= 0; i--) {
            info = stickerInfos.get(i);
            int timeTo = info.getEnd();
            int timeFrom = info.getStart();
            if (timeFrom <= getCurrentPosition() && timeTo >= getCurrentPosition()) {
                RectF rectF = info.getRectOriginal();
                Matrix matrix = new Matrix();
                // The point is rotated by the negative item angle around the rect centre, so a
                // rotated item can be tested against its unrotated rect.
                matrix.setRotate(-info.getRotateAngle(), rectF.centerX(), rectF.centerY());
                float localPoint[] = new float[2];
                matrix.mapPoints(localPoint, new float[]{x, y});
                // Sticker rects are in pixels and the mapped point is truncated to whole pixels
                // before the test.
                if (rectF.contains((int) localPoint[0], (int) localPoint[1])) {
                    // When skip2Frag is true, the matching menu is opened before selecting.
                    if (skip2Frag) {
                        onClickMenu(findView(R.id.rb_sticker));
                    }
                    onVideoPause();
                    dataGroupView.start(dataHandler, null);
                    dataGroupView.setSelectId(info.getId());
                    return true;
                }
            }
        }

        ArrayList<WordInfo> list2 = dataHandler.getWordList();
        WordInfo wordInfo;
        for (int i = list2.size() - 1; i >= 0; i--) {
            wordInfo = list2.get(i);
            int timeTo = wordInfo.getEnd();
            int timeFrom = wordInfo.getStart();
            if (timeFrom <= getCurrentPosition() && timeTo >= getCurrentPosition()) {
                // A caption that is being edited cannot be picked.
                if (wordInfo.getCaptionObject().isEdit()) {
                    continue;
                }
                RectF rectF = wordInfo.getCaptionObject().getCaptionDisplayRectF();
                Matrix matrix = new Matrix();
                matrix.setRotate(-wordInfo.getRotateAngle(), rectF.centerX(), rectF.centerY());
                float localPoint[] = new float[2];
                // Caption rects are fractions of the preview size, so the point is scaled first: x
                // = 540 on a 1080-wide frame becomes 0.5.
                matrix.mapPoints(localPoint, new float[]{x / previewFrame.getWidth(), y / previewFrame.getHeight()});
                if (rectF.contains(localPoint[0], localPoint[1])) {
                    if (skip2Frag) {
                        onClickMenu(findView(R.id.rb_texts));
                    }
                    onVideoPause();
                    dataGroupView.start(dataHandler, null);
                    dataGroupView.setSelectId(wordInfo.getId());
                    return true;
                }
            }
        }


        ArrayList<WordTemplateInfo> wordTemplateInfos = dataHandler.getWordTemplateList();
        WordTemplateInfo wordTemplateInfo;
        for (int i = wordTemplateInfos.size() - 1; i >= 0; i--) {
            wordTemplateInfo = wordTemplateInfos.get(i);
            int timeTo = wordTemplateInfo.getEnd();
            int timeFrom = wordTemplateInfo.getStart();
            if (timeFrom <= getCurrentPosition() && timeTo >= getCurrentPosition()) {
                RectF rectF = wordTemplateInfo.getShowRectF();
                Matrix matrix = new Matrix();
                matrix.setRotate(-wordTemplateInfo.getAngle(), rectF.centerX(), rectF.centerY());
                float localPoint[] = new float[2];
                matrix.mapPoints(localPoint, new float[]{x / previewFrame.getWidth(), y / previewFrame.getHeight()});
                if (rectF.contains(localPoint[0], localPoint[1])) {
                    if (skip2Frag) {
                        onClickMenu(findView(R.id.rb_texts));
                    }
                    onVideoPause();
                    dataGroupView.start(dataHandler, null);
                    dataGroupView.setSelectId(wordTemplateInfo.getId());
                    return true;
                }
            }
        }

        ArrayList<WordInfoExt> wordTemplateInfosExt = dataHandler.getWordExtList();
        WordInfoExt wordTemplateInfoExt;
        for (int i = wordTemplateInfosExt.size() - 1; i >= 0; i--) {
            wordTemplateInfoExt = wordTemplateInfosExt.get(i);
            int timeTo = wordTemplateInfoExt.getEnd();
            int timeFrom = wordTemplateInfoExt.getStart();
            if (timeFrom <= getCurrentPosition() && timeTo >= getCurrentPosition()) {
                RectF rectF = wordTemplateInfoExt.getShowRectF();
                Matrix matrix = new Matrix();
                matrix.setRotate(-wordTemplateInfoExt.getAngle(), rectF.centerX(), rectF.centerY());
                float localPoint[] = new float[2];
                matrix.mapPoints(localPoint, new float[]{x / previewFrame.getWidth(), y / previewFrame.getHeight()});
                if (rectF.contains(localPoint[0], localPoint[1])) {
                    if (skip2Frag) {
                        onClickMenu(findView(R.id.rb_texts));
                    }
                    onVideoPause();
                    dataGroupView.start(dataHandler, null);
                    dataGroupView.setSelectId(wordTemplateInfoExt.getId());
                    return true;
                }
            }
        }
        return false;
    }

    private void reverseCurrentScene(final Scene scene) {
        if (selectedSceneIndex < 0 || selectedSceneIndex >= sceneList.size())
            return;

        new ReverseHandler(this).reverseScene(scene, outScene -> {
            if (outScene != null) {
                dataHandler.saveStep(getString(R.string.edit_menu_upside_down));
                // The scene replaced is the one at selectedSceneIndex when the callback runs, not
                // when the reverse started.
                Scene bScene = (Scene) sceneList.get(selectedSceneIndex);

                Object obj = bScene.getTag();
                if (obj instanceof ExtSceneParam) {
                    ExtSceneParam sceneParam = (ExtSceneParam) obj;
                    // The reversed scene gets a fresh copy of angle, background path, colour and
                    // blur instead of sharing the old tag object.
                    ExtSceneParam newExtParam = new ExtSceneParam();
                    newExtParam.setAngle(sceneParam.getAngle());
                    String path = sceneParam.getBgPath();
                    int color = sceneParam.getColor();
                    float blur = sceneParam.getBgBlur();
                    newExtParam.setBgPath(path);
                    newExtParam.setBgBlur(blur);
                    newExtParam.setColor(color);
                    outScene.setTag(newExtParam);
                    MediaObject backgroundMediaObject = bScene.getBackground();
                    // Background priority: a blur value (not -1) is used only if the old scene had
                    // a background media, then a colour (not -1), then a non-empty image path. -1
                    // marks an unset value.
                    if (blur != -1 && null != backgroundMediaObject) {
                        try {
                            List<MediaObject> srcList = outScene.getAllMedia();
                            // The blurred background is rebuilt from the reversed scene's first
                            // media, sized to the preview container.
                            MediaObject mvMediaObject = srcList.get(0);
                            MediaObject mediaObject = new MediaObject(mvMediaObject
                                    .getMediaPath());
                            Utils.applyBlurBackground(mvMediaObject, mediaObject, blur, previewContainer.getWidth(), previewContainer.getHeight());
                            outScene.setBackground(mediaObject);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    } else if (color != -1) {
                        outScene.setBackground(color);
                    } else if (!TextUtils.isEmpty(path)) {
                        try {
                            MediaObject bgMediaObject = new MediaObject(PadEditActivity.this, path);
                            // An image background fills the frame keeping its aspect ratio and
                            // contributes no sound.
                            bgMediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                            bgMediaObject.setAudioMute(true);
                            outScene.setBackground(bgMediaObject);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Only InvalidArgumentException is caught here; a scene with no media would throw
                // on get(0).
                try {
                    List<MediaObject> mediaObjects = outScene.getAllMedia();
                    MediaObject add = mediaObjects.get(0);
                    add.changeFilterList(((MediaObject) bScene.getAllMedia().get(0)).getFilterList());
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }

                // Carry over the display placement in whichever form the old media used, four
                // corner points or a rect.
                MediaObject old = bScene.getAllMedia().get(0);
                if (!old.isShowByRectF()) {
                    MediaObject add = outScene.getAllMedia().get(0);
                    add.setShowPointFs(old.getLt(), old.getRt(), old.getLb(), old.getRb());
                } else {
                    MediaObject add = outScene.getAllMedia().get(0);
                    add.setShowRectF(old.getShowRectF());
                }

                sceneList.set(selectedSceneIndex, outScene);
                refreshAtPosition(true);
                setDataPosition(1);
            }
        });
    }

    public static BroadcastReceiver getReceiver(PadEditActivity activity) {
        return activity.receiver;
    }

    public static void callUpdateRange(PadEditActivity activity, int start, int end) {
        activity.updateRange(start, end);
    }

    public static void callRefreshViews(PadEditActivity activity) {
        activity.refreshViews();
    }

    /**
     * 切换背景设置状态：显示背景设置时隐藏导出、模板、比例按钮
     */
    private void switchSettingMode(boolean show) {
        if (show) {
            findView(R.id.setting_bg).setVisibility(View.VISIBLE);
            findView(R.id.setting_bg).setEnabled(false);
            findView(R.id.btnExport).setVisibility(View.GONE);
            findView(R.id.btnTemplate).setVisibility(View.GONE);
            findView(R.id.btn_size).setVisibility(View.GONE);
            return;
        }
        findView(R.id.setting_bg).setVisibility(View.GONE);
        findView(R.id.setting_bg).setEnabled(true);
        findView(R.id.btnExport).setVisibility(View.VISIBLE);
        findView(R.id.btnTemplate).setVisibility(View.VISIBLE);
        findView(R.id.btn_size).setVisibility(View.VISIBLE);
    }

    private void handleTemplateResult(Intent data) {
        // An edited template result reinitialises the analyzer and redraws in place; any other
        // result ends the draft session and hands over to the template flow.
        if (TemplateEntry.isEdit(data)) {
            AnalyzerManager.getInstance().init(this);
            refreshAtPosition(true);
        } else {
            DraftManager.getInstance().onExit();
            TemplateEntry.onTemplateResult(this);
        }
    }

    private void seekToScene(int position) {
        // Seek the player first, then move the UI position to the same time.
        seekTo(position);
        updatePosition(position);
    }

    public static EditExportHandler getExportHandler(PadEditActivity activity) {
        return activity.exportHandler;
    }

    public static void callUpdateState(PadEditActivity activity, boolean state) {
        activity.updateState(state);
    }

    public static void callRefreshMenu(PadEditActivity activity) {
        activity.refreshMenu();
    }


    private void updateMenuEnabled(boolean open) {
        // Mode 1 is the only one where open has an effect, via the cut menu. Modes 1, 3, 4 and 5
        // leave the other menus as they are; any other mode disables them all and hides redo.
        final int State = dataHandler.getEditMode();
        if (State == 1) {
            cutMenuView.setEnabled(open);
        }
        if (!(State == 1 || State == 3 || State == 5 || State == 4))
            setMenusEnabled(false);
    }


    private void addSoundFromMedia(MediaObject mediaObject, final int timeFrom, final int timeTo) {
        SoundInfo soundInfo = new SoundInfo();
        final String path = mediaObject.getMediaPath();
        File file = new File(path);
        soundInfo.setName(file.getName());
        soundInfo.setSpeed(mediaObject.getSpeed());
        Object tag = mediaObject.getTag();
        if (tag instanceof VideoOb) {
            VideoOb videoOb = (VideoOb) tag;
            CurveInfo curve = videoOb.getCurveInfo();
            if (curve != null) {
                // The media's speed curve points are written into the tag's curve before it is
                // copied, so the tag's own curve is changed too.
                curve.setSpeedPoint(mediaObject.getSpeedCurvePoints());
                soundInfo.setCurveInfo(curve.copy());
            }
        }
        // Trim points are converted with Utils.floatToMillis, so the sound keeps the same cut as
        // the media.
        soundInfo.setTrimStart(Utils.floatToMillis(mediaObject.getTrimStart()));
        soundInfo.setTrimEnd(Utils.floatToMillis(mediaObject.getTrimEnd()));
        soundInfo.setStart(timeFrom);
        soundInfo.setEnd(timeTo);
        soundInfo.setId(Utils.getMillisSuffix());
        soundInfo.setPath(path);

        soundInfo.setMusicFilterType(mediaObject.getMusicFilterType());
        soundInfo.setAudioFadeIn(mediaObject.getAudioFadeIn());
        soundInfo.setAudioFadeOut(mediaObject.getAudioFadeOut());
        soundInfo.setMixFactor(mediaObject.getMixFactor());
        // The track is added through the undo path, so it can be undone.
        dataHandler.addMusicWithUndo(soundInfo, true);
    }

    public static void startEdit(Activity activity, boolean multi, ArrayList list, int requestCode) {
        startEditActivity(activity, false, multi, list, requestCode);
    }

    public static void callResetViews(PadEditActivity activity) {
        activity.resetViews();
    }

    public static void callApplyScale(PadEditActivity activity, float value) {
        activity.applyScale(value);
    }

    public static VirtualVideoView getVideoView(PadEditActivity activity) {
        return activity.videoView;
    }

    /**
     * 后台截取定帧图片，完成后通过消息 25 回到主线程
     */
    private void freezeFrame(float time, Scene scene) {
        ThreadPoolUtils.executeEx(() -> {
            // The capture runs on a pool thread; the path goes to the UI thread through message
            // 25, because views may only be touched there.
            String path = EditHelper.captureFrame(this, dataHandler.getVideoConfig(), scene, time);
            Message message = Message.obtain();
            message.what = 25;
            message.obj = path;
            uiHandler.sendMessage(message);
        });
    }


    /**
     * 处理界面消息
     */
    private void onHandleMessage(final Message msg) {
        if (msg.what == 33) {
            setPlayPosition(getCurrentPosition());
        } else if (msg.what == 32) {
            iconView.setVisibility(View.GONE);
        } else if (msg.what == 24) {
            dismiss2();
            refreshAtPosition(true);
        } else if (msg.what == 25) {
            String path = (String) msg.obj;
            if (!TextUtils.isEmpty(path)) {
                int index = getCurrentIndex();
                // Copy the current first media before splitting, so its display placement can
                // still be applied to the new frame after the scene list changes.
                MediaObject prevMedia = ((Scene) sceneList.get(index)).getAllMedia().get(0).copy();
                setDataLabel(getString(R.string.edit_menu_freeze), 37);
                // After a successful split the frozen frame goes at index + 1, between the two
                // halves.
                if (splitScene(null)) {
                    //定帧处理，创建scene
                    MediaObject mediaObject = EditHelper.createMediaObject(path);
                    if (mediaObject != null) {
                        final Scene scene = VirtualVideo.createScene();
                        scene.addMedia(mediaObject);
                        //插入场景
                        sceneList.add(index + 1, scene);
                        thumbNailGroup.addScene(index + 1, scene);
                        // In edit mode 6 the current panel stays open; every other mode returns to
                        // the timeline.
                        if (dataHandler.getEditMode() != 6)
                            onBackToTimeline();

                        //应用effect
                        int[] times = computeSceneBounds(index + 1);
                        // The effect shift gets the insert point, the current total length and the
                        // frame length in milliseconds.
                        dataHandler.applyEffects(times[0], totalDuration, Utils.floatToMillis(mediaObject.getDuration()));
                        ArrayList<EffectInfo> list = new ArrayList<>();
                        // The same effectInfo instance is reset and attached to each new frozen
                        // frame.
                        effectInfo.setTimelineRange(0, 0);
                        list.add(effectInfo);
                        mediaObject.setEffectInfos(list);

                        if (!prevMedia.isShowByRectF()) {
                            mediaObject.setShowPointFs(prevMedia.getLt(), prevMedia.getRt(), prevMedia.getLb(), prevMedia.getRb());
                        } else {
                            mediaObject.setShowRectF(prevMedia.getShowRectF());
                        }

                        refreshAtPosition(true);

                        seekToScene(times[0]);
                    } else {
                        showToast(getString(R.string.error_freeze_failure));
                    }

                    setDataPosition(1);
                } else {
                    if (index >= 0 && index < sceneList.size()) {
                        MediaObject mediaObject = EditHelper.createMediaObject(path);
                        if (mediaObject != null) {
                            final Scene scene = VirtualVideo.createScene();
                            int[] bounds = computeSceneBounds(index);
                            scene.addMedia(mediaObject);
                            //插入场景：靠近片段开头则插在index处，否则插在index + 1处
                            int position;
                            // Without a split, a playhead within 100 ms of the scene start puts
                            // the frame before the scene, otherwise after it. For bounds 2000–5000
                            // and a playhead at 2050 the frame goes to index and the seek target
                            // is 2000.
                            if (Math.abs(getCurrentPosition() - bounds[0]) < 100) {
                                //插在index 处
                                sceneList.add(index, scene);
                                thumbNailGroup.addScene(index, scene);
                                position = bounds[0];
                            } else {
                                //插在index + 1处
                                sceneList.add(index + 1, scene);
                                thumbNailGroup.addScene(index + 1, scene);
                                position = bounds[1];
                            }
                            if (dataHandler.getEditMode() != 6)
                                onBackToTimeline();

                            //应用effect
                            dataHandler.applyEffects(position, totalDuration, Utils.floatToMillis(mediaObject.getDuration()));
                            ArrayList<EffectInfo> list = new ArrayList<>();
                            effectInfo.setTimelineRange(0, 0);
                            list.add(effectInfo);
                            mediaObject.setEffectInfos(list);

                            if (!prevMedia.isShowByRectF()) {
                                mediaObject.setShowPointFs(prevMedia.getLt(), prevMedia.getRt(), prevMedia.getLb(), prevMedia.getRb());
                            } else {
                                mediaObject.setShowRectF(prevMedia.getShowRectF());
                            }

                            refreshAtPosition(true);

                            seekToScene(position);
                        } else {
                            showToast(getString(R.string.error_freeze_failure));
                        }
                        setDataPosition(1);
                    }
                }
            }
            // Runs in every case, including an empty capture path, where no scene is inserted.
            dismiss2();
        } else if (msg.what == 26) {
            fullScreenLayout.setVisibility(View.GONE);
        } else if (msg.what == 27) {
            final Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.top_out);
            timeText.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getTimeText(PadEditActivity.this).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }
            });
        } else if (msg.what == 28) {
            // The data view is restarted only while the keyframe layout is visible, and the
            // previous selection is restored.
            if (keyframeLayout.getVisibility() == View.VISIBLE) {
                //当前选中的id
                TimeDataInfo<Object> objectTimeDataInfo = dataGroupView.getCurrentData();
                // Id 0 is used when nothing is selected.
                int id = objectTimeDataInfo != null ? objectTimeDataInfo.getId() : 0;
                dataGroupView.start(dataHandler, null);
                dataGroupView.setSelectId(id);
            }
        } else if (msg.what == 29) {
            if (thumbNailGroup != null)
                thumbNailGroup.freshCoverBitmap();
        } else if (msg.what == 31) {
            captureDraftCover();
        } else if (msg.what == 31) {
            videoView.refresh();
        }
    }

    public static DragLibraryView getDragLibraryView(PadEditActivity activity) {
        return activity.dragLibraryView;
    }

    public static EditDragMediaView getDragMediaView(PadEditActivity activity) {
        return activity.dragMediaView;
    }

    public static void callUpdateProgress(PadEditActivity activity, int progress) {
        activity.updateProgress(progress);
    }


    /**
     * 删除选中的片段
     */
    private void deleteScene() {
        int index = thumbNailGroup.getIndex();
        setSelectedIndex(index);
        if (isSceneIndexInvalid())
            return;

        //选中的是片尾
        if (selectedSceneIndex == sceneList.size() - 1 && dataHandler.getEnding() != null) {
            sceneList.remove(selectedSceneIndex);
            thumbNailGroup.removeEnding();
            dataHandler.setEnding(null);
            onBackToTimeline();
            refreshAtPosition(true);
            //移动到最后一帧
            onSeekTo(totalDuration - 50, true);
            return;
        }

        // At least one regular scene must remain: more than 1 scene without an ending, more than 2
        // with one.
        if ((sceneList.size() > 1 && dataHandler.getEnding() == null) || (dataHandler.getEnding() != null && sceneList.size() > 2)) {
            setDataLabel(getString(R.string.edit_menu_delete), 36);
            int[] bounds = computeSceneBounds(selectedSceneIndex);
            // Every item after the deleted range moves left by its length. With bounds 3000–7000
            // the shift is 3000 - 7000 = -4000, applied to the span from 7000 to totalDuration.
            dataHandler.shiftTimeline(bounds[0], bounds[1], bounds[1], totalDuration, bounds[0] - bounds[1]);

            sceneList.remove(selectedSceneIndex);
            thumbNailGroup.delete(selectedSceneIndex);
            boolean index0 = true;

            // If the deleted scene was the last regular one, select the new last regular scene
            // (skipping the ending) and land near its end; otherwise the following scene slides
            // into the same index and the playhead lands near its start.
            if (selectedSceneIndex > sceneList.size() - 1) {
                index0 = false;
                if (dataHandler.getEnding() == null) {
                    selectedSceneIndex = sceneList.size() - 1;
                } else {
                    selectedSceneIndex = sceneList.size() - 2;
                }
            }

            refreshAtPosition(true);
            thumbNailGroup.setIndex(selectedSceneIndex);
            selectCurrentMedia(false);
            if (index0) {
                // The 50 ms offset keeps the playhead inside the selected scene rather than on the
                // boundary shared with a neighbour.
                seekToScene(computeSceneBounds(selectedSceneIndex)[0] + 50);
            } else {
                seekToScene(computeSceneBounds(selectedSceneIndex)[1] - 50);
            }
            setDataPosition(1);

            // Deleting at index 0 changes the first scene, so a cover capture (message 31) is
            // queued 10 ms later.
            if (selectedSceneIndex == 0)
                uiHandler.sendEmptyMessageDelayed(31, 10);
            // Clearing pending 28 messages first leaves at most one data-view refresh queued.
            uiHandler.removeMessages(28);
            uiHandler.sendEmptyMessage(28);
        } else {
            showToast(getString(R.string.error_delete_only));
        }
    }
}
