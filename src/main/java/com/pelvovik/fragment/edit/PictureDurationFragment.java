/*
 * Lets the user set how long a picture lasts, either for the current scene or for a collage item.
 * onCreateView inflates the layout, wires the seek bar and the confirm button, then fills the
 * views from whichever of scene or collageInfo is set. Dragging the seek bar writes the new
 * duration straight into mediaObject. Releasing it pushes the change to the player. Confirming can
 * copy the same duration to every still image before the host is told via onSure; the host must be
 * a VideoHandlerListener.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.ThumbNailView;
import com.pelvovik.utils.AppConfiguration;
import com.pelvovik.utils.Utils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

public class PictureDurationFragment extends BaseFragment {

    public ThumbNailView thumbNailView;

    public View maskView;

    public ExtSeekBar2 durationSeekBar;

    /**
     * Top of the seek bar range. For scenes updateViews raises it to at least the media's own
     * duration; the collage branch leaves it as it was.
     */
    public float maxDuration = 120;

    public Scene scene;
    public MediaObject mediaObject;
    public CollageInfo collageInfo;

    public CheckBox applyAllCheckBox;

    public VideoHandlerListener handlerListener;

    /**
     * Makes sure only one undo entry is recorded per showing of the panel; onHiddenChanged resets
     * it.
     */
    public boolean adjustPromptShown = false;

    public boolean isPad = false;

    public static PictureDurationFragment newInstance() {
        return new PictureDurationFragment();
    }

    private void initView() {
        thumbNailView = findView(R.id.thumb);
        maskView = findView(R.id.mask);
        durationSeekBar = findView(R.id.sb_duration);

        durationSeekBar.setMin(true);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Scene range read in onStartTrackingTouch and used in onStopTrackingTouch; both use
            // the same mode 1 plus non-null scene test, so it is set whenever it is read.
            private int touchRange[];

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    showAdjustPrompt();
                    // Maps progress linearly onto 0..maxDuration and clamps at 0.1 so a duration
                    // can never be zero. Example: with maxDuration 120 and a max of 1000, progress
                    // 250 gives 30, and progress 0 gives 0.1.
                    float duration = Math.max(
                            maxDuration
                                    * (progress * 1.0f / durationSeekBar.getMax()), 0.1f);
                    if (scene != null) {
                        mediaObject.setIntrinsicDuration(duration);
                    } else if (collageInfo != null) {
                        mediaObject.setIntrinsicDuration(duration);
                        mediaObject.setTimelineRange(mediaObject.getTimelineFrom(), mediaObject.getTimelineFrom() + duration);
                    }

                    thumbNailView.fresh();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // edit mode 1: scene editing
                if (handlerListener.getParamHandler().getDisplayMode() == 1
                        && scene != null) {
                    handlerListener.onVideoPause();

                    // Saved before the drag changes the scene, so the seek on release can be
                    // placed against the old start.
                    touchRange = handlerListener.getCurrentSceneRange();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int editType = handlerListener.getParamHandler().getDisplayMode();
                if (editType == 1 && scene != null) {
                    handlerListener.getEditorVideo().updateSceneTimeline(scene,
                            true);
                    // Seeks to 50 before the scene's new end if that is still before the old range
                    // end. Otherwise it stays at the current position. Example: range [10000,
                    // 15000] and new length 3000 give 13000 < 14950, so it seeks to 12950.
                    int currpos = Utils.floatToMillis(mediaObject.getDuration());

                    handlerListener.refreshPlayer(false, null);
                    if (currpos + touchRange[0] < touchRange[1] - 50) {
                        handlerListener.onSeekTo(currpos + touchRange[0] - 50, true);
                    } else {
                        handlerListener.onSeekTo(handlerListener.getCurrentPosition(), true);
                    }
                } else if (editType == 5) {
                    // edit mode 5: collage editing
                    if (collageInfo != null) {
                        // If the playhead now lies past the shortened item's end, it is moved back
                        // to 50 before that end, so it stays inside the item.
                        int time = Utils.floatToMillis(mediaObject.getTimelineTo());
                        //将当前时间向前移
                        if (time < handlerListener.getCurrentPosition()) {
                            handlerListener.onSeekTo(time - 50, false);
                        }
                        DataManager.upInsertCollage(handlerListener.getEditorVideo(),
                                collageInfo);
                        handlerListener.onDataChanged();
                    }
                }
            }


        });

    }

    private void refresh() {
        // Without a collage, refreshView may first pick up the current scene, and it calls
        // updateViews itself.
        if (collageInfo == null) {
            refreshView();
        }
        updateViews();
    }

    private void updateViews() {
        // Views exist only after onCreateView, so calls made before that do nothing.
        if (maskView == null) {
            return;
        }
        float duration = 0;
        if (scene != null) {
            // Only the first media of the scene is edited. Video media shows the mask and hides
            // "apply to all", because that option only touches still images.
            mediaObject = scene.getAllMedia().get(0);
            maskView.setVisibility(mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE ? View.VISIBLE : View.GONE);
            applyAllCheckBox.setVisibility(
                    maskView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            // Example: a 200-second item gives a range of 200, and a 30-second item keeps 120.
            maxDuration = Math.max(mediaObject.getDuration(),
                    120f);
            duration = mediaObject.getDuration();

        } else if (collageInfo != null) {
            maskView.setVisibility(View.GONE);
            applyAllCheckBox.setVisibility(View.VISIBLE);
            mediaObject = collageInfo.getMediaObject();
            duration = collageInfo.getMediaObject().getDuration();
        } else {
            // With neither a scene nor a collage, the mask covers the panel and the seek bar is
            // left untouched.
            maskView.setVisibility(View.VISIBLE);
            applyAllCheckBox.setVisibility(View.GONE);
            return;
        }

        thumbNailView.setMediaObject(collageInfo != null, mediaObject);

        durationSeekBar.setProportion(1000 * 1.0f / maxDuration);
        // Inverse of the mapping in onProgressChanged: duration / maxDuration times the bar max.
        durationSeekBar.setProgress((int) ((duration / maxDuration) * durationSeekBar.getMax()));

    }

    private void showAdjustPrompt() {
        if (!adjustPromptShown) {
            EditDataHandler paramHandler = handlerListener.getParamHandler();
            int editType = paramHandler.getEditMode();
            // The undo label is the same for both modes; only the mode number recorded with it
            // differs.
            if (editType == 1) {
                paramHandler.recordUndoWithMode(getString(R.string.prompt_adjust_duration), 1);
            } else if (editType == 5 && collageInfo != null) {
                paramHandler.recordUndoWithMode(getString(R.string.prompt_adjust_duration), 5);
            }
            adjustPromptShown = true;
        }
    }

    @Override
    public int onBackPressed() {
        // Both targets are cleared so the next showing starts from whatever setCollageInfo or
        // refreshView provides.
        collageInfo = null;
        scene = null;
        handlerListener.onSure(false);
        return -1;
    }

    @Override
    public void refreshView() {
        if (handlerListener != null && handlerListener.canEdit()) {
            // In scene mode the current scene always wins and any earlier collage is dropped.
            if (handlerListener.getParamHandler().getDisplayMode() == 1) {
                collageInfo = null;
                scene = handlerListener.getCurrentScene();
            }
        }
        updateViews();
    }

    public final void applyDuration() {
        float duration = mediaObject.getDuration();
        if (scene != null) {
            float seekTo = 0;
            float currTime = 0;
            // The duration is stored as the new default before it is copied to every scene.
            AppConfiguration.setSceneImageDuration(duration);

            List<Scene> sceneList = handlerListener.getSceneList();
            for (Scene temp : sceneList) {
                MediaObject mediaObject = temp.getAllMedia().get(0);
                if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE
                        && !mediaObject.isMotionImage()) {
                    mediaObject.setIntrinsicDuration(duration);
                    if (this.mediaObject.getId() == mediaObject.getId()) {
                        // Playback seeks to the middle of the edited scene; its start is the sum
                        // of the earlier scene durations. Example: scenes of 3 and 5 with the
                        // edited one second and a new duration of 4 give 3 + 2 = 5.
                        seekTo = currTime + duration / 2f;
                    }
                }

                currTime += temp.getDuration();
            }

            // Reload comes first so the seek and the change notice act on the rebuilt timeline.
            handlerListener.reload(true);
            handlerListener.onSeekTo(Utils.floatToMillis(seekTo), true);
            handlerListener.onDataChanged();

        } else if (collageInfo != null) {
            AppConfiguration.setCollageImageDuration(duration);

            ArrayList<CollageInfo> collageInfoList = handlerListener.getParamHandler().getCollages();
            for (CollageInfo info : collageInfoList) {
                MediaObject temp = info.getMediaObject();
                if (temp.getMediaType() == MediaType.MEDIA_IMAGE_TYPE
                        && !temp.isMotionImage()) {
                    // As with a single collage item, each timeline end is moved to match the new
                    // duration.
                    temp.setIntrinsicDuration(duration);
                    temp.setTimelineRange(temp.getTimelineFrom(),
                            temp.getTimelineFrom() + duration);
                }
            }
            DataManager.updateCollage(handlerListener.getEditorVideo(), collageInfoList);
        }
    }

    public void setCollageInfo(CollageInfo collageInfo) {
        // Setting a collage drops the scene, so the two branches never both apply.
        scene = null;
        this.collageInfo = collageInfo;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails with ClassCastException if the host does not implement VideoHandlerListener.
        handlerListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_picture_duration, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_picture_duration, container, false);
            // Only the phone layout reserves top menu height.
            applyTopMenuHeight();
        }
        findView(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (applyAllCheckBox.isChecked()) {
                    // The duration is copied to everything only when the box is ticked; the single
                    // edit made while dragging already stands.
                    applyDuration();
                }
                onBackPressed();
            }
        });
        TextView tvTitle = findView(R.id.tvTitle);
        tvTitle.setText(R.string.vemultitrack_picture_duration);
        // Must be found before refresh, since updateViews changes its visibility.
        applyAllCheckBox = findView(R.id.cbApplyAll2);
        initView();
        refresh();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (applyAllCheckBox != null) {
                // Each new showing starts with the box cleared and allows one more undo entry.
                applyAllCheckBox.setChecked(false);
            }
            adjustPromptShown = false;
            updateViews();
        }
    }

}
