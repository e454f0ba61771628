package com.pelvovik.handler;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.pelvovik.R;
import com.pelvovik.activity.CropRotateMirrorActivity;
import com.pelvovik.activity.ExtPhotoActivity;
import com.pelvovik.activity.PipSubtitleActivity;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.contracts.CorrectionMediaContract;
import com.pelvovik.contracts.SAFRequst;
import com.pelvovik.fragment.edit.AlphaFragment;
import com.pelvovik.fragment.edit.AudioDiluteFragment;
import com.pelvovik.fragment.edit.AudioFragment;
import com.pelvovik.fragment.edit.BlurryFragment;
import com.pelvovik.fragment.edit.CanvasFragment;
import com.pelvovik.fragment.edit.DoodleFragment;
import com.pelvovik.fragment.edit.DoodleNewFragment;
import com.pelvovik.fragment.edit.EffectsFragment;
import com.pelvovik.fragment.edit.EqualizerFragment;
import com.pelvovik.fragment.edit.FilterFragment;
import com.pelvovik.fragment.edit.KadianFragment;
import com.pelvovik.fragment.edit.LevelFragment;
import com.pelvovik.fragment.edit.MattingFragment;
import com.pelvovik.fragment.edit.MediaAnimFragment;
import com.pelvovik.fragment.edit.MixedModeFragment;
import com.pelvovik.fragment.edit.MusicFragment;
import com.pelvovik.fragment.edit.NoiseFragment;
import com.pelvovik.fragment.edit.OSDFragment;
import com.pelvovik.fragment.edit.PictureDurationFragment;
import com.pelvovik.fragment.edit.RecordFragment;
import com.pelvovik.fragment.edit.RectAdjustFragment;
import com.pelvovik.fragment.edit.RoleFragment;
import com.pelvovik.fragment.edit.ShakeFragment;
import com.pelvovik.fragment.edit.ShelterFromFragment;
import com.pelvovik.fragment.edit.SoundFragment;
import com.pelvovik.fragment.edit.SpeedCurveFragment;
import com.pelvovik.fragment.edit.SpeedFragment;
import com.pelvovik.fragment.edit.StickerAnimFragment;
import com.pelvovik.fragment.edit.ToningFragment;
import com.pelvovik.fragment.edit.TrackFragment;
import com.pelvovik.fragment.edit.VRFragment;
import com.pelvovik.fragment.edit.VoiceChangerFragment;
import com.pelvovik.fragment.edit.VolumeFragment;
import com.pelvovik.fragment.mask.MaskFragment;
import com.pelvovik.fragment.particle.ParticleFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.fragment.subtitle.TextBaseFragment;
import com.pelvovik.fragment.subtitle.pag.TextBaseFragmentPag;
import com.pelvovik.fragment.track.bean.ITracker;
import com.pelvovik.listener.OnEditMenuListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordCaptionInfoExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordPagCaptionInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.DoodleView;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.ui.dialog.MorphDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.dalrivio.helper.ServiceHelper;

import java.util.Objects;

/**
 * Menu callbacks for the edit screen. Each fragment is created on first use and reused afterwards,
 * and the menu mode from the edit data handler decides what the fragment is bound to.
 */
class EditMenuHandler$1 implements OnEditMenuListener
{
    public final EditMenuHandler this$0;

    public EditMenuHandler$1(EditMenuHandler handler) {
        this$0 = handler;
    }

