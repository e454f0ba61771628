/*
 * Answers every action of the edit menu by working directly on the fields of an EditMenuHandler.
 * Most actions follow one pattern. They create a panel fragment the first time and cache it on the
 * handler. They read the display mode from editDataHandler and the current item from
 * menuHandleListener, and bind the fragment to that item. Finally they call handler.showFragment.
 * Other actions launch activities, pickers or contracts through the handler's launchers, or
 * forward straight to menuHandleListener. seekToExt and showStickerFragment are helpers that
 * several actions share.
 */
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
 * The class holds no state of its own. Every fragment it creates is stored on the handler, so the
 * null checks below make each panel a single instance that later clicks reuse.
 */
class EditMenuListener implements OnEditMenuListener
{
    public final EditMenuHandler handler;

    public EditMenuListener(EditMenuHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onMenuClick(int type) {
        // Passes the menu type straight to the handler, with no check or mapping.
        handler.onEditItemClick(type);
    }

    @Override
    public void onEqualizer() {
        // The equalizer is bound only in display mode 4, to the current item as a SoundInfo, or in
        // mode 5, to getCollageInfo(). In any other mode it is shown with whatever binding it last
        // had.
        if (handler.equalizerFragment == null) {
            handler.equalizerFragment = EqualizerFragment.newInstance();
        }

        int type = handler.editDataHandler.getDisplayMode();

        if (type == 4)
            handler.equalizerFragment.setSoundInfo((SoundInfo) handler.menuHandleListener.getCurrent());
        else if (type == 5)
            handler.equalizerFragment.setCollageInfo(handler.menuHandleListener.getCollageInfo());

        handler.showFragment(handler.equalizerFragment);
    }

    @Override
    public void onBackToLevel2() {
        // The slide animation runs on the menu container. The work that follows it is done by
        // EditMenuSlideOutListener, which receives this listener.
        Animation slide = AnimationUtils.loadAnimation(handler.context, R.anim.slide_left_to_right);
        handler.rootView.findViewById(R.id.ll_menu_fragment).startAnimation(slide);
        slide.setAnimationListener(new EditMenuSlideOutListener(this));
    }

    @Override
    public void onSegment() {
        // In mode 5 the undo entry is recorded before keyingSegment changes the media, so the
        // segmentation can be undone. onDataChanged(5, false) then reports the change. If mode 5
        // has no current media, nothing happens. Every other mode goes back.
        if (handler.editDataHandler.getDisplayMode() == 5) {
            MediaObject object = handler.editPipHandler.getCurrentMedia();
            if (object != null) {
                handler.videoListener.getParamHandler().recordUndoWithMode(handler.context.getString(R.string.edit_menu_segment_person), 5);
                AnalyzerManager.getInstance().keyingSegment(handler.context, object);

                handler.videoListener.getParamHandler().onDataChanged(5, false);
            }
        } else
            handler.menuHandleListener.onBackClick();
    }

    @Override
    public void onNewCaption() {
        Object obj = handler.menuHandleListener.getCurrent();
        // The id stays -1 when the current item is not a WordCaptionInfoExt. In that case there is
        // no seek, and updateCaption receives -1.
        int id = -1;
        if (obj instanceof WordCaptionInfoExt) {
            id = ((WordCaptionInfoExt) obj).getId();
            // Moves the playhead into the caption's time range before the caption panel is
            // updated.
            seekToExt((WordCaptionInfoExt) obj);
        }
        handler.captionMenuHelper.updateCaption(id);
    }

    @Override
    public void onAudioSeparate() {
        handler.menuHandleListener.clipAction();
    }

    @Override
    public void onPipAnim() {
        if (handler.outAnimFragment == null)
            handler.outAnimFragment = MediaAnimFragment.newInstance();

        // The paint callback is set again on every open. It passes this same fragment to
        // showAnimPaint.
        handler.outAnimFragment.setPaintCallback((animInfo) -> EditMenuHandler.showAnimPaint(handler, animInfo, handler.outAnimFragment));

        // If there is no current item, the fragment is created and its callback is set, but the
        // drag views stay and nothing is shown.
        CollageInfo collageInfo = (CollageInfo) handler.menuHandleListener.getCurrent();
        if (collageInfo != null) {
            handler.editPipHandler.hideDragViews();

            handler.outAnimFragment.setCollageInfo(collageInfo);
            handler.showFragment(handler.outAnimFragment);
        }
    }

    @Override
    public void onSubtle(float speed) {
        handler.menuHandleListener.setVolumePreview(speed);
    }

    @Override
    public void onUnifiedSetting(int position) {
        handler.showUnifiedSetting(position);
    }

    @Override
    public void onEditAddText() {
        // Reads the VideoOb tag of the first media in the current scene and launches the photo
        // screen with request code 608. If the scene has no media, get(0) throws.
        VideoOb videoOb = (VideoOb) handler.videoListener.getCurrentScene().getAllMedia().get(0).getTag();

        ExtPhotoActivity.launch(handler.context, videoOb.getExtpic(), 608);
    }

    @Override
    public void onCanvasBlurry() {
        // Three separate CanvasFragment instances exist: this one on tab 2, canvasFragment2 on tab
        // 1 and canvasFragment3 on tab 0. Each is created once with the background URL and the
        // shared color picker, then has its tab set and is refreshed on every open.
        if (handler.canvasFragment == null) {
            handler.canvasFragment = CanvasFragment.newInstance(handler.uiConfig.backgroundUrl);
            handler.canvasFragment.setTextColorPicker((TextColorpickerView) handler.rootView.findViewById(R.id.text_color_picker));
        }
        handler.canvasFragment.setTab(2);
        handler.canvasFragment.refreshView();
        handler.showFragment(handler.canvasFragment);
    }

    @Override
    public void onCutout() {
        // Mode 1 cuts out the first media of the current scene. Mode 5 cuts out the current
        // collage's media only when there is a current item. Any other mode does nothing.
        int mode = handler.editDataHandler.getDisplayMode();
        if (mode == 1) {
            handler.mediaCutoutHandler.startCutout(handler.videoListener.getCurrentScene().getAllMedia().get(0));
        } else if (mode == 5 && handler.menuHandleListener.getCurrent() != null) {
            CollageInfo collageInfo = (CollageInfo) handler.menuHandleListener.getCurrent();
            handler.mediaCutoutHandler.startCutout(collageInfo.getMediaObject());
        }
    }

    @Override
    public void onCaptionStyle() {
        Object obj = handler.menuHandleListener.getCurrent();
        if (obj instanceof WordPagCaptionInfoExt) {
            // An anim template of 1 opens TextBaseFragmentPag.menuStyleIndex, and any other value
            // opens TextBaseFragment.textTemplateMenuIndex. The false here is true in
            // onDoubleCaption, which shares this choice.
            int index = ((WordPagCaptionInfoExt) obj).getAnimTemplate() == 1 ? TextBaseFragmentPag.menuStyleIndex : TextBaseFragment.textTemplateMenuIndex;
            handler.showPagCaptionMenu((WordPagCaptionInfoExt) obj, index, false);
        } else
            handler.showCaptionPanel(TextBaseFragment.styleMenuIndex, false);
    }

    @Override
    public void onMenuChanged() {
        if (handler.menuHandleListener != null) {
            // Playback stops before any mode-specific work, for every mode.
            handler.menuHandleListener.stopPlay();
            int mode = handler.editDataHandler.getDisplayMode();
            if (mode == 5) {
                // Mode 5 reloads the collages, passing -1.
                handler.editPipHandler.loadCollage(-1);
            } else if (mode == 10) {
                if (handler.uiHandler != null) {
                    // Any message 20 still pending is removed before a new one is queued 100 ms
                    // later. Several quick menu changes therefore leave only one message.
                    handler.uiHandler.removeMessages(20);
                    handler.uiHandler.sendEmptyMessageDelayed(20, 100);
                } else {
                    // When there is no uiHandler, phones reset the container's bottom margin to 0
                    // at once, and pads keep their layout.
                    if (!handler.isPad) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) handler.fragmentContainer.getLayoutParams();
                        params.bottomMargin = 0;
                        handler.fragmentContainer.setLayoutParams(params);
                    }
                }
            }
        }
    }

    @Override
    public void onIdentifyLyrics() {
        // The subtitle panel is confirmed before the music list is checked, so it is confirmed
        // even when the alert is shown.
        handler.onSubtitleSure();
        if (handler.editDataHandler.getMusicList().isEmpty()) {
            EditMenuHandler.showAlertText(handler, handler.context.getString(R.string.error_identify_lyrics_no));
        } else
            handler.editTextHandler.recognizeAudio(handler.editDataHandler.getMusicList(), null, false);
    }

    @Override
    public void onCorrection() {
        int mode = handler.editDataHandler.getDisplayMode();
        // Mode 1 only hides the menu.
        if (mode == 1) {
            handler.menuHandleListener.hideMenu();
        } else if (mode == 5) {
            Object obj = handler.menuHandleListener.getCurrent();
            if (obj instanceof CollageInfo) {
                // The correction screen works on a Scene built from the collage. A locked size
                // stops it with the locking prompt.
                Scene scene = ResultHelper.createSceneFromCollage((CollageInfo) obj);
                if (handler.editPipHandler.isSizeLocked()) {
                    EditMenuHandler.showAlertRes(handler, R.string.locking_size_prompt);
                } else {
                    handler.correctionLauncher.launch(new CorrectionMediaContract.Param(scene));
                }
            }
        }
    }

    @Override
    public void onEffectAdjust() {
        handler.showEffectAdjust();
    }

    @Override
    public void onMorph(int op) {
        // For op 2 and op 1, mode 5 acts on the pip drag view: op 2 disables morph and op 1
        // toggles it. Other modes hand the op to onItemSelected.
        if (op == 2) {
            if (handler.editDataHandler.getDisplayMode() == 5)
                handler.editPipHandler.getDragView().setMorphEnabled(false);
            else
                handler.menuHandleListener.onItemSelected(op);
        } else if (op == 1) {
            if (handler.editDataHandler.getDisplayMode() == 5) {
                handler.editPipHandler.toggleMorph();
            } else {
                handler.menuHandleListener.onItemSelected(op);
            }
        } else if (op == 0) {
            if (handler.morphDialog == null)
                handler.morphDialog = new MorphDialog.Builder(handler.context).setListener(new EditMenuMorphDialogListener(this, op)).create();

            handler.morphDialog.show();
        }
    }

    @Override
    public void onTransition() {
        float duration = handler.menuHandleListener.getCurrentScale();
        Scene scene = handler.videoListener.getCurrentScene();
        // Both the current scale and the scene duration must be at least 0.2. The transition
        // length is min(5, min(sceneDuration / 2, scale) / 2). For a 4 s scene and scale 3 that is
        // min(2, 3) / 2 = 1. For a 40 s scene and scale 30 it is min(20, 30) / 2 = 10, capped to
        // 5.
        if (duration >= 0.2F && scene.getDuration() >= 0.2F) {
            handler.showTransition(Math.min(5.0F, Math.min(scene.getDuration() / 2.0F, duration) / 2.0F), scene.getTransition());
        } else
            EditMenuHandler.showAlertText(handler, handler.context.getString(R.string.no_add_transition));
    }

    @Override
    public void onMask() {
        int mode = handler.editDataHandler.getDisplayMode();

        if (handler.maskFragment == null)
            handler.maskFragment = MaskFragment.newInstance();
        // The drag handlers are set on every open, before the mode check.
        handler.maskFragment.setDragHandlers(handler.menuHandleListener.getDragHandler(), handler.dragBorderLineView);
        // Mode 1 stops playback and enters main edit before showing. Mode 5 hides the drag views
        // and binds the current item as a CollageInfo. Any other mode creates the fragment but
        // shows nothing.
        if (mode == 1) {
            handler.maskFragment.refreshView();
            handler.menuHandleListener.stopPlay();
            handler.menuHandleListener.onMainEdit();

            handler.showFragment(handler.maskFragment);
        } else if (mode == 5) {
            handler.editPipHandler.hideDragViews();

            handler.maskFragment.setCollageInfo((CollageInfo) handler.menuHandleListener.getCurrent());
            handler.showFragment(handler.maskFragment);
        }
    }

    @Override
    public void onShake() {
        if (handler.shakeFragment == null)
            handler.shakeFragment = ShakeFragment.newInstance();
        // In mode 5 the current item is bound as a CollageInfo. Every other mode refreshes the
        // view for the main media instead.
        if (handler.editDataHandler.getDisplayMode() == 5)
            handler.shakeFragment.setCollageInfo((CollageInfo) handler.menuHandleListener.getCurrent());
        else
            handler.shakeFragment.refreshView();

        handler.showFragment(handler.shakeFragment);
    }

    @Override
    public void onAudioDilute() {
        if (handler.audioDiluteFragment == null) {
            handler.audioDiluteFragment = AudioDiluteFragment.newInstance();
        }
        // The current item is cast to SoundInfo whatever the display mode is.
        handler.audioDiluteFragment.setSoundInfo((SoundInfo) handler.menuHandleListener.getCurrent());

        handler.showFragment(handler.audioDiluteFragment);
    }

    @Override
    public void onRecognizeLyrics() {
        handler.onCaptionSure();
        if (handler.editDataHandler.getMusicList().isEmpty()) {
            EditMenuHandler.showAlertText(handler, handler.context.getString(R.string.error_identify_lyrics_no));
        } else {
            handler.editTextHandler.recognizeAudio(handler.editDataHandler.getMusicList(), null, true);
        }
    }

    @Override
    public void onBeatPoint() {
        if (handler.kadianFragment == null) {
            handler.kadianFragment = KadianFragment.newInstance();
        }
        TimeDataInfo timeData = handler.menuHandleListener.getTimeDataInfo();
        // The beat fragment is bound and shown only when the menu listener has time data. With
        // none, it is created but not shown.
        if (timeData != null) {
            handler.kadianFragment.bindTimeData(timeData);
            handler.showFragment(handler.kadianFragment);
        } else {
            Objects.toString(timeData);
        }
    }

    @Override
    public void onCaptionFile() {
        // Writes importingSrt before each launch, so a true left by onSubtitleFile does not carry
        // over to this import.
        handler.importingSrt = false;
        handler.safLauncher.launch(new SAFRequst(new String[]{"*/*"}, false));
    }

    @Override
    public void onCanvasStyle() {
        if (handler.canvasFragment2 == null) {
            handler.canvasFragment2 = CanvasFragment.newInstance(handler.uiConfig.backgroundUrl);
            handler.canvasFragment2.setTextColorPicker((TextColorpickerView) handler.rootView.findViewById(R.id.text_color_picker));
        }
        handler.canvasFragment2.setTab(1);
        handler.canvasFragment2.refreshView();
        // Only this canvas instance gets the collage listener, and it is set again on every open.
        handler.canvasFragment2.setOnCollageListener(handler.collageListener);
        handler.showFragment(handler.canvasFragment2);
    }

    @Override
    public void onWatermark() {
        if (handler.menuHandleListener.canAdd()) {
            // The panel is reset and shown unless the OSD fragment is already the current, visible
            // fragment. In that case the open panel switches in place through changeMode(false).
            if (handler.currentFragment == null || handler.currentFragment != handler.osdFragment || !handler.osdFragment.isVisible()) {
                if (handler.osdFragment == null) {
                    handler.osdFragment = OSDFragment.newInstance();
                }
                // A null current info makes the panel start on a new item rather than edit an
                // existing one.
                handler.osdFragment.setCurrentInfo(null);
                handler.osdFragment.setMosaicMode(false);
                // Edit mode 9 is set on both paths before the panel is shown or changed.
                handler.editDataHandler.setEditMode(9);
                handler.showFragment(handler.osdFragment);
            } else {
                handler.osdFragment.setMosaicMode(false);
                handler.editDataHandler.setEditMode(9);
                handler.osdFragment.changeMode(false);
            }
        } else {
            Objects.toString(handler.osdFragment);
        }
    }

    @Override
    public void onBinding() {
        // Playback pauses before any branch runs, even in modes that then do nothing.
        handler.videoListener.onVideoPause();
        int mode = handler.editDataHandler.getDisplayMode();
        if (mode == 3) {
            handler.menuHandleListener.onNext();
        } else if (mode == 6) {
            // In mode 6 the pending effect is saved, and the current data group item has its start
            // adjusted, before the role panel is bound to the current item as an ExtEffectInfo.
            if (handler.effectsFragment != null) handler.effectsFragment.saveEffect();
            if (handler.roleFragment == null)
                handler.roleFragment = RoleFragment.newInstance();
            TimeDataInfo dataInfo = handler.dataGroupView.getCurrentData();
            if (dataInfo != null) {
                handler.adjustDataGroupStart(dataInfo);
            }
            handler.roleFragment.setEffectInfo((ExtEffectInfo) handler.menuHandleListener.getCurrent());
            handler.showFragment(handler.roleFragment);
        } else if (mode == 5) {
            CollageInfo info = handler.menuHandleListener.getCollageInfo();
            if (info != null) {
                // The collage is removed from the editor video first and inserted again after its
                // binding changes, so the video gets the new binding.
                DataManager.removeCollage(handler.videoListener.getEditorVideo(),
                        info);
                // The binding toggles: an unbound collage is bound to a scene, and a bound one is
                // set to null.
                if (!info.isBindScene()) {
                    // bind to the scene that covers the collage's start time
                    float time = Utils.intMillisToSeconds(info.getStart());
                    // temp is the start of each scene in turn. With scene durations 3, 4 and 5 and
                    // a start time of 5, the first scene covers [0, 3) and the second covers [3,
                    // 7), so the second is chosen. If the time lies past the last scene, target
                    // stays null.
                    float temp = 0;
                    Scene target = null;
                    for (Scene scene : (List<Scene>) handler.videoListener.getSceneList()) {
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
                int index = handler.editDataHandler.getCollages().indexOf(info);
                IPip target;
                // The collage goes back before the one that follows it in editDataHandler's
                // collage list. For the last collage, or one not in the list, the target is null.
                if (index >= 0
                        && index < handler.editDataHandler.getCollages().size() - 1) {
                    target = (IPip) handler.editDataHandler.getCollages().get(index + 1);
                } else
                    target = null;
                DataManager.upInsertCollage(handler.videoListener.getEditorVideo(),
                        info, target);
            }
        }
    }

    @Override
    public void onCaptionEdit() {
        Object obj = handler.menuHandleListener.getCurrent();
        // Same id rule as onNewCaption: -1 when the current item is not a caption.
        int id = -1;
        if (obj instanceof WordCaptionInfoExt) {
            id = ((WordCaptionInfoExt) obj).getId();
            seekToExt((WordCaptionInfoExt) obj);
        }

        // Unlike onNewCaption, this passes a null first argument to updateCv along with the id.
        handler.captionMenuHelper.updateCv(null, id);
    }

    @Override
    public void onAddAudio() {
        // onCollageChanged runs before the canAdd check, so it runs even when the audio panel does
        // not open.
        handler.collageListener.onCollageChanged();
        if (handler.menuHandleListener.canAdd()) {
            if (handler.audioFragment == null) {
                handler.audioFragment = AudioFragment.newInstance();
            }

            handler.showFragment(handler.audioFragment);
        }
    }

    @Override
    public void onEffect() {
        if (handler.menuHandleListener.canAdd()) {
            handler.showEffects();
        }
    }

    @Override
    public void onVoiceChange() {
        if (handler.voiceChangerFragment == null) {
            handler.voiceChangerFragment = VoiceChangerFragment.newInstance();
        }

        int type = handler.editDataHandler.getDisplayMode();

        // Mode 4 binds the current item as a SoundInfo. Mode 5 casts getCurrent() to CollageInfo
        // rather than calling getCollageInfo() as onEqualizer does. Other modes keep the last
        // binding.
        if (type == 4)
            handler.voiceChangerFragment.setSoundInfo((SoundInfo) handler.menuHandleListener.getCurrent());
        else if (type == 5)
            handler.voiceChangerFragment.setCollageInfo((CollageInfo) handler.menuHandleListener.getCurrent());

        handler.showFragment(handler.voiceChangerFragment);
    }

    @Override
    public void onSubtitleFile() {
        // Same picker as onCaptionFile, with any MIME type accepted, but the overwrite flag is set
        // to true.
        handler.importingSrt = true;
        handler.safLauncher.launch(new SAFRequst(new String[]{"*/*"}, false));
    }

    @Override
    public void onUpsideDown() {
        handler.menuHandleListener.flip();
    }

    @Override
    public void onAddWatermark() {
        if (handler.menuHandleListener.canAdd()) {
            // Edit mode 9 is set before the default OSD item is added.
            handler.editDataHandler.setEditMode(9);
            EditMenuHandler.addDefaultOsd(handler);
        }
    }

    @Override
    public void onSpeed() {
        if (handler.speedFragment == null) {
            handler.speedFragment = SpeedFragment.newInstance();
        }
        // The branch is chosen by the param handler's edit mode, not by editDataHandler's display
        // mode as in the other speed and sound panels.
        int mode = handler.videoListener.getParamHandler().getEditMode();
        if (mode == 5) {
            handler.speedFragment.bindCollage((CollageInfo) handler.menuHandleListener.getCurrent());
        } else if (mode == 4) {
            handler.speedFragment.bindSound((SoundInfo) handler.menuHandleListener.getCurrent());
        } else {
            // This path also reaches the refreshView below, so it refreshes twice. Every path
            // refreshes once after binding.
            handler.speedFragment.refreshView();
            handler.menuHandleListener.onMainEdit();
        }
        handler.speedFragment.refreshView();
        handler.showFragment(handler.speedFragment);
    }

    @Override
    public void onAnimation() {
        if (handler.inAnimFragment == null)
            handler.inAnimFragment = MediaAnimFragment.newInstance();

        // Same callback wiring as onPipAnim, but for the separate main-media fragment, which is
        // bound to the main item through prepare() and select().
        handler.inAnimFragment.setPaintCallback((animInfo) -> EditMenuHandler.showAnimPaint(handler, animInfo, handler.inAnimFragment));

        // Playback stops and main edit begins before the panel opens.
        handler.menuHandleListener.stopPlay();
        handler.menuHandleListener.onMainEdit();
        handler.showFragment(handler.inAnimFragment);
    }

    @Override
    public void onShelter() {
        handler.showFace();
    }

    @Override
    public void onPictureDuration() {
        if (handler.pictureDurationFragment == null) {
            handler.pictureDurationFragment = PictureDurationFragment.newInstance();
        }

        // Only mode 5 with a current item and mode 1 show the panel. Every other case returns
        // after creating the fragment.
        if (handler.editDataHandler.getDisplayMode() == 5) {
            if (handler.menuHandleListener.getCurrent() == null) return;
            handler.pictureDurationFragment.setCollageInfo((CollageInfo) handler.menuHandleListener.getCurrent());
        } else if (handler.editDataHandler.getDisplayMode() == 1) {
            handler.pictureDurationFragment.refreshView();
        } else {
            return;
        }

        handler.showFragment(handler.pictureDurationFragment);
    }

    @Override
    public void onDoubleCaption() {
        Object obj = handler.menuHandleListener.getCurrent();
        if (obj instanceof WordPagCaptionInfoExt) {
            // Pag captions open the pag menu with true as the last argument. Every other item goes
            // to setType with the caption id, or -1 for a non-caption.
            int index = ((WordPagCaptionInfoExt) obj).getAnimTemplate() == 1 ? TextBaseFragmentPag.menuStyleIndex : TextBaseFragment.textTemplateMenuIndex;
            handler.showPagCaptionMenu((WordPagCaptionInfoExt) obj, index, true);
        } else {
            int id = -1;
            if (obj instanceof WordCaptionInfoExt) {
                id = ((WordCaptionInfoExt) obj).getId();
                seekToExt((WordCaptionInfoExt) obj);
            }
            handler.captionMenuHelper.setType(id);
        }
    }

    @Override
    public void onTextTemplate() {
        handler.setSubtitleMenuType(TextBaseFragment.textTemplateMenuIndex);
    }

    @Override
    public void onStickerAnim() {
        if (handler.stickerAnimFragment == null) {
            // The fragment is created once with the resource type URL and the effect URL. It is
            // rebound to the current sticker and gets a fresh callback on every open.
            handler.stickerAnimFragment = StickerAnimFragment.newInstance(handler.uiConfig.mResTypeUrl, handler.uiConfig.getEffectUrl());
        }
        handler.stickerAnimFragment.bindSticker((StickerInfo) handler.menuHandleListener.getCurrent());
        handler.stickerAnimFragment.setPaintCallback((animInfo) -> EditMenuHandler.showAnimPaint(handler, animInfo, handler.stickerAnimFragment));

        handler.showFragment(handler.stickerAnimFragment);
    }

    @Override
    public void onPipRecorder() {
        if (handler.menuHandleListener.canAdd()) {
            if (handler.recordFragment == null) {
                handler.recordFragment = RecordFragment.newInstance();
            }

            handler.showFragment(handler.recordFragment);
        }
    }

    @Override
    public void onPipSwitch() {
        // Enables playback. onSwitchPip calls the same method with false.
        handler.menuHandleListener.setPlaybackEnabled(true);
    }

    @Override
    public void onBackToLevel3() {
        if (handler.menuHandleListener != null) {
            // Undo runs first. Then mode 5 turns morph off on the drag view, and cutoutShown is
            // cleared in every mode.
            handler.menuHandleListener.onUndo();
        }
        if (handler.editDataHandler.getDisplayMode() == 5)
            handler.editPipHandler.getDragView().setMorphEnabled(false);
        handler.cutoutShown = false;
    }

    @Override
    public void onAdjust() {
        // Nothing is launched when there is no current item. Otherwise the adjust screen is
        // launched with the collage, true and request code 622.
        if (handler.menuHandleListener.getCurrent() != null)
            PipSubtitleActivity.launch(handler.context, (CollageInfo) handler.menuHandleListener.getCurrent(), true, 622);
    }

    @Override
    public void onBatchEdit() {
        handler.showSubtitleBatchEdit();
    }

    @Override
    public void onBlurry() {
        if (handler.blurryFragment == null) {
            handler.blurryFragment = BlurryFragment.newInstance();
        }
        int mode = handler.editDataHandler.getDisplayMode();
        if (mode == 1) {
            handler.blurryFragment.refreshView();
        } else if (mode == 5) {
            handler.blurryFragment.setCollageInfo(handler.menuHandleListener.getCollageInfo());
        }
        handler.showFragment(handler.blurryFragment);
    }

    @Override
    public void onTextColor() {
        handler.setSubtitleMenuType(TextBaseFragment.styleMenuIndex);
    }

    @Override
    public void onSwitchPip() {
        handler.menuHandleListener.setPlaybackEnabled(false);
    }

    @Override
    public void onTextToSpeech() {
        // The current item is cast to WordBaseExt. A null current item is passed on as null.
        WordBaseExt obj = (WordBaseExt) handler.menuHandleListener.getCurrent();
        handler.showTextToSpeechFragment(obj);
    }

    @Override
    public void onIdentifySubtitles() {
        // A network check result of 0 shows the network error. Any other value opens caption
        // identification.
        if (CoreUtils.checkNetworkInfo(handler.context) == 0)
            EditMenuHandler.showAlertRes(handler, R.string.vemultitrack_task_net_error);
        else
            handler.showIdentifyCaption();
    }

    @Override
    public void onBeauty(boolean enabled) {
        // The panel receives the negation of the flag it was given.
        handler.showBeauty(!enabled);
    }

    @Override
    public void onRotate() {
        int mode = handler.editDataHandler.getDisplayMode();
        // Mode 1 calls startPlayback on the menu listener, and mode 5 rotates the current collage.
        // Other modes do nothing.
        if (mode == 1) {
            handler.menuHandleListener.startPlayback();
        } else if (mode == 5) {
            handler.editPipHandler.rotateCollage();
        }
    }

    @Override
    public void onExtractMusic() {
        // The picked video's sound comes back to the edit activity as request 616.
        SdkEntry.extractMusic((Activity) handler.context, 616);
    }

    @Override
    public void onReplace() {
        // Pads always clear through the menu listener, whatever the mode. Phones do the same only
        // in mode 1.
        if (handler.isPad) {
            handler.menuHandleListener.onClear();
        } else {
            int mode = handler.editDataHandler.getDisplayMode();
            if (mode == 1) {
                handler.menuHandleListener.onClear();
            } else if (mode == 5) {
                MediaObject current = ((CollageInfo) handler.menuHandleListener.getCurrent()).getMediaObject();
                // A video collage is replaced through launchWithDuration, which receives the
                // current duration as converted by floatToMillis. Non-video media use
                // launchForReplace with 2 when the collage has added text and 0 otherwise. All of
                // these use request code 611.
                if (current.getMediaType() == MediaType.MEDIA_VIDEO_TYPE)
                    SelectMediaActivity.launchWithDuration(handler.context, 0, false, Utils.floatToMillis(current.getDuration()), 611, true);
                else {
                    if (!((CollageInfo) handler.menuHandleListener.getCurrent()).getAddTextList().isEmpty()) {
                        SelectMediaActivity.launchForReplace(handler.context, 2, false, 611, true);
                    } else {
                        SelectMediaActivity.launchForReplace(handler.context, 0, false, 611, true);
                    }
                }
            }
        }
    }

    @Override
    public void onCaptionPk() {
        // The only case that is blocked is display mode 7 while canAdd() is false. Every other
        // mode opens the menu even when nothing can be added.
        if (handler.menuHandleListener.canAdd() || handler.editDataHandler.getDisplayMode() != 7)
            handler.showCaptionMenuAlt();
    }

    @Override
    public void onTrack() {
        if (handler.trackFragment == null) {
            handler.trackFragment = TrackFragment.newInstance();
        }
        // Only an ITracker tag opens tracking. Any other tag leaves the fragment created but not
        // shown.
        Object obj = handler.menuHandleListener.getTagForState(false);
        if (obj instanceof ITracker) {
            String string = handler.context.getString(R.string.vemultitrack_tracking);
            int mode = handler.editDataHandler.getDisplayMode();
            // The type checks run in order, and the first match picks the hint. The mode starts as
            // the display mode, and only MOInfo replaces it: type 9 gives 9, type 9999 gives 9999,
            // and any other type gives 999.
            if (obj instanceof StickerInfo) {
                string = handler.context.getString(R.string.vemultitrack_sticker_tracking);
            } else if (obj instanceof MagnifierEffectInfo) {
                // keeps the default hint and mode
            } else if (obj instanceof MOInfo) {
                if (((MOInfo) obj).getType() == 9) {
                    mode = 9;
                } else if (((MOInfo) obj).getType() == 9999) {
                    mode = 9999;
                } else {
                    mode = 999;
                }
            } else if (obj instanceof WordInfoExt) {
                string = handler.context.getString(R.string.vemultitrack_text_tracking);
            } else if (obj instanceof WordPagCaptionInfoExt) {
                string = handler.context.getString(R.string.vemultitrack_text_tracking);
            } else if (obj instanceof WordCaptionInfoExt) {
                string = handler.context.getString(R.string.vemultitrack_caption_tracking);
            }

            // The undo entry carries the chosen hint and mode. It is recorded before the fragment
            // takes the tracker.
            handler.videoListener.getParamHandler().recordUndoWithMode(string, mode);
            handler.trackFragment.setTracker((ITracker) obj, mode);
            handler.showFragment(handler.trackFragment);
        }
    }

    @Override
    public void onParticle() {
        if (handler.menuHandleListener.canAdd()) {
            if (handler.particleFragment == null) {
                handler.particleFragment = ParticleFragment.newInstance();
            }

            handler.showFragment(handler.particleFragment);
        }
    }

    /**
     * Seeks only when the playhead lies outside [start, end], and then lands 50 units after the
     * start. With start 2000, end 4000 and position 5000, it seeks to 2050. Position 3000 causes
     * no seek.
     */
    public final void seekToExt(WordBaseExt info) {
        int time = handler.videoListener.getCurrentPosition();
        if (!(info.getStart() <= time && time <= info.getEnd()))
            handler.videoListener.onSeekTo(info.getStart() + 50, false);
    }

    @Override
    public void onFilter() {
        // Pads use the cached FilterFragment, built once from three config values. Phones open the
        // filter panel with null instead.
        if (handler.isPad) {
            if (handler.filterFragment == null)
                handler.filterFragment = FilterFragment.newInstance(handler.uiConfig.mResTypeUrl, handler.uiConfig.filterUrl, handler.uiConfig.mMinVerFilter);

            int mode = handler.editDataHandler.getDisplayMode();

            // Mode 5 binds the collage's media and mode 7 edits the current FilterInfo, both at
            // the current position. Mode 1 enters main edit. In any mode, the fragment is then
            // shown.
            if (mode == 5)
                handler.filterFragment.setMediaObject(((CollageInfo) handler.menuHandleListener.getCurrent()).getMediaObject(), handler.videoListener.getCurrentPosition());
            else if (mode == 7)
                handler.filterFragment.editFilterInfo((FilterInfo) handler.menuHandleListener.getCurrent(), handler.videoListener.getCurrentPosition());
            else if (mode == 1)
                handler.menuHandleListener.onMainEdit();

            handler.showFragment(handler.filterFragment);
        } else {
            handler.showFilterPanel(null);
        }
    }

    @Override
    public void onLevel() {
        if (handler.levelFragment == null) {
            handler.levelFragment = LevelFragment.newInstance();
        }
        // The start of the current data group item is adjusted before the level panel opens. The
        // panel itself is not bound here.
        TimeDataInfo dataInfo = handler.dataGroupView.getCurrentData();
        if (dataInfo != null) {
            handler.adjustDataGroupStart(dataInfo);
        }
        handler.showFragment(handler.levelFragment);
    }

    public final void showStickerFragment() {
        // The fragment is created once, with the drag handler of that moment. It is rebound to the
        // current sticker on every call.
        if (handler.shelterFromFragment == null) {
            handler.shelterFromFragment = ShelterFromFragment.newInstance(handler.uiConfig.mResTypeUrl, handler.uiConfig.getEffectUrl(), handler.uiConfig.mMinVerEffect);
            handler.shelterFromFragment.setDragHandler(handler.menuHandleListener.getDragHandler());
        }

        handler.shelterFromFragment.setSticker((StickerInfo) handler.menuHandleListener.getCurrent());
        handler.showFragment(handler.shelterFromFragment);
    }

    @Override
    public void onCrop() {
        int mode = handler.editDataHandler.getDisplayMode();
        // Mode 1 calls onRedo on the menu listener. Mode 5 is stopped by a locked size before any
        // scene is built.
        if (mode == 1) {
            handler.menuHandleListener.onRedo();
        } else if (mode == 5) {
            if (handler.editPipHandler.isSizeLocked()) {
                EditMenuHandler.showAlertText(handler, handler.context.getString(R.string.locking_size_prompt));
                return;
            }
            Object obj = handler.menuHandleListener.getCurrent();
            if (obj instanceof CollageInfo) {
                Scene scene = ResultHelper.createSceneFromCollage((CollageInfo) obj);
                // Pads apply the crop scene in place and phones launch the crop screen. Both pass
                // the angle lock and request code 610.
                if (handler.isPad) {
                    handler.menuHandleListener.applySceneChange(scene, handler.editPipHandler.isAngleLocked(), 610);
                } else {
                    CropRotateMirrorActivity.launchWithoutProgress(handler.context, scene, handler.editPipHandler.isAngleLocked(), 610);
                }
            }
        }
    }

    @Override
    public void onSubtitleTemplate() {
        if (handler.menuHandleListener.canAdd()) {
            // The subtitle panel is confirmed before the template menu opens, and both happen only
            // when canAdd() allows.
            handler.onSubtitleSure();
            handler.showSubtitleMenuWith(TextBaseFragment.textTemplateMenuIndex, false);
        }
    }

    @Override
    public void onSplit() {
        if (handler.editDataHandler.getDisplayMode() == 5) {
            // splitCollage reports failure by returning false, which shows the split error.
            if (!handler.editPipHandler.splitCollage()) {
                EditMenuHandler.showAlertText(handler, handler.context.getString(R.string.error_split_no));
            }
        } else
            handler.menuHandleListener.onSplit();
    }

    @Override
    public void onNewSubtitleTemplate() {
        // A null caption makes the pag menu open on the template index for a new caption.
        handler.showPagCaptionMenu(null, TextBaseFragment.textTemplateMenuIndex, false);
    }

    @Override
    public Object getCurrent() {
        return handler.menuHandleListener.getCurrent();
    }

    @Override
    public void onResetFunction() {
        handler.menuHandleListener.onReset();
    }

    @Override
    public void onGraffiti() {
        // The tag is read with true here, while onTrack and onEdit read it with false.
        Object obj = handler.menuHandleListener.getTagForState(true);
        if (obj instanceof MOInfo) {
            int type = ((MOInfo) obj).getType();
            // MOInfo types 9, 9999 and 999 reuse the mosaic, watermark and add-watermark actions,
            // which each apply their own canAdd check. Other MOInfo types do nothing.
            if (type == 9) {
                onMosaic();
            } else if (type == 9999) {
                onWatermark();
            } else if (type == 999) {
                onAddWatermark();
            }
        } else if (obj instanceof GraffitiInfo) {
            if (handler.doodleFragment == null) {
                handler.doodleFragment = DoodleFragment.newInstance();
            }
            // The doodle view is set again on every open, not only when the fragment is created.
            handler.doodleFragment.setDoodleView((DoodleView) handler.rootView.findViewById(R.id.doodleView));
            handler.showFragment(handler.doodleFragment);
        } else if (obj instanceof DoodleInfo) {
            // This DoodleNewFragment is the same instance that onDoodle creates and shows.
            if (handler.doodleNewFragment == null) {
                handler.doodleNewFragment = DoodleNewFragment.newInstance(false);
                handler.doodleNewFragment.setTextColorPicker((TextColorpickerView) handler.rootView.findViewById(R.id.text_color_picker));
            }
            handler.showFragment(handler.doodleNewFragment);
        }
    }

    @Override
    public void onFlipHorizontal() {
        // Mode 5 mirrors the collage horizontally. Every other mode calls setEditable(true) on the
        // menu listener.
        if (handler.editDataHandler.getDisplayMode() == 5) {
            handler.editPipHandler.mirrorHorizontal();
        } else
            handler.menuHandleListener.setEditable(true);
    }

    @Override
    public void onRecognizeSubtitles() {
        // The caption panel is confirmed first, even when an alert follows.
        handler.onCaptionSure();
        if (handler.videoListener.getSceneList() != null) {
            // The prompt is shown only when the media is muted, there is no audio, and the music
            // list is null or empty. Any single source of sound allows identification.
            if (handler.editDataHandler.isMediaMute() && handler.editDataHandler.getAudioList().isEmpty()
                    && (handler.editDataHandler.getMusicList() == null || handler.editDataHandler.getMusicList().isEmpty())) {
                EditMenuHandler.showAlertText(handler, handler.context.getString(R.string.auto_prompt));
            } else
                handler.showIdentify();
        } else
            EditMenuHandler.showAlertText(handler, handler.context.getString(R.string.error_scene_none));
    }

    @Override
    public void onMirrorVertical() {
        int mode = handler.editDataHandler.getDisplayMode();
        if (mode == 1) {
            handler.menuHandleListener.setEditable(false);
        } else if (mode == 5) {
            handler.editPipHandler.mirrorVertical();
        }
    }

    @Override
    public void onRectAdjust() {
        if (handler.rectAdjustFragment == null) {
            handler.rectAdjustFragment = RectAdjustFragment.newInstance();
        }
        handler.showFragment(handler.rectAdjustFragment);
    }

    @Override
    public void onVolume() {
        if (handler.volumeFragment == null) {
            handler.volumeFragment = VolumeFragment.newInstance();
        }
        int mode = handler.editDataHandler.getDisplayMode();
        // Modes 5 and 3 return when nothing is current. Every other mode casts the current item to
        // SoundInfo, entering main edit first in mode 1. Each setter also receives the mode.
        if (mode == 5) {
            if (handler.menuHandleListener.getCurrent() == null) return;
            handler.volumeFragment.setCollageInfo(mode, (CollageInfo) handler.menuHandleListener.getCurrent());
        } else if (mode != 3) {
            if (mode == 1) {
                handler.menuHandleListener.onMainEdit();
            }
            handler.volumeFragment.setSoundInfo(mode, (SoundInfo) handler.menuHandleListener.getCurrent());
        } else {
            if (handler.menuHandleListener.getCurrent() == null) return;
            handler.volumeFragment.setStickerInfo(mode, (StickerInfo) handler.menuHandleListener.getCurrent());
        }
        handler.showFragment(handler.volumeFragment);
    }

    @Override
    public void onAddMagnifier() {
        // The drag is cancelled before the canAdd check, so it is cancelled even when the
        // magnifier does not open.
        handler.menuHandleListener.getDragHandler().exitEdit();
        if (handler.menuHandleListener.canAdd()) {
            handler.showMagnifierPanel(null);
        }
    }

    @Override
    public void onProportion(float value) {
        if (handler.menuHandleListener != null) {
            // The alpha preview is skipped when no menu listener is attached.
            handler.menuHandleListener.setAlphaPreview(value);
        }
    }

    @Override
    public void onMatting() {
        int mode = handler.editDataHandler.getDisplayMode();
        if (handler.mattingFragment == null) {
            handler.mattingFragment = MattingFragment.newInstance();
            // The loading view is handed over only when the fragment is created.
            handler.mattingFragment.setLoading(handler.loading);
        }
        if (mode == 1) {
            handler.mattingFragment.refreshView();
        } else if (mode == 5) {
            handler.mattingFragment.setCollageInfo(handler.menuHandleListener.getCollageInfo());
        }
        handler.showFragment(handler.mattingFragment);
    }

    @Override
    public void onAddPip() {
        if (handler.menuHandleListener.canAdd()) {
            // Pads add a collage through the collage listener. Phones open the gallery.
            if (handler.isPad) {
                handler.collageListener.onCollageAdd();
            } else {
                handler.showGallery();
            }
        }
    }

    @Override
    public void onMarkInvalid() {
        // Same gate as onCaptionPk: this is blocked only when the mode is 7 and canAdd() is false.
        if (handler.menuHandleListener.canAdd() || handler.editDataHandler.getDisplayMode() != 7)
            handler.showCaptionMenuExtra();
    }

    @Override
    public void onSoundEffect() {
        // A non-empty sound list and canAdd() are both needed. The sound list is handed to the
        // fragment only when it is created.
        if (!handler.soundList.isEmpty() && handler.menuHandleListener.canAdd()) {
            handler.collageListener.onCollageChanged();
            if (handler.soundFragment == null) {
                handler.soundFragment = SoundFragment.newInstance(handler.uiConfig.soundUrl, handler.soundList);
            }
            handler.showFragment(handler.soundFragment);
        }
    }

    @Override
    public void onFreeze() {
        if (handler.editDataHandler.getDisplayMode() == 5) {
            // freezeFrame reports failure with false, which shows the freeze error. Modes other
            // than 5 open the freeze screen.
            if (!handler.editPipHandler.freezeFrame()) {
                EditMenuHandler.showAlertText(handler, handler.context.getString(R.string.error_freeze_no));
            }
        } else
            handler.showFreeze();
    }

    @Override
    public void onNoise() {
        if (handler.noiseFragment == null) {
            handler.noiseFragment = NoiseFragment.newInstance();
        }
        int mode = handler.editDataHandler.getDisplayMode();
        // Mode 5 binds a collage and mode 4 a sound. Any other mode enters main edit, and the
        // panel is shown in every mode.
        if (mode == 5) {
            handler.noiseFragment.setCollageInfo((CollageInfo) handler.menuHandleListener.getCurrent());
        } else if (mode == 4) {
            handler.noiseFragment.setSoundInfo((SoundInfo) handler.menuHandleListener.getCurrent());
        } else {
            handler.menuHandleListener.onMainEdit();
        }
        handler.showFragment(handler.noiseFragment);
    }

    @Override
    public void onPanorama() {
        int mode = handler.editDataHandler.getDisplayMode();
        if (handler.vrFragment == null) {
            handler.vrFragment = VRFragment.newInstance();
        }
        // Mode 1 stops playback and enters main edit. Mode 5 hides the drag views and binds the
        // collage's media. Other modes create the fragment but show nothing.
        if (mode == 1) {
            handler.vrFragment.refreshView();
            handler.menuHandleListener.stopPlay();
            handler.menuHandleListener.onMainEdit();
            handler.showFragment(handler.vrFragment);
        } else if (mode == 5) {
            handler.editPipHandler.hideDragViews();
            handler.vrFragment.setMediaObject(((CollageInfo) handler.menuHandleListener.getCurrent()).getMediaObject());
            handler.showFragment(handler.vrFragment);
        }
    }

    @Override
    public void onCancel() {
        // The menu is hidden before onExit, and onExit is skipped when no listener is attached.
        handler.setMenuVisible(false);
        if (handler.menuHandleListener != null) {
            handler.menuHandleListener.onExit();
        }
    }

    @Override
    public void onCopy() {
        if (handler.editDataHandler.getDisplayMode() == 5) {
            // copyCollage reports failure with false. Modes other than 5 copy through the menu
            // listener.
            if (!handler.editPipHandler.copyCollage()) {
                EditMenuHandler.showAlertText(handler, handler.context.getString(R.string.error_copy_no));
            }
        } else
            handler.menuHandleListener.onCopy();
    }

    @Override
    public void onDelete() {
        handler.menuHandleListener.onDelete();
    }

    @Override
    public void onEdit() {
        int mode = handler.editDataHandler.getDisplayMode();
        if (mode == 3) {
            // Mode 3 opens the sticker or word template editor by the current item's type. Any
            // other item does nothing.
            Object current = handler.menuHandleListener.getCurrent();
            if (current instanceof StickerInfo) {
                handler.showSticker();
            } else if (current instanceof WordTemplateInfo) {
                handler.showWordTemplate(false);
            }
        } else if (mode == 9) {
            if (handler.osdFragment == null) {
                handler.osdFragment = OSDFragment.newInstance();
            }
            // The tag is cast to MOInfo without a check. Items whose name contains the osd_rb_osd
            // string do not open the panel, but edit mode 9 is set first either way.
            MOInfo info = (MOInfo) handler.menuHandleListener.getTagForState(false);
            handler.editDataHandler.setEditMode(9);
            if (!info.getName().contains(handler.context.getString(R.string.osd_rb_osd))) {
                // Mosaic mode is on when the style id equals the ordinal of
                // DewatermarkObject.Type.mosaic.
                handler.osdFragment.setMosaicMode(info.getStyleId() == DewatermarkObject.Type.mosaic.ordinal());
                handler.osdFragment.setCurrentInfo(info);
                handler.showFragment(handler.osdFragment);
            }
        } else if (mode == 6) {
            Object current = handler.menuHandleListener.getCurrent();
            // A sticker in mode 6 goes to the shelter panel and stops here. Any other item opens
            // the effects panel, bound to it when it is an ExtEffectInfo and to null otherwise.
            if (current instanceof StickerInfo) {
                showStickerFragment();
                return;
            }
            if (handler.effectsFragment == null) {
                handler.effectsFragment = EffectsFragment.newInstance(handler.uiConfig.mResTypeUrl, handler.uiConfig.getEffectUrl(), handler.uiConfig.mMinVerEffect);
            }
            if (current instanceof ExtEffectInfo) {
                handler.effectsFragment.setEffectInfo((ExtEffectInfo) current);
            } else {
                handler.effectsFragment.setEffectInfo(null);
            }
            handler.showFragment(handler.effectsFragment);
        } else if (mode == 20) {
            Object current = handler.menuHandleListener.getCurrent();
            if (current instanceof MagnifierEffectInfo) {
                // The drag edit is left at once, and the magnifier panel opens 100 ms later
                // through uiHandler, with the item captured when the tap happened.
                handler.menuHandleListener.getDragHandler().exitEdit();
                handler.uiHandler.postDelayed(() -> handler.showMagnifierPanel((MagnifierEffectInfo) current), 100L);
            }
        }
    }

    @Override
    public CollageInfo getCollageInfo() {
        return handler.menuHandleListener.getCollageInfo();
    }

    @Override
    public void onNewFilter() {
        handler.showFilter();
    }

    @Override
    public void onTextFlower() {
        // Opens the caption menu at TextBaseFragment.flowerMenuIndex.
        handler.setSubtitleMenuType(TextBaseFragment.flowerMenuIndex);
    }

    @Override
    public void onAdd() {
        handler.showGallery();
    }

    @Override
    public void onAlpha() {
        if (handler.alphaFragment == null) {
            handler.alphaFragment = AlphaFragment.newInstance();
        }
        int mode = handler.editDataHandler.getDisplayMode();
        // Modes 31 and 3 bind the current item as a sticker. Mode 5 binds a collage, and every
        // other mode refreshes for the main media.
        if (mode != 31 && mode != 3) {
            if (mode == 5) {
                handler.alphaFragment.setCollageInfo((CollageInfo) handler.menuHandleListener.getCurrent());
            } else {
                handler.alphaFragment.refreshView();
            }
        } else {
            handler.alphaFragment.setStickerInfo((StickerInfo) handler.menuHandleListener.getCurrent());
        }
        handler.showFragment(handler.alphaFragment);
    }

    @Override
    public void onTextBubble() {
        handler.onSubtitleSure();
        // BUBBLE has ordinal 3 in MenuType, after STYLE 0, FLOWER 1 and TEXT_TEMPLATE 2. The
        // subtitle panel is confirmed before switching.
        handler.setSubtitleMenuType(MenuType.BUBBLE.ordinal());
    }

    @Override
    public void onCurveSpeed() {
        if (handler.speedCurveFragment == null) {
            handler.speedCurveFragment = SpeedCurveFragment.newInstance();
        }
        if (handler.editDataHandler.getDisplayMode() == 5) {
            if (handler.menuHandleListener.getCurrent() == null) return;
            handler.speedCurveFragment.setCollageInfo((CollageInfo) handler.menuHandleListener.getCurrent());
        } else if (handler.editDataHandler.getDisplayMode() == 4) {
            if (handler.menuHandleListener.getCurrent() == null) return;
            handler.speedCurveFragment.setSoundInfo((SoundInfo) handler.menuHandleListener.getCurrent());
        }
        // The speed curve fragment is shown through switchToFragment rather than showFragment. Modes
        // 5 and 4 return early when nothing is current.
        handler.menuHandleListener.stopPlay();
        handler.switchToFragment(handler.speedCurveFragment, false, true);
    }

    @Override
    public void onNewAdjust() {
        if (handler.toningFragment == null) {
            // The filter switch listener is attached only when the fragment is created.
            handler.toningFragment = ToningFragment.newInstance(false);
            handler.toningFragment.setOnClickFASwitch(new EditMenuFilterSwitchListener(this));
        }
        if (handler.editDataHandler.getDisplayMode() == 5) {
            if (handler.menuHandleListener.getCurrent() == null) return;
            handler.toningFragment.setMediaObject(((CollageInfo) handler.menuHandleListener.getCurrent()).getMediaObject(), handler.videoListener.getCurrentPosition());
        } else if (handler.editDataHandler.getDisplayMode() == 7) {
            // In mode 7 with nothing current, pads return, and phones show the panel unbound.
            if (handler.menuHandleListener.getCurrent() == null) {
                if (handler.isPad) {
                    return;
                }
            } else {
                FilterInfo filterInfo = (FilterInfo) handler.menuHandleListener.getCurrent();
                // A FilterInfo with no media params opens the panel without binding.
                if (filterInfo.getMediaParamImp() != null) {
                    handler.toningFragment.bindEffectInfo(filterInfo, handler.videoListener.getCurrentPosition());
                }
            }

        } else if (handler.editDataHandler.getDisplayMode() == 1) {
            // Main edit begins before the scene's params are loaded into the panel.
            handler.menuHandleListener.onMainEdit();
            handler.toningFragment.loadSceneParams();
        }
        handler.showFragment(handler.toningFragment);
    }

    @Override
    public void onDoodle() {
        if (handler.menuHandleListener.canAdd()) {
            if (handler.doodleNewFragment == null) {
                handler.doodleNewFragment = DoodleNewFragment.newInstance(false);
                handler.doodleNewFragment.setTextColorPicker((TextColorpickerView) handler.rootView.findViewById(R.id.text_color_picker));
            }
            handler.showFragment(handler.doodleNewFragment);
        }
    }

    @Override
    public void onPagText(boolean switchValue) {
        handler.addPagSubtitle(switchValue);
    }

    @Override
    public void onMute() {
        handler.menuHandleListener.onSave();
    }

    @Override
    public void onMarkImportant() {
        // The loading view is passed so applyAll can use it. The method name does not describe
        // what it calls.
        handler.captionMenuHelper.applyAll(handler.loading);
    }

    @Override
    public void onMixed() {
        if (handler.mixedModeFragment == null) {
            handler.mixedModeFragment = MixedModeFragment.newInstance();
        }

        // The fragment is created before this check, so it exists even when nothing is current.
        if (handler.menuHandleListener.getCurrent() == null) {
            return;
        }

        handler.mixedModeFragment.bindMediaObject(((CollageInfo) handler.menuHandleListener.getCurrent()).getMediaObject());

        handler.showFragment(handler.mixedModeFragment);

        // The undo entry is recorded with mode 5 after the panel is shown.
        handler.videoListener.getParamHandler().recordUndoWithMode(handler.context.getString(R.string.edit_menu_mixed_mode), 5);
    }

    @Override
    public void onCanvasColor() {
        if (handler.canvasFragment3 == null) {
            handler.canvasFragment3 = CanvasFragment.newInstance(handler.uiConfig.backgroundUrl);
            handler.canvasFragment3.setTextColorPicker((TextColorpickerView) handler.rootView.findViewById(R.id.text_color_picker));
        }
        handler.canvasFragment3.setTab(0);
        handler.canvasFragment3.refreshView();
        handler.showFragment(handler.canvasFragment3);
    }

    @Override
    public void onAddMusic() {

        if (handler.menuHandleListener.canAdd()){
            // The music check answers asynchronously. canAdd() is checked only before the call,
            // not when the callback runs.
            ServiceHelper.isMusicEnabled(b -> {
                if (b) {
                    // When music is enabled, the music launcher runs with a null input and the
                    // fragment path is skipped.
                    handler.musicLauncher.launch(null);
                } else {
                    if (handler.musicFragment == null) {
                        // The fragment is created once, from the sound type URL and the sound URL.
                        handler.musicFragment = MusicFragment.newInstance(handler.uiConfig.soundTypeUrl, handler.uiConfig.soundUrl);
                    }
                    handler.collageListener.onCollageChanged();
                    // Pads switch fragments in place, while phones go through switchToFragment with
                    // different flags.
                    if (handler.isPad) {
                        handler.showFragment(handler.musicFragment);
                    } else {
                        handler.switchToFragment(handler.musicFragment, true, false);
                    }
                }
            });
        }

    }

    @Override
    public void onTextAnim(boolean show) {
        if (show) {
            // ANIM has ordinal 4. A false flag does nothing.
            handler.setSubtitleMenuType(MenuType.ANIM.ordinal());
        }
    }

    @Override
    public void onTextAlign() {
        // POSITION has ordinal 5 in MenuType.
        handler.setSubtitleMenuType(MenuType.POSITION.ordinal());
    }

    @Override
    public void onSticker() {
        if (handler.menuHandleListener.canAdd()) {
            handler.addSticker();
        }
    }

    @Override
    public void onMixChanged(float value) {
        // The value goes to the first match only: the sticker fragment in mode 3, the beat
        // fragment in mode 4, or the audio fragment when it is the current fragment.
        int mode = handler.editDataHandler.getDisplayMode();
        if (handler.stickerFragment != null && mode == 3) {
            handler.stickerFragment.setProgress(value);
        } else if (handler.kadianFragment != null && mode == 4) {
            handler.kadianFragment.scrollToTime(value);
        } else if (handler.audioFragment != null && handler.currentFragment instanceof AudioFragment) {
            handler.audioFragment.updateRecordTime(value);
        }
    }

    @Override
    public void onMosaic() {
        // When canAdd() is false, the only call is Objects.toString, which has no effect.
        if (handler.menuHandleListener.canAdd()) {
            // Same flow as onWatermark, but with mosaic mode on.
            if (handler.currentFragment == null || handler.currentFragment != handler.osdFragment || !handler.osdFragment.isVisible()) {
                if (handler.osdFragment == null) {
                    handler.osdFragment = OSDFragment.newInstance();
                }
                handler.osdFragment.setCurrentInfo(null);
                handler.osdFragment.setMosaicMode(true);
                handler.editDataHandler.setEditMode(9);
                handler.showFragment(handler.osdFragment);
            } else {
                handler.osdFragment.setMosaicMode(true);
                handler.editDataHandler.setEditMode(9);
                handler.osdFragment.changeMode(true);
            }
        } else {
            Objects.toString(handler.osdFragment);
        }
    }

    @Override
    public void onNewText() {
        // Opens the style menu index with true, while onSubtitleTemplate passes false for the
        // template index.
        handler.showSubtitleMenuWith(TextBaseFragment.styleMenuIndex, true);
    }

    @Override
    public void onText() {
        // A subtitle is added only when canAdd() allows it. Otherwise the tap is ignored.
        if (handler.menuHandleListener.canAdd()) {
            handler.addSubtitle();
        }
    }
}
