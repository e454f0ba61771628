package com.pelvovik.handler;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.pelvovik.R;
import com.pelvovik.activity.CropRotateMirrorActivity;
import com.pelvovik.activity.ExtPhotoActivity;
import com.pelvovik.activity.PipSubtitleActivity;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.api.SdkEntry;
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
import com.pelvovik.fragment.subtitle.MenuType;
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

import java.util.List;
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
    public void onMenuClick(int type) {
        this$0.onEditItemClick(type);
    }

    @Override
    public void onEqualizer() {
        if (this$0.equalizerFragment == null) {
            this$0.equalizerFragment = EqualizerFragment.newInstance();
        }

        int type = this$0.editDataHandler.getDisplayMode();

        // Mode 4 binds the current item as a sound and mode 5 binds the collage. Other modes open
        // the fragment with whatever it already holds.
        if (type == 4)
            this$0.equalizerFragment.setSoundInfo((SoundInfo) this$0.menuHandleListener.getCurrent());
        else if (type == 5)
            this$0.equalizerFragment.setCollageInfo(this$0.menuHandleListener.getCollageInfo());

        this$0.showFragment(this$0.equalizerFragment);
    }

    @Override
    public void onBackToLevel2() {
        // Slides the menu fragment container out, and the attached listener handles the end of the
        // animation.
        Animation slide = AnimationUtils.loadAnimation(this$0.context, R.anim.slide_left_to_right);
        this$0.rootView.findViewById(R.id.ll_menu_fragment).startAnimation(slide);
        // The listener is attached after startAnimation, which still works because the animation
        // only runs on a later frame.
        slide.setAnimationListener(new EditMenuHandler$1$3(this));
    }

    @Override
    public void onSegment() {
        if (this$0.editDataHandler.getDisplayMode() == 5) {
            MediaObject object = this$0.editPipHandler.getCurrentMedia();
            if (object != null) {
                // In mode 5 the hint and the param handler mode are set to 5 around the
                // segmentation call. With no selected media nothing happens.
                this$0.videoListener.getParamHandler().recordUndoWithMode(this$0.context.getString(R.string.edit_menu_segment_person), 5);
                AnalyzerManager.getInstance().keyingSegment(this$0.context, object);

                this$0.videoListener.getParamHandler().onDataChanged(5, false);
            }
        } else
            this$0.menuHandleListener.onBackClick();
    }

    @Override
    public void onNewCaption() {
        Object obj = this$0.menuHandleListener.getCurrent();
        // An id of -1 is passed when the current item is not a WordCaptionInfoExt. In that case no
        // seek happens.
        int id = -1;
        if (obj instanceof WordCaptionInfoExt) {
            id = ((WordCaptionInfoExt) obj).getId();
            seekToExt((WordCaptionInfoExt) obj);
        }
        this$0.captionMenuHelper.updateCaption(id);
    }

    @Override
    public void onAudioSeparate() {
        this$0.menuHandleListener.clipAction();
    }

    @Override
    public void onPipAnim() {
        if (this$0.outAnimFragment == null)
            this$0.outAnimFragment = MediaAnimFragment.newInstance();

        // The paint callback is set again on every call so that it always refers to the current
        // media-anim fragment instance.
        this$0.outAnimFragment.setPaintCallback((animInfo) -> EditMenuHandler.showAnimPaint(this$0, animInfo, this$0.outAnimFragment));

        // getCurrent() is assumed to be a CollageInfo or null. When it is null, the fragment is
        // prepared but not shown.
        CollageInfo collageInfo = (CollageInfo) this$0.menuHandleListener.getCurrent();
        if (collageInfo != null) {
            this$0.editPipHandler.hideDragViews();

            this$0.outAnimFragment.setCollageInfo(collageInfo);
            this$0.showFragment(this$0.outAnimFragment);
        }
    }

    @Override
    public void onSubtle(float speed) {
        this$0.menuHandleListener.setVolumePreview(speed);
    }

    @Override
    public void onUnifiedSetting(int position) {
        this$0.showUnifiedSetting(position);
    }

    @Override
    public void onEditAddText() {
        // The first media's tag must be a VideoOb, and the scene must contain at least one media.
        VideoOb videoOb = (VideoOb) ((MediaObject) this$0.videoListener.getCurrentScene().getAllMedia().get(0)).getTag();

        ExtPhotoActivity.launch(this$0.context, videoOb.getExtpic(), 608);
    }

    @Override
    public void onCanvasBlurry() {
        // The three canvas fragments are separate instances that share one color picker. The
        // picker is bound only when each fragment is created.
        if (this$0.canvasFragment == null) {
            this$0.canvasFragment = CanvasFragment.newInstance(this$0.uiConfig.backgroundUrl);
            this$0.canvasFragment.setTextColorPicker((TextColorpickerView) this$0.rootView.findViewById(R.id.text_color_picker));
        }
        // The tab index is set and the scene state reset on every open, so a reused fragment does
        // not keep the previous tab.
        this$0.canvasFragment.setTab(2);
        this$0.canvasFragment.refreshView();
        this$0.showFragment(this$0.canvasFragment);
    }

    @Override
    public void onCutout() {
        int mode = this$0.editDataHandler.getDisplayMode();
        if (mode == 1) {
            // In mode 1 the cutout runs on the first media of the scene, which must contain at
            // least one item.
            this$0.mediaCutoutHandler.startCutout((MediaObject) this$0.videoListener.getCurrentScene().getAllMedia().get(0));
        } else if (mode == 5 && this$0.menuHandleListener.getCurrent() != null) {
            CollageInfo collageInfo = (CollageInfo) this$0.menuHandleListener.getCurrent();
            this$0.mediaCutoutHandler.startCutout(collageInfo.getMediaObject());
        }
    }

    @Override
    public void onCaptionStyle() {
        Object obj = this$0.menuHandleListener.getCurrent();
        if (obj instanceof WordPagCaptionInfoExt) {
            // An animation template of 1 opens the pag editor on its style menu. Any other
            // template opens the text template menu.
            int index = ((WordPagCaptionInfoExt) obj).getAnimTemplate() == 1 ? TextBaseFragmentPag.menuStyleIndex : TextBaseFragment.textTemplateMenuIndex;
            this$0.showPagCaptionMenu((WordPagCaptionInfoExt) obj, index, false);
        } else
            this$0.showCaptionPanel(TextBaseFragment.styleMenuIndex, false);
    }

    @Override
    public void onMenuChanged() {
        if (this$0.menuHandleListener != null) {
            this$0.menuHandleListener.stopPlay();
            int mode = this$0.editDataHandler.getDisplayMode();
            if (mode == 5) {
                this$0.editPipHandler.loadCollage(-1);
            } else if (mode == 10) {
                if (this$0.uiHandler != null) {
                    // Removing a pending message 20 before posting a new one means repeated stops
                    // within 100 ms produce a single delayed message.
                    this$0.uiHandler.removeMessages(20);
                    this$0.uiHandler.sendEmptyMessageDelayed(20, 100);
                } else {
                    // With no message handler, the container's bottom margin is reset right away.
                    // This is done on phones only, because pads skip the layout change.
                    if (!this$0.isPad) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this$0.fragmentContainer.getLayoutParams();
                        params.bottomMargin = 0;
                        this$0.fragmentContainer.setLayoutParams(params);
                    }
                }
            }
        }
    }

    @Override
    public void onIdentifyLyrics() {
        this$0.onSubtitleSure();
        if (this$0.editDataHandler.getMusicList().isEmpty()) {
            EditMenuHandler.showAlertText(this$0, this$0.context.getString(R.string.error_identify_lyrics_no));
        } else
            this$0.editTextHandler.recognizeAudio(this$0.editDataHandler.getMusicList(), null, false);
    }

    @Override
    public void onCorrection() {
        int mode = this$0.editDataHandler.getDisplayMode();
        if (mode == 1) {
            this$0.menuHandleListener.hideMenu();
        } else if (mode == 5) {
            Object obj = this$0.menuHandleListener.getCurrent();
            if (obj instanceof CollageInfo) {
                // The collage is converted to a scene before the lock check, but that scene is
                // used only when the size is not locked.
                Scene scene = ResultHelper.createSceneFromCollage((CollageInfo) obj);
                if (this$0.editPipHandler.isSizeLocked()) {
                    EditMenuHandler.showAlertRes(this$0, R.string.locking_size_prompt);
                } else {
                    this$0.correctionLauncher.launch(new CorrectionMediaContract.Param(scene));
                }
            }
        }
    }

    @Override
    public void onEffectAdjust() {
        this$0.showEffectAdjust();
    }

    @Override
    public void onMorph(int op) {
        // For op 2, mode 5 only disables morphing on the pip, and other modes pass the op through
        // to the listener.
        if (op == 2) {
            if (this$0.editDataHandler.getDisplayMode() == 5)
                this$0.editPipHandler.getDragView().setMorphEnabled(false);
            else
                this$0.menuHandleListener.onItemSelected(op);
        } else if (op == 1) {
            // For op 1, mode 5 resets the pip, and other modes pass the op through.
            if (this$0.editDataHandler.getDisplayMode() == 5) {
                this$0.editPipHandler.toggleMorph();
            } else {
                this$0.menuHandleListener.onItemSelected(op);
            }
        } else if (op == 0) {
            // The morph dialog is created once, with a listener built for op 0, and then reused.
            if (this$0.morphDialog == null)
                this$0.morphDialog = new MorphDialog.Builder(this$0.context).setListener(new EditMenuHandler$1$2(this, op)).create();

            this$0.morphDialog.show();
        }
    }

    @Override
    public void onTransition() {
        float duration = this$0.menuHandleListener.getCurrentScale();
        Scene scene = this$0.videoListener.getCurrentScene();
        // Both the given duration and the scene duration must be at least 0.2, otherwise only the
        // alert is shown.
        if (duration >= 0.2F && scene.getDuration() >= 0.2F) {
            // The transition length is half of the smaller of the given duration and half the
            // scene duration, capped at 5. For a duration of 3 and a scene of 4: min(2, 3) / 2 =
            // 1. For a duration of 12 and a scene of 30: min(15, 12) / 2 = 6, which the cap
            // reduces to 5.
            this$0.showTransition(Math.min(5.0F, Math.min(scene.getDuration() / 2.0F, duration) / 2.0F), scene.getTransition());
        } else
            EditMenuHandler.showAlertText(this$0, this$0.context.getString(R.string.no_add_transition));
    }

    @Override
    public void onMask() {
        int mode = this$0.editDataHandler.getDisplayMode();

        if (this$0.maskFragment == null)
            this$0.maskFragment = MaskFragment.newInstance();
        this$0.maskFragment.setDragHandlers(this$0.menuHandleListener.getDragHandler(), this$0.dragBorderLineView);
        // Mode 1 loads the scene into the mask fragment and selects the main item. Mode 5 binds
        // the current collage. Other modes only set the drag handlers.
        if (mode == 1) {
            this$0.maskFragment.refreshView();
            this$0.menuHandleListener.stopPlay();
            this$0.menuHandleListener.onMainEdit();

            this$0.showFragment(this$0.maskFragment);
        } else if (mode == 5) {
            this$0.editPipHandler.hideDragViews();

            this$0.maskFragment.setCollageInfo((CollageInfo) this$0.menuHandleListener.getCurrent());
            this$0.showFragment(this$0.maskFragment);
        }
    }

    @Override
    public void onShake() {
        if (this$0.shakeFragment == null)
            this$0.shakeFragment = ShakeFragment.newInstance();
        if (this$0.editDataHandler.getDisplayMode() == 5)
            this$0.shakeFragment.setCollageInfo((CollageInfo) this$0.menuHandleListener.getCurrent());
        else
            this$0.shakeFragment.refreshView();

        this$0.showFragment(this$0.shakeFragment);
    }

    @Override
    public void onAudioDilute() {
        if (this$0.audioDiluteFragment == null) {
            this$0.audioDiluteFragment = AudioDiluteFragment.newInstance();
        }
        this$0.audioDiluteFragment.setSoundInfo((SoundInfo) this$0.menuHandleListener.getCurrent());

        this$0.showFragment(this$0.audioDiluteFragment);
    }

    @Override
    public void onRecognizeLyrics() {
        this$0.onCaptionSure();
        if (this$0.editDataHandler.getMusicList().isEmpty()) {
            EditMenuHandler.showAlertText(this$0, this$0.context.getString(R.string.error_identify_lyrics_no));
        } else {
            this$0.editTextHandler.recognizeAudio(this$0.editDataHandler.getMusicList(), null, true);
        }
    }

    @Override
    public void onBeatPoint() {
        if (this$0.kadianFragment == null) {
            this$0.kadianFragment = KadianFragment.newInstance();
        }
        TimeDataInfo timeData = this$0.menuHandleListener.getTimeDataInfo();
        // The kadian fragment is switched in only when time data exists.
        if (timeData != null) {
            this$0.kadianFragment.bindTimeData(timeData);
            this$0.showFragment(this$0.kadianFragment);
        } else {
            Objects.toString(timeData);
        }
    }

    @Override
    public void onCaptionFile() {
        // The overwrite flag is set to false before the file picker launches, so the result
        // handler reads the value for this request.
        this$0.importingSrt = false;
        this$0.safLauncher.launch(new SAFRequst(new String[]{"*/*"}, false));
    }

    @Override
    public void onCanvasStyle() {
        if (this$0.canvasFragment2 == null) {
            this$0.canvasFragment2 = CanvasFragment.newInstance(this$0.uiConfig.backgroundUrl);
            this$0.canvasFragment2.setTextColorPicker((TextColorpickerView) this$0.rootView.findViewById(R.id.text_color_picker));
        }
        // The collage canvas uses its own fragment instance and attaches the collage listener each
        // time it opens.
        this$0.canvasFragment2.setTab(1);
        this$0.canvasFragment2.refreshView();
        this$0.canvasFragment2.setOnCollageListener(this$0.collageListener);
        this$0.showFragment(this$0.canvasFragment2);
    }

    @Override
    public void onWatermark() {
        if (this$0.menuHandleListener.canAdd()) {
            // If the OSD fragment is already current and visible, only its mode is changed.
            // Otherwise it is created when needed, cleared with setCurrentInfo(null) so it starts
            // on a new item, and switched in.
            if (this$0.currentFragment == null || this$0.currentFragment != this$0.osdFragment || !this$0.osdFragment.isVisible()) {
                if (this$0.osdFragment == null) {
                    this$0.osdFragment = OSDFragment.newInstance();
                }
                this$0.osdFragment.setCurrentInfo(null);
                this$0.osdFragment.setMosaicMode(false);
                this$0.editDataHandler.setEditMode(9);
                this$0.showFragment(this$0.osdFragment);
            } else {
                this$0.osdFragment.setMosaicMode(false);
                this$0.editDataHandler.setEditMode(9);
                this$0.osdFragment.changeMode(false);
            }
        } else {
            Objects.toString(this$0.osdFragment);
        }
    }

    @Override
    public void onBinding() {
        this$0.videoListener.onVideoPause();
        int mode = this$0.editDataHandler.getDisplayMode();
        if (mode == 3) {
            this$0.menuHandleListener.onNext();
        } else if (mode == 6) {
            // In mode 6 pending effect changes are saved and the current time data is pushed
            // before the role fragment opens.
            if (this$0.effectsFragment != null) this$0.effectsFragment.saveEffect();
            if (this$0.roleFragment == null)
                this$0.roleFragment = RoleFragment.newInstance();
            TimeDataInfo dataInfo = this$0.dataGroupView.getCurrentData();
            if (dataInfo != null) {
                this$0.adjustDataGroupStart(dataInfo);
            }
            this$0.roleFragment.setEffectInfo((ExtEffectInfo) this$0.menuHandleListener.getCurrent());
            this$0.showFragment(this$0.roleFragment);
        } else if (mode == 5) {
            CollageInfo info = this$0.menuHandleListener.getCollageInfo();
            if (info != null) {
                // The collage is taken out of the editor first and reinserted further down with
                // its new binding.
                DataManager.removeCollage(this$0.videoListener.getEditorVideo(),
                        info);
                // This toggles the binding. An unbound collage is bound to the scene under its
                // start, and a bound one is unbound. A start past the last scene binds to null,
                // which also leaves it unbound.
                if (!info.isBindScene()) {
                    // bind to the scene that covers the collage's start time
                    float time = Utils.intMillisToSeconds(info.getStart());
                    float temp = 0;
                    Scene target = null;
                    for (Scene scene : (List<Scene>) this$0.videoListener.getSceneList()) {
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
                int index = this$0.editDataHandler.getCollages().indexOf(info);
                IPip target;
                // The collage is reinserted before the next entry in the collage list. When it is
                // the last entry, or indexOf returns -1, target stays null.
                if (index >= 0
                        && index < this$0.editDataHandler.getCollages().size() - 1) {
                    target = (IPip) this$0.editDataHandler.getCollages().get(index + 1);
                } else
                    target = null;
                DataManager.upInsertCollage(this$0.videoListener.getEditorVideo(),
                        info, target);
            }
        }
    }

    @Override
    public void onCaptionEdit() {
        Object obj = this$0.menuHandleListener.getCurrent();
        // Same id rule as onNewCaption: -1 when the current item is not a caption.
        int id = -1;
        if (obj instanceof WordCaptionInfoExt) {
            id = ((WordCaptionInfoExt) obj).getId();
            seekToExt((WordCaptionInfoExt) obj);
        }

        this$0.captionMenuHelper.updateCv(null, id);
    }

    @Override
    public void onAddAudio() {
        // The collage is updated even when editing is not allowed.
        this$0.collageListener.onCollageChanged();
        if (this$0.menuHandleListener.canAdd()) {
            if (this$0.audioFragment == null) {
                this$0.audioFragment = AudioFragment.newInstance();
            }

            this$0.showFragment(this$0.audioFragment);
        }
    }

    @Override
    public void onEffect() {
        if (this$0.menuHandleListener.canAdd()) {
            this$0.showEffects();
        }
    }

    @Override
    public void onVoiceChange() {
        if (this$0.voiceChangerFragment == null) {
            this$0.voiceChangerFragment = VoiceChangerFragment.newInstance();
        }

        int type = this$0.editDataHandler.getDisplayMode();

        // Same binding rule as onEqualizer, except that mode 5 casts the current item to
        // CollageInfo.
        if (type == 4)
            this$0.voiceChangerFragment.setSoundInfo((SoundInfo) this$0.menuHandleListener.getCurrent());
        else if (type == 5)
            this$0.voiceChangerFragment.setCollageInfo((CollageInfo) this$0.menuHandleListener.getCurrent());

        this$0.showFragment(this$0.voiceChangerFragment);
    }

    @Override
    public void onSubtitleFile() {
        // Same picker as onCaptionFile, with any MIME type accepted, but the overwrite flag is set
        // to true.
        this$0.importingSrt = true;
        this$0.safLauncher.launch(new SAFRequst(new String[]{"*/*"}, false));
    }

    @Override
    public void onUpsideDown() {
        this$0.menuHandleListener.flip();
    }

    @Override
    public void onAddWatermark() {
        if (this$0.menuHandleListener.canAdd()) {
            this$0.editDataHandler.setEditMode(9);
            EditMenuHandler.addDefaultOsd(this$0);
        }
    }

    @Override
    public void onSpeed() {
        if (this$0.speedFragment == null) {
            this$0.speedFragment = SpeedFragment.newInstance();
        }
        // Unlike the other handlers, this one reads the menu mode from the param handler and not
        // from the edit data handler.
        int mode = this$0.videoListener.getParamHandler().getEditMode();
        if (mode == 5) {
            this$0.speedFragment.bindCollage((CollageInfo) this$0.menuHandleListener.getCurrent());
        } else if (mode == 4) {
            this$0.speedFragment.bindSound((SoundInfo) this$0.menuHandleListener.getCurrent());
        } else {
            // In any mode other than 5 or 4, the speed fragment is bound to the main media and the
            // main item is selected.
            this$0.speedFragment.refreshView();
            this$0.menuHandleListener.onMainEdit();
        }
        this$0.speedFragment.refreshView();
        this$0.showFragment(this$0.speedFragment);
    }

    @Override
    public void onAnimation() {
        if (this$0.inAnimFragment == null)
            this$0.inAnimFragment = MediaAnimFragment.newInstance();

        // Same callback wiring as onPipAnim, but for the separate main-media fragment, which is
        // bound to the main item through prepare() and select().
        this$0.inAnimFragment.setPaintCallback((animInfo) -> EditMenuHandler.showAnimPaint(this$0, animInfo, this$0.inAnimFragment));

        this$0.menuHandleListener.stopPlay();
        this$0.menuHandleListener.onMainEdit();
        this$0.showFragment(this$0.inAnimFragment);
    }

    @Override
    public void onShelter() {
        this$0.showFace();
    }

    @Override
    public void onPictureDuration() {
        if (this$0.pictureDurationFragment == null) {
            this$0.pictureDurationFragment = PictureDurationFragment.newInstance();
        }

        // The duration fragment is opened only in modes 5 and 1. Mode 5 also needs a current item.
        if (this$0.editDataHandler.getDisplayMode() == 5) {
            if (this$0.menuHandleListener.getCurrent() == null) return;
            this$0.pictureDurationFragment.setCollageInfo((CollageInfo) this$0.menuHandleListener.getCurrent());
        } else if (this$0.editDataHandler.getDisplayMode() == 1) {
            this$0.pictureDurationFragment.refreshView();
        } else {
            return;
        }

        this$0.showFragment(this$0.pictureDurationFragment);
    }

    @Override
    public void onDoubleCaption() {
        Object obj = this$0.menuHandleListener.getCurrent();
        if (obj instanceof WordPagCaptionInfoExt) {
            // Pag captions go to the pag editor with its final flag set to true. Other captions go
            // through the caption helper's split.
            int index = ((WordPagCaptionInfoExt) obj).getAnimTemplate() == 1 ? TextBaseFragmentPag.menuStyleIndex : TextBaseFragment.textTemplateMenuIndex;
            this$0.showPagCaptionMenu((WordPagCaptionInfoExt) obj, index, true);
        } else {
            int id = -1;
            if (obj instanceof WordCaptionInfoExt) {
                id = ((WordCaptionInfoExt) obj).getId();
                seekToExt((WordCaptionInfoExt) obj);
            }
            this$0.captionMenuHelper.setType(id);
        }
    }

    @Override
    public void onTextTemplate() {
        this$0.setSubtitleMenuType(TextBaseFragment.textTemplateMenuIndex);
    }

    @Override
    public void onStickerAnim() {
        if (this$0.stickerAnimFragment == null) {
            this$0.stickerAnimFragment = StickerAnimFragment.newInstance(this$0.uiConfig.mResTypeUrl, this$0.uiConfig.getEffectUrl());
        }
        this$0.stickerAnimFragment.bindSticker((StickerInfo) this$0.menuHandleListener.getCurrent());
        // The paint callback is set after the sticker is bound, on every call.
        this$0.stickerAnimFragment.setPaintCallback((animInfo) -> EditMenuHandler.showAnimPaint(this$0, animInfo, this$0.stickerAnimFragment));

        this$0.showFragment(this$0.stickerAnimFragment);
    }

    @Override
    public void onPipRecorder() {
        if (this$0.menuHandleListener.canAdd()) {
            if (this$0.recordFragment == null) {
                this$0.recordFragment = RecordFragment.newInstance();
            }

            this$0.showFragment(this$0.recordFragment);
        }
    }

    @Override
    public void onPipSwitch() {
        this$0.menuHandleListener.setPlaybackEnabled(true);
    }

    @Override
    public void onBackToLevel3() {
        // Revert runs only when a listener exists, but the morph reset and cutout flag below
        // always run.
        if (this$0.menuHandleListener != null) {
            this$0.menuHandleListener.onUndo();
        }
        if (this$0.editDataHandler.getDisplayMode() == 5)
            this$0.editPipHandler.getDragView().setMorphEnabled(false);
        this$0.cutoutShown = false;
    }

    @Override
    public void onAdjust() {
        if (this$0.menuHandleListener.getCurrent() != null)
            PipSubtitleActivity.launch(this$0.context, (CollageInfo) this$0.menuHandleListener.getCurrent(), true, 622);
    }

    @Override
    public void onBatchEdit() {
        this$0.showSubtitleBatchEdit();
    }

    @Override
    public void onBlurry() {
        if (this$0.blurryFragment == null) {
            this$0.blurryFragment = BlurryFragment.newInstance();
        }
        int mode = this$0.editDataHandler.getDisplayMode();
        // Mode 1 shows blur for the main media and mode 5 binds the collage. Other modes open the
        // fragment unchanged.
        if (mode == 1) {
            this$0.blurryFragment.refreshView();
        } else if (mode == 5) {
            this$0.blurryFragment.setCollageInfo(this$0.menuHandleListener.getCollageInfo());
        }
        this$0.showFragment(this$0.blurryFragment);
    }

    @Override
    public void onTextColor() {
        this$0.setSubtitleMenuType(TextBaseFragment.styleMenuIndex);
    }

    @Override
    public void onSwitchPip() {
        this$0.menuHandleListener.setPlaybackEnabled(false);
    }

    @Override
    public void onTextToSpeech() {
        WordBaseExt obj = (WordBaseExt) this$0.menuHandleListener.getCurrent();
        this$0.showTextToSpeechFragment(obj);
    }

    @Override
    public void onIdentifySubtitles() {
        // A network check result of 0 shows the network error alert instead of starting auto
        // captions.
        if (CoreUtils.checkNetworkInfo(this$0.context) == 0)
            EditMenuHandler.showAlertRes(this$0, R.string.vemultitrack_task_net_error);
        else
            this$0.showIdentifyCaption();
    }

    @Override
    public void onBeauty(boolean enabled) {
        this$0.showBeauty(!enabled);
    }

    @Override
    public void onRotate() {
        // Trim does nothing outside modes 1 and 5.
        int mode = this$0.editDataHandler.getDisplayMode();
        if (mode == 1) {
            this$0.menuHandleListener.startPlayback();
        } else if (mode == 5) {
            this$0.editPipHandler.rotateCollage();
        }
    }

    @Override
    public void onExtractMusic() {
        // The picked video's sound comes back to the edit activity as request 616.
        SdkEntry.extractMusic((Activity) this$0.context, 616);
    }

    @Override
    public void onReplace() {
        // Pads always use the listener's own media selection, whatever the menu mode.
        if (this$0.isPad) {
            this$0.menuHandleListener.onClear();
        } else {
            int mode = this$0.editDataHandler.getDisplayMode();
            if (mode == 1) {
                this$0.menuHandleListener.onClear();
            } else if (mode == 5) {
                // In mode 5 the current item is read as a CollageInfo, and getCurrent() must not
                // be null here.
                MediaObject current = ((CollageInfo) this$0.menuHandleListener.getCurrent()).getMediaObject();
                // A video is replaced by picking a clip of the same length, with its duration
                // passed through Utils.floatToMillis.
                if (current.getMediaType() == MediaType.MEDIA_VIDEO_TYPE)
                    SelectMediaActivity.launchWithDuration(this$0.context, 0, false, Utils.floatToMillis(current.getDuration()), 611, true);
                else {
                    // For a non-video item, the replace type depends on whether the collage has
                    // entries in its add-text list.
                    if (!((CollageInfo) this$0.menuHandleListener.getCurrent()).getAddTextList().isEmpty()) {
                        SelectMediaActivity.launchForReplace(this$0.context, 2, false, 611, true);
                    } else {
                        SelectMediaActivity.launchForReplace(this$0.context, 0, false, 611, true);
                    }
                }
            }
        }
    }

    @Override
    public void onCaptionPk() {
        // The caption menu opens unless the menu mode is 7 and editing is not allowed.
        if (this$0.menuHandleListener.canAdd() || this$0.editDataHandler.getDisplayMode() != 7)
            this$0.showCaptionMenuAlt();
    }

    @Override
    public void onTrack() {
        if (this$0.trackFragment == null) {
            this$0.trackFragment = TrackFragment.newInstance();
        }
        Object obj = this$0.menuHandleListener.getTagForState(false);
        // Objects that are not ITracker do nothing, and the track fragment is left created but not
        // shown.
        if (obj instanceof ITracker) {
            String string = this$0.context.getString(R.string.vemultitrack_tracking);
            int mode = this$0.editDataHandler.getDisplayMode();
            // These checks run in order, so an object that matches more than one type gets the
            // hint of the first match.
            if (obj instanceof StickerInfo) {
                string = this$0.context.getString(R.string.vemultitrack_sticker_tracking);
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
                string = this$0.context.getString(R.string.vemultitrack_text_tracking);
            } else if (obj instanceof WordPagCaptionInfoExt) {
                string = this$0.context.getString(R.string.vemultitrack_text_tracking);
            } else if (obj instanceof WordCaptionInfoExt) {
                string = this$0.context.getString(R.string.vemultitrack_caption_tracking);
            }

            this$0.videoListener.getParamHandler().recordUndoWithMode(string, mode);
            this$0.trackFragment.setTracker((ITracker) obj, mode);
            this$0.showFragment(this$0.trackFragment);
        }
    }

    @Override
    public void onParticle() {
        if (this$0.menuHandleListener.canAdd()) {
            if (this$0.particleFragment == null) {
                this$0.particleFragment = ParticleFragment.newInstance();
            }

            this$0.showFragment(this$0.particleFragment);
        }
    }

    /**
     * Moves playback onto the given text item so that the caption helper works on a frame where
     * the item is visible.
     */
    public final void seekToExt(WordBaseExt info) {
        int time = this$0.videoListener.getCurrentPosition();
        // Seeks only when the playhead is outside [start, end], with both ends included. The
        // target is start + 50, which lands inside the item rather than on its first position.
        if (!(info.getStart() <= time && time <= info.getEnd()))
            this$0.videoListener.onSeekTo(info.getStart() + 50, false);
    }

    @Override
    public void onFilter() {
        // Only pads use the in-place filter fragment. Phones open the filter screen with no
        // preset.
        if (this$0.isPad) {
            if (this$0.filterFragment == null)
                this$0.filterFragment = FilterFragment.newInstance(this$0.uiConfig.mResTypeUrl, this$0.uiConfig.filterUrl, this$0.uiConfig.mMinVerFilter);

            int mode = this$0.editDataHandler.getDisplayMode();

            // Mode 5 binds the collage media and mode 7 applies the current filter, both at the
            // current playback position. Mode 1 only selects the main item.
            if (mode == 5)
                this$0.filterFragment.setMediaObject(((CollageInfo) this$0.menuHandleListener.getCurrent()).getMediaObject(), this$0.videoListener.getCurrentPosition());
            else if (mode == 7)
                this$0.filterFragment.editFilterInfo((FilterInfo) this$0.menuHandleListener.getCurrent(), this$0.videoListener.getCurrentPosition());
            else if (mode == 1)
                this$0.menuHandleListener.onMainEdit();

            this$0.showFragment(this$0.filterFragment);
        } else {
            this$0.showFilterPanel(null);
        }
    }

    @Override
    public void onLevel() {
        if (this$0.levelFragment == null) {
            this$0.levelFragment = LevelFragment.newInstance();
        }
        // Pushes the current time data group, when one exists, before the level fragment opens.
        TimeDataInfo dataInfo = this$0.dataGroupView.getCurrentData();
        if (dataInfo != null) {
            this$0.adjustDataGroupStart(dataInfo);
        }
        this$0.showFragment(this$0.levelFragment);
    }

    public final void showStickerFragment() {
        if (this$0.shelterFromFragment == null) {
            this$0.shelterFromFragment = ShelterFromFragment.newInstance(this$0.uiConfig.mResTypeUrl, this$0.uiConfig.getEffectUrl(), this$0.uiConfig.mMinVerEffect);
            // The drag handler is bound only when the shelter fragment is first created. The
            // sticker is rebound on every call.
            this$0.shelterFromFragment.setDragHandler(this$0.menuHandleListener.getDragHandler());
        }

        this$0.shelterFromFragment.setSticker((StickerInfo) this$0.menuHandleListener.getCurrent());
        this$0.showFragment(this$0.shelterFromFragment);
    }

    @Override
    public void onCrop() {
        int mode = this$0.editDataHandler.getDisplayMode();
        if (mode == 1) {
            this$0.menuHandleListener.onRedo();
        } else if (mode == 5) {
            // A locked size stops cropping before the current item is read.
            if (this$0.editPipHandler.isSizeLocked()) {
                EditMenuHandler.showAlertText(this$0, this$0.context.getString(R.string.locking_size_prompt));
                return;
            }
            Object obj = this$0.menuHandleListener.getCurrent();
            if (obj instanceof CollageInfo) {
                Scene scene = ResultHelper.createSceneFromCollage((CollageInfo) obj);
                // Pads crop in place through the listener, while phones open the crop activity.
                // Both receive the pip handler's crop ratio.
                if (this$0.isPad) {
                    this$0.menuHandleListener.applySceneChange(scene, this$0.editPipHandler.isAngleLocked(), 610);
                } else {
                    CropRotateMirrorActivity.launchWithoutProgress(this$0.context, scene, this$0.editPipHandler.isAngleLocked(), 610);
                }
            }
        }
    }

    @Override
    public void onSubtitleTemplate() {
        if (this$0.menuHandleListener.canAdd()) {
            this$0.onSubtitleSure();
            this$0.showSubtitleMenuWith(TextBaseFragment.textTemplateMenuIndex, false);
        }
    }

    @Override
    public void onSplit() {
        if (this$0.editDataHandler.getDisplayMode() == 5) {
            // splitPip returns false when the split cannot be done, and that shows an alert.
            if (!this$0.editPipHandler.splitCollage()) {
                EditMenuHandler.showAlertText(this$0, this$0.context.getString(R.string.error_split_no));
            }
        } else
            this$0.menuHandleListener.onSplit();
    }

    @Override
    public void onNewSubtitleTemplate() {
        this$0.showPagCaptionMenu(null, TextBaseFragment.textTemplateMenuIndex, false);
    }

    @Override
    public Object getCurrent() {
        return this$0.menuHandleListener.getCurrent();
    }

    @Override
    public void onResetFunction() {
        this$0.menuHandleListener.onReset();
    }

    @Override
    public void onGraffiti() {
        Object obj = this$0.menuHandleListener.getTagForState(true);
        // For MOInfo, type 9 opens the OSD in mosaic mode, 9999 opens it in non-mosaic mode, and
        // 999 opens the default menu. Any other type does nothing.
        if (obj instanceof MOInfo) {
            int type = ((MOInfo) obj).getType();
            if (type == 9) {
                onMosaic();
            } else if (type == 9999) {
                onWatermark();
            } else if (type == 999) {
                onAddWatermark();
            }
        } else if (obj instanceof GraffitiInfo) {
            if (this$0.doodleFragment == null) {
                this$0.doodleFragment = DoodleFragment.newInstance();
            }
            this$0.doodleFragment.setDoodleView((DoodleView) this$0.rootView.findViewById(R.id.doodleView));
            this$0.showFragment(this$0.doodleFragment);
        } else if (obj instanceof DoodleInfo) {
            if (this$0.doodleNewFragment == null) {
                this$0.doodleNewFragment = DoodleNewFragment.newInstance(false);
                this$0.doodleNewFragment.setTextColorPicker((TextColorpickerView) this$0.rootView.findViewById(R.id.text_color_picker));
            }
            this$0.showFragment(this$0.doodleNewFragment);
        }
    }

    @Override
    public void onFlipHorizontal() {
        if (this$0.editDataHandler.getDisplayMode() == 5) {
            this$0.editPipHandler.mirrorHorizontal();
        } else
            this$0.menuHandleListener.setEditable(true);
    }

    @Override
    public void onRecognizeSubtitles() {
        this$0.onCaptionSure();
        // A null scene list shows the no-scene alert instead of starting recognition.
        if (this$0.videoListener.getSceneList() != null) {
            // The prompt is shown only in recognize mode when there are no words and no lyrics. A
            // null lyrics value counts as empty.
            if (this$0.editDataHandler.isMediaMute() && this$0.editDataHandler.getAudioList().isEmpty()
                    && (this$0.editDataHandler.getMusicList() == null || this$0.editDataHandler.getMusicList().isEmpty())) {
                EditMenuHandler.showAlertText(this$0, this$0.context.getString(R.string.auto_prompt));
            } else
                this$0.showIdentify();
        } else
            EditMenuHandler.showAlertText(this$0, this$0.context.getString(R.string.error_scene_none));
    }

    @Override
    public void onMirrorVertical() {
        // Shifting backward does nothing outside modes 1 and 5.
        int mode = this$0.editDataHandler.getDisplayMode();
        if (mode == 1) {
            this$0.menuHandleListener.setEditable(false);
        } else if (mode == 5) {
            this$0.editPipHandler.mirrorVertical();
        }
    }

    @Override
    public void onRectAdjust() {
        if (this$0.rectAdjustFragment == null) {
            this$0.rectAdjustFragment = RectAdjustFragment.newInstance();
        }
        this$0.showFragment(this$0.rectAdjustFragment);
    }

    @Override
    public void onVolume() {
        if (this$0.volumeFragment == null) {
            this$0.volumeFragment = VolumeFragment.newInstance();
        }
        int mode = this$0.editDataHandler.getDisplayMode();
        // Modes 5 and 3 return early when nothing is current. Every other mode passes the current
        // item to setSoundInfo even when it is null, and mode 1 selects the main item first.
        if (mode == 5) {
            if (this$0.menuHandleListener.getCurrent() == null) return;
            this$0.volumeFragment.setCollageInfo(mode, (CollageInfo) this$0.menuHandleListener.getCurrent());
        } else if (mode != 3) {
            if (mode == 1) {
                this$0.menuHandleListener.onMainEdit();
            }
            this$0.volumeFragment.setSoundInfo(mode, (SoundInfo) this$0.menuHandleListener.getCurrent());
        } else {
            if (this$0.menuHandleListener.getCurrent() == null) return;
            this$0.volumeFragment.setStickerInfo(mode, (StickerInfo) this$0.menuHandleListener.getCurrent());
        }
        this$0.showFragment(this$0.volumeFragment);
    }

    @Override
    public void onAddMagnifier() {
        // The drag is cancelled before the canAdd check, so it is cancelled even when the
        // magnifier does not open.
        this$0.menuHandleListener.getDragHandler().exitEdit();
        if (this$0.menuHandleListener.canAdd()) {
            this$0.showMagnifierPanel(null);
        }
    }

    @Override
    public void onProportion(float value) {
        if (this$0.menuHandleListener != null) {
            this$0.menuHandleListener.setAlphaPreview(value);
        }
    }

    @Override
    public void onMatting() {
        int mode = this$0.editDataHandler.getDisplayMode();
        if (this$0.mattingFragment == null) {
            this$0.mattingFragment = MattingFragment.newInstance();
            // The loading view is handed over only when the matting fragment is created.
            this$0.mattingFragment.setLoading(this$0.loading);
        }
        if (mode == 1) {
            this$0.mattingFragment.refreshView();
        } else if (mode == 5) {
            this$0.mattingFragment.setCollageInfo(this$0.menuHandleListener.getCollageInfo());
        }
        this$0.showFragment(this$0.mattingFragment);
    }

    @Override
    public void onAddPip() {
        if (this$0.menuHandleListener.canAdd()) {
            if (this$0.isPad) {
                this$0.collageListener.onCollageAdd();
            } else {
                this$0.showGallery();
            }
        }
    }

    @Override
    public void onMarkInvalid() {
        // Same gate as onCaptionPk: this is blocked only when the mode is 7 and canAdd() is false.
        if (this$0.menuHandleListener.canAdd() || this$0.editDataHandler.getDisplayMode() != 7)
            this$0.showCaptionMenuExtra();
    }

    @Override
    public void onSoundEffect() {
        // The sound fragment needs a non-empty sound list and receives that list only when it is
        // first created.
        if (!this$0.soundList.isEmpty() && this$0.menuHandleListener.canAdd()) {
            this$0.collageListener.onCollageChanged();
            if (this$0.soundFragment == null) {
                this$0.soundFragment = SoundFragment.newInstance(this$0.uiConfig.soundUrl, this$0.soundList);
            }
            this$0.showFragment(this$0.soundFragment);
        }
    }

    @Override
    public void onFreeze() {
        if (this$0.editDataHandler.getDisplayMode() == 5) {
            // freeze returns false when the freeze cannot be done, and that shows an alert.
            if (!this$0.editPipHandler.freezeFrame()) {
                EditMenuHandler.showAlertText(this$0, this$0.context.getString(R.string.error_freeze_no));
            }
        } else
            this$0.showFreeze();
    }

    @Override
    public void onNoise() {
        if (this$0.noiseFragment == null) {
            this$0.noiseFragment = NoiseFragment.newInstance();
        }
        int mode = this$0.editDataHandler.getDisplayMode();
        // Mode 5 binds the collage and mode 4 binds the sound. All other modes select the main
        // item instead.
        if (mode == 5) {
            this$0.noiseFragment.setCollageInfo((CollageInfo) this$0.menuHandleListener.getCurrent());
        } else if (mode == 4) {
            this$0.noiseFragment.setSoundInfo((SoundInfo) this$0.menuHandleListener.getCurrent());
        } else {
            this$0.menuHandleListener.onMainEdit();
        }
        this$0.showFragment(this$0.noiseFragment);
    }

    @Override
    public void onPanorama() {
        int mode = this$0.editDataHandler.getDisplayMode();
        if (this$0.vrFragment == null) {
            this$0.vrFragment = VRFragment.newInstance();
        }
        // Mode 1 binds the main media and selects it. Mode 5 prepares the pip selection and binds
        // the collage media. Other modes show nothing.
        if (mode == 1) {
            this$0.vrFragment.refreshView();
            this$0.menuHandleListener.stopPlay();
            this$0.menuHandleListener.onMainEdit();
            this$0.showFragment(this$0.vrFragment);
        } else if (mode == 5) {
            this$0.editPipHandler.hideDragViews();
            this$0.vrFragment.setMediaObject(((CollageInfo) this$0.menuHandleListener.getCurrent()).getMediaObject());
            this$0.showFragment(this$0.vrFragment);
        }
    }

    @Override
    public void onCancel() {
        // Edit mode is cleared before the listener is told, and this happens even when there is no
        // listener.
        this$0.setMenuVisible(false);
        if (this$0.menuHandleListener != null) {
            this$0.menuHandleListener.onExit();
        }
    }

    @Override
    public void onCopy() {
        if (this$0.editDataHandler.getDisplayMode() == 5) {
            // copyPip returns false when the copy cannot be done, and that shows an alert.
            if (!this$0.editPipHandler.copyCollage()) {
                EditMenuHandler.showAlertText(this$0, this$0.context.getString(R.string.error_copy_no));
            }
        } else
            this$0.menuHandleListener.onCopy();
    }

    @Override
    public void onDelete() {
        this$0.menuHandleListener.onDelete();
    }

    @Override
    public void onEdit() {
        int mode = this$0.editDataHandler.getDisplayMode();
        if (mode == 3) {
            Object current = this$0.menuHandleListener.getCurrent();
            if (current instanceof StickerInfo) {
                this$0.showSticker();
            } else if (current instanceof WordTemplateInfo) {
                this$0.showWordTemplate(false);
            }
        } else if (mode == 9) {
            if (this$0.osdFragment == null) {
                this$0.osdFragment = OSDFragment.newInstance();
            }
            // This assumes the selected object is an MOInfo whenever the menu mode is 9.
            MOInfo info = (MOInfo) this$0.menuHandleListener.getTagForState(false);
            this$0.editDataHandler.setEditMode(9);
            // The OSD fragment is only opened when the item's name does not contain the osd_rb_osd
            // string. The menu mode is set to 9 either way.
            if (!info.getName().contains(this$0.context.getString(R.string.osd_rb_osd))) {
                // Mosaic mode is chosen by comparing the item's style id with the ordinal of
                // DewatermarkObject.Type.mosaic.
                this$0.osdFragment.setMosaicMode(info.getStyleId() == DewatermarkObject.Type.mosaic.ordinal());
                this$0.osdFragment.setCurrentInfo(info);
                this$0.showFragment(this$0.osdFragment);
            }
        } else if (mode == 6) {
            Object current = this$0.menuHandleListener.getCurrent();
            // In menu mode 6 a sticker opens the shelter fragment and returns before the effects
            // fragment is created.
            if (current instanceof StickerInfo) {
                showStickerFragment();
                return;
            }
            if (this$0.effectsFragment == null) {
                this$0.effectsFragment = EffectsFragment.newInstance(this$0.uiConfig.mResTypeUrl, this$0.uiConfig.getEffectUrl(), this$0.uiConfig.mMinVerEffect);
            }
            if (current instanceof ExtEffectInfo) {
                this$0.effectsFragment.setEffectInfo((ExtEffectInfo) current);
            } else {
                // Passing null here puts the effects fragment into a state with no effect
                // selected, rather than keeping the previous one.
                this$0.effectsFragment.setEffectInfo(null);
            }
            this$0.showFragment(this$0.effectsFragment);
        } else if (mode == 20) {
            Object current = this$0.menuHandleListener.getCurrent();
            if (current instanceof MagnifierEffectInfo) {
                // The drag is cancelled first, and the magnifier opens 100 ms later on the message
                // handler, using the object captured here.
                this$0.menuHandleListener.getDragHandler().exitEdit();
                this$0.uiHandler.postDelayed(() -> this$0.showMagnifierPanel((MagnifierEffectInfo) current), 100L);
            }
        }
    }

    @Override
    public CollageInfo getCollageInfo() {
        return this$0.menuHandleListener.getCollageInfo();
    }

    @Override
    public void onNewFilter() {
        this$0.showFilter();
    }

    @Override
    public void onTextFlower() {
        this$0.setSubtitleMenuType(TextBaseFragment.flowerMenuIndex);
    }

    @Override
    public void onAdd() {
        this$0.showGallery();
    }

    @Override
    public void onAlpha() {
        if (this$0.alphaFragment == null) {
            this$0.alphaFragment = AlphaFragment.newInstance();
        }
        int mode = this$0.editDataHandler.getDisplayMode();
        // Menu modes 31 and 3 treat the current item as a sticker. Mode 5 treats it as a collage,
        // and every other mode uses the main media.
        if (mode != 31 && mode != 3) {
            if (mode == 5) {
                this$0.alphaFragment.setCollageInfo((CollageInfo) this$0.menuHandleListener.getCurrent());
            } else {
                this$0.alphaFragment.refreshView();
            }
        } else {
            this$0.alphaFragment.setStickerInfo((StickerInfo) this$0.menuHandleListener.getCurrent());
        }
        this$0.showFragment(this$0.alphaFragment);
    }

    @Override
    public void onTextBubble() {
        this$0.onSubtitleSure();
        this$0.setSubtitleMenuType(MenuType.BUBBLE.ordinal());
    }

    @Override
    public void onCurveSpeed() {
        if (this$0.speedCurveFragment == null) {
            this$0.speedCurveFragment = SpeedCurveFragment.newInstance();
        }
        if (this$0.editDataHandler.getDisplayMode() == 5) {
            if (this$0.menuHandleListener.getCurrent() == null) return;
            this$0.speedCurveFragment.setCollageInfo((CollageInfo) this$0.menuHandleListener.getCurrent());
        } else if (this$0.editDataHandler.getDisplayMode() == 4) {
            if (this$0.menuHandleListener.getCurrent() == null) return;
            this$0.speedCurveFragment.setSoundInfo((SoundInfo) this$0.menuHandleListener.getCurrent());
        }
        // The speed curve fragment is shown through switchToFragment rather than showFragment. Modes
        // 5 and 4 return early when nothing is current.
        this$0.menuHandleListener.stopPlay();
        this$0.switchToFragment(this$0.speedCurveFragment, false, true);
    }

    @Override
    public void onNewAdjust() {
        if (this$0.toningFragment == null) {
            this$0.toningFragment = ToningFragment.newInstance(false);
            this$0.toningFragment.setOnClickFASwitch(new EditMenuHandler$1$1(this));
        }
        if (this$0.editDataHandler.getDisplayMode() == 5) {
            if (this$0.menuHandleListener.getCurrent() == null) return;
            this$0.toningFragment.setMediaObject(((CollageInfo) this$0.menuHandleListener.getCurrent()).getMediaObject(), this$0.videoListener.getCurrentPosition());
        } else if (this$0.editDataHandler.getDisplayMode() == 7) {
            // In mode 7 with nothing current, pads return without showing anything, while phones
            // still open the toning fragment.
            if (this$0.menuHandleListener.getCurrent() == null) {
                if (this$0.isPad) {
                    return;
                }
            } else {
                FilterInfo filterInfo = (FilterInfo) this$0.menuHandleListener.getCurrent();
                // A filter without media params still opens the fragment, but nothing is applied
                // to it.
                if (filterInfo.getMediaParamImp() != null) {
                    this$0.toningFragment.bindEffectInfo(filterInfo, this$0.videoListener.getCurrentPosition());
                }
            }

        } else if (this$0.editDataHandler.getDisplayMode() == 1) {
            this$0.menuHandleListener.onMainEdit();
            // In mode 1 the toning fragment is reset so it does not show values from an earlier
            // target.
            this$0.toningFragment.loadSceneParams();
        }
        this$0.showFragment(this$0.toningFragment);
    }

    @Override
    public void onDoodle() {
        if (this$0.menuHandleListener.canAdd()) {
            if (this$0.doodleNewFragment == null) {
                this$0.doodleNewFragment = DoodleNewFragment.newInstance(false);
                this$0.doodleNewFragment.setTextColorPicker((TextColorpickerView) this$0.rootView.findViewById(R.id.text_color_picker));
            }
            this$0.showFragment(this$0.doodleNewFragment);
        }
    }

    @Override
    public void onPagText(boolean switchValue) {
        this$0.addPagSubtitle(switchValue);
    }

    @Override
    public void onMute() {
        this$0.menuHandleListener.onSave();
    }

    @Override
    public void onMarkImportant() {
        this$0.captionMenuHelper.applyAll(this$0.loading);
    }

    @Override
    public void onMixed() {
        if (this$0.mixedModeFragment == null) {
            this$0.mixedModeFragment = MixedModeFragment.newInstance();
        }

        // A null current item returns after the fragment is created but before it is bound.
        if (this$0.menuHandleListener.getCurrent() == null) {
            return;
        }

        this$0.mixedModeFragment.bindMediaObject(((CollageInfo) this$0.menuHandleListener.getCurrent()).getMediaObject());

        this$0.showFragment(this$0.mixedModeFragment);

        // The hint is set after the fragment switch.
        this$0.videoListener.getParamHandler().recordUndoWithMode(this$0.context.getString(R.string.edit_menu_mixed_mode), 5);
    }

    @Override
    public void onCanvasColor() {
        if (this$0.canvasFragment3 == null) {
            this$0.canvasFragment3 = CanvasFragment.newInstance(this$0.uiConfig.backgroundUrl);
            this$0.canvasFragment3.setTextColorPicker((TextColorpickerView) this$0.rootView.findViewById(R.id.text_color_picker));
        }
        // The canvas-color entry has its own fragment instance as well, opened on tab 0.
        this$0.canvasFragment3.setTab(0);
        this$0.canvasFragment3.refreshView();
        this$0.showFragment(this$0.canvasFragment3);
    }

    @Override
    public void onAddMusic() {

        if (this$0.menuHandleListener.canAdd()){
            // The music check answers asynchronously. canAdd() is checked only before the call,
            // not when the callback runs.
            ServiceHelper.isMusicEnabled(b -> {
                // When the check passes, the music launcher is used. Otherwise the built-in music
                // fragment is shown, and it is created once with the sound URLs.
                if (b) {
                    this$0.musicLauncher.launch(null);
                } else {
                    if (this$0.musicFragment == null) {
                        this$0.musicFragment = MusicFragment.newInstance(this$0.uiConfig.soundTypeUrl, this$0.uiConfig.soundUrl);
                    }
                    this$0.collageListener.onCollageChanged();
                    // Pads switch fragments in place, while phones go through switchToFragment with
                    // different flags.
                    if (this$0.isPad) {
                        this$0.showFragment(this$0.musicFragment);
                    } else {
                        this$0.switchToFragment(this$0.musicFragment, true, false);
                    }
                }
            });
        }

    }

    @Override
    public void onTextAnim(boolean z) {
        if (z) {
            this$0.setSubtitleMenuType(MenuType.ANIM.ordinal());
        }
    }

    @Override
    public void onTextAlign() {
        this$0.setSubtitleMenuType(MenuType.POSITION.ordinal());
    }

    @Override
    public void onSticker() {
        if (this$0.menuHandleListener.canAdd()) {
            this$0.addSticker();
        }
    }

    @Override
    public void onMixChanged(float value) {
        int mode = this$0.editDataHandler.getDisplayMode();
        // The adjustment goes to exactly one target, in this order: the sticker fragment in mode
        // 3, the kadian fragment in mode 4, then the audio fragment, but only while it is the
        // current fragment. If none of these apply, the value is dropped.
        if (this$0.stickerFragment != null && mode == 3) {
            this$0.stickerFragment.setProgress(value);
        } else if (this$0.kadianFragment != null && mode == 4) {
            this$0.kadianFragment.scrollToTime(value);
        } else if (this$0.audioFragment != null && this$0.currentFragment instanceof AudioFragment) {
            this$0.audioFragment.updateRecordTime(value);
        }
    }

    @Override
    public void onMosaic() {
        // When editing is not allowed, nothing is shown.
        if (this$0.menuHandleListener.canAdd()) {
            // Same flow as onWatermark, but with mosaic mode on.
            if (this$0.currentFragment == null || this$0.currentFragment != this$0.osdFragment || !this$0.osdFragment.isVisible()) {
                if (this$0.osdFragment == null) {
                    this$0.osdFragment = OSDFragment.newInstance();
                }
                this$0.osdFragment.setCurrentInfo(null);
                this$0.osdFragment.setMosaicMode(true);
                this$0.editDataHandler.setEditMode(9);
                this$0.showFragment(this$0.osdFragment);
            } else {
                this$0.osdFragment.setMosaicMode(true);
                this$0.editDataHandler.setEditMode(9);
                this$0.osdFragment.changeMode(true);
            }
        } else {
            Objects.toString(this$0.osdFragment);
        }
    }

    @Override
    public void onNewText() {
        this$0.showSubtitleMenuWith(TextBaseFragment.styleMenuIndex, true);
    }

    @Override
    public void onText() {
        if (this$0.menuHandleListener.canAdd()) {
            this$0.addSubtitle();
        }
    }
}