    @Override
    public void onEqualizer() {
        if (EditMenuHandler.getEqualizerFragment(this$0) == null) {
            EditMenuHandler.setEqualizerFragment(this$0, EqualizerFragment.newInstance());
        }

        int type = EditMenuHandler.getEditDataHandler(this$0).getMenuMode();

        // Mode 4 binds the current item as a sound and mode 5 binds the collage. Other modes open
        // the fragment with whatever it already holds.
        if (type == 4)
            EditMenuHandler.getEqualizerFragment(this$0).setSoundInfo((SoundInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent());
        else if (type == 5)
            EditMenuHandler.getEqualizerFragment(this$0).setCollageInfo(EditMenuHandler.getMenuHandleListener(this$0).getCollage());

        this$0.switchFragment(EditMenuHandler.getEqualizerFragment(this$0));
    }

    @Override
    public void slideOutMenu() {
        // Slides the menu fragment container out, and the attached listener handles the end of the
        // animation.
        Animation slide = AnimationUtils.loadAnimation(EditMenuHandler.getContext(this$0), R.anim.slide_left_to_right);
        EditMenuHandler.getContainerView(this$0).findViewById(R.id.ll_menu_fragment).startAnimation(slide);
        // The listener is attached after startAnimation, which still works because the animation
        // only runs on a later frame.
        slide.setAnimationListener(new EditMenuHandler$1$3(this));
    }

    @Override
    public void onSegment() {
        if (EditMenuHandler.getEditDataHandler(this$0).getMenuMode() == 5) {
            MediaObject object = EditMenuHandler.getPipHandler(this$0).getSelectedMedia();
            if (object != null) {
                // In mode 5 the hint and the param handler mode are set to 5 around the
                // segmentation call. With no selected media nothing happens.
                EditMenuHandler.getVideoListener(this$0).getParamHandler().setHint(EditMenuHandler.getContext(this$0).getString(R.string.edit_menu_segment_person), 5);
                AnalyzerManager.getInstance().keyingSegment(EditMenuHandler.getContext(this$0), object);

                EditMenuHandler.getVideoListener(this$0).getParamHandler().setMode(5);
            }
        } else
            EditMenuHandler.getMenuHandleListener(this$0).segment();
    }

    @Override
    public void onCaptionSelect() {
        Object obj = EditMenuHandler.getMenuHandleListener(this$0).getCurrent();
        // An id of -1 is passed when the current item is not a WordCaptionInfoExt. In that case no
        // seek happens.
        int id = -1;
        if (obj instanceof WordCaptionInfoExt) {
            id = ((WordCaptionInfoExt) obj).getId();
            seekToExt((WordCaptionInfoExt) obj);
        }
        EditMenuHandler.getCaptionMenuHelper(this$0).selectCaption(id);
    }

    @Override
    public void onClipAction() {
        EditMenuHandler.getMenuHandleListener(this$0).clipAction();
    }

    @Override
    public void onMediaAnim() {
        if (EditMenuHandler.getMediaAnimFragment(this$0) == null)
            EditMenuHandler.setMediaAnimFragment(this$0, MediaAnimFragment.newInstance());

        // The paint callback is set again on every call so that it always refers to the current
        // media-anim fragment instance.
        EditMenuHandler.getMediaAnimFragment(this$0).setPaintCallback((animInfo) -> EditMenuHandler.showAnimPaint(this$0, animInfo, EditMenuHandler.getMediaAnimFragment(this$0)));

        // getCurrent() is assumed to be a CollageInfo or null. When it is null, the fragment is
        // prepared but not shown.
        CollageInfo collageInfo = (CollageInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent();
        if (collageInfo != null) {
            EditMenuHandler.getPipHandler(this$0).prepareSelection();

            EditMenuHandler.getMediaAnimFragment(this$0).setCollageInfo(collageInfo);
            this$0.switchFragment(EditMenuHandler.getMediaAnimFragment(this$0));
        }
    }

    @Override
    public void onSpeedChanged(float speed) {
        EditMenuHandler.getMenuHandleListener(this$0).changeSpeed(speed);
    }

    @Override
    public void onPositionChanged(int position) {
        EditMenuHandler.showSettingDialog(this$0, position);
    }

    @Override
    public void onExtPhoto() {
        // The first media's tag must be a VideoOb, and the scene must contain at least one media.
        VideoOb videoOb = (VideoOb) ((MediaObject) EditMenuHandler.getVideoListener(this$0).getScene().getAllMedia().get(0)).getTag();

        ExtPhotoActivity.launch(EditMenuHandler.getContext(this$0), videoOb.getExtpic(), 608);
    }

    @Override
    public void onCanvasBackground() {
        // The three canvas fragments are separate instances that share one color picker. The
        // picker is bound only when each fragment is created.
        if (EditMenuHandler.getCanvasFragment(this$0) == null) {
            EditMenuHandler.setCanvasFragment(this$0, CanvasFragment.newInstance(EditMenuHandler.getUIConfiguration(this$0).backgroundUrl));
            EditMenuHandler.getCanvasFragment(this$0).setTextColorPicker((TextColorpickerView) EditMenuHandler.getContainerView(this$0).findViewById(R.id.text_color_picker));
        }
        // The tab index is set and the scene state reset on every open, so a reused fragment does
        // not keep the previous tab.
        EditMenuHandler.getCanvasFragment(this$0).setTab(2);
        EditMenuHandler.getCanvasFragment(this$0).resetSceneState();
        this$0.switchFragment(EditMenuHandler.getCanvasFragment(this$0));
    }

    @Override
    public void onRemoveMedia() {
        int mode = EditMenuHandler.getEditDataHandler(this$0).getMenuMode();
        if (mode == 1) {
            // In mode 1 the cutout runs on the first media of the scene, which must contain at
            // least one item.
            EditMenuHandler.getCutoutHandler(this$0).startCutout((MediaObject) EditMenuHandler.getVideoListener(this$0).getScene().getAllMedia().get(0));
        } else if (mode == 5 && EditMenuHandler.getMenuHandleListener(this$0).getCurrent() != null) {
            CollageInfo collageInfo = (CollageInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent();
            EditMenuHandler.getPipHandler(this$0).removeMedia(collageInfo.getMediaObject());
        }
    }

    @Override
    public void onTextStyle() {
        Object obj = EditMenuHandler.getMenuHandleListener(this$0).getCurrent();
        if (obj instanceof WordPagCaptionInfoExt) {
            // An animation template of 1 opens the pag editor on its style menu. Any other
            // template opens the text template menu.
            int index = ((WordPagCaptionInfoExt) obj).getAnimTemplate() == 1 ? TextBaseFragmentPag.menuStyleIndex : TextBaseFragment.textTemplateMenuIndex;
            EditMenuHandler.showPagEditor(this$0, (WordPagCaptionInfoExt) obj, index, false);
        } else
            EditMenuHandler.showCaptionEditor(this$0, TextBaseFragment.styleMenuIndex, false);
    }

    @Override
    public void onPreviewStop() {
        if (EditMenuHandler.getMenuHandleListener(this$0) != null) {
            EditMenuHandler.getMenuHandleListener(this$0).stopPreview();
            int mode = EditMenuHandler.getEditDataHandler(this$0).getMenuMode();
            if (mode == 5) {
                EditMenuHandler.getPipHandler(this$0).setSelection(-1);
            } else if (mode == 10) {
                if (EditMenuHandler.getMessageHandler(this$0) != null) {
                    // Removing a pending message 20 before posting a new one means repeated stops
                    // within 100 ms produce a single delayed message.
                    EditMenuHandler.getMessageHandler(this$0).removeMessages(20);
                    EditMenuHandler.getMessageHandler(this$0).sendEmptyMessageDelayed(20, 100);
                } else {
                    // With no message handler, the container's bottom margin is reset right away.
                    // This is done on phones only, because pads skip the layout change.
                    if (!EditMenuHandler.isPad(this$0)) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) EditMenuHandler.getFragmentContainer(this$0).getLayoutParams();
                        params.bottomMargin = 0;
                        EditMenuHandler.getFragmentContainer(this$0).setLayoutParams(params);
                    }
                }
            }
        }
    }

    @Override
    public void onLyricsAdd() {
        EditMenuHandler.sureSubtitle(this$0);
        if (EditMenuHandler.getEditDataHandler(this$0).getLyricsList().isEmpty()) {
            EditMenuHandler.showAlertText(this$0, EditMenuHandler.getContext(this$0).getString(R.string.error_identify_lyrics_no));
        } else
            EditMenuHandler.getEditTextHandler(this$0).startIdentify(EditMenuHandler.getEditDataHandler(this$0).getLyrics(), null, false);
    }

    @Override
    public void onCorrect() {
        int mode = EditMenuHandler.getEditDataHandler(this$0).getMenuMode();
        if (mode == 1) {
            EditMenuHandler.getMenuHandleListener(this$0).correct();
        } else if (mode == 5) {
            Object obj = EditMenuHandler.getMenuHandleListener(this$0).getCurrent();
            if (obj instanceof CollageInfo) {
                // The collage is converted to a scene before the lock check, but that scene is
                // used only when the size is not locked.
                Scene scene = ResultHelper.toScene((CollageInfo) obj);
                if (EditMenuHandler.getPipHandler(this$0).isSizeLocked()) {
                    EditMenuHandler.showAlertRes(this$0, R.string.locking_size_prompt);
                } else {
                    EditMenuHandler.getCorrectionLauncher(this$0).launch(new CorrectionMediaContract.Param(scene));
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        this$0.showEffectAdjust();
    }

    @Override
    public void onMorph(int op) {
        // For op 2, mode 5 only disables morphing on the pip, and other modes pass the op through
        // to the listener.
        if (op == 2) {
            if (EditMenuHandler.getEditDataHandler(this$0).getMenuMode() == 5)
                EditMenuHandler.getPipHandler(this$0).getMorphController().setMorphEnabled(false);
            else
                EditMenuHandler.getMenuHandleListener(this$0).morph(op);
        } else if (op == 1) {
            // For op 1, mode 5 resets the pip, and other modes pass the op through.
            if (EditMenuHandler.getEditDataHandler(this$0).getMenuMode() == 5) {
                this$0.resetPip();
            } else {
                EditMenuHandler.getMenuHandleListener(this$0).morph(op);
            }
        } else if (op == 0) {
            // The morph dialog is created once, with a listener built for op 0, and then reused.
            if (EditMenuHandler.getMorphDialog(this$0) == null)
                EditMenuHandler.setMorphDialog(this$0, new MorphDialog.Builder(EditMenuHandler.getContext(this$0)).setListener(new EditMenuHandler$1$2(this, op)).create());

            EditMenuHandler.getMorphDialog(this$0).show();
        }
    }

    @Override
    public void onTransition() {
        float duration = EditMenuHandler.getMenuHandleListener(this$0).getTransitionDuration();
        Scene scene = EditMenuHandler.getVideoListener(this$0).getScene();
        // Both the given duration and the scene duration must be at least 0.2, otherwise only the
        // alert is shown.
        if (duration >= 0.2F && scene.getDuration() >= 0.2F) {
            // The transition length is half of the smaller of the given duration and half the
            // scene duration, capped at 5. For a duration of 3 and a scene of 4: min(2, 3) / 2 =
            // 1. For a duration of 12 and a scene of 30: min(15, 12) / 2 = 6, which the cap
            // reduces to 5.
            this$0.showTransition(Math.min(5.0F, Math.min(scene.getDuration() / 2.0F, duration) / 2.0F), scene.getTransition());
        } else
            EditMenuHandler.showAlertText(this$0, EditMenuHandler.getContext(this$0).getString(R.string.no_add_transition));
    }

    @Override
    public void onMask() {
        int mode = EditMenuHandler.getEditDataHandler(this$0).getMenuMode();

        if (EditMenuHandler.getMaskFragment(this$0) == null)
            EditMenuHandler.setMaskFragment(this$0, MaskFragment.newInstance());
        EditMenuHandler.getMaskFragment(this$0).setDragHandlers(EditMenuHandler.getMenuHandleListener(this$0).getDragHandler(), EditMenuHandler.getDragBorderLineView(this$0));
        // Mode 1 loads the scene into the mask fragment and selects the main item. Mode 5 binds
        // the current collage. Other modes only set the drag handlers.
        if (mode == 1) {
            EditMenuHandler.getMaskFragment(this$0).onSceneLoaded();
            EditMenuHandler.getMenuHandleListener(this$0).prepare();
            EditMenuHandler.getMenuHandleListener(this$0).select();

            this$0.switchFragment(EditMenuHandler.getMaskFragment(this$0));
        } else if (mode == 5) {
            EditMenuHandler.getPipHandler(this$0).prepareSelection();

            EditMenuHandler.getMaskFragment(this$0).setCollageInfo((CollageInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent());
            this$0.switchFragment(EditMenuHandler.getMaskFragment(this$0));
        }
    }

    @Override
    public void onShake() {
        if (EditMenuHandler.getShakeFragment(this$0) == null)
            EditMenuHandler.setShakeFragment(this$0, ShakeFragment.newInstance());
        if (EditMenuHandler.getEditDataHandler(this$0).getMenuMode() == 5)
            EditMenuHandler.getShakeFragment(this$0).setCollageInfo((CollageInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent());
        else
            EditMenuHandler.getShakeFragment(this$0).loadTargetScene();

        this$0.switchFragment(EditMenuHandler.getShakeFragment(this$0));
    }

    @Override
    public void onAudioDilute() {
        if (EditMenuHandler.getAudioDiluteFragment(this$0) == null) {
            EditMenuHandler.setAudioDiluteFragment(this$0, AudioDiluteFragment.newInstance());
        }
        EditMenuHandler.getAudioDiluteFragment(this$0).setSoundInfo((SoundInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent());

        this$0.switchFragment(EditMenuHandler.getAudioDiluteFragment(this$0));
    }

    @Override
    public void onLyricsAutoSync() {
        EditMenuHandler.sureCaption(this$0);
        if (EditMenuHandler.getEditDataHandler(this$0).getLyricsList().isEmpty()) {
            EditMenuHandler.showAlertText(this$0, EditMenuHandler.getContext(this$0).getString(R.string.error_identify_lyrics_no));
        } else {
            EditMenuHandler.getEditTextHandler(this$0).startIdentify(EditMenuHandler.getEditDataHandler(this$0).getLyrics(), null, true);
        }
    }

    @Override
    public void onKadian() {
        if (EditMenuHandler.getKadianFragment(this$0) == null) {
            EditMenuHandler.setKadianFragment(this$0, KadianFragment.newInstance());
        }
        TimeDataInfo timeData = EditMenuHandler.getMenuHandleListener(this$0).getTimeData();
        // The kadian fragment is switched in only when time data exists.
        if (timeData != null) {
            EditMenuHandler.getKadianFragment(this$0).bindTimeData(timeData);
            this$0.switchFragment(EditMenuHandler.getKadianFragment(this$0));
        } else {
            Objects.toString(timeData);
        }
    }

    @Override
    public void onImportFile() {
        // The overwrite flag is set to false before the file picker launches, so the result
        // handler reads the value for this request.
        EditMenuHandler.setSrtOverwrite(this$0, false);
        EditMenuHandler.getSafLauncher(this$0).launch(new SAFRequst(new String[]{"*/*"}, false));
    }

    @Override
    public void onCollage() {
        if (EditMenuHandler.getSubCanvasFragment(this$0) == null) {
            EditMenuHandler.setSubCanvasFragment(this$0, CanvasFragment.newInstance(EditMenuHandler.getUIConfiguration(this$0).backgroundUrl));
            EditMenuHandler.getSubCanvasFragment(this$0).setTextColorPicker((TextColorpickerView) EditMenuHandler.getContainerView(this$0).findViewById(R.id.text_color_picker));
        }
        // The collage canvas uses its own fragment instance and attaches the collage listener each
        // time it opens.
        EditMenuHandler.getSubCanvasFragment(this$0).setTab(1);
        EditMenuHandler.getSubCanvasFragment(this$0).resetSceneState();
        EditMenuHandler.getSubCanvasFragment(this$0).setOnCollageListener(EditMenuHandler.getCollageListener(this$0));
        this$0.switchFragment(EditMenuHandler.getSubCanvasFragment(this$0));
    }

    @Override
    public void onOsd() {
        if (EditMenuHandler.getMenuHandleListener(this$0).canEdit()) {
            // If the OSD fragment is already current and visible, only its mode is changed.
            // Otherwise it is created when needed, cleared with setCurrentInfo(null) so it starts
            // on a new item, and switched in.
            if (EditMenuHandler.getCurrentFragment(this$0) == null || EditMenuHandler.getCurrentFragment(this$0) != EditMenuHandler.getOsdFragment(this$0) || !EditMenuHandler.getOsdFragment(this$0).isVisible()) {
                if (EditMenuHandler.getOsdFragment(this$0) == null) {
                    EditMenuHandler.setOsdFragment(this$0, OSDFragment.newInstance());
                }
                EditMenuHandler.getOsdFragment(this$0).setCurrentInfo(null);
                EditMenuHandler.getOsdFragment(this$0).setMosaicMode(false);
                EditMenuHandler.getEditDataHandler(this$0).setMenuMode(9);
                this$0.switchFragment(EditMenuHandler.getOsdFragment(this$0));
            } else {
                EditMenuHandler.getOsdFragment(this$0).setMosaicMode(false);
                EditMenuHandler.getEditDataHandler(this$0).setMenuMode(9);
                EditMenuHandler.getOsdFragment(this$0).changeMode(false);
            }
        } else {
            Objects.toString(EditMenuHandler.getOsdFragment(this$0));
        }
    }

    @Override
    public void onCollageUpdate() {
        EditMenuHandler.getVideoListener(this$0).onVideoPause();
        int mode = EditMenuHandler.getEditDataHandler(this$0).getMenuMode();
        if (mode == 3) {
            EditMenuHandler.getMenuHandleListener(this$0).updateCollage();
        } else if (mode == 6) {
            // In mode 6 pending effect changes are saved and the current time data is pushed
            // before the role fragment opens.
            if (EditMenuHandler.getEffectsFragment(this$0) != null) EditMenuHandler.getEffectsFragment(this$0).saveEffect();
            if (EditMenuHandler.getRoleFragment(this$0) == null)
                EditMenuHandler.setRoleFragment(this$0, RoleFragment.newInstance());
            TimeDataInfo dataInfo = EditMenuHandler.getDataGroupView(this$0).getCurrentData();
            if (dataInfo != null) {
                EditMenuHandler.updateDataGroup(this$0, dataInfo);
            }
            EditMenuHandler.getRoleFragment(this$0).setEffectInfo((ExtEffectInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent());
            this$0.switchFragment(EditMenuHandler.getRoleFragment(this$0));
        } else if (mode == 5) {
            CollageInfo info = EditMenuHandler.getMenuHandleListener(this$0).getCollage();
            if (info != null) {
                // The collage is taken out of the editor first and reinserted further down with
                // its new binding.
                DataManager.removeCollage(EditMenuHandler.getVideoListener(
                        this$0).getEditorVideo(),
                        info);
                // This toggles the binding. An unbound collage is bound to the scene under its
                // start, and a bound one is unbound. A start past the last scene binds to null,
                // which also leaves it unbound.
                if (!info.isBindScene()) {
                    // bind to the scene that covers the collage's start time
                    float time = Utils.intMillisToSeconds(info.getStart());
                    float temp = 0;
                    Scene target = null;
                    for (Scene scene : EditMenuHandler.getVideoListener(this$0).getSceneList()) {
                        // The search treats each scene as the half-open range [temp, temp +
                        // duration). With scenes of 2.0 and 3.0 and a converted start of exactly
                        // 2.0, the first test fails because 2.0 > 2.0 is false, so temp becomes
                        // 2.0 and the second scene matches. A start at or past the total duration
                        // leaves target null.
                        if (temp <= time && temp + scene.getDuration() > time) {
                            target = scene;
                            break;
                        } else
                            temp += scene.getDuration();
                    }
                    info.setBindScene(target);
                } else {
                    info.setBindScene(null);
                }
                int index = EditMenuHandler.getEditDataHandler(this$0).getCollageList().indexOf(info);
                IPip target;
                // The collage is reinserted before the next entry in the collage list. When it is
                // the last entry, or indexOf returns -1, target stays null.
                if (index >= 0
                        && index < EditMenuHandler.getEditDataHandler(this$0).getCollageList().size() - 1) {
                    target = (IPip) EditMenuHandler.getEditDataHandler(this$0).getCollageList().get(index + 1);
                } else
                    target = null;
                DataManager.upInsertCollage(EditMenuHandler.getVideoListener(
                        this$0).getEditorVideo(),
                        info, target);
            }
        }
    }

    @Override
    public void onCaptionEdit() {
        Object obj = EditMenuHandler.getMenuHandleListener(this$0).getCurrent();
        // Same id rule as onCaptionSelect: -1 when the current item is not a caption.
        int id = -1;
        if (obj instanceof WordCaptionInfoExt) {
            id = ((WordCaptionInfoExt) obj).getId();
            seekToExt((WordCaptionInfoExt) obj);
        }

        EditMenuHandler.getCaptionMenuHelper(this$0).editCaption(null, id);
    }

    @Override
    public void onAudio() {
        // The collage is updated even when editing is not allowed.
        EditMenuHandler.getCollageListener(this$0).updateCollage();
        if (EditMenuHandler.getMenuHandleListener(this$0).canEdit()) {
            if (EditMenuHandler.getAudioFragment(this$0) == null) {
                EditMenuHandler.setAudioFragment(this$0, AudioFragment.newInstance());
            }

            this$0.switchFragment(EditMenuHandler.getAudioFragment(this$0));
        }
    }

    @Override
    public void onAudioMode() {
        if (EditMenuHandler.getMenuHandleListener(this$0).canEdit()) {
            this$0.showEffects();
        }
    }

    @Override
    public void onVoiceChange() {
        if (EditMenuHandler.getVoiceChangerFragment(this$0) == null) {
            EditMenuHandler.setVoiceChangerFragment(this$0, VoiceChangerFragment.newInstance());
        }

        int type = EditMenuHandler.getEditDataHandler(this$0).getMenuMode();

        // Same binding rule as onEqualizer, except that mode 5 casts the current item to
        // CollageInfo.
        if (type == 4)
            EditMenuHandler.getVoiceChangerFragment(this$0).setSoundInfo((SoundInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent());
        else if (type == 5)
            EditMenuHandler.getVoiceChangerFragment(this$0).setCollageInfo((CollageInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent());

        this$0.switchFragment(EditMenuHandler.getVoiceChangerFragment(this$0));
    }

    @Override
    public void onImportAudio() {
        // Same picker as onImportFile, with any MIME type accepted, but the overwrite flag is set
        // to true.
        EditMenuHandler.setSrtOverwrite(this$0, true);
        EditMenuHandler.getSafLauncher(this$0).launch(new SAFRequst(new String[]{"*/*"}, false));
    }

    @Override
    public void onFlip() {
        EditMenuHandler.getMenuHandleListener(this$0).flip();
    }

    @Override
    public void onShowDefault() {
        if (EditMenuHandler.getMenuHandleListener(this$0).canEdit()) {
            EditMenuHandler.getEditDataHandler(this$0).setMenuMode(9);
            EditMenuHandler.showMenuFragment(this$0);
        }
    }

    @Override
    public void onSpeed() {
        if (EditMenuHandler.getSpeedFragment(this$0) == null) {
            EditMenuHandler.setSpeedFragment(this$0, SpeedFragment.newInstance());
        }
        // Unlike the other handlers, this one reads the menu mode from the param handler and not
        // from the edit data handler.
        int mode = EditMenuHandler.getVideoListener(this$0).getParamHandler().getMenuMode();
        if (mode == 5) {
            EditMenuHandler.getSpeedFragment(this$0).setCollageInfo((CollageInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent());
        } else if (mode == 4) {
            EditMenuHandler.getSpeedFragment(this$0).setSoundInfo((SoundInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent());
        } else {
            // In any mode other than 5 or 4, the speed fragment is bound to the main media and the
            // main item is selected.
            EditMenuHandler.getSpeedFragment(this$0).bindMainMedia();
            EditMenuHandler.getMenuHandleListener(this$0).select();
        }
        EditMenuHandler.getSpeedFragment(this$0).refreshView();
        this$0.switchFragment(EditMenuHandler.getSpeedFragment(this$0));
    }

    @Override
    public void onMainMediaAnim() {
        if (EditMenuHandler.getMainMediaAnimFragment(this$0) == null)
            EditMenuHandler.setMainMediaAnimFragment(this$0, MediaAnimFragment.newInstance());

        // Same callback wiring as onMediaAnim, but for the separate main-media fragment, which is
        // bound to the main item through prepare() and select().
        EditMenuHandler.getMainMediaAnimFragment(this$0).setPaintCallback((animInfo) -> EditMenuHandler.showAnimPaint(this$0, animInfo, EditMenuHandler.getMainMediaAnimFragment(this$0)));

        EditMenuHandler.getMenuHandleListener(this$0).prepare();
        EditMenuHandler.getMenuHandleListener(this$0).select();
        this$0.switchFragment(EditMenuHandler.getMainMediaAnimFragment(this$0));
    }

    @Override
    public void onReverse() {
        this$0.showCaptionMenu(false);
    }

    @Override
    public void onPictureDuration() {
        if (EditMenuHandler.getPictureDurationFragment(this$0) == null) {
            EditMenuHandler.setPictureDurationFragment(this$0, PictureDurationFragment.newInstance());
        }

        // The duration fragment is opened only in modes 5 and 1. Mode 5 also needs a current item.
        if (EditMenuHandler.getEditDataHandler(this$0).getMenuMode() == 5) {
            if (EditMenuHandler.getMenuHandleListener(this$0).getCurrent() == null) return;
            EditMenuHandler.getPictureDurationFragment(this$0).setCollageInfo((CollageInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent());
        } else if (EditMenuHandler.getEditDataHandler(this$0).getMenuMode() == 1) {
            EditMenuHandler.getPictureDurationFragment(this$0).refreshFromEditor();
        } else {
            return;
        }

        this$0.switchFragment(EditMenuHandler.getPictureDurationFragment(this$0));
    }

    @Override
    public void onCaptionSplit() {
        Object obj = EditMenuHandler.getMenuHandleListener(this$0).getCurrent();
        if (obj instanceof WordPagCaptionInfoExt) {
            // Pag captions go to the pag editor with its final flag set to true. Other captions go
            // through the caption helper's split.
            int index = ((WordPagCaptionInfoExt) obj).getAnimTemplate() == 1 ? TextBaseFragmentPag.menuStyleIndex : TextBaseFragment.textTemplateMenuIndex;
            EditMenuHandler.showPagEditor(this$0, (WordPagCaptionInfoExt) obj, index, true);
        } else {
            int id = -1;
            if (obj instanceof WordCaptionInfoExt) {
                id = ((WordCaptionInfoExt) obj).getId();
                seekToExt((WordCaptionInfoExt) obj);
            }
            EditMenuHandler.getCaptionMenuHelper(this$0).splitCaption(id);
        }
    }

    @Override
    public void onTextAnimation() {
        this$0.showSubtitleMenu(TextBaseFragment.textTemplateMenuIndex);
    }

    @Override
    public void onStickerAnim() {
        if (EditMenuHandler.getStickerAnimFragment(this$0) == null) {
            EditMenuHandler.setStickerAnimFragment(this$0, StickerAnimFragment.newInstance(EditMenuHandler.getUIConfiguration(this$0).mResTypeUrl, EditMenuHandler.getUIConfiguration(this$0).getEffectUrl()));
        }
        EditMenuHandler.getStickerAnimFragment(this$0).bindSticker((StickerInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent());
        // The paint callback is set after the sticker is bound, on every call.
        EditMenuHandler.getStickerAnimFragment(this$0).setPaintCallback((animInfo) -> EditMenuHandler.showAnimPaint(this$0, animInfo, EditMenuHandler.getStickerAnimFragment(this$0)));

        this$0.switchFragment(EditMenuHandler.getStickerAnimFragment(this$0));
    }

    @Override
    public void onRecord() {
        if (EditMenuHandler.getMenuHandleListener(this$0).canEdit()) {
            if (EditMenuHandler.getRecordFragment(this$0) == null) {
                EditMenuHandler.setRecordFragment(this$0, RecordFragment.newInstance());
            }

            this$0.switchFragment(EditMenuHandler.getRecordFragment(this$0));
        }
    }

    @Override
    public void onLockTrack() {
        EditMenuHandler.getMenuHandleListener(this$0).setTrackLocked(true);
    }

    @Override
    public void onRevert() {
        // Revert runs only when a listener exists, but the morph reset and cutout flag below
        // always run.
        if (EditMenuHandler.getMenuHandleListener(this$0) != null) {
            EditMenuHandler.getMenuHandleListener(this$0).revert();
        }
        if (EditMenuHandler.getEditDataHandler(this$0).getMenuMode() == 5)
            EditMenuHandler.getPipHandler(this$0).getMorphController().setMorphEnabled(false);
        EditMenuHandler.setCutoutActive(this$0, false);
    }

    @Override
    public void onPipSubtitle() {
        if (EditMenuHandler.getMenuHandleListener(this$0).getCurrent() != null)
            PipSubtitleActivity.launch(EditMenuHandler.getContext(this$0), (CollageInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent(), true, 622);
    }

    @Override
    public void onHelper() {
        EditMenuHandler.showSubtitleBatchEdit(this$0);
    }

    @Override
    public void onBlur() {
        if (EditMenuHandler.getBlurryFragment(this$0) == null) {
            EditMenuHandler.setBlurryFragment(this$0, BlurryFragment.newInstance());
        }
        int mode = EditMenuHandler.getEditDataHandler(this$0).getMenuMode();
        // Mode 1 shows blur for the main media and mode 5 binds the collage. Other modes open the
        // fragment unchanged.
        if (mode == 1) {
            EditMenuHandler.getBlurryFragment(this$0).onShow();
        } else if (mode == 5) {
            EditMenuHandler.getBlurryFragment(this$0).setCollageInfo(EditMenuHandler.getMenuHandleListener(this$0).getCollage());
        }
        this$0.switchFragment(EditMenuHandler.getBlurryFragment(this$0));
    }

    @Override
    public void onRefreshView() {
        this$0.showSubtitleStyle();
    }

    @Override
    public void onUnlockTrack() {
        EditMenuHandler.getMenuHandleListener(this$0).setTrackLocked(false);
    }

    @Override
    public void onTextSelect() {
        WordBaseExt obj = (WordBaseExt) EditMenuHandler.getMenuHandleListener(this$0).getCurrent();
        EditMenuHandler.showTextToSpeech(this$0, obj);
    }

    @Override
    public void onNetworkTask() {
        // A network check result of 0 shows the network error alert instead of starting auto
        // captions.
        if (CoreUtils.checkNetworkInfo(EditMenuHandler.getContext(this$0)) == 0)
            EditMenuHandler.showAlertRes(this$0, R.string.vemultitrack_task_net_error);
        else
            EditMenuHandler.getCaptionMenuHelper(this$0).autoCaption();
    }

    @Override
    public void onSwitchChanged(boolean enabled) {
        this$0.setSwitchState(enabled);
    }

    @Override
    public void onTrim() {
        // Trim does nothing outside modes 1 and 5.
        int mode = EditMenuHandler.getEditDataHandler(this$0).getMenuMode();
        if (mode == 1) {
            EditMenuHandler.getMenuHandleListener(this$0).trim();
        } else if (mode == 5) {
            EditMenuHandler.getPipHandler(this$0).trimPip();
        }
    }

    @Override
    public void onLoopToggle() {
        this$0.toggleLoop();
    }

    @Override
    public void onSelectMedia() {
        // Pads always use the listener's own media selection, whatever the menu mode.
        if (EditMenuHandler.isPad(this$0)) {
            EditMenuHandler.getMenuHandleListener(this$0).selectMedia();
        } else {
            int mode = EditMenuHandler.getEditDataHandler(this$0).getMenuMode();
            if (mode == 1) {
                EditMenuHandler.getMenuHandleListener(this$0).selectMedia();
            } else if (mode == 5) {
                // In mode 5 the current item is read as a CollageInfo, and getCurrent() must not
                // be null here.
                MediaObject current = ((CollageInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent()).getMediaObject();
                // A video is replaced by picking a clip of the same length, with its duration
                // passed through Utils.floatToMillis.
                if (current.getMediaType() == MediaType.MEDIA_VIDEO_TYPE)
                    SelectMediaActivity.launchWithDuration(EditMenuHandler.getContext(this$0), 0, false, Utils.floatToMillis(current.getDuration()), 611, true);
                else {
                    // For a non-video item, the replace type depends on whether the collage has
                    // entries in its add-text list.
                    if (!((CollageInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent()).getAddTextList().isEmpty()) {
                        SelectMediaActivity.launchForReplace(EditMenuHandler.getContext(this$0), 2, false, 611, true);
                    } else {
                        SelectMediaActivity.launchForReplace(EditMenuHandler.getContext(this$0), 0, false, 611, true);
                    }
                }
            }
        }
    }

    @Override
    public void onSeparate() {
        // The caption menu opens unless the menu mode is 7 and editing is not allowed.
        if (EditMenuHandler.getMenuHandleListener(this$0).canEdit() || EditMenuHandler.getEditDataHandler(this$0).getMenuMode() != 7)
            this$0.showCaptionMenuAlt();
    }

    @Override
    public void onTracking() {
        if (EditMenuHandler.getTrackFragment(this$0) == null) {
            EditMenuHandler.setTrackFragment(this$0, TrackFragment.newInstance());
        }
        Object obj = EditMenuHandler.getMenuHandleListener(this$0).getSelectedObject(false);
        // Objects that are not ITracker do nothing, and the track fragment is left created but not
        // shown.
        if (obj instanceof ITracker) {
            String string = EditMenuHandler.getContext(this$0).getString(R.string.vemultitrack_tracking);
            int mode = EditMenuHandler.getEditDataHandler(this$0).getMenuMode();
            // These checks run in order, so an object that matches more than one type gets the
            // hint of the first match.
            if (obj instanceof StickerInfo) {
                string = EditMenuHandler.getContext(this$0).getString(R.string.vemultitrack_sticker_tracking);
            } else if (obj instanceof MagnifierEffectInfo) {
                // keeps the default hint and mode
            } else if (obj instanceof MOInfo) {
                // For MOInfo, the menu mode handed to the hint and the tracker becomes the
                // object's type: 9 or 9999, or 999 for any other type.
                if (((MOInfo) obj).getType() == 9) {
                    mode = 9;
                } else if (((MOInfo) obj).getType() == 9999) {
                    mode = 9999;
                } else {
                    mode = 999;
                }
            } else if (obj instanceof WordInfoExt) {
                string = EditMenuHandler.getContext(this$0).getString(R.string.vemultitrack_text_tracking);
            } else if (obj instanceof WordPagCaptionInfoExt) {
                string = EditMenuHandler.getContext(this$0).getString(R.string.vemultitrack_text_tracking);
            } else if (obj instanceof WordCaptionInfoExt) {
                string = EditMenuHandler.getContext(this$0).getString(R.string.vemultitrack_caption_tracking);
            }

            EditMenuHandler.getVideoListener(this$0).getParamHandler().setHint(string, mode);
            EditMenuHandler.getTrackFragment(this$0).setTracker((ITracker) obj, mode);
            this$0.switchFragment(EditMenuHandler.getTrackFragment(this$0));
        }
    }

    @Override
    public void onParticle() {
        if (EditMenuHandler.getMenuHandleListener(this$0).canEdit()) {
            if (EditMenuHandler.getParticleFragment(this$0) == null) {
                EditMenuHandler.setParticleFragment(this$0, ParticleFragment.newInstance());
            }

            this$0.switchFragment(EditMenuHandler.getParticleFragment(this$0));
        }
    }

    /**
     * Moves playback onto the given text item so that the caption helper works on a frame where
     * the item is visible.
     */
    public final void seekToExt(WordBaseExt info) {
        int time = EditMenuHandler.getVideoListener(this$0).getCurrentPosition();
        // Seeks only when the playhead is outside [start, end], with both ends included. The
        // target is start + 50, which lands inside the item rather than on its first position.
        if (!(info.getStart() <= time && time <= info.getEnd()))
            EditMenuHandler.getVideoListener(this$0).onSeekTo(info.getStart() + 50, false);
    }

    @Override
    public void onFilter() {
        // Only pads use the in-place filter fragment. Phones open the filter screen with no
        // preset.
        if (EditMenuHandler.isPad(this$0)) {
            if (EditMenuHandler.getFilterFragment(this$0) == null)
                EditMenuHandler.setFilterFragment(this$0, FilterFragment.newInstance(EditMenuHandler.getUIConfiguration(this$0).mResTypeUrl, EditMenuHandler.getUIConfiguration(this$0).filterUrl, EditMenuHandler.getUIConfiguration(this$0).mMinVerFilter));

            int mode = EditMenuHandler.getEditDataHandler(this$0).getMenuMode();

            // Mode 5 binds the collage media and mode 7 applies the current filter, both at the
            // current playback position. Mode 1 only selects the main item.
            if (mode == 5)
                EditMenuHandler.getFilterFragment(this$0).bindMediaObject(((CollageInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent()).getMediaObject(), EditMenuHandler.getVideoListener(this$0).getCurrentPosition());
            else if (mode == 7)
                EditMenuHandler.getFilterFragment(this$0).applyFilterWithTime((FilterInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent(), EditMenuHandler.getVideoListener(this$0).getCurrentPosition());
            else if (mode == 1)
                EditMenuHandler.getMenuHandleListener(this$0).select();

            this$0.switchFragment(EditMenuHandler.getFilterFragment(this$0));
        } else {
            EditMenuHandler.showFilter(this$0, null);
        }
    }

    @Override
    public void onLevel() {
        if (EditMenuHandler.getLevelFragment(this$0) == null) {
            EditMenuHandler.setLevelFragment(this$0, LevelFragment.newInstance());
        }
        // Pushes the current time data group, when one exists, before the level fragment opens.
        TimeDataInfo dataInfo = EditMenuHandler.getDataGroupView(this$0).getCurrentData();
        if (dataInfo != null) {
            EditMenuHandler.updateDataGroup(this$0, dataInfo);
        }
        this$0.switchFragment(EditMenuHandler.getLevelFragment(this$0));
    }

    public final void showStickerFragment() {
        if (EditMenuHandler.getShelterFromFragment(this$0) == null) {
            EditMenuHandler.setShelterFromFragment(this$0, ShelterFromFragment.newInstance(EditMenuHandler.getUIConfiguration(this$0).mResTypeUrl, EditMenuHandler.getUIConfiguration(this$0).getEffectUrl(), EditMenuHandler.getUIConfiguration(this$0).mMinVerEffect));
            // The drag handler is bound only when the shelter fragment is first created. The
            // sticker is rebound on every call.
            EditMenuHandler.getShelterFromFragment(this$0).setDragHandler(EditMenuHandler.getMenuHandleListener(this$0).getDragHandler());
        }

        EditMenuHandler.getShelterFromFragment(this$0).setSticker((StickerInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent());
        this$0.switchFragment(EditMenuHandler.getShelterFromFragment(this$0));
    }

    @Override
    public void onCrop() {
        int mode = EditMenuHandler.getEditDataHandler(this$0).getMenuMode();
        if (mode == 1) {
            EditMenuHandler.getMenuHandleListener(this$0).crop();
        } else if (mode == 5) {
            // A locked size stops cropping before the current item is read.
            if (EditMenuHandler.getPipHandler(this$0).isSizeLocked()) {
                EditMenuHandler.showAlertText(this$0, EditMenuHandler.getContext(this$0).getString(R.string.locking_size_prompt));
                return;
            }
            Object obj = EditMenuHandler.getMenuHandleListener(this$0).getCurrent();
            if (obj instanceof CollageInfo) {
                Scene scene = ResultHelper.toScene((CollageInfo) obj);
                // Pads crop in place through the listener, while phones open the crop activity.
                // Both receive the pip handler's crop ratio.
                if (EditMenuHandler.isPad(this$0)) {
                    EditMenuHandler.getMenuHandleListener(this$0).cropScene(scene, EditMenuHandler.getPipHandler(this$0).getCropRatio(), 610);
                } else {
                    CropRotateMirrorActivity.launch(EditMenuHandler.getContext(this$0), scene, EditMenuHandler.getPipHandler(this$0).getCropRatio(), 610);
                }
            }
        }
    }

    @Override
    public void onAddSubtitle() {
        if (EditMenuHandler.getMenuHandleListener(this$0).canEdit()) {
            EditMenuHandler.sureSubtitle(this$0);
            EditMenuHandler.showSubtitle(this$0, TextBaseFragment.textTemplateMenuIndex, false);
        }
    }

    @Override
    public void onSplit() {
        if (EditMenuHandler.getEditDataHandler(this$0).getMenuMode() == 5) {
            // splitPip returns false when the split cannot be done, and that shows an alert.
            if (!EditMenuHandler.getPipHandler(this$0).splitPip()) {
                EditMenuHandler.showAlertText(this$0, EditMenuHandler.getContext(this$0).getString(R.string.error_split_no));
            }
        } else
            EditMenuHandler.getMenuHandleListener(this$0).split();
    }

    @Override
    public void onAddPagText() {
        EditMenuHandler.showPagEditor(this$0, null, TextBaseFragment.textTemplateMenuIndex, false);
    }

    @Override
    public Object getCurrent() {
        return EditMenuHandler.getMenuHandleListener(this$0).getCurrent();
    }

    @Override
    public void onReset() {
        EditMenuHandler.getMenuHandleListener(this$0).reset();
    }

    @Override
    public void onEditSelected() {
        Object obj = EditMenuHandler.getMenuHandleListener(this$0).getSelectedObject(true);
        // For MOInfo, type 9 opens the OSD in mosaic mode, 9999 opens it in non-mosaic mode, and
        // 999 opens the default menu. Any other type does nothing.
        if (obj instanceof MOInfo) {
            int type = ((MOInfo) obj).getType();
            if (type == 9) {
                onOsdEnable();
            } else if (type == 9999) {
                onOsd();
            } else if (type == 999) {
                onShowDefault();
            }
        } else if (obj instanceof GraffitiInfo) {
            if (EditMenuHandler.getDoodleFragment(this$0) == null) {
                EditMenuHandler.setDoodleFragment(this$0, DoodleFragment.newInstance());
            }
            EditMenuHandler.getDoodleFragment(this$0).setDoodleView((DoodleView) EditMenuHandler.getContainerView(this$0).findViewById(R.id.doodleView));
            this$0.switchFragment(EditMenuHandler.getDoodleFragment(this$0));
        } else if (obj instanceof DoodleInfo) {
            if (EditMenuHandler.getDoodleNewFragment(this$0) == null) {
                EditMenuHandler.setDoodleNewFragment(this$0, DoodleNewFragment.newInstance(false));
                EditMenuHandler.getDoodleNewFragment(this$0).setTextColorPicker((TextColorpickerView) EditMenuHandler.getContainerView(this$0).findViewById(R.id.text_color_picker));
            }
            this$0.switchFragment(EditMenuHandler.getDoodleNewFragment(this$0));
        }
    }

    @Override
    public void onShiftForward() {
        if (EditMenuHandler.getEditDataHandler(this$0).getMenuMode() == 5) {
            EditMenuHandler.getPipHandler(this$0).shiftForward();
        } else
            EditMenuHandler.getMenuHandleListener(this$0).shift(true);
    }

    @Override
    public void onAutoRecognize() {
        EditMenuHandler.sureCaption(this$0);
        // A null scene list shows the no-scene alert instead of starting recognition.
        if (EditMenuHandler.getVideoListener(this$0).getSceneList() != null) {
            // The prompt is shown only in recognize mode when there are no words and no lyrics. A
            // null lyrics value counts as empty.
            if (EditMenuHandler.getEditDataHandler(this$0).isRecognizeMode() && EditMenuHandler.getEditDataHandler(this$0).getWordList().isEmpty()
                    && (EditMenuHandler.getEditDataHandler(this$0).getLyrics() == null || EditMenuHandler.getEditDataHandler(this$0).getLyrics().isEmpty())) {
                EditMenuHandler.showAlertText(this$0, EditMenuHandler.getContext(this$0).getString(R.string.auto_prompt));
            } else
                EditMenuHandler.startAutoRecognize(this$0);
        } else
            EditMenuHandler.showAlertText(this$0, EditMenuHandler.getContext(this$0).getString(R.string.error_scene_none));
    }

    @Override
    public void onShiftBackward() {
        // Shifting backward does nothing outside modes 1 and 5.
        int mode = EditMenuHandler.getEditDataHandler(this$0).getMenuMode();
        if (mode == 1) {
            EditMenuHandler.getMenuHandleListener(this$0).shift(false);
        } else if (mode == 5) {
            EditMenuHandler.getPipHandler(this$0).shiftBackward();
        }
    }

    @Override
    public void onRectAdjust() {
        if (EditMenuHandler.getRectAdjustFragment(this$0) == null) {
            EditMenuHandler.setRectAdjustFragment(this$0, RectAdjustFragment.newInstance());
        }
        this$0.switchFragment(EditMenuHandler.getRectAdjustFragment(this$0));
    }

    @Override
    public void onVolume() {
        if (EditMenuHandler.getVolumeFragment(this$0) == null) {
            EditMenuHandler.setVolumeFragment(this$0, VolumeFragment.newInstance());
        }
        int mode = EditMenuHandler.getEditDataHandler(this$0).getMenuMode();
        // Modes 5 and 3 return early when nothing is current. Every other mode passes the current
        // item to setSoundInfo even when it is null, and mode 1 selects the main item first.
        if (mode == 5) {
            if (EditMenuHandler.getMenuHandleListener(this$0).getCurrent() == null) return;
            EditMenuHandler.getVolumeFragment(this$0).setCollageInfo(mode, (CollageInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent());
        } else if (mode != 3) {
            if (mode == 1) {
                EditMenuHandler.getMenuHandleListener(this$0).select();
            }
            EditMenuHandler.getVolumeFragment(this$0).setSoundInfo(mode, (SoundInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent());
        } else {
            if (EditMenuHandler.getMenuHandleListener(this$0).getCurrent() == null) return;
            EditMenuHandler.getVolumeFragment(this$0).setStickerInfo(mode, (StickerInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent());
        }
        this$0.switchFragment(EditMenuHandler.getVolumeFragment(this$0));
    }

    @Override
    public void onMagnifier() {
        // The drag is cancelled before the canEdit check, so it is cancelled even when the
        // magnifier does not open.
        EditMenuHandler.getMenuHandleListener(this$0).getDragHandler().cancelDrag();
        if (EditMenuHandler.getMenuHandleListener(this$0).canEdit()) {
            this$0.showMagnifier(null);
        }
    }

    @Override
    public void onValueChanged(float value) {
        if (EditMenuHandler.getMenuHandleListener(this$0) != null) {
            EditMenuHandler.getMenuHandleListener(this$0).changeValue(value);
        }
    }

    @Override
    public void onMatting() {
        int mode = EditMenuHandler.getEditDataHandler(this$0).getMenuMode();
        if (EditMenuHandler.getMattingFragment(this$0) == null) {
            EditMenuHandler.setMattingFragment(this$0, MattingFragment.newInstance());
            // The loading view is handed over only when the matting fragment is created.
            EditMenuHandler.getMattingFragment(this$0).setLoading(EditMenuHandler.getLoading(this$0));
        }
        if (mode == 1) {
            EditMenuHandler.getMattingFragment(this$0).bindMainMedia();
        } else if (mode == 5) {
            EditMenuHandler.getMattingFragment(this$0).setCollageInfo(EditMenuHandler.getMenuHandleListener(this$0).getCollage());
        }
        this$0.switchFragment(EditMenuHandler.getMattingFragment(this$0));
    }

    @Override
    public void onAddMedia() {
        if (EditMenuHandler.getMenuHandleListener(this$0).canEdit()) {
            if (EditMenuHandler.isPad(this$0)) {
                EditMenuHandler.getCollageListener(this$0).addMedia();
            } else {
                SelectMediaActivity.launchForAdd(EditMenuHandler.getContext(this$0), 616);
            }
        }
    }

    @Override
    public void onCaptionMenuExtra() {
        // Same gate as onSeparate: this is blocked only when the mode is 7 and canEdit() is false.
        if (EditMenuHandler.getMenuHandleListener(this$0).canEdit() || EditMenuHandler.getEditDataHandler(this$0).getMenuMode() != 7)
            this$0.showCaptionMenuExtra();
    }

    @Override
    public void onSound() {
        // The sound fragment needs a non-empty sound list and receives that list only when it is
        // first created.
        if (!EditMenuHandler.getSoundList(this$0).isEmpty() && EditMenuHandler.getMenuHandleListener(this$0).canEdit()) {
            EditMenuHandler.getCollageListener(this$0).updateCollage();
            if (EditMenuHandler.getSoundFragment(this$0) == null) {
                EditMenuHandler.setSoundFragment(this$0, SoundFragment.newInstance(EditMenuHandler.getUIConfiguration(this$0).soundUrl, EditMenuHandler.getSoundList(this$0)));
            }
            this$0.switchFragment(EditMenuHandler.getSoundFragment(this$0));
        }
    }

    @Override
    public void onFreeze() {
        if (EditMenuHandler.getEditDataHandler(this$0).getMenuMode() == 5) {
            // freeze returns false when the freeze cannot be done, and that shows an alert.
            if (!EditMenuHandler.getPipHandler(this$0).freeze()) {
                EditMenuHandler.showAlertText(this$0, EditMenuHandler.getContext(this$0).getString(R.string.error_freeze_no));
            }
        } else
            this$0.freezeFrame();
    }

    @Override
    public void onNoise() {
        if (EditMenuHandler.getNoiseFragment(this$0) == null) {
            EditMenuHandler.setNoiseFragment(this$0, NoiseFragment.newInstance());
        }
        int mode = EditMenuHandler.getEditDataHandler(this$0).getMenuMode();
        // Mode 5 binds the collage and mode 4 binds the sound. All other modes select the main
        // item instead.
        if (mode == 5) {
            EditMenuHandler.getNoiseFragment(this$0).setCollageInfo((CollageInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent());
        } else if (mode == 4) {
            EditMenuHandler.getNoiseFragment(this$0).setSoundInfo((SoundInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent());
        } else {
            EditMenuHandler.getMenuHandleListener(this$0).select();
        }
        this$0.switchFragment(EditMenuHandler.getNoiseFragment(this$0));
    }

    @Override
    public void onVR() {
        int mode = EditMenuHandler.getEditDataHandler(this$0).getMenuMode();
        if (EditMenuHandler.getVRFragment(this$0) == null) {
            EditMenuHandler.setVRFragment(this$0, VRFragment.newInstance());
        }
        // Mode 1 binds the main media and selects it. Mode 5 prepares the pip selection and binds
        // the collage media. Other modes show nothing.
        if (mode == 1) {
            EditMenuHandler.getVRFragment(this$0).bindMainMedia();
            EditMenuHandler.getMenuHandleListener(this$0).prepare();
            EditMenuHandler.getMenuHandleListener(this$0).select();
            this$0.switchFragment(EditMenuHandler.getVRFragment(this$0));
        } else if (mode == 5) {
            EditMenuHandler.getPipHandler(this$0).prepareSelection();
            EditMenuHandler.getVRFragment(this$0).bindMediaObject(((CollageInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent()).getMediaObject());
            this$0.switchFragment(EditMenuHandler.getVRFragment(this$0));
        }
    }

    @Override
    public void onCancel() {
        // Edit mode is cleared before the listener is told, and this happens even when there is no
        // listener.
        this$0.setEditMode(false);
        if (EditMenuHandler.getMenuHandleListener(this$0) != null) {
            EditMenuHandler.getMenuHandleListener(this$0).cancel();
        }
    }

    @Override
    public void onCopy() {
        if (EditMenuHandler.getEditDataHandler(this$0).getMenuMode() == 5) {
            // copyPip returns false when the copy cannot be done, and that shows an alert.
            if (!EditMenuHandler.getPipHandler(this$0).copyPip()) {
                EditMenuHandler.showAlertText(this$0, EditMenuHandler.getContext(this$0).getString(R.string.error_copy_no));
            }
        } else
            EditMenuHandler.getMenuHandleListener(this$0).onCopy();
    }

    @Override
    public void onDelete() {
        EditMenuHandler.getMenuHandleListener(this$0).onDelete();
    }

    @Override
    public void onEdit() {
        int mode = EditMenuHandler.getEditDataHandler(this$0).getMenuMode();
        if (mode == 3) {
            Object current = EditMenuHandler.getMenuHandleListener(this$0).getCurrent();
            if (current instanceof StickerInfo) {
                this$0.editSticker();
            } else if (current instanceof WordTemplateInfo) {
                this$0.editWordTemplate(false);
            }
        } else if (mode == 9) {
            if (EditMenuHandler.getOsdFragment(this$0) == null) {
                EditMenuHandler.setOsdFragment(this$0, OSDFragment.newInstance());
            }
            // This assumes the selected object is an MOInfo whenever the menu mode is 9.
            MOInfo info = (MOInfo) EditMenuHandler.getMenuHandleListener(this$0).getSelectedObject(false);
            EditMenuHandler.getEditDataHandler(this$0).setMenuMode(9);
            // The OSD fragment is only opened when the item's name does not contain the osd_rb_osd
            // string. The menu mode is set to 9 either way.
            if (!info.getName().contains(EditMenuHandler.getContext(this$0).getString(R.string.osd_rb_osd))) {
                // Mosaic mode is chosen by comparing the item's style id with the ordinal of
                // DewatermarkObject.Type.mosaic.
                EditMenuHandler.getOsdFragment(this$0).setMosaicMode(info.getStyleId() == DewatermarkObject.Type.mosaic.ordinal());
                EditMenuHandler.getOsdFragment(this$0).setCurrentInfo(info);
                this$0.switchFragment(EditMenuHandler.getOsdFragment(this$0));
            }
        } else if (mode == 6) {
            Object current = EditMenuHandler.getMenuHandleListener(this$0).getCurrent();
            // In menu mode 6 a sticker opens the shelter fragment and returns before the effects
            // fragment is created.
            if (current instanceof StickerInfo) {
                showStickerFragment();
                return;
            }
            if (EditMenuHandler.getEffectsFragment(this$0) == null) {
                EditMenuHandler.setEffectsFragment(this$0, EffectsFragment.newInstance(EditMenuHandler.getUIConfiguration(this$0).mResTypeUrl, EditMenuHandler.getUIConfiguration(this$0).getEffectUrl(), EditMenuHandler.getUIConfiguration(this$0).mMinVerEffect));
            }
            if (current instanceof ExtEffectInfo) {
                EditMenuHandler.getEffectsFragment(this$0).setEffectInfo((ExtEffectInfo) current);
            } else {
                // Passing null here puts the effects fragment into a state with no effect
                // selected, rather than keeping the previous one.
                EditMenuHandler.getEffectsFragment(this$0).setEffectInfo(null);
            }
            this$0.switchFragment(EditMenuHandler.getEffectsFragment(this$0));
        } else if (mode == 20) {
            Object current = EditMenuHandler.getMenuHandleListener(this$0).getCurrent();
            if (current instanceof MagnifierEffectInfo) {
                // The drag is cancelled first, and the magnifier opens 100 ms later on the message
                // handler, using the object captured here.
                EditMenuHandler.getMenuHandleListener(this$0).getDragHandler().cancelDrag();
                EditMenuHandler.getMessageHandler(this$0).postDelayed(() -> this$0.showMagnifier((MagnifierEffectInfo) current), 100L);
            }
        }
    }

    @Override
    public CollageInfo getCollage() {
        return EditMenuHandler.getMenuHandleListener(this$0).getCollage();
    }

    @Override
    public void onMoreMenu() {
        this$0.showMoreMenu();
    }

    @Override
    public void onTextEffect() {
        this$0.showSubtitleMenu(TextBaseFragment.effectMenuIndex);
    }

    @Override
    public void onAddMenu() {
        this$0.showAddMenu();
    }

    @Override
    public void onAlpha() {
        if (EditMenuHandler.getAlphaFragment(this$0) == null) {
            EditMenuHandler.setAlphaFragment(this$0, AlphaFragment.newInstance());
        }
        int mode = EditMenuHandler.getEditDataHandler(this$0).getMenuMode();
        // Menu modes 31 and 3 treat the current item as a sticker. Mode 5 treats it as a collage,
        // and every other mode uses the main media.
        if (mode != 31 && mode != 3) {
            if (mode == 5) {
                EditMenuHandler.getAlphaFragment(this$0).setCollageInfo((CollageInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent());
            } else {
                EditMenuHandler.getAlphaFragment(this$0).bindMainMedia();
            }
        } else {
            EditMenuHandler.getAlphaFragment(this$0).setStickerInfo((StickerInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent());
        }
        this$0.switchFragment(EditMenuHandler.getAlphaFragment(this$0));
    }

    @Override
    public void onSubtitleList() {
        EditMenuHandler.sureSubtitle(this$0);
        this$0.showSubtitleList();
    }

    @Override
    public void onSpeedCurve() {
        if (EditMenuHandler.getSpeedCurveFragment(this$0) == null) {
            EditMenuHandler.setSpeedCurveFragment(this$0, SpeedCurveFragment.newInstance());
        }
        if (EditMenuHandler.getEditDataHandler(this$0).getMenuMode() == 5) {
            if (EditMenuHandler.getMenuHandleListener(this$0).getCurrent() == null) return;
            EditMenuHandler.getSpeedCurveFragment(this$0).setCollageInfo((CollageInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent());
        } else if (EditMenuHandler.getEditDataHandler(this$0).getMenuMode() == 4) {
            if (EditMenuHandler.getMenuHandleListener(this$0).getCurrent() == null) return;
            EditMenuHandler.getSpeedCurveFragment(this$0).setSoundInfo((SoundInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent());
        }
        // The speed curve fragment is shown through showFragment rather than switchFragment. Modes
        // 5 and 4 return early when nothing is current.
        EditMenuHandler.getMenuHandleListener(this$0).prepare();
        EditMenuHandler.showFragment(this$0, EditMenuHandler.getSpeedCurveFragment(this$0), false, true);
    }

    @Override
    public void onToning() {
        if (EditMenuHandler.getToningFragment(this$0) == null) {
            EditMenuHandler.setToningFragment(this$0, ToningFragment.newInstance(false));
            EditMenuHandler.getToningFragment(this$0).setListener(new EditMenuHandler$1$1(this));
        }
        if (EditMenuHandler.getEditDataHandler(this$0).getMenuMode() == 5) {
            if (EditMenuHandler.getMenuHandleListener(this$0).getCurrent() == null) return;
            EditMenuHandler.getToningFragment(this$0).applyToning(((CollageInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent()).getMediaObject(), EditMenuHandler.getVideoListener(this$0).getCurrentPosition());
        } else if (EditMenuHandler.getEditDataHandler(this$0).getMenuMode() == 7) {
            // In mode 7 with nothing current, pads return without showing anything, while phones
            // still open the toning fragment.
            if (EditMenuHandler.getMenuHandleListener(this$0).getCurrent() == null) {
                if (EditMenuHandler.isPad(this$0)) {
                    return;
                }
            } else {
                FilterInfo filterInfo = (FilterInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent();
                // A filter without media params still opens the fragment, but nothing is applied
                // to it.
                if (filterInfo.getMediaParamImp() != null) {
                    EditMenuHandler.getToningFragment(this$0).applyFilterInfo(filterInfo, EditMenuHandler.getVideoListener(this$0).getCurrentPosition());
                }
            }

        } else if (EditMenuHandler.getEditDataHandler(this$0).getMenuMode() == 1) {
            EditMenuHandler.getMenuHandleListener(this$0).select();
            // In mode 1 the toning fragment is reset so it does not show values from an earlier
            // target.
            EditMenuHandler.getToningFragment(this$0).reset();
        }
        this$0.switchFragment(EditMenuHandler.getToningFragment(this$0));
    }

    @Override
    public void onDoodle() {
        if (EditMenuHandler.getMenuHandleListener(this$0).canEdit()) {
            if (EditMenuHandler.getDoodleNewFragment(this$0) == null) {
                EditMenuHandler.setDoodleNewFragment(this$0, DoodleNewFragment.newInstance(false));
                EditMenuHandler.getDoodleNewFragment(this$0).setTextColorPicker((TextColorpickerView) EditMenuHandler.getContainerView(this$0).findViewById(R.id.text_color_picker));
            }
            this$0.switchFragment(EditMenuHandler.getDoodleNewFragment(this$0));
        }
    }

    @Override
    public void onMirror(boolean switchValue) {
        this$0.setSrtOverwriteAlt(switchValue);
    }

    @Override
    public void onSave() {
        EditMenuHandler.getMenuHandleListener(this$0).save();
    }

    @Override
    public void onTextSave() {
        EditMenuHandler.getCaptionMenuHelper(this$0).saveCaption(EditMenuHandler.getLoading(this$0));
    }

    @Override
    public void onMixedMode() {
        if (EditMenuHandler.getMixedModeFragment(this$0) == null) {
            EditMenuHandler.setMixedModeFragment(this$0, MixedModeFragment.newInstance());
        }

        // A null current item returns after the fragment is created but before it is bound.
        if (EditMenuHandler.getMenuHandleListener(this$0).getCurrent() == null) {
            return;
        }

        EditMenuHandler.getMixedModeFragment(this$0).bindMediaObject(((CollageInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent()).getMediaObject());

        this$0.switchFragment(EditMenuHandler.getMixedModeFragment(this$0));

        // The hint is set after the fragment switch.
        EditMenuHandler.getVideoListener(this$0).getParamHandler().setHint(EditMenuHandler.getContext(this$0).getString(R.string.edit_menu_mixed_mode), 5);
    }

    @Override
    public void onCanvasColor() {
        if (EditMenuHandler.getExtraCanvasFragment(this$0) == null) {
            EditMenuHandler.setExtraCanvasFragment(this$0, CanvasFragment.newInstance(EditMenuHandler.getUIConfiguration(this$0).backgroundUrl));
            EditMenuHandler.getExtraCanvasFragment(this$0).setTextColorPicker((TextColorpickerView) EditMenuHandler.getContainerView(this$0).findViewById(R.id.text_color_picker));
        }
        // The canvas-color entry has its own fragment instance as well, opened on tab 0.
        EditMenuHandler.getExtraCanvasFragment(this$0).setTab(0);
        EditMenuHandler.getExtraCanvasFragment(this$0).resetSceneState();
        this$0.switchFragment(EditMenuHandler.getExtraCanvasFragment(this$0));
    }

    @Override
    public void onMusic() {

        if (EditMenuHandler.getMenuHandleListener(this$0).canEdit()){
            // The music check answers asynchronously. canEdit() is checked only before the call,
            // not when the callback runs.
            ServiceHelper.checkMusicFunctionAsync(b -> {
                // When the check passes, the music launcher is used. Otherwise the built-in music
                // fragment is shown, and it is created once with the sound URLs.
                if (b) {
                    EditMenuHandler.getMusicLauncher(this$0).launch(null);
                } else {
                    if (EditMenuHandler.getMusicFragment(this$0) == null) {
                        EditMenuHandler.setMusicFragment(this$0, MusicFragment.newInstance(EditMenuHandler.getUIConfiguration(this$0).soundTypeUrl, EditMenuHandler.getUIConfiguration(this$0).soundUrl));
                    }
                    EditMenuHandler.getCollageListener(this$0).updateCollage();
                    // Pads switch fragments in place, while phones go through showFragment with
                    // different flags.
                    if (EditMenuHandler.isPad(this$0)) {
                        this$0.switchFragment(EditMenuHandler.getMusicFragment(this$0));
                    } else {
                        EditMenuHandler.showFragment(this$0, EditMenuHandler.getMusicFragment(this$0), true, false);
                    }
                }
            });
        }

    }

    @Override
    public void onSubtitleNew(boolean z) {
        if (z) {
            this$0.showSubtitleMenu(SubtitleNewFragment.animMenuIndex);
        }
    }

    @Override
    public void onSubtitleCaption() {
        this$0.showSubtitleMenu(SubtitleNewFragment.positionMenuIndex);
    }

    @Override
    public void onPlaybackEdit() {
        if (EditMenuHandler.getMenuHandleListener(this$0).canEdit()) {
            this$0.startAutoSubtitle();
        }
    }

    @Override
    public void onAdjust(float value) {
        int mode = EditMenuHandler.getEditDataHandler(this$0).getMenuMode();
        // The adjustment goes to exactly one target, in this order: the sticker fragment in mode
        // 3, the kadian fragment in mode 4, then the audio fragment, but only while it is the
        // current fragment. If none of these apply, the value is dropped.
        if (EditMenuHandler.getStickerFragment(this$0) != null && mode == 3) {
            EditMenuHandler.getStickerFragment(this$0).setProgress(value);
        } else if (EditMenuHandler.getKadianFragment(this$0) != null && mode == 4) {
            EditMenuHandler.getKadianFragment(this$0).setProgress(value);
        } else if (EditMenuHandler.getAudioFragment(this$0) != null && EditMenuHandler.getCurrentFragment(this$0) instanceof AudioFragment) {
            EditMenuHandler.getAudioFragment(this$0).setProgress(value);
        }
    }

    @Override
    public void onOsdEnable() {
        // When editing is not allowed, nothing is shown.
        if (EditMenuHandler.getMenuHandleListener(this$0).canEdit()) {
            // Same flow as onOsd, but with mosaic mode on.
            if (EditMenuHandler.getCurrentFragment(this$0) == null || EditMenuHandler.getCurrentFragment(this$0) != EditMenuHandler.getOsdFragment(this$0) || !EditMenuHandler.getOsdFragment(this$0).isVisible()) {
                if (EditMenuHandler.getOsdFragment(this$0) == null) {
                    EditMenuHandler.setOsdFragment(this$0, OSDFragment.newInstance());
                }
                EditMenuHandler.getOsdFragment(this$0).setCurrentInfo(null);
                EditMenuHandler.getOsdFragment(this$0).setMosaicMode(true);
                EditMenuHandler.getEditDataHandler(this$0).setMenuMode(9);
                this$0.switchFragment(EditMenuHandler.getOsdFragment(this$0));
            } else {
                EditMenuHandler.getOsdFragment(this$0).setMosaicMode(true);
                EditMenuHandler.getEditDataHandler(this$0).setMenuMode(9);
                EditMenuHandler.getOsdFragment(this$0).changeMode(true);
            }
        } else {
            Objects.toString(EditMenuHandler.getOsdFragment(this$0));
        }
    }

    @Override
    public void onTextNew() {
        EditMenuHandler.showSubtitle(this$0, TextBaseFragment.styleMenuIndex, true);
    }

    @Override
    public void onSaveDraft() {
        if (EditMenuHandler.getMenuHandleListener(this$0).canEdit()) {
            this$0.startSubtitleBatch();
        }
    }
}
