/*
 * Drives a speed-editing panel whose ruler seekbar sets a playback rate on one of three targets,
 * chosen by the handler's display mode: a collage's media object in mode 5, a sound in mode 4, or
 * the first media of the current scene in any other mode. A drag calls onSeekStart, which records
 * one undo entry per session, then onSeek for a live preview and onSeekEnd to commit; both of the
 * last two go through applySpeed, which also rescales animation times and clears any speed curve.
 * The starting rate is kept in originalSpeed so that onBackPressed can put it back, and the shared
 * speedChanged flag decides whether undo, restore and interpolation happen. The confirm button
 * either closes the panel or, with interpolation checked, runs frame interpolation and swaps the
 * resulting file into the target.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.theme.IThemeListener;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.manager.ThemeManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.theme.ThemeData;
import com.pelvovik.ui.RulerSeekbar;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.helper.FastFrameInterpolationHelper;
import com.pelvovik.utils.helper.VideoObHelper;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SpeedFragment extends BaseFragment {

    /** 拖拽调整获得的未取整的浮点数播放速率 */
    public float speed = 1.0f;
    /** 媒体原本的速率 */
    public float originalSpeed;
    /** 媒体的原始时长，不乘速率 */
    public float mediaDuration;
    /**
     * Rate-adjusted duration, computed in updateDurationText as mediaDuration multiplied by speed.
     */
    public float totalDuration;
    public TextView durationText;
    public TextView speedDurationText;
    public RulerSeekbar speedSeekbar;
    public TextView speedText;
    public Scene scene;
    public SoundInfo soundInfo;
    public CollageInfo collageInfo;
    public CurveInfo curveInfo;
    /**
     * Overlay that refreshView shows when the scene's first media is an image; it is hidden for
     * other media and each time the panel is shown again.
     */
    public View maskView;
    public VideoHandlerListener videoListener;
    public IThemeListener themeListener;
    /**
     * The checked state is stored inverted: it is set from !getSpeedHoldPitch() and written back
     * as !isChecked(), so a checked box means the hold-pitch flag is false.
     */
    public CheckBox holdPitchBox;
    public IVideoSpeed speedListener;
    /**
     * Set by the first drag or reset and by any toggle of the interpolation box; it gates undo
     * recording, the restore in onBackPressed and interpolation on confirm.
     */
    public boolean speedChanged = false;
    /**
     * Captured from the handler when undo is recorded for a scene, then reapplied on confirm or
     * after the restore on back.
     */
    public ThemeData themeData;
    public boolean isPad = false;
    public CheckBox interpolationBox;
    public TextView applyAllButton;
    /**
     * One decimal place with at least one integer digit; under DecimalFormat's default HALF_EVEN
     * rounding, 0.25 shows as 0.2 and 2 shows as 2.0.
     */
    public DecimalFormat speedFormat = new DecimalFormat("##0.0");

    /**
     * 根据播放速率，更新媒体的时长
     */
    public void updateDurationText() {
        // The display mode is read through the listener, which exists only after onAttach.
        if (videoListener == null) return;
        // Falls back to rate 1 when the selected target is null; in that case mediaDuration keeps
        // its previous value.
        float speed = 1f;
        if (videoListener.getParamHandler().getDisplayMode() == 5) {
            if (collageInfo != null) {
                MediaObject mediaObject = collageInfo.getMediaObject();
                speed = mediaObject.getSpeed();
                mediaDuration = mediaObject.getDuration();
            }
        } else if (videoListener.getParamHandler().getDisplayMode() == 4) {
            if (soundInfo != null) {
                speed = soundInfo.getSpeed();
                mediaDuration = soundInfo.getDuration();
            }
        } else {
            // The scene is resolved lazily and cached, so later calls reuse it until refreshView
            // clears it.
            if (scene == null) {
                scene = videoListener.getCurrentScene();
            }
            if (scene != null) {
                MediaObject mediaObject = scene.getAllMedia().get(0);
                speed = mediaObject.getSpeed();
                mediaDuration = mediaObject.getDuration();
            }
        }
        // Example: a mediaDuration of 10 and a speed of 2 give a totalDuration of 20.
        totalDuration = mediaDuration * speed;
        durationText.setText(getString(R.string.vemultitrack_duration_text, totalDuration));
        speedDurationText.setText(getString(R.string.vemultitrack_speed_duration_text, mediaDuration));
    }

    /**
     * No arguments are passed; the target comes later from bindCollage, bindSound or the
     * listener's current scene.
     */
    public static SpeedFragment newInstance() {
        return new SpeedFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement all three interfaces, or these casts throw
        // ClassCastException on attach.
        videoListener = (VideoHandlerListener) context;
        themeListener = (IThemeListener) context;
        speedListener = (IVideoSpeed) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pad and phone use different layouts, and only the phone layout adjusts the top menu
        // height.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_speed, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_speed, container, false);
            applyTopMenuHeight();
        }

        // Confirm pauses playback, then either runs interpolation or, without it, reapplies any
        // theme captured when undo was recorded and closes the panel.
        findView(R.id.btnSure).setOnClickListener(v -> {
            videoListener.onVideoPause();
            if (interpolationBox.isChecked() && speedChanged) {
                // 启用帧间插值
                MediaObject op = null;
                if (collageInfo != null) {
                    op = collageInfo.getMediaObject();
                } else {
                    // Without a collage, scene must already be set here, because its first media
                    // is read directly.
                    op = scene.getAllMedia().get(0);
                }
                FastFrameInterpolationHelper helper = new FastFrameInterpolationHelper();
                // The callback gets null when no interpolated file was produced; the box is then
                // unchecked and editing closes, otherwise the new file replaces the target's
                // media.
                helper.runFastFrameInterpolation(requireActivity(), op, filepath -> {
                    if (filepath == null) {
                        interpolationBox.setChecked(false);
                        finishEditing();
                        return;
                    }
                    applyInterpolatedFile(filepath);
                });
            } else {
                if (themeData != null) {
                    applyTheme(themeData);
                }
                finishEditing();
            }

        });
        TextView titleText = (TextView) findView(R.id.tvTitle);
        titleText.setText(R.string.edit_menu_speed);

        durationText = (TextView) findView(R.id.duration);
        speedDurationText = (TextView) findView(R.id.speed_duration);
        applyAllButton = (TextView) findView(R.id.btnApplyAll);

        speedSeekbar = (RulerSeekbar) findView(R.id.rs_speed);
        speedText = (TextView) findView(R.id.tv_speed);
        maskView = findView(R.id.mask);
        holdPitchBox = (CheckBox) findView(R.id.holdPitch);
        interpolationBox = (CheckBox) findView(R.id.cbInterpolation);
        // Any toggle counts as a change, so confirm can run interpolation even without a drag.
        interpolationBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            speedChanged = true;
        });
        // Toggling pitch hold commits the current rate again, so the new pitch flag is written to
        // the target.
        holdPitchBox.setOnClickListener(v -> {
            applySpeed(speed, true);
        });

        // Reads the starting rate, and for collages and scenes the pitch flag, from the target
        // chosen by the display mode; every branch shows the pitch box.
        if (videoListener.getParamHandler().getDisplayMode() == 5) {
            holdPitchBox.setVisibility(View.VISIBLE);
            if (collageInfo != null) {
                MediaObject op = collageInfo.getMediaObject();
                originalSpeed = op.getSpeed();
                holdPitchBox.setChecked(!op.getSpeedHoldPitch());
            }

        } else if (videoListener.getParamHandler().getDisplayMode() == 4) {
            holdPitchBox.setVisibility(View.VISIBLE);
            if (soundInfo != null) {
                originalSpeed = soundInfo.getSpeed();
            }
        } else {
            holdPitchBox.setVisibility(View.VISIBLE);
            if (scene == null) {
                scene = videoListener.getCurrentScene();
            }
            if (scene != null) {
                MediaObject mediaObject = scene.getAllMedia().get(0);

                Object object = mediaObject.getTag();
                if (object instanceof VideoOb) {
                    // The scene's speed curve is saved here so onBackPressed can put it back after
                    // applySpeed has cleared it.
                    curveInfo = ((VideoOb) object).getCurveInfo();
                }
                originalSpeed = mediaObject.getSpeed();
                holdPitchBox.setChecked(!mediaObject.getSpeedHoldPitch());
            }

        }

        // If no target was found, originalSpeed keeps its default of 0 or an earlier bound value,
        // and the seekbar starts from it.
        speed = originalSpeed;

        // Posted so the seekbar is laid out before its value is set; interpolation is enabled only
        // for slow-down rates below 1.
        speedSeekbar.post(() -> {
            showSpeedText();
            speedSeekbar.setValue(speed);
            interpolationBox.setEnabled(speed < 1);
        });
        RulerSeekbar.OnSeekListener seekListener = new RulerSeekbar.OnSeekListener() {
            @Override
            public void onSeekStart(float value) {
                speed = value;
                showSpeedText();
                // Undo is recorded once per editing session, on the first drag or reset. speedChanged
                // guards this, and onHiddenChanged and refreshData clear it.
                if (!speedChanged) {
                    // The undo mode depends on the target: 5 for a collage, the sound's own mode
                    // when it is 32, 33 or 34 (no undo for other sound modes), and 1 for a scene.
                    if(videoListener.getParamHandler().getDisplayMode() == 5){
                        if(collageInfo != null){
                            videoListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_speed), 5);
                        }
                    }else if(videoListener.getParamHandler().getDisplayMode() == 4){
                        if(soundInfo != null){
                            if(soundInfo.getMode() == 32) {
                                videoListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_speed), 32);
                            }else if(soundInfo.getMode() == 33) {
                                videoListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_speed), 33);
                            }else  if(soundInfo.getMode() == 34) {
                                videoListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_speed), 34);
                            }
                        }
                    }else {
                        // The theme is captured before the undo point so that confirm or back can
                        // reapply it.
                        themeData = videoListener.getParamHandler().getThemeData();
                        videoListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_speed), 1);
                    }
                    speedChanged = true;
                }
            }

            @Override
            public void onSeek(float value) {
                // During a drag the rate is applied as a preview only; the collage or sound is not
                // stored back into the editor.
                speed = value;
                showSpeedText();
                applySpeed(speed, false);
            }

            @Override
            public void onSeekEnd(float value) {
                // The end of a drag commits the rate and recomputes whether interpolation is
                // allowed for the final value.
                interpolationBox.setEnabled(value < 1);
                speed = value;
                showSpeedText();
                applySpeed(speed, true);
            }
        };
        speedSeekbar.setOnSeekListener(seekListener);
        videoListener.onVideoPause();

        // The apply-all button is reused as a reset button, with a reset icon and label.
        applyAllButton.setVisibility(View.VISIBLE);
        Drawable drawable = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_phone_reset, null);
        if (drawable != null) {
            // setCompoundDrawables needs explicit bounds, so the drawable's minimum size is used;
            // a null drawable leaves the button without an icon.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        applyAllButton.setCompoundDrawables(drawable, null, null, null);
        applyAllButton.setText(getResources().getString(R.string.reset));
        applyAllButton.setOnClickListener(v -> {
            // Reset calls onSeekStart first so the undo entry is recorded before the rate is
            // forced to 1 and committed.
            seekListener.onSeekStart(1f);
            speed = 1f;
            showSpeedText();
            speedSeekbar.setValue(speed);
            applySpeed(speed, true);
        });

        updateDurationText();
        // Both branches hide the interpolation box, so it is not visible after creation in any
        // mode.
        if (videoListener.getParamHandler().getDisplayMode() == 4) {
            interpolationBox.setVisibility(View.GONE);
        } else {
            interpolationBox.setVisibility(View.GONE);
        }
        // Reverts any earlier interpolation on the bound target by restoring its source media, if
        // it has one.
        applyInterpolation();
        return rootView;
    }

    /**
     * Replaces the target's media with a copy that points at the interpolated file. A collage is
     * removed from the editor and inserted again; a scene has its first media swapped in place. If
     * the copy is null or speedListener is missing, editing just closes.
     */
    private void applyInterpolatedFile(String filepath) {
        if (collageInfo != null) {
            MediaObject clone = collageInfo.getMediaObject();
            MediaObject mediaObject = FastFrameInterpolationHelper.cloneWithMediaPath(requireContext(), clone, filepath);
            if (mediaObject != null && speedListener != null) {
                // The collage is removed while it still holds the old media, then inserted again
                // after setMedia with the new one.
                DataManager.removeCollage(videoListener.getEditorVideo(), collageInfo, false);
                collageInfo.setMedia(mediaObject, collageInfo.getThumbPath());
                DataManager.upInsertCollage(videoListener.getEditorVideo(), collageInfo);
                videoListener.refreshPlayer(true, null);
                videoListener.onSure(true);
                speedListener.onInterpolationApplied(true);
            } else {
                finishEditing();
            }
        } else if (scene != null) {
            MediaObject clone = scene.getAllMedia().get(0);
            MediaObject mediaObject = FastFrameInterpolationHelper.cloneWithMediaPath(requireContext(), clone, filepath);
            if (mediaObject != null && speedListener != null) {
                // Removing the old media and inserting at index 0 keeps the replacement first,
                // which is the media every other method here reads.
                scene.getAllMedia().remove(clone);
                scene.getAllMedia().add(0, mediaObject);
                videoListener.getEditorVideo().updateScene(scene);
                videoListener.refreshPlayer(false, null);
                // onSure gets true here because the media changed, unlike the false passed by
                // finishEditing.
                videoListener.onSure(true);
                speedListener.onSceneMediaChanged();
                speedListener.onInterpolationApplied(false);
            } else {
                finishEditing();
            }
        }
    }

    /**
     * Closes the panel through onSure with false.
     */
    private void finishEditing() {
        videoListener.onSure(false);
    }

    /**
     * Reverts a prior interpolation: when the target's VideoOb holds a source media, the media is
     * rebuilt from it and written back, so speed edits work on the source clip. A target without a
     * source media is left as it is.
     */
    private void applyInterpolation() {
        if (collageInfo != null) {
            MediaObject clone = collageInfo.getMediaObject();
            VideoOb videoOb = VideoObHelper.getVideoOb(clone);
            if (videoOb.getSrcMedia() == null) {
                return;
            }
            MediaObject mediaObject = FastFrameInterpolationHelper.restoreSourceMedia(getContext(), clone);
            if (mediaObject != null) {
                collageInfo.setMedia(mediaObject, collageInfo.getThumbPath());
                // updatePIPMediaObject receives the media object read before setMedia; the collage
                // is then upserted with its new media.
                videoListener.getEditorVideo().updatePIPMediaObject(clone);
                DataManager.upInsertCollage(videoListener.getEditorVideo(), collageInfo);
                videoListener.refreshPlayer(false, null);
                videoListener.onSure(true);
            }
        } else if (scene != null) {
            // Same swap as in applyInterpolatedFile, keeping the restored media at index 0.
            MediaObject clone = scene.getAllMedia().get(0);
            VideoOb videoOb = VideoObHelper.getVideoOb(clone);
            if (videoOb.getSrcMedia() == null) {
                return;
            }
            MediaObject mediaObject = FastFrameInterpolationHelper.restoreSourceMedia(getContext(), clone);
            if (mediaObject != null) {
                scene.getAllMedia().remove(clone);
                scene.getAllMedia().add(0, mediaObject);
                videoListener.getEditorVideo().updateScene(scene);
                videoListener.refreshPlayer(false, null);
                videoListener.onSure(true);
                speedListener.onSceneMediaChanged();
            }
        }
    }

    /**
     * Switches the target to a collage and clears any bound sound; null clears only the collage.
     * Once the views exist, the seekbar moves to the collage's rate and the pitch box is updated.
     */
    public void bindCollage(CollageInfo info) {
        if (info == null) {
            collageInfo = null;
            return;
        }
        soundInfo = null;

        collageInfo = info;
        // originalSpeed is reset here, so a later back press restores this collage's rate.
        originalSpeed = info.getMediaObject().getSpeed();

        if (speedSeekbar != null) {
            speed = originalSpeed;
            showSpeedText();
            speedSeekbar.setValue(speed);
            showSpeedText();
        }

        if (holdPitchBox != null) {
            holdPitchBox.setVisibility(View.VISIBLE);
            // Runs on a posted runnable, which reads collageInfo when it executes rather than at
            // bind time.
            holdPitchBox.post(()->{
                holdPitchBox.setChecked(!collageInfo.getMediaObject().getSpeedHoldPitch());
            });
        }
    }

    /**
     * Counterpart of bindCollage for sounds: it clears the collage and takes the sound's rate as
     * the starting rate, but leaves the pitch box's checked state as it is.
     */
    public void bindSound(SoundInfo info) {
        if (info == null) {
            soundInfo = null;
            return;
        }
        collageInfo = null;

        soundInfo = info;
        if (holdPitchBox != null) {
            holdPitchBox.setVisibility(View.VISIBLE);
        }
        originalSpeed = soundInfo.getSpeed();

        if (speedSeekbar != null) {
            speed = originalSpeed;
            speedSeekbar.setValue(speed);
            showSpeedText();
        }
    }

    /**
     * Formats the speed field rather than a parameter, so callers assign speed first; for example,
     * 1.5 is shown as 1.5 through the speed_show string.
     */
    public final void showSpeedText() {
        String text = speedFormat.format(speed);
        speedText.setText(getString(R.string.speed_show, text));
    }

    /**
     * Writes a rate to the current target. With isSeekEnd the rate is committed: animations are
     * rescaled, the collage or sound is stored, and playback refreshes over the target's range
     * trimmed by 50 at each end. Otherwise only the preview updates. In both cases any speed curve
     * is cleared and the duration text recomputed. Every caller passes the speed field as value.
     */
    public final void applySpeed(float value, boolean isSeekEnd) {
        videoListener.onVideoPause();
        if (isSeekEnd) {
            if (videoListener.getParamHandler().getDisplayMode() == 5) {
                if (collageInfo != null) {
                    MediaObject mediaObject = collageInfo.getMediaObject();
                    // The scale is the new rate over the old one, taken before the rate changes;
                    // going from 1 to 2 gives scale 2, which halves each animation time.
                    scaleAnimations(mediaObject, speed / mediaObject.getSpeed());
                    collageInfo.updateSpeed(speed, !holdPitchBox.isChecked());
                    DataManager.upInsertCollage(videoListener.getEditorVideo(), collageInfo);
                    // The refresh range is the collage's start plus 50 to its end minus 50; for
                    // example, 1000..5000 becomes 1050..4950.
                    int[] time = new int[]{collageInfo.getStart() + 50, collageInfo.getEnd() - 50};
                    videoListener.refreshPlayer(true, time);
                }
            } else if (videoListener.getParamHandler().getDisplayMode() == 4) {
                if (soundInfo != null) {
                    soundInfo.setSpeed(speed, !holdPitchBox.isChecked());
                    int[] time = new int[]{soundInfo.getStart() + 50, soundInfo.getEnd() - 50};
                    videoListener.refreshSound(false);
                    videoListener.refreshPlayer(true, time);
                }
            } else {
                if (scene == null) {
                    scene = videoListener.getCurrentScene();
                }

                // Assumes the scene has at least one media; get(0) throws on an empty list.
                MediaObject mediaObject = scene.getAllMedia().get(0);
                scaleAnimations(mediaObject, speed / mediaObject.getSpeed());
                mediaObject.setSpeed(speed, !holdPitchBox.isChecked());
                videoListener.getEditorVideo().updateScene(scene);
                // The returned range array is trimmed in place before it is passed on.
                int[] time = videoListener.getCurrentSceneRange();
                time[0] += 50;
                time[1] -= 50;
                videoListener.refreshPlayer(false, time);
            }

        } else {
            if (videoListener.getParamHandler().getDisplayMode() == 5) {
                if (collageInfo != null) {
                    MediaObject mediaObject = collageInfo.getMediaObject();
                    scaleAnimations(mediaObject, speed / mediaObject.getSpeed());
                    mediaObject.setSpeed(value, !holdPitchBox.isChecked());
                    videoListener.refreshPlayer(true, null);
                }
            } else if (videoListener.getParamHandler().getDisplayMode() == 4) {
                if (soundInfo != null) {
                    // The sound preview passes only the rate; the pitch flag is written at commit.
                    soundInfo.setSpeed(value);
                    videoListener.refreshPlayer(true, null);
                }
            } else {
                if (scene == null) {
                    scene = videoListener.getCurrentScene();
                }

                MediaObject mediaObject = scene.getAllMedia().get(0);
                scaleAnimations(mediaObject, speed / mediaObject.getSpeed());
                mediaObject.setSpeed(value, !holdPitchBox.isChecked());
                Object object = mediaObject.getTag();
                if (object instanceof VideoOb) {
                    ((VideoOb) object).setCurveInfo(null);
                }

                int[] time = videoListener.getCurrentSceneRange();
                time[0] += 50;
                time[1] -= 50;
                // If the playhead is beyond the range end minus 100, it is pulled back. Example:
                // range 0..3000 trims to 50..2950, so a position of 2920, past 2900, is moved to
                // 2900.
                if (videoListener.getCurrentPosition() > time[1] - 50) {
                    videoListener.onSeekTo(time[1] - 50, true);
                }
                videoListener.refreshPlayer(false, null);
            }

        }

        // A manual rate replaces any speed curve, so the curve is dropped on every call, preview
        // or commit.
        if (videoListener.getParamHandler().getDisplayMode() == 5) {
            if (collageInfo != null) {
                Object object = collageInfo.getMediaObject().getTag();
                if (object instanceof VideoOb) {
                    ((VideoOb) object).setCurveInfo(null);
                }
            }
        } else if (videoListener.getParamHandler().getDisplayMode() == 4) {
            if (soundInfo != null) {
                soundInfo.setCurveInfo(null);
            }
        } else {
            if (scene == null) {
                scene = videoListener.getCurrentScene();
            }
            MediaObject mediaObject = scene.getAllMedia().get(0);
            Object object = mediaObject.getTag();
            if (object instanceof VideoOb) {
                ((VideoOb) object).setCurveInfo(null);
            }
        }

        updateDurationText();
    }

    /**
     * Divides each animation time in the first animation group by scale and installs those objects
     * as the media's animation list; a scale of 2 moves a time of 4 to 2. The objects are changed
     * in place and collected in a new list. Null media, or no groups, leaves the media unchanged.
     */
    public final void scaleAnimations(MediaObject mediaObject, float scale) {
        if (mediaObject == null)
            return;
        List<AnimationGroup> animationGroupList = mediaObject.getAnimGroupList();
        if (animationGroupList == null || animationGroupList.isEmpty())
            return;
        List<AnimationObject> animationObjectList = animationGroupList.get(0).getAnimationObjectList();
        List<AnimationObject> newAnimationObjectList = new ArrayList<>();
        for (int i = 0; i < animationObjectList.size(); i++) {
            AnimationObject animationObject = animationObjectList.get(i);
            animationObject.setAtTime(animationObject.getAtTime() / scale);
            newAnimationObjectList.add(animationObject);
        }
        mediaObject.setAnimationList(newAnimationObjectList);
    }

    /**
     * Reapplies a theme. The handler's theme is swapped and the current theme cancelled on the
     * scene list, the preview aspect is adjusted, and ThemeManager applies the theme with a
     * loading dialog that stays up until the callback's onEnd.
     */
    public final void applyTheme(ThemeData themeData) {

        EditDataHandler dataHandler = videoListener.getParamHandler();

        SysAlertDialog.showLoadingDialog(requireContext(), getString(R.string.loading));

        // The previous theme is read before setThemeData, so the code can tell a first theme from
        // a switch between themes.
        ThemeData previousTheme = dataHandler.getThemeData();
        dataHandler.setThemeData(themeData);

        ThemeManager.getInstance().cancelTheme(videoListener.getParamHandler(), videoListener.getSceneList());

        TemplateInfo templateInfo = null;
        if (themeData == null) {
            //取消阶段
            if (dataHandler.getPreviousAspect() > 0) {
                videoListener.setPreviewAspectRatio(dataHandler.getPreviousAspect());
                dataHandler.setPreviousAspect(0);
            }

        } else {
            //应用阶段
            templateInfo = TemplateManager.getInstance().getTemplateInfo();
            if (templateInfo != null) {
                // The aspect is saved only on the step from no theme to a theme, so switching
                // themes keeps the first saved value.
                if (previousTheme == null) {
                    dataHandler.setPreviousAspect(dataHandler.getProportion());
                }
                // Multiplying by 1.0f makes the division floating point; a 1080 by 1920 template
                // gives 0.5625.
                videoListener.setPreviewAspectRatio(templateInfo.getWidth() * 1.0f / templateInfo.getHeight());
            }
        }

        ThemeManager.getInstance().setTheme(new ThemeManager.OnThemeCallback() {
            @Override
            public EditDataHandler getParamHandler() {
                return videoListener.getParamHandler();
            }

            @Override
            public List getSceneList() {
                return videoListener.getSceneList();
            }

            @Override
            public void onEnd() {
                if (themeListener != null)
                    themeListener.onThemeEnd();
                SysAlertDialog.cancelLoadingDialog();
            }
        });
    }

    /**
     * Each time the panel is shown again, a new session starts: the change flag and saved curve
     * are cleared, the interpolation box is unchecked, and any interpolated media is restored to
     * its source.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            speedChanged = false;
            curveInfo = null;
            maskView.setVisibility(View.GONE);
            if (interpolationBox != null) {
                interpolationBox.setChecked(false);
            }
            applyInterpolation();
        }
    }

    /**
     * Clears the cached scene and, only in display mode 1 with the views built, rebinds to the
     * current scene. Image media show the mask instead, which leaves speed, originalSpeed and the
     * saved curve as they were.
     */
    @Override
    public void refreshView() {
        scene = null;
        if (speedSeekbar != null && videoListener.getParamHandler().getDisplayMode() == 1) {
            speedChanged = false;
            scene = videoListener.getCurrentScene();
            curveInfo = null;
            if (holdPitchBox != null)
                holdPitchBox.setVisibility(View.VISIBLE);
            MediaObject mediaObject = scene.getAllMedia().get(0);
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                speed = mediaObject.getSpeed();

                Object object = mediaObject.getTag();
                if (object instanceof VideoOb) {
                    curveInfo = ((VideoOb) object).getCurveInfo();
                }

                holdPitchBox.setChecked(!mediaObject.getSpeedHoldPitch());
                originalSpeed = speed;
                speedSeekbar.setValue(speed);
                showSpeedText();
                maskView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Back cancels the session. If anything changed, an undo checkpoint is taken and the target
     * returns to originalSpeed, with animation times scaled back and, for a scene, the saved curve
     * and theme restored. In all cases the panel closes and -1 is returned.
     */
    @Override
    public int onBackPressed() {
        if (speedChanged) {
            //有添加播放速率特效时，增加进入撤销向量
            videoListener.getParamHandler().checkpointUndo();
            if (videoListener.getParamHandler().getDisplayMode() == 5) {
                if (collageInfo != null) {
                    // The scale is the original rate over the current one; going from 2 back to 1
                    // gives 0.5, which doubles each animation time again.
                    scaleAnimations(collageInfo.getMediaObject(), originalSpeed / collageInfo.getMediaObject().getSpeed());
                    collageInfo.updateSpeed(originalSpeed, !holdPitchBox.isChecked());
                    int[] time = new int[]{collageInfo.getStart() + 50, collageInfo.getEnd() - 50};
                    DataManager.upInsertCollage(videoListener.getEditorVideo(), collageInfo);
                    videoListener.refreshPlayer(true, time);
                }
            } else if (videoListener.getParamHandler().getDisplayMode() == 4) {
                if (soundInfo != null) {
                    // The sound's rate is restored without a pitch flag argument.
                    soundInfo.setSpeed(originalSpeed);
                    int[] time = new int[]{soundInfo.getStart() + 50, soundInfo.getEnd() - 50};
                    videoListener.refreshSound(false);
                    videoListener.refreshPlayer(true, time);
                }
            } else {
                if (scene != null) {
                    // The curve saved when the session began is put back before the rate is
                    // restored.
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    Object object = mediaObject.getTag();
                    if (object instanceof VideoOb) {
                        ((VideoOb) object).setCurveInfo(curveInfo);
                    }

                    scaleAnimations(mediaObject, originalSpeed / mediaObject.getSpeed());
                    mediaObject.setSpeed(originalSpeed, !holdPitchBox.isChecked());
                    videoListener.getEditorVideo().updateScene(scene);
                    int[] time = videoListener.getCurrentSceneRange();
                    time[0] += 50;
                    time[1] -= 50;
                    videoListener.refreshPlayer(false, time);
                    ThemeData curTheme = themeData;
                    if (curTheme != null) {
                        applyTheme(curTheme);
                    }
                }
            }
        }
        videoListener.onSure(false);
        return -1;
    }
}
