/*
 * Keeps one tool panel at a time above the editor's bottom menu. Most panels are created on first
 * use, cached in fields, bound to the item menuHandleListener reports as current (read according
 * to editDataHandler's display mode) and shown through showFragment and switchToFragment, which
 * hide the previous panel and record currentFragment; closeCurrentFragment undoes this. The
 * constructor registers result launchers and routes speech-recognition results into the edit data.
 * init must run next, since it supplies editDataHandler, menuHandleListener, the caption helper
 * and the picture-in-picture handler that most methods use. Position callbacks end a cutout
 * session, and release drops helpers and cached panels.
 */
package com.pelvovik.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.CorrectionMediaContract;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.fragment.AdjustFragment;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.caption.IdentifyFragmentCaption;
import com.pelvovik.fragment.caption.identify.CaptionEditFragment;
import com.pelvovik.fragment.caption.identify.InvalidTagFragment;
import com.pelvovik.fragment.edit.AlphaFragment;
import com.pelvovik.fragment.edit.AudioDiluteFragment;
import com.pelvovik.fragment.edit.AudioFragment;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.BeautyFragmentNew;
import com.pelvovik.fragment.edit.BlurryFragment;
import com.pelvovik.fragment.edit.BooksStyleFragment;
import com.pelvovik.fragment.edit.CanvasFragment;
import com.pelvovik.fragment.edit.CutoutFragment;
import com.pelvovik.fragment.edit.DoodleFragment;
import com.pelvovik.fragment.edit.DoodleNewFragment;
import com.pelvovik.fragment.edit.EffectsFragment;
import com.pelvovik.fragment.edit.EqualizerFragment;
import com.pelvovik.fragment.edit.FilterFragment;
import com.pelvovik.fragment.edit.FreezeFragment;
import com.pelvovik.fragment.edit.KadianFragment;
import com.pelvovik.fragment.edit.LevelFragment;
import com.pelvovik.fragment.edit.MagnifierFragment;
import com.pelvovik.fragment.edit.MattingFragment;
import com.pelvovik.fragment.edit.MediaAnimFragment;
import com.pelvovik.fragment.edit.MixedModeFragment;
import com.pelvovik.fragment.edit.MusicFragment;
import com.pelvovik.fragment.edit.NoiseFragment;
import com.pelvovik.fragment.edit.OSDFragment;
import com.pelvovik.fragment.edit.PictureDurationFragment;
import com.pelvovik.fragment.edit.ProportionFragment;
import com.pelvovik.fragment.edit.RecordFragment;
import com.pelvovik.fragment.edit.RectAdjustFragment;
import com.pelvovik.fragment.edit.RoleFragment;
import com.pelvovik.fragment.edit.RulerFragment;
import com.pelvovik.fragment.edit.ShakeFragment;
import com.pelvovik.fragment.edit.ShelterFromFragment;
import com.pelvovik.fragment.edit.SoundFragment;
import com.pelvovik.fragment.edit.SpeedCurveFragment;
import com.pelvovik.fragment.edit.SpeedFragment;
import com.pelvovik.fragment.edit.StickerAnimFragment;
import com.pelvovik.fragment.edit.StickerFragment;
import com.pelvovik.fragment.edit.ToningFragment;
import com.pelvovik.fragment.edit.TrackFragment;
import com.pelvovik.fragment.edit.TransitionFragment;
import com.pelvovik.fragment.edit.VRFragment;
import com.pelvovik.fragment.edit.VoiceChangerFragment;
import com.pelvovik.fragment.edit.VolumeFragment;
import com.pelvovik.fragment.edit.WatermarkFragment;
import com.pelvovik.fragment.mask.MaskFragment;
import com.pelvovik.fragment.particle.ParticleFragment;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.fragment.subtitle.CaptionFragment;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.fragment.subtitle.IdentifyFragment;
import com.pelvovik.fragment.subtitle.utils.AudioIdentifyHelper;
import com.pelvovik.fragment.subtitle.MenuType;
import com.pelvovik.fragment.subtitle.SubtitleBatchEditFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.fragment.subtitle.TextBaseFragment;
import com.pelvovik.fragment.subtitle.TextToSpeechFragment;
import com.pelvovik.fragment.subtitle.identify.IdentifyFragmentCaptionCallback;
import com.pelvovik.fragment.subtitle.pag.SubtitleNewFragmentPag;
import com.pelvovik.fragment.subtitle.pag.TextBaseFragmentPag;
import com.pelvovik.fragment.theme.ThemeFragment;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.handler.edit.EditPIPHandler;
import com.pelvovik.handler.edit.EditTextHandler;
import com.pelvovik.handler.edit.MediaCutoutHandler;
import com.pelvovik.handler.internal.Callback;
import com.pelvovik.handler.internal.ICaptionMenuHelper;
import com.pelvovik.handler.task.AsrTask;
import com.pelvovik.handler.task.TaskViewModel;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.OnCollageListener;
import com.pelvovik.listener.OnEditMenuListener;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.listener.VideoMenuHandlerListener;
import com.pelvovik.listener.paint.ChangePaintListener;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordCaptionInfoExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordPagCaptionInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.mvp.model.MOFragmentModel;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ColorpickerView;
import com.pelvovik.ui.DoodleView;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.TrackView;
import com.pelvovik.ui.dialog.MorphDialog;
import com.pelvovik.ui.dialog.TipDialog;
import com.pelvovik.ui.dialog.UnifiedSettingDialog;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.RulerView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.AudioResultHelper;
import com.pelvovik.utils.helper.EffectAdjustHelper;
import com.pelvovik.utils.helper.MOHelper;
import com.pelvovik.utils.helper.SoundHelper;
import com.pelvovik.utils.helper.captionhelper.TextCvHelper;
import com.pelvovik.utils.helper.captionhelper.TextLevelHelper;
import com.pelvovik.vm.RectAdjustFragmentViewModel;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectKeyFrame;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.dalrivio.music.api.MusicContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑功能入口
 */

public class EditMenuHandler implements VideoMenuHandlerListener, PreviewPositionListener, Callback {
    public final Context context;
    public final View rootView;
    /**
     * Shown by the caption and batch operations started from here, such as applying a CV result,
     * translating and batch-applying text settings.
     */
    public final ILoading loading;
    public final FragmentManager fragmentManager;
    public final VideoHandlerListener videoListener;
    /**
     * Taken from the activity in the constructor; the hide message uses it to reach the message
     * layout.
     */
    public IGlobalCallback globalCallback;
    public final UIConfiguration uiConfig;
    /**
     * The panel shown in ll_menu_fragment, or null when none is; switchToFragment sets it,
     * closeCurrentFragment clears it, and the anim-paint confirm callback restores it directly.
     */
    public BaseFragment currentFragment;
    public EditMenuFragment editMenuFragment;
    /**
     * Message code handled by uiHandler: a message with this what resets the bottom margin of the
     * message layout on phones.
     */
    public final int hideMessageCode = 20;
    /**
     * True from the moment the cutout panel opens with the colour picker until onGetPosition hides
     * the picker and confirms, in display mode 1 or 5.
     */
    public boolean cutoutShown = false;
    /**
     * Filled asynchronously with the sound categories fetched in init; release clears it and then
     * sets it to null, which the fetch callback checks for.
     */
    public ArrayList soundList = new ArrayList();
    /**
     * Handles clicks from the menu fragment; setMenuVisible passes it to the menu fragment when
     * that fragment is first created.
     */
    public final OnEditMenuListener editMenuListener = new EditMenuListener(this);
    /**
     * Mosaic models used by addDefaultOsd, rebuilt from the preview container size whenever fewer
     * than three are held.
     */
    public List moModels = new ArrayList();
    /**
     * Passed to the subtitle-file import when the document picker returns.
     */
    public boolean importingSrt = false;
    /**
     * Read after recognition results are merged: when set, and pendingCvUpdate is not, the caption
     * helper updates captions.
     */
    public boolean pendingCaptionUpdate = false;
    /**
     * Checked before pendingCaptionUpdate once recognition results are merged; when set, the
     * caption helper receives the detect list.
     */
    public boolean pendingCvUpdate = false;
    public AlphaFragment alphaFragment;
    public CanvasFragment canvasFragment;
    /**
     * The only canvas panel that setCanvasText writes to.
     */
    public CanvasFragment canvasFragment2;
    public CanvasFragment canvasFragment3;
    public TransitionFragment transitionFragment;
    public SoundFragment soundFragment;
    public VolumeFragment volumeFragment;
    public VoiceChangerFragment voiceChangerFragment;
    public AudioFragment audioFragment;
    public FilterFragment filterFragment;
    public SpeedFragment speedFragment;
    public ToningFragment toningFragment;
    public KadianFragment kadianFragment;
    public OSDFragment osdFragment;
    public EffectsFragment effectsFragment;
    public DoodleFragment doodleFragment;
    public StickerFragment stickerFragment;
    public MixedModeFragment mixedModeFragment;
    public CutoutFragment cutoutFragment;
    public AudioDiluteFragment audioDiluteFragment;
    public AnimPaintFragment animPaintFragment;
    /**
     * The text panel that opened the anim-paint panel, kept so clearAnimPaint can send it back;
     * null while no anim-paint panel is open.
     */
    public BaseFragment previousAnimPaintFragment;
    public IdentifyFragment identifyFragment;
    /**
     * The mosaic item last built by addDefaultOsd, which applyMoInfo hands to the parameter
     * handler.
     */
    public MOInfo moInfo;
    public ThumbNailLineGroup thumbNailLineGroup;
    public DragBorderLineView dragBorderLineView;
    public ColorpickerView colorPickerView;
    public ThemeFragment themeFragment;
    public ViewGroup fragmentContainer;
    /**
     * Read once from the UI configuration; it selects the animated menu, the pausing of panels on
     * switch and the in-layout gallery.
     */
    public final boolean isPad;
    public final EditTextHandler editTextHandler;
    public ActivityResultLauncher mediaSelectLauncher;
    public ActivityResultLauncher musicLauncher;
    public ActivityResultLauncher safLauncher;
    public ActivityResultLauncher correctionLauncher;
    /**
     * Created in init on the thread that calls it; null after release.
     */
    public Handler uiHandler;
    public DataGroupView dataGroupView;
    public TextToSpeechFragment textToSpeechFragment;
    public SubtitleNewFragment subtitleNewFragment;
    public SubtitleNewFragmentPag subtitleNewFragmentPag;
    public CaptionFragment captionFragment;
    /**
     * Built in init; the copy, split, lock and reload methods dereference it without a null check.
     */
    public EditPIPHandler editPipHandler;
    public SubtitleBatchEditFragment subtitleBatchEditFragment;
    public MediaCutoutHandler mediaCutoutHandler;
    public PictureDurationFragment pictureDurationFragment;
    public OnCollageListener collageListener;
    public MagnifierFragment magnifierFragment;
    public RectAdjustFragment rectAdjustFragment;
    public AdjustFragment adjustFragment;
    public ParticleFragment particleFragment;
    /**
     * Tracks running recognition tasks; obtained in init only when the context is a
     * ComponentActivity.
     */
    public TaskViewModel taskViewModel;
    public EditDataHandler editDataHandler;
    /**
     * Supplies the current item, the drag handler and the timeline, and is told when a panel opens
     * or editing starts; set in init.
     */
    public OnMenuHandleListener menuHandleListener;
    public TipDialog tipDialog;
    /**
     * At most one unified-setting dialog exists; showUnifiedSetting returns early while this is
     * non-null.
     */
    public UnifiedSettingDialog unifiedSettingDialog;
    public ICaptionMenuHelper captionMenuHelper;
    public BooksStyleFragment booksStyleFragment;
    public ProportionFragment proportionFragment;
    public RoleFragment roleFragment;
    public BeautyFragmentNew beautyFragment;
    public TrackFragment trackFragment;
    public MaskFragment maskFragment;
    public LevelFragment levelFragment;
    public MorphDialog morphDialog;
    public ShelterFromFragment shelterFromFragment;
    public DoodleNewFragment doodleNewFragment;
    public RulerFragment rulerFragment;
    public ShakeFragment shakeFragment;
    public MediaAnimFragment inAnimFragment, outAnimFragment;
    public StickerAnimFragment stickerAnimFragment;
    public BlurryFragment blurryFragment;
    public MattingFragment mattingFragment;
    public WatermarkFragment watermarkFragment;
    public RecordFragment recordFragment;
    public EqualizerFragment equalizerFragment;
    public NoiseFragment noiseFragment;
    public SpeedCurveFragment speedCurveFragment;
    public MusicFragment musicFragment;
    public VRFragment vrFragment;
    public FreezeFragment freezeFragment;

    public EditMenuHandler(Activity context, View rootView, FragmentManager fragmentManager, ILoading loading) {
        // The activity must implement IGlobalCallback and VideoHandlerListener, and
        // registerLaunchers casts it to ComponentActivity, so any other context fails with
        // ClassCastException during construction.
        this.globalCallback = (IGlobalCallback) context;
        this.uiConfig = SdkEntry.getSdkService().getUIConfig();
        this.isPad = uiConfig.isPad();
        this.context = context;
        this.rootView = rootView;
        this.loading = loading;
        this.fragmentManager = fragmentManager;
        this.videoListener = (VideoHandlerListener) context;
        dataGroupView = rootView.findViewById(R.id.data_group);
        // Recognition runs through this handler. Its callbacks below write into editDataHandler,
        // which is only set in init, so they rely on init having run before any recognition
        // reports back.
        editTextHandler = new EditTextHandler(context, videoListener);
        editTextHandler.setListener(new EditTextHandler.OnTextListener() {
            @Override
            public void onError(int index) {
                // Selects the item at the index that failed and refreshes the menu so it reflects
                // that selection.
                editDataHandler.setSelectIndex(index);

                if (editMenuFragment != null) {
                    editMenuFragment.refreshMenu();
                }
            }

            @Override
            public void onResultReady(ArrayList list, List detectList, boolean exportSuccess) {
                // The task list is cleared first, on every result, including an empty one.
                taskViewModel.clearTasks();
                if (!list.isEmpty()) {
                    boolean isCaption;
                    // Only the first element decides the kind of the whole list, so a list is
                    // expected to hold a single kind of text item.
                    isCaption = list.get(0) instanceof WordCaptionInfoExt;
                    boolean isPag;
                    // When exportSuccess is set, existing data of the same kind is replaced: a
                    // caption list clears captions, a pag-caption list clears pag captions, and
                    // any other list clears both words and pag captions. The caption test is made
                    // first, so it wins if an item passes both.
                    if (exportSuccess) {
                        isPag = list.get(0) instanceof WordPagCaptionInfoExt;
                        if (isCaption) {
                            editDataHandler.clearCaptions();
                        } else if (isPag) {
                            editDataHandler.clearPagCaptions();
                        } else {
                            editDataHandler.clearWords();
                            editDataHandler.clearPagCaptions();
                        }
                    } else {
                        // Otherwise nothing is cleared, and TextLevelHelper assigns levels to the
                        // new items against the existing data before they are added.
                        TextLevelHelper.assignLevels(isCaption, editDataHandler, list);
                    }
                    // Captions go in through addCaptions and are then announced with data-change
                    // code 3003; every other kind, pag captions included, goes through
                    // addWordsWithPips.
                    if (isCaption) {
                        editDataHandler.addCaptions(list);
                        editDataHandler.onDataChanged(3003, true);
                    } else {
                        editDataHandler.addWordsWithPips(list, true);
                    }

                    // The first new item becomes the selection in the edit data.
                    editDataHandler.setSelectIndex(0);
                    if (!list.isEmpty()) {
                        // Only the phone layout without the deluxe option also selects that item
                        // in the preview by its id.
                        if (!isPad && !uiConfig.isDeluxe()) {
                            videoListener.selectDataById(((WordBaseExt) list.get(0)).getId());
                        }
                    }

                    // editMenuFragment exists once init has called setMenuVisible; the menu and
                    // the editor are both refreshed after the data changes.
                    editMenuFragment.refreshMenu();
                    videoListener.getEditor().refresh();
                    // pendingCvUpdate is checked first: with both flags set only updateCv runs,
                    // with the detect list and index -1.
                    if (pendingCvUpdate) {
                        captionMenuHelper.updateCv(detectList, -1);
                    } else if (pendingCaptionUpdate) {
                        captionMenuHelper.updateCaption(-1);
                    }
                } else {
                    // An empty result adds nothing and only shows an auto-hiding alert.
                    showAlertRes(R.string.vemultitrack_data_empty);
                }
            }

            @Override
            public void onTaskFinished(AsrTask task) {
                taskViewModel.removeTask(task);
            }

            @Override
            public void onTaskStarted(AsrTask task) {
                // Tasks are added on start and removed on finish, so the view model holds only
                // those still running.
                taskViewModel.addTask(task);
            }
        });
        // Launchers are registered from the constructor because registerForActivityResult must be
        // called before the activity reaches the started state; findViews then looks up the
        // thumbnail group, colour picker and panel container.
        registerLaunchers();
        findViews();
    }

    private void initUiHandler() {
        // new Handler(Callback) binds to the calling thread's Looper, so init must run on a thread
        // that has one, such as the main thread.
        uiHandler = new Handler(msg -> {
            // Only the phone layout resets the message layout's bottom margin to 0; its layout
            // params must be RelativeLayout params or the cast fails.
            if (msg.what == hideMessageCode) {
                if (!isPad && globalCallback != null) {
                    View view = globalCallback.getMessageLayout();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    params.bottomMargin = 0;
                    view.setLayoutParams(params);
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        });
    }

    public final void registerLaunchers() {
        // Music results are added to the timeline; a null result, such as a cancelled pick, is
        // ignored. Each launcher casts the context to ComponentActivity.
        musicLauncher = ((ComponentActivity) context).registerForActivityResult(new MusicContract(), result -> {
            if (result != null) {
                AudioResultHelper.addMusicToTimeline(result, videoListener, isPad);
            }
        });
        // importingSrt is read when the result arrives, so it must be set before launching.
        safLauncher = ((ComponentActivity) context).registerForActivityResult(new SAFContract(), result -> {
            if (result != null) {
                Srt2WordHelper.importSrtFile(context, result, editDataHandler, videoListener, importingSrt);
            }
        });

        // A corrected scene is applied only when the activity is an AbstractEditActivity, labelled
        // with the correction string.
        correctionLauncher = ((ComponentActivity) context).registerForActivityResult(new CorrectionMediaContract(), result -> {
            if (result != null) {
                if (context instanceof AbstractEditActivity) {
                    ((AbstractEditActivity) context).applyEditedScene(result, R.string.edit_menu_correction);
                }
            }
        });

        // Only the first selected media is added, as a collage, and only for a non-empty result
        // inside an AbstractEditActivity.
        mediaSelectLauncher = ((ComponentActivity) context).registerForActivityResult(new SelectMediaContract(), result -> {
            if (result != null && !result.isEmpty() && context instanceof AbstractEditActivity) {
                try {
                    ResultHelper.addMediaAsCollage(result.get(0), videoListener);
                    // On a pad the menu is made visible again and slid in from the right.
                    if (isPad) {
                        rootView.findViewById(R.id.ll_menu).setVisibility(View.VISIBLE);
                        Animation slide_left_from_right = AnimationUtils.loadAnimation(context, R.anim.slide_left_from_right);
                        rootView.findViewById(R.id.ll_menu).startAnimation(slide_left_from_right);
                    }
                } catch (InvalidArgumentException e) {
                    // An InvalidArgumentException from adding the media is printed and otherwise
                    // dropped, so nothing is added and the menu is not shown again.
                    e.printStackTrace();
                }
            }
        });
    }

    public void setDragBorderView(DragBorderLineView dragBorderLineView) {
        this.dragBorderLineView = dragBorderLineView;
    }

    /**
     * Must follow the constructor and precede most other calls: it stores the listeners and builds
     * the helpers that those calls dereference.
     */
    public void init(RectAdjustFragmentViewModel rectAdjustFragmentViewModel, EditDataHandler editDataHandler, OnMenuHandleListener menuHandleListener, OnCollageListener collageListener) {
        this.collageListener = collageListener;
        this.editDataHandler = editDataHandler;
        this.menuHandleListener = menuHandleListener;
        // The caption helper is built first, before anything else in this method can reach it.
        captionMenuHelper = new CaptionMenuHelper(context, rootView, menuHandleListener, this, videoListener);
        // The menu fragment is created inside setMenuVisible; passing false then hides ll_menu,
        // with the slide-out animation on a pad.
        setMenuVisible(false);
        initUiHandler();
        // The picture-in-picture handler gets the rect-adjust view model and three views: the drag
        // view, the border line view and the lock button.
        editPipHandler = new EditPIPHandler(context, true, videoListener);
        editPipHandler.setViewModel(rectAdjustFragmentViewModel);
        editPipHandler.bindDragView(rootView.findViewById(R.id.drag_pip), rootView.findViewById(R.id.dbl_view), rootView.findViewById(R.id.btn_lock_pip));
        editPipHandler.setListener(new EditPIPHandler.OnPIPHandlerListener() {
            @Override
            public void setControlsVisible(boolean touchAble) {
                // Touchability is passed on only while the mixed-mode panel is the current one.
                if (mixedModeFragment != null && currentFragment == mixedModeFragment) {
                    mixedModeFragment.setTouchable(touchAble);
                }
            }

            // This panel only follows whether the pip can be touched.
            @Override
            public void onStateChanged() {
            }

            @Override
            public void onDataChanged() {
            }

            @Override
            public void onSnapshotReady(Bitmap bitmap) {
            }
        });
        // Hiding is posted to the drag view's queue, so it runs after this method and after the
        // binding above, leaving the drag view hidden until the handler shows it.
        rootView.findViewById(R.id.drag_pip).post(() -> {
            rootView.findViewById(R.id.drag_pip).setVisibility(View.GONE);
        });

        // Makes onGetPosition receive playback positions; release unregisters it.
        videoListener.registerPositionListener(this);

        mediaCutoutHandler = new MediaCutoutHandler(context, videoListener);
        mediaCutoutHandler.setListener(bitmap -> {
            // The cutout panel and its hide-colour callback are created on the first bitmap only
            // and reused afterwards.
            if (cutoutFragment == null) {
                cutoutFragment = CutoutFragment.newInstance();
                // The picker is hidden while the cutout panel asks to hide the colour and shown
                // again, with zoom, when it no longer does. The zoom is set on a posted runnable so it runs
                // after the visibility change.
                cutoutFragment.setHideColorCallback(hide -> {
                    if (hide) {
                        colorPickerView.setVisibility(View.GONE);
                    } else {
                        colorPickerView.setVisibility(View.VISIBLE);
                        colorPickerView.post(() -> {
                            colorPickerView.setShowZoom(true);
                        });
                    }
                });
            }
            // Uses the first media of the current scene, which must hold at least one; the picker
            // gets the bitmap with that media's angle and rect and the preview container's size.
            MediaObject mediaObject = videoListener.getCurrentScene().getAllMedia().get(0);
            colorPickerView.setOriginalDrawable(bitmap, mediaObject.getShowAngle(), mediaObject.getShowRectF(), videoListener.getContainer().getWidth(), videoListener.getContainer().getHeight());
            colorPickerView.setVisibility(View.VISIBLE);
            colorPickerView.setShowZoom(true);
            // Marks the session as open, so the next position callback in display mode 1 or 5
            // hides the picker and confirms.
            cutoutShown = true;
            // Playback stops before the cutout panel opens.
            menuHandleListener.stopPlay();
            cutoutFragment.setMediaObject(mediaObject);
            showFragment(cutoutFragment);
        });
        // Sound categories are fetched only when both URLs are set; a failure is ignored and
        // leaves soundList as it is.
        if (!TextUtils.isEmpty(uiConfig.soundTypeUrl) && !TextUtils.isEmpty(uiConfig.soundUrl)) {
            new SortModel(context, uiConfig.soundTypeUrl, uiConfig.soundUrl, "audio", new SortModel.SortCallBack() {
                @Override
                public void onFailed(String message) {

                }

                @Override
                public void onSortLoaded(ArrayList sortInfo) {
                    // soundList is null after release, so a response that arrives later is
                    // dropped.
                    if (soundList != null && sortInfo != null)
                        soundList.addAll(sortInfo);
                }
            }).getApiSort();
        }
        if (context instanceof ComponentActivity) {
            // The view model is scoped to the activity, so anything that obtains TaskViewModel
            // from the same activity gets this instance.
            taskViewModel = new ViewModelProvider((ComponentActivity) context).get(TaskViewModel.class);
        }
    }

    /**
     * Releases the helpers and unregisters the position listener before dropping panel references.
     * soundList is cleared and then set to null, so it must not be used after this.
     */
    public void release() {
        if (editPipHandler != null) {
            editPipHandler.release();
        }
        if (mediaCutoutHandler != null) {
            mediaCutoutHandler.release();
        }
        if (editTextHandler != null) {
            editTextHandler.onRelease();
        }
        if (videoListener != null)
            videoListener.unregisterPositionListener(this);
        currentFragment = null;
        editMenuFragment = null;
        alphaFragment = null;
        canvasFragment3 = null;
        canvasFragment = null;
        canvasFragment2 = null;
        transitionFragment = null;
        soundFragment = null;
        soundList.clear();
        soundList = null;
        volumeFragment = null;
        voiceChangerFragment = null;
        audioFragment = null;
        filterFragment = null;
        speedFragment = null;
        toningFragment = null;
        kadianFragment = null;
        osdFragment = null;
        effectsFragment = null;
        doodleFragment = null;
        stickerFragment = null;
        mixedModeFragment = null;
        cutoutFragment = null;
        audioDiluteFragment = null;
        animPaintFragment = null;
        themeFragment = null;
        previousAnimPaintFragment = null;
        // Pending hide messages are removed so none runs after release.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        if (captionMenuHelper != null) {
            captionMenuHelper.release();
        }
    }

    /**
     * Called from the constructor. colorPickerView and fragmentContainer may be null if the layout
     * lacks them; only the picker's listener is guarded against that.
     */
    public final void findViews() {
        thumbNailLineGroup = rootView.findViewById(R.id.thumbnail);
        colorPickerView = rootView.findViewById(R.id.color_picker);
        fragmentContainer = rootView.findViewById(R.id.fragment);
        if (colorPickerView != null)
            colorPickerView.setListener(new ColorpickerView.ColorListener() {
                @Override
                public void hide(boolean isPressed) {

                }

                @Override
                public void onColorSelected(int color) {
                    // A picked colour goes to the cutout panel.
                    if (currentFragment != null)
                        cutoutFragment.setColor(color);
                }
            });
    }

    /**
     * Pushes the data group's start line down so the given item's row is visible: startY is the
     * item's level times its rect height, minus 5 dp. For level 2, height 40 px and 2 px per dp, 2
     * × 40 − 10 = 70. The value is only raised, never lowered.
     */
    public final void adjustDataGroupStart(TimeDataInfo timeDataInfo) {
        int startY = (int) (timeDataInfo.getLevel() * timeDataInfo.getShowRectF().height()) - CoreUtils.dpToPixel(5);
        if (dataGroupView.getStartY() < startY) {
            dataGroupView.setStartY(startY);
            dataGroupView.postInvalidate();
        }
    }

    /**
     * Creates the menu fragment once, with editMenuListener, and commits it into ll_menu with
     * commitAllowingStateLoss so it also works after state is saved, at the cost of it being left
     * out of saved state.
     */
    public void setMenuVisible(boolean show) {
        if (editMenuFragment == null) {
            editMenuFragment = new EditMenuFragment();
            editMenuFragment.setListener(editMenuListener);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.ll_menu, editMenuFragment);
            transaction.commitAllowingStateLoss();
        }
        int visibility = show ? View.VISIBLE : View.GONE;
        if (rootView != null) {
            // On a pad the menu slides in or out; on a phone its visibility is set directly.
            if (isPad) {
                if (show) {
                    showMenuAnimated();
                } else {
                    hideMenuAnimated();
                }
            } else
                rootView.findViewById(R.id.ll_menu).setVisibility(visibility);
        }
    }

    public void hideMenuAnimated() {
        // The menu stays visible while it slides out and is set to GONE only when the animation
        // ends.
        Animation slide_right_to_left = AnimationUtils.loadAnimation(context, R.anim.slide_right_to_left);
        rootView.findViewById(R.id.ll_menu).startAnimation(slide_right_to_left);
        slide_right_to_left.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootView.findViewById(R.id.ll_menu).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void showMenuAnimated() {
        // Made visible first so the slide-in animation can be seen.
        rootView.findViewById(R.id.ll_menu).setVisibility(View.VISIBLE);
        Animation slide_left_from_right = AnimationUtils.loadAnimation(context, R.anim.slide_left_from_right);
        rootView.findViewById(R.id.ll_menu).startAnimation(slide_left_from_right);
    }

    public void setEditMenuMode(int mode) {
        // Needs editMenuFragment, which exists once init has run.
        editMenuFragment.mapMenuType(mode);
    }

    public void setEditMenuIndex(int index) {
        // The menu click runs first; if the adjust panel is then current, its onBackPressed is
        // called as well.
        editMenuFragment.handleMenuClick(index);
        if (currentFragment != null) {
            if (currentFragment == adjustFragment) {
                currentFragment.onBackPressed();
            }
        }
    }

    public void setSubtitleMenuType(int menuType) {
        showSubtitleMenuWith(menuType, false);
    }

    public void refreshMenuOnResume() {
        // Acts only while a panel is visible: display mode 1 refreshes the current panel and the
        // menu, mode 8 only the panel, and other modes nothing. currentFragment is expected to be
        // set whenever the container is visible.
        if (rootView.findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            if (editDataHandler.getDisplayMode() == 1) {
                currentFragment.refreshView();
                editMenuFragment.refreshView();
            } else if (editDataHandler.getDisplayMode() == 8) {
                currentFragment.refreshView();
            }
        }
    }

    public void refreshEditMenu() {
        // Delegates to the menu fragment's back handling.
        editMenuFragment.onBackPressed();
    }

    public void closeCurrentFragment() {
        // Caption-edit, invalid-tag and identify-caption panels are removed, since they are made
        // new each time they open; all other panels are only hidden, so their cached instances
        // keep state and can be shown again. The caption helper is told when either of the first
        // two closes.
        if (currentFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (currentFragment instanceof CaptionEditFragment) {
                transaction.remove(currentFragment);
                captionMenuHelper.onCaptionEditClosed();
            } else if (currentFragment instanceof InvalidTagFragment) {
                transaction.remove(currentFragment);
                captionMenuHelper.onInvalidTagClosed();
            } else if (currentFragment instanceof IdentifyFragmentCaption) {
                transaction.remove(currentFragment);
            } else {
                transaction.hide(currentFragment);
            }
            transaction.commitAllowingStateLoss();
        }
        // On a pad the closed panel is paused, matching the pausing showFragment does when it
        // switches panels.
        if (isPad && currentFragment != null) {
            currentFragment.onPause();
        }
        // The reference and the container's visibility are reset even when no panel was open.
        currentFragment = null;
        rootView.findViewById(R.id.ll_menu_fragment).setVisibility(View.GONE);
    }

    public void onEditItemClick(int type) {
        // Dispatches by display mode first and by item type second. In mode 3, type 31 opens the
        // sticker panel, 3002 the subtitle style menu and 3001 the word template; other types do
        // nothing.
        int eitType = editDataHandler.getDisplayMode();
        if (eitType == 3) {
            if (type == 31) {
                showSticker();
            } else if (type == 3002) {
                setSubtitleMenuType(TextBaseFragment.styleMenuIndex);
            } else if (type == 3001) {
                showWordTemplate(false);
            }
        } else if (eitType == 9) {
            // Mode 9 binds the current item, which must be a MOInfo, to the OSD panel. Items whose
            // name contains the OSD label, as addDefaultOsd names them, open no panel; for others
            // the mosaic flag is set when the style id equals the mosaic type's ordinal.
            if (osdFragment == null) {
                osdFragment = OSDFragment.newInstance();
            }
            MOInfo moInfo = (MOInfo) menuHandleListener.getCurrent();

            editDataHandler.setEditMode(9);
            if (!moInfo.getName().contains(context.getString(R.string.osd_rb_osd))) {
                osdFragment.setMosaicMode(moInfo.getStyleId() == DewatermarkObject.Type.mosaic.ordinal());
                osdFragment.setCurrentInfo(moInfo);
                showFragment(osdFragment);
            }
        } else if (eitType == 6) {
            // Mode 6 opens the effects panel on the current item, cast to ExtEffectInfo.
            if (effectsFragment == null) {
                effectsFragment = EffectsFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.getEffectUrl(), uiConfig.mMinVerEffect);
            }
            effectsFragment.setEffectInfo((ExtEffectInfo) menuHandleListener.getCurrent());
            showFragment(effectsFragment);
        } else if (eitType == 7) {
            // In mode 7, type 35 opens the toning panel and any other type the filter panel.
            if (type == 35) {
                if (toningFragment == null) {
                    toningFragment = ToningFragment.newInstance(false);
                    // Each switch callback returns when the panel it would open is already
                    // current, so a click does not reopen the panel on top of itself.
                    toningFragment.setOnClickFASwitch(new FilterFragment.OnClickFASwitch() {
                        @Override
                        public void onSwitchFilter(FilterInfo info) {
                            if (currentFragment instanceof FilterFragment) {
                                return;
                            }
                            showFilterPanel(info);
                        }

                        @Override
                        public void onAdjustClicked(FilterInfo info) {
                            if (currentFragment instanceof ToningFragment) {
                                return;
                            }
                            showToningPanel(info);
                        }
                    });
                }
                // The display mode is read again here. A null current item makes the method return
                // with no panel shown, and a filter item is bound only when it has media
                // parameters.
                if (editDataHandler.getDisplayMode() == 5) {
                    if (menuHandleListener.getCurrent() == null)
                        return;
                    toningFragment.setMediaObject(((CollageInfo) menuHandleListener.getCurrent()).getMediaObject(), videoListener.getCurrentPosition());
                } else if (editDataHandler.getDisplayMode() == 7) {
                    if (menuHandleListener.getCurrent() == null)
                        return;
                    FilterInfo filterInfo = (FilterInfo) menuHandleListener.getCurrent();
                    if (filterInfo.getMediaParamImp() != null)
                        toningFragment.bindEffectInfo(filterInfo, videoListener.getCurrentPosition());
                } else if (editDataHandler.getDisplayMode() == 1) {
                    menuHandleListener.onMainEdit();
                    toningFragment.loadSceneParams();
                }
                showFragment(toningFragment);
            } else {
                if (filterFragment == null) {
                    filterFragment = FilterFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.filterUrl, uiConfig.mMinVerFilter);
                    filterFragment.setOnClickFASwitch(new FilterFragment.OnClickFASwitch() {
                        @Override
                        public void onSwitchFilter(FilterInfo info) {
                        }

                        @Override
                        public void onAdjustClicked(FilterInfo info) {
                            showToningPanel(info);
                        }
                    });
                }
                // The filter panel is bound to the current item, as a FilterInfo, at the playback
                // position.
                filterFragment.editFilterInfo((FilterInfo) menuHandleListener.getCurrent(), videoListener.getCurrentPosition());
                showFragment(filterFragment);
            }
        }
    }

    /**
     * Needs editPipHandler, which init creates.
     */
    public void setPipMorphEnabled(boolean enabled) {
        editPipHandler.getDragView().setMorphEnabled(enabled);
    }

    public void checkCopyAvailable() {
        // copyCollage performs the copy; a false return means nothing could be copied and shows an
        // alert. pipCopy copies without the alert.
        if (!editPipHandler.copyCollage()) {
            showAlert(context.getString(R.string.error_copy_no));
        }
    }

    public void pipCopy() {
        editPipHandler.copyCollage();
    }

    public void checkSplitAvailable() {
        // Same as the copy check, for splitting the collage.
        if (!editPipHandler.splitCollage()) {
            showAlert(context.getString(R.string.error_split_no));
        }
    }

    public Boolean getPipState() {
        // True while the picture-in-picture size is locked.
        return editPipHandler.isSizeLocked();
    }

    public void setPipIndex(int index) {
        if (editPipHandler != null) {
            // Null-guarded, so it may be called before init has built the handler.
            editPipHandler.loadCollage(index);
        }
    }

    public void refreshWatermark() {
        // Restores the watermark panel's state only while it is the current panel.
        if (watermarkFragment != null && currentFragment == watermarkFragment) {
            watermarkFragment.restoreState();
        }
    }

    public void checkCaptionRefresh() {
        // The caption refresh runs only when the menu listener allows adding.
        if (menuHandleListener.canAdd()) {
            captionMenuHelper.refreshCaption();
        }
    }

    public void hidePipDrag() {
        if (editPipHandler != null) {
            editPipHandler.hideDragViews();
        }
    }

    public void pipRefresh() {
        // Reloads the collage the handler has selected.
        editPipHandler.loadCollage(editPipHandler.selectedIndex);
    }

    public void refreshPagCaption(boolean activeSelectToggle) {
        // With a panel visible, only an open pag subtitle panel is refreshed. With none visible
        // and a pag caption current, its menu opens at the text-template menu when animTemplate is
        // 1 and at the animation menu otherwise, with selection toggling off.
        if (rootView.findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            if (currentFragment instanceof SubtitleNewFragmentPag) {
                subtitleNewFragmentPag.refreshCaptionPip();
            }
        } else {
            if (menuHandleListener.getCurrent() instanceof WordPagCaptionInfoExt) {
                WordPagCaptionInfoExt sub = (WordPagCaptionInfoExt) menuHandleListener.getCurrent();
                showPagCaptionMenu(sub, sub.getAnimTemplate() == 1 ? TextBaseFragment.textTemplateMenuIndex : MenuType.ANIM.ordinal(), false);
            }
        }

    }

    public void refreshSubtitleOrCaption(boolean activeSelectToggle) {
        // With a panel visible, the open subtitle or caption panel refreshes. With none visible, a
        // current caption opens the caption panel at the style menu and anything else the subtitle
        // style menu, passing activeSelectToggle through.
        if (rootView.findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            if (currentFragment instanceof SubtitleNewFragment)
                subtitleNewFragment.refreshCaption();
            else if (currentFragment instanceof CaptionFragment) {
                captionFragment.refreshCaption();
            }
        } else {
            if (menuHandleListener.getCurrent() instanceof WordCaptionInfoExt) {
                showCaptionPanel(TextBaseFragment.styleMenuIndex, activeSelectToggle);
            } else {
                showSubtitleMenuWith(TextBaseFragment.styleMenuIndex, activeSelectToggle);
            }
        }
    }

    public void refreshSticker() {
        if (stickerFragment != null) {
            // Clears the sticker selection before the panel's back handling runs.
            stickerFragment.selectSticker(null);
            stickerFragment.onBackPressed();
        }
    }

    public void refreshAudioFragment() {
        if (audioFragment != null) {
            audioFragment.refreshTip();
        }
    }

    public Fragment getCurrentFragment() {
        // null when no panel is open.
        return currentFragment;
    }

    public void setCanvasText(String text) {
        if (canvasFragment2 != null) {
            canvasFragment2.setText(text);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 100 and 101 go to the music panel and 6231 and 6232 to the watermark
        // panel, and both return without reaching the current panel. Every other code goes to the
        // current panel, if there is one.
        if (requestCode == 100 || requestCode == 101) {
            if (musicFragment != null) {
                musicFragment.onActivityResult(requestCode, resultCode, data);
            }
            return;
        } else if (requestCode == 6231 || requestCode == 6232) {
            watermarkFragment.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final void showFilterPanel(final FilterInfo info) {
        if (filterFragment == null) {
            filterFragment = FilterFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.filterUrl, uiConfig.mMinVerFilter);
            filterFragment.setOnClickFASwitch(new FilterFragment.OnClickFASwitch() {
                @Override
                public void onSwitchFilter(FilterInfo info) {

                }

                @Override
                public void onAdjustClicked(FilterInfo info) {
                    // From the filter panel, the adjust click opens toning unless toning is
                    // already current.
                    if (currentFragment instanceof ToningFragment) {
                        return;
                    }
                    showToningPanel(info);
                }
            });
        }
        // Mode 5 binds the current collage's media, mode 7 the current filter item, and mode 1
        // starts main editing; other modes bind nothing.
        int type = editDataHandler.getDisplayMode();
        if (type == 5) {
            filterFragment.setMediaObject(((CollageInfo) menuHandleListener.getCurrent()).getMediaObject(), videoListener.getCurrentPosition());
        } else if (type == 7) {
            filterFragment.editFilterInfo((FilterInfo) menuHandleListener.getCurrent(), videoListener.getCurrentPosition());
        } else if (type == 1) {
            menuHandleListener.onMainEdit();
        }
        // A non-null info, passed when switching over from toning, is applied to the panel.
        if (info != null) {
            filterFragment.setFilterInfo(info);
        }
        // Goes straight to switchToFragment, skipping showFragment's freeze and pad-pause
        // handling, and animates only when no info was passed: a switch from the toning panel with
        // a filter shows without the slide.
        switchToFragment(filterFragment, true, info == null);
    }

    public void showMagnifierPanel(MagnifierEffectInfo magnifierEffectInfo) {
        if (magnifierFragment == null) {
            magnifierFragment = MagnifierFragment.newInstance();
        }
        // The shared text colour picker is attached on every call.
        magnifierFragment.setColorPicker(rootView.findViewById(R.id.text_color_picker));
        magnifierFragment.setCurrentEffect(magnifierEffectInfo);
        showFragment(magnifierFragment);
    }

    public void showProportion() {
        if (proportionFragment == null) {
            proportionFragment = ProportionFragment.newInstance();
        }
        showFragment(proportionFragment);
    }

    public void showRuler() {
        if (rulerFragment == null) {
            rulerFragment = RulerFragment.newInstance();
            // The ruler panel reaches the ruler view and the sticker drag view through this
            // listener, which looks each one up in the root view on every request.
            rulerFragment.setListener(new RulerFragment.OnRulerMenuListener() {
                @Override
                public RulerView getRulerView() {
                    return rootView.findViewById(R.id.rulerView);
                }

                @Override
                public EditDragView getEditDragView() {
                    return rootView.findViewById(R.id.drag_sticker);
                }
            });
        }
        showFragment(rulerFragment);
    }

    public void refreshTrack() {
        // Track methods act only while the track panel is visible; otherwise the getters return
        // null and isTrackShowing returns false.
        if (trackFragment != null && trackFragment.isVisible()) {
            trackFragment.applyDragViewRect();
        }
    }

    public RectF getTrackRect() {
        if (trackFragment != null && trackFragment.isVisible()) {
            return trackFragment.getTrackRect();
        }
        return null;
    }

    public TrackView getTrackView() {
        if (trackFragment != null && trackFragment.isVisible()) {
            return trackFragment.getTrackView();
        }
        return null;
    }

    public boolean isTrackShowing() {
        return trackFragment != null && trackFragment.isVisible();
    }

    public boolean isMagnifierShowing() {
        // Checks the hidden state, not visibility, so a magnifier panel that exists and is not
        // hidden counts as showing.
        return magnifierFragment != null ? !magnifierFragment.isHidden() : false;
    }

    public void editMagnifier() {
        // Opens the magnifier only when the current item is a MagnifierEffectInfo.
        Object current = menuHandleListener.getCurrent();
        if (current instanceof MagnifierEffectInfo) {
            showMagnifierPanel((MagnifierEffectInfo) current);
        }
    }

    public final void showToningPanel(final FilterInfo info) {
        // The constructor flag comes from the first call only: once created, the panel is reused
        // whatever info later calls pass.
        if (toningFragment == null) {
            toningFragment = ToningFragment.newInstance(info != null);
            toningFragment.setOnClickFASwitch(new FilterFragment.OnClickFASwitch() {
                @Override
                public void onSwitchFilter(FilterInfo info) {
                    if (currentFragment instanceof FilterFragment) {
                        return;
                    }
                    showFilterPanel(info);
                }

                @Override
                public void onAdjustClicked(FilterInfo info) {
                    if (currentFragment instanceof ToningFragment) {
                        return;
                    }
                    showToningPanel(info);
                }
            });
        }
        // Mode 5 needs a current collage and returns without showing when there is none; mode 7
        // tolerates a null current item and shows anyway; mode 1 starts main editing and loads the
        // scene parameters.
        if (editDataHandler.getDisplayMode() == 5) {
            if (menuHandleListener.getCurrent() == null)
                return;
            toningFragment.setMediaObject(((CollageInfo) menuHandleListener.getCurrent()).getMediaObject(), videoListener.getCurrentPosition());
        } else if (editDataHandler.getDisplayMode() == 7) {
            if (menuHandleListener.getCurrent() != null) {
                FilterInfo filterInfo = (FilterInfo) menuHandleListener.getCurrent();
                if (filterInfo.getMediaParamImp() != null)
                    toningFragment.bindEffectInfo(filterInfo, videoListener.getCurrentPosition());
            }
        } else if (editDataHandler.getDisplayMode() == 1) {
            menuHandleListener.onMainEdit();
            toningFragment.loadSceneParams();
        }
        // The filter switched from, if any, is bound after the mode-specific binding.
        if (info != null) {
            toningFragment.bindFilterInfo(info);
        }
        // Shown without animation and without showFragment's freeze and pad-pause handling.
        switchToFragment(toningFragment, true, false);
    }

    public void showToning() {
        if (toningFragment == null) {
            toningFragment = ToningFragment.newInstance(false);
            toningFragment.setOnClickFASwitch(new FilterFragment.OnClickFASwitch() {
                @Override
                public void onSwitchFilter(FilterInfo info) {
                    if (currentFragment instanceof FilterFragment) {
                        return;
                    }
                    showFilterPanel(info);
                }

                @Override
                public void onAdjustClicked(FilterInfo info) {
                    if (currentFragment instanceof ToningFragment) {
                        return;
                    }
                    showToningPanel(info);
                }
            });
        }
        // Unlike showToningPanel, nothing is bound: the panel's state is cleared and it goes
        // through showFragment with animation.
        toningFragment.clearState();
        showFragment(toningFragment);
    }

    public void refreshAudioTrack() {
        // Only display mode 4 rebinds, and only the audio panel that is current receives the
        // current item; the kadian panel takes the time data instead of a SoundInfo.
        if (editDataHandler.getDisplayMode() == 4) {
            if (currentFragment instanceof SpeedFragment) {
                if (speedFragment != null) {
                    speedFragment.bindSound((SoundInfo) menuHandleListener.getCurrent());
                }
            } else if (currentFragment instanceof KadianFragment) {
                if (kadianFragment != null) {
                    kadianFragment.bindTimeData(menuHandleListener.getTimeDataInfo());
                }
            } else if (currentFragment instanceof VolumeFragment) {
                if (volumeFragment != null) {
                    // The volume panel also receives the display mode.
                    volumeFragment.setSoundInfo(editDataHandler.getDisplayMode(), (SoundInfo) menuHandleListener.getCurrent());
                }
            } else if (currentFragment instanceof EqualizerFragment) {
                if (equalizerFragment != null) {
                    equalizerFragment.setSoundInfo((SoundInfo) menuHandleListener.getCurrent());
                }
            } else if (currentFragment instanceof VoiceChangerFragment) {
                if (voiceChangerFragment != null) {
                    voiceChangerFragment.setSoundInfo((SoundInfo) menuHandleListener.getCurrent());
                }
            } else if (currentFragment instanceof AudioDiluteFragment) {
                if (audioDiluteFragment != null) {
                    audioDiluteFragment.setSoundInfo((SoundInfo) menuHandleListener.getCurrent());
                }
            }
        }
    }

    public void refreshEffectFrame() {
        // Needs adjustFragment with an effect helper, which showEffectAdjust sets up. The panel
        // height is recomputed first; then, when a key frame exists at the current time, it
        // replaces the selected one and the list is redrawn.
        Object current = menuHandleListener.getCurrent();
        if (current instanceof EffectInfo) {
            EffectInfo effectInfo = (EffectInfo) current;
            setAdjustHeight(effectInfo);
            EffectKeyFrame currentKeyFrame = adjustFragment.getEffectHelper().findKeyFrameAtCurrentTime();
            if (currentKeyFrame != null) {
                adjustFragment.getEffectHelper().replaceSelectedKeyFrame(currentKeyFrame);
                adjustFragment.refreshAdapter();
            }
        }
    }

    public EditMenuFragment getEditMenuFragment() {
        return editMenuFragment;
    }

    public EditPIPHandler getEditPipHandler() {
        return editPipHandler;
    }

    public final void applyTextCv(final WordBaseExt word, final List allCv) {
        // The list starts with the word itself when it is a CV item, and TextCvHelper adds what it
        // takes from allCv, which may be null. For a non-CV word with no matches the list stays
        // empty and nothing is applied; otherwise the caption helper applies it with the loading
        // indicator.
        List wordBaseExts = new ArrayList<>();
        if (word.isCV())
            wordBaseExts.add(word);
        TextCvHelper.addCvCaptions(wordBaseExts, allCv);
        if (!wordBaseExts.isEmpty()) {
            captionMenuHelper.applyCv(wordBaseExts, loading);
        }
    }

    public final void checkTextCvAsync(final WordBaseExt word) {
        // The check runs through the caption helper, and its result is fed to applyTextCv.
        captionMenuHelper.checkWords(new ICaptionMenuHelper.OnCheckWordsCallback() {
            @Override
            public void onResult(List allCv) {
                applyTextCv(word, allCv);
            }
        });
    }

    public final void showCaptionMenu() {
        // captionFragment must already exist, as showCaptionPanel ensures; picking a paint opens
        // the anim-paint panel with the caption panel as the one to return to.
        captionFragment.setPaintCallback(info -> showAnimPaint(info, captionFragment));
        showFragment(captionFragment);
    }

    private void showAlertRes(int id) {

        // Auto-hiding dialog without a title.
        SysAlertDialog.showAutoHideDialog(context, null, context.getString(id), 0);

    }

    private void showAlert(String text) {
        SysAlertDialog.showAutoHideDialog(context, null, text, 0);
    }

    public void showTheme() {
        if (themeFragment == null) {
            themeFragment = ThemeFragment.newInstance();
        }
        showFragment(themeFragment);
    }

    public void showTransition(float position, Transition info) {
        // The transition panel is bound to the transition at the given position on every call,
        // before it shows.
        if (transitionFragment == null) {
            transitionFragment = TransitionFragment.newInstance(uiConfig.transitionUrl, uiConfig.mResTypeUrl, uiConfig.mMinVerTransition);
        }
        transitionFragment.applyTransitionFromEditor(position, info);
        showFragment(transitionFragment);
    }

    public void showBeauty(boolean hide) {
        if (beautyFragment == null) {
            beautyFragment = BeautyFragmentNew.newInstance();
        }
        // Mode 5 takes the media of the current collage; any other mode takes the first media of
        // the current scene.
        if (editDataHandler.getDisplayMode() == 5) {
            beautyFragment.setMedia(((CollageInfo) menuHandleListener.getCurrent()).getMediaObject());
        } else {
            beautyFragment.setMedia(videoListener.getCurrentScene().getAllMedia().get(0));
        }
        // The beauty tab is shown unless hide is set.
        beautyFragment.setShowBeautyTab(!hide);
        showFragment(beautyFragment);
    }

    public void showBooksStyle() {
        if (booksStyleFragment == null) {
            booksStyleFragment = BooksStyleFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.getEffectUrl());
        }
        showFragment(booksStyleFragment);
    }

    public void addWatermark(WatermarkFragment.OnWatermarkListener listener) {
        if (watermarkFragment == null) {
            watermarkFragment = WatermarkFragment.newInstance();
        }
        // The listener is wrapped anew on every call, so the latest caller's listener is used;
        // confirming closes the panel before the caller is told.
        watermarkFragment.setListener(new WatermarkFragment.OnWatermarkListener() {
            @Override
            public void onWatermarkChanged(boolean visible) {
                listener.onWatermarkChanged(visible);
            }

            @Override
            public void onSure() {
                closeCurrentFragment();
                listener.onSure();
            }
        });
        showFragment(watermarkFragment);
    }

    private void showAnimPaint(AnimInfo info, final ChangePaintListener listener) {
        // Playback pauses before the paint panel opens.
        videoListener.onVideoPause();
        // The listener must be a BaseFragment, or this cast fails; it is kept so clearAnimPaint
        // can return to it.
        previousAnimPaintFragment = (BaseFragment) listener;
        animPaintFragment = AnimPaintFragment.newInstance();
        animPaintFragment.setCallback(new AnimPaintFragment.Callback() {
            @Override
            public void onPaintPicked(AnimPaint animPaint) {
                // Each picked paint goes straight to the listener.
                if (listener != null) {
                    listener.onPaintChanged(animPaint);
                }
            }

            @Override
            public AnimInfo getParent() {
                return info;
            }

            @Override
            public void onSure() {
                // Confirming removes the paint panel and, when the listener is a fragment, shows
                // it again in the same transaction and makes it current directly, without
                // switchToFragment.
                if (animPaintFragment != null) {
                    if (listener instanceof Fragment) {
                        fragmentManager.beginTransaction()
                                .remove(animPaintFragment).show(((Fragment) listener))
                                .commitAllowingStateLoss();
                        currentFragment = ((BaseFragment) listener);
                    } else {
                        // A listener that is not a fragment only loses the paint panel.
                        fragmentManager.beginTransaction().remove(animPaintFragment).commitAllowingStateLoss();
                    }
                    animPaintFragment = null;
                }
                previousAnimPaintFragment = null;

            }
        });
        showFragment(animPaintFragment);
    }

    public void clearAnimPaint() {
        // Removes the paint panel and lets the text panel that opened it handle back; both fields
        // end null.
        if (animPaintFragment != null) {
            fragmentManager.beginTransaction().remove(animPaintFragment).commitAllowingStateLoss();
            animPaintFragment = null;
        }
        if (previousAnimPaintFragment != null) {
            previousAnimPaintFragment.onBackPressed();
            previousAnimPaintFragment = null;
        }
    }

    public final void showTipDialog() {
        // The dialog is kept until its listener fires, which dismisses it and clears the field so
        // the next call builds a fresh one.
        if (tipDialog == null) {
            tipDialog = new TipDialog.Builder(context).setListener(() -> {
                tipDialog.dismiss();
                tipDialog = null;
            }).create();
        }
        tipDialog.show();
    }

    public void clearTextEdit() {
        editTextHandler.setEditText(null);
    }

    private void applyMoInfo() {
        // Leaves caption edit mode on the mosaic object, then hands the item to the parameter
        // handler's replaceMosaic.
        moInfo.getObject().quitEditCaptionMode(true);
        videoListener.getParamHandler().replaceMosaic(moInfo);
    }

    private MOFragmentModel.MOModel getMOModel(int styleId) {
        // Linear search for the first model whose type ordinal equals styleId: with models of
        // ordinals 0, 1 and 2 and styleId 1, the second is returned. With no match the first model
        // is returned, so moModels must not be empty.
        int size = moModels.size();
        int index = 0;
        MOFragmentModel.MOModel model;
        while (true) {
            if (index >= size) {
                model = null;
                break;
            }
            model = (MOFragmentModel.MOModel) moModels.get(index);
            if (model.getType().ordinal() == styleId) {
                break;
            }
            index++;
        }
        if (model == null) {
            return (MOFragmentModel.MOModel) moModels.get(0);
        }
        return model;
    }

    private void addDefaultOsd() {
        // Builds a mosaic item at the playhead, adds it with undo and selects it. The object is
        // bound to the editor's video first; a failure there is printed and the item is still
        // built.
        MOInfo info = moInfo = new MOInfo();
        try {
            info.getObject().setVirtualVideo(videoListener.getEditorVideo(), videoListener.getEditor());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        moInfo.setId(Utils.getNanoSuffix());
        // Start is one unit before the playhead, not below 0; end is 3000 later, capped before the
        // ending. With playhead 5000, duration 6000 and ending 500: start 4999, end min(7999,
        // 5500) = 5500.
        int start = Math.max(videoListener.getCurrentPosition() - 1, 0);
        int end = Math.min(start + 3000, videoListener.getDuration() - videoListener.getParamHandler().getEndingDuration());
        moInfo.setTimelineRange(start, end, false);
        View container = videoListener.getContainer();
        // Models are rebuilt from the container size when fewer than three are held, since the
        // third one is read next.
        if (moModels.size() < 3) {
            moModels = new MOFragmentModel(container.getWidth(), container.getHeight()).getModelList();
        }
        MOFragmentModel.MOModel model = (MOFragmentModel.MOModel) moModels.get(2);
        // The OSD label as name makes onEditItemClick skip this item in mode 9.
        moInfo.setName(context.getString(R.string.osd_rb_osd));
        moInfo.setType(999);
        // The style id comes from the third model, and getMOModel then looks up the model of that
        // type to apply to the item.
        moInfo.setStyleId(model.getType().ordinal());
        MOHelper.applyMOModelToInfo(getMOModel(moInfo.getStyleId()), moInfo);
        moInfo.getObject().quitEditCaptionMode(true);
        videoListener.getEditor().refresh();
        // Added with undo first, then written to the mosaic list, then selected in the preview by
        // id.
        editDataHandler.addMosaicWithUndo(moInfo, true);
        applyMoInfo();
        videoListener.selectDataById(moInfo.getId());
    }

    /**
     * Shows a panel without the checks showFragment makes: a null fragment is ignored, and the
     * current fragment can be shown again.
     */
    public final void switchToFragment(BaseFragment fragment, boolean clickable, boolean animated) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The previous panel is hidden, not removed, so its instance keeps its state.
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // A fragment not yet added is added to the panel container; one already added is only
        // shown.
        if (!fragment.isAdded()) {
            transaction.remove(fragment);
            transaction.add(R.id.ll_menu_fragment, fragment);
        }
        transaction.show(fragment).commitAllowingStateLoss();
        rootView.findViewById(R.id.ll_menu_fragment).setVisibility(View.VISIBLE);
        // On a pad the panel slides in from the left, on a phone from the bottom.
        if (animated) {
            Animation to_left = AnimationUtils.loadAnimation(context, isPad ? R.anim.slide_right_from_left : R.anim.slide_in_from_bottom);
            rootView.findViewById(R.id.ll_menu_fragment).startAnimation(to_left);
        }
        // clickable decides whether the container itself takes clicks.
        rootView.findViewById(R.id.ll_menu_fragment).setClickable(clickable);
        // The thumbnail handle stays hidden while a panel is open.
        thumbNailLineGroup.setHideHandle(true);
        // The new panel is recorded as current before the menu listener is notified, so a call
        // back into this handler from onMenuShow sees it.
        currentFragment = fragment;
        menuHandleListener.onMenuShow();
    }

    public void showFragment(BaseFragment fragment) {
        // An open freeze panel is left through its back handling before any switch, even to
        // itself.
        if (currentFragment != null && currentFragment instanceof FreezeFragment) {
            ((FreezeFragment) currentFragment).onBackPressed();
        }
        // On a pad the previous panel is paused, except when an anim-paint panel opens over it, in
        // which case the panel beneath is not paused.
        if (isPad && currentFragment != null && currentFragment != fragment && !(fragment instanceof AnimPaintFragment)) {
            currentFragment.onPause();
        }
        // Showing the panel that is already current does nothing more.
        if (fragment != null && currentFragment != fragment) {
            switchToFragment(fragment, true, true);
        }
    }

    public void showSticker() {
        // Returns early while the sticker panel is added and not hidden, so a second request does
        // not rebind it.
        if (stickerFragment != null && !stickerFragment.isHidden() && stickerFragment.isAdded()) {
            LogUtil.w("EditMenuHandler", "onEditSticker: doing");
            return;
        }
        if (stickerFragment == null) {
            stickerFragment = StickerFragment.newInstance(false);
        }
        // The current item is bound as a StickerInfo, and the drag handler is set on every call.
        stickerFragment.selectSticker((StickerInfo) menuHandleListener.getCurrent());
        stickerFragment.setDragHandler(menuHandleListener.getDragHandler());
        menuHandleListener.onEditStart();
        showFragment(stickerFragment);
    }

    public void addSticker() {
        // Adding is gated by canAdd; the timeline selection is cleared with index -1 so the panel
        // opens with no sticker selected.
        if (menuHandleListener.canAdd()) {
            if (stickerFragment == null) {
                stickerFragment = StickerFragment.newInstance(false);
            }
            menuHandleListener.getTimelineView().setIndex(-1);
            stickerFragment.setDragHandler(menuHandleListener.getDragHandler());
            showFragment(stickerFragment);
        }
    }

    public final void showIdentifyCaption() {
        // Clears the current item and the timeline selection before the caption helper shows the
        // identify panel.
        menuHandleListener.clearCurrent();
        menuHandleListener.getTimelineView().setIndex(-1);
        captionMenuHelper.showIdentifyCaption(new IdentifyFragmentCaptionCallback() {
        });
    }

    public void showGallery() {
        // A pad shows the in-layout gallery; a phone launches the media picker, whose result
        // mediaSelectLauncher adds as a collage.
        if (isPad) {
            rootView.findViewById(R.id.ll_gallery).setVisibility(View.VISIBLE);
        } else {
            mediaSelectLauncher.launch(new SelectMediaContract.IParam(0, 1));
        }
    }

    public void onSceneSelected(Scene selected) {
    }

    public final void showCaptionPanel(int menuType, boolean activeSelectToggle) {
        // The current item must be a WordCaptionInfoExt. The drag handler, colour picker and
        // callbacks are set on every call, so they always refer to this handler's current state.
        WordCaptionInfoExt wordCaptionInfoExt = (WordCaptionInfoExt) menuHandleListener.getCurrent();
        if (captionFragment == null) {
            captionFragment = CaptionFragment.newCoverInstance(false);
        }
        captionFragment.setDragHandler(menuHandleListener.getDragHandler());
        captionFragment.setColorPicker(rootView.findViewById(R.id.text_color_picker));
        captionFragment.setTextChangeCallback(info -> {
            // Text changes take one of three routes. An editable source is checked asynchronously.
            // Otherwise, with a packing language set, only a caption with exactly two entries is
            // translated and then applied, and any other count does nothing. With no language the
            // text is applied directly.
            if (TextCvHelper.hasEditableSource(info, editDataHandler)) {
                checkTextCvAsync(info);
            } else if (editDataHandler.getPackingData() != null && !TextUtils.isEmpty(editDataHandler.getPackingData().getLanguage())) {
                if (info.getCaption().getCaptionAll().size() == 2) {
                    captionMenuHelper.translate(info, editDataHandler.getPackingData().getLanguage(), loading, allCv -> {
                        menuHandleListener.getTimelineView().postInvalidate();
                        applyTextCv(info, allCv);
                    });
                }
            } else {
                applyTextCv(info, null);
            }
        });
        captionFragment.setBatchEdit(() -> {
            showSubtitleBatchEdit();
        });
        // The default flag is off here, as in showSubtitleEditor with checkConstraint set.
        captionFragment.setDefaultFlag(false);
        captionFragment.setWord(wordCaptionInfoExt, MenuType.valueOf(menuType), activeSelectToggle);
        captionFragment.setApplyCallback(info -> {
            // Apply uses batch type 0 over all captions from the parameter handler.
            WordListUnifiedHelper2.batchApply(0, context, info, (List) videoListener.getParamHandler().getCaptions(), videoListener, menuHandleListener, loading);
        });
        menuHandleListener.onEditStart();
        showCaptionMenu();
    }

    public final void showSubtitleEditor(WordInfoExt wordInfoExt, int menuType, boolean activeSelectToggle, boolean checkConstraint) {
        // The drag handler and colour picker are set only on creation; callbacks and flags are set
        // on every call.
        if (subtitleNewFragment == null) {
            subtitleNewFragment = SubtitleNewFragment.newInstance(false);
            subtitleNewFragment.setDragHandler(menuHandleListener.getDragHandler());
            subtitleNewFragment.setColorPicker(rootView.findViewById(R.id.text_color_picker));
        }
        subtitleNewFragment.setTextChangeCallback(info -> applyTextCv(info, null));
        subtitleNewFragment.setBatchEdit(() -> showSubtitleBatchEdit());
        // The default flag is the inverse of checkConstraint, so the batch-edit list, which passes
        // false, sets it.
        subtitleNewFragment.setDefaultFlag(!checkConstraint);
        subtitleNewFragment.setWord(wordInfoExt, MenuType.valueOf(menuType), activeSelectToggle);
        subtitleNewFragment.setApplyCallback(info -> {
            // Apply uses batch type 0 over all words from the parameter handler.
            WordListUnifiedHelper2.batchApply(0, context, info, (List) videoListener.getParamHandler().getWords(), videoListener, menuHandleListener, loading);
        });
        menuHandleListener.onEditStart();
        showSubtitleMenu();
    }

    public void addSubtitle() {
        // Opens a new subtitle: no word, style menu, selection toggle on. The text-change callback
        // is only set when the panel is first created, and batch edit is not set here.
        if (menuHandleListener.canAdd()) {
            if (subtitleNewFragment == null) {
                subtitleNewFragment = SubtitleNewFragment.newInstance(false);
                subtitleNewFragment.setDragHandler(menuHandleListener.getDragHandler());
                subtitleNewFragment.setColorPicker(rootView.findViewById(R.id.text_color_picker));
                subtitleNewFragment.setTextChangeCallback(info -> applyTextCv(info, null));
            }
            subtitleNewFragment.setWord(null, MenuType.STYLE, true);
            subtitleNewFragment.setApplyCallback(info -> {
                WordListUnifiedHelper2.batchApply(0, context, info, (List) videoListener.getParamHandler().getWords(), videoListener, menuHandleListener, loading);
            });
            menuHandleListener.onEditStart();
            showSubtitleMenu();
        }
    }

    public void addPagSubtitle(boolean isTemplate) {
        if (menuHandleListener.canAdd()) {
            if (subtitleNewFragmentPag == null) {
                subtitleNewFragmentPag = SubtitleNewFragmentPag.newInstance();
                subtitleNewFragmentPag.setDragHandler(menuHandleListener.getDragHandler());
                subtitleNewFragmentPag.setColorPicker(rootView.findViewById(R.id.text_color_picker));
                subtitleNewFragmentPag.setTextChangeCallback(info -> applyTextCv(info, null));
            }
            // A template opens at the text-template menu, otherwise the style menu.
            subtitleNewFragmentPag.setPagSticker(isTemplate);
            subtitleNewFragmentPag.setCaption(null, isTemplate ? MenuType.TEXT_TEMPLATE : MenuType.STYLE, true);
            subtitleNewFragmentPag.setApplyCallback(info -> {
                // Pag subtitles apply over the words list as well.
                WordListUnifiedHelper2.batchApply(0, context, info, (List) videoListener.getParamHandler().getWords(), videoListener, menuHandleListener, loading);
            });
            menuHandleListener.onEditStart();
            showSubtitlePagMenu();
        }
    }

    /**
     * A fresh fragment each time, with the music-only and recording-only sources enabled only when
     * there is music or a recording. The current selection is cleared first. Confirming recognizes
     * the chosen sources (type 0 all, 1 scenes and pictures-in-picture, 2 music, 3 recordings);
     * removing the original text replaces the existing text when the result arrives.
     */
    public final void showIdentify() {
        menuHandleListener.clearCurrent();
        menuHandleListener.getTimelineView().setIndex(-1);
        // A new panel replaces the field on every call.
        identifyFragment = IdentifyFragment.newInstance();
        identifyFragment.setFirstOptionEnabled(!editDataHandler.getMusicList().isEmpty());
        identifyFragment.setSecondOptionEnabled(!editDataHandler.getAudioList().isEmpty());
        identifyFragment.setListener(new IdentifyFragment.OnClickListener() {
            @Override
            public void onConfirm(int selectedType, boolean didRemoveOriginalText, String language) {
                // AudioIdentifyHelper copies the chosen sources and calls back with scenes,
                // collages and sounds; only then is the panel closed and recognition started with
                // the language and the removal flag.
                AudioIdentifyHelper.copyAll(selectedType, videoListener, editDataHandler, (scenes, collages, sounds) -> {
                    closeCurrentFragment();
                    editTextHandler.recognizeWithOptions(scenes, collages, sounds, didRemoveOriginalText, language, false, false, false, null);
                });
            }

            @Override
            public void onCancel() {
                closeCurrentFragment();
            }
        });
        showFragment(identifyFragment);
    }

    public final void showTextToSpeechFragment(WordBaseExt wordBaseExt) {
        if (textToSpeechFragment == null) {
            textToSpeechFragment = TextToSpeechFragment.newInstance();
        }
        // The TTS sound is found by the word's id; a null word opens the panel with no sound.
        ArrayList soundInfoArrayList = editDataHandler.getTtsList();
        SoundInfo soundInfo = null;
        if (wordBaseExt != null)
            soundInfo = SoundHelper.findSoundById(soundInfoArrayList, wordBaseExt.getId());
        textToSpeechFragment.bindData(wordBaseExt, soundInfo, false);
        showFragment(textToSpeechFragment);
    }

    public final void showUnifiedSetting(int type) {
        // Only one dialog at a time: a second call while it exists returns.
        if (unifiedSettingDialog != null) {
            return;
        }
        unifiedSettingDialog = new UnifiedSettingDialog.Builder(context).setListener(new UnifiedSettingDialog.OnClickListener() {
            // Dismisses and clears the field; the null check makes a second call do nothing.
            public final void dismissDialog() {
                if (unifiedSettingDialog != null) {
                    unifiedSettingDialog.dismiss();
                    unifiedSettingDialog = null;
                }
            }

            @Override
            public void onCancel() {
                // Every exit clears the menu's unified-setting state.
                editMenuFragment.clearUnifiedSetting();
                dismissDialog();
            }

            @Override
            public void onSure(int type) {
                editMenuFragment.clearUnifiedSetting();
                // The chosen type is applied from the current word to all words, only when a word
                // is current and the list is not empty.
                WordBaseExt current = (WordBaseExt) menuHandleListener.getCurrent();
                List list = editDataHandler.getWords();
                if (current != null && !list.isEmpty()) {
                    WordListUnifiedHelper2.batchApply(type, context, current, list, videoListener, menuHandleListener, loading);
                }
                dismissDialog();
            }
        }).create(type);
        unifiedSettingDialog.setCanceledOnTouchOutside(true);
        // Runs on any dismissal, so the state and field are cleared even when the dialog closes by
        // a touch outside.
        unifiedSettingDialog.setOnDismissListener(dialog -> {
            editMenuFragment.clearUnifiedSetting();
            unifiedSettingDialog = null;
        });
        unifiedSettingDialog.show();
    }

    public final void showSubtitleBatchEdit() {
        if (subtitleBatchEditFragment == null) {
            subtitleBatchEditFragment = SubtitleBatchEditFragment.newInstance();
            subtitleBatchEditFragment.setDragHandler(menuHandleListener.getDragHandler());
            // A tap on a listed word starts editing it through the drag handler and opens the
            // subtitle editor at the style menu, with the default flag set.
            subtitleBatchEditFragment.setOnItemClickListener((pos, data) -> {
                EditDragHandler dragHandler = menuHandleListener.getDragHandler();
                WordInfoExt word = (WordInfoExt) data;
                dragHandler.editWordInfo(word);
                showSubtitleEditor(word, TextBaseFragment.styleMenuIndex, false, false);
            });
        }
        showFragment(subtitleBatchEditFragment);
    }

    /**
     * Text templates have no input menu, so a request for the style menu (where text is typed) is
     * redirected to the animation menu.
     */
    public final void showSubtitleMenuWith(int menuType, boolean activeSelectToggle) {
        // The current item must be a WordInfoExt or null.
        WordInfoExt wordInfoExt = (WordInfoExt) menuHandleListener.getCurrent();
        if (wordInfoExt != null && wordInfoExt.isTextTemplate() && menuType == TextBaseFragment.styleMenuIndex)
            menuType = MenuType.ANIM.ordinal();
        showSubtitleEditor(wordInfoExt, menuType, activeSelectToggle, true);
    }

    public void showWordTemplate(boolean isReplace) {
        // Sets edit mode 3 on every call; editing starts only when not replacing and the current
        // item is a word template. No panel is shown here.
        editDataHandler.setEditMode(3);
        Object current = menuHandleListener.getCurrent();
        if (!isReplace && current instanceof WordTemplateInfo) {
            menuHandleListener.onEditStart();
        }
    }

    public final void showSubtitleMenu() {
        // subtitleNewFragment must exist, so callers create it first; picking a paint returns to
        // this panel.
        subtitleNewFragment.setPaintCallback(info -> showAnimPaint(info, subtitleNewFragment));
        showFragment(subtitleNewFragment);
    }

    public final void showSubtitlePagMenu() {
        // subtitleNewFragmentPag must exist, so callers create it first.
        showFragment(subtitleNewFragmentPag);
    }

    public final void showPagCaptionMenu(WordPagCaptionInfoExt wordPagCaptionInfoExt, int menuType, boolean activeSelectToggle) {
        if (subtitleNewFragmentPag == null) {
            subtitleNewFragmentPag = SubtitleNewFragmentPag.newInstance();
            subtitleNewFragmentPag.setDragHandler(menuHandleListener.getDragHandler());
            subtitleNewFragmentPag.setColorPicker(rootView.findViewById(R.id.text_color_picker));
            subtitleNewFragmentPag.setTextChangeCallback(info -> applyTextCv(info, null));
        }
        // A pag sticker always opens at the text-template menu, whatever menuType is; a null
        // caption counts as no sticker.
        boolean pagSticker = wordPagCaptionInfoExt != null && wordPagCaptionInfoExt.isPagSticker();
        subtitleNewFragmentPag.setPagSticker(pagSticker);
        subtitleNewFragmentPag.setCaption(wordPagCaptionInfoExt, pagSticker ? MenuType.TEXT_TEMPLATE : MenuType.valueOf(menuType), activeSelectToggle);
        menuHandleListener.onEditStart();
        showSubtitlePagMenu();
    }

    public void showDoodle() {
        if (doodleFragment == null) {
            doodleFragment = DoodleFragment.newInstance();
        }
        // The doodle view is attached on every call.
        doodleFragment.setDoodleView((DoodleView) rootView.findViewById(R.id.doodleView));
        showFragment(doodleFragment);
    }

    public void refreshSubtitle(){
        if(subtitleNewFragment != null) {
            // The input is reset before the panel's back handling.
            subtitleNewFragment.resetInput();
            subtitleNewFragment.onBackPressed();
        }
    }

    public final void onCaptionSure() {
        // The current panel is cast by the kind of current item, so it must be the caption panel
        // whenever a caption is current.
        if (currentFragment != null && menuHandleListener.getCurrent() instanceof WordCaptionInfoExt) {
            ((CaptionFragment) currentFragment).onSure();
        }
    }

    public final void onSubtitleSure() {
        // Likewise for subtitles: a current WordInfoExt requires the subtitle panel to be current.
        if (currentFragment != null && menuHandleListener.getCurrent() instanceof WordInfoExt) {
            ((SubtitleNewFragment) currentFragment).onSure();
        }
    }

    /**
     * The draft is saved synchronously between showing and cancelling the loading dialog.
     */
    public void savePip() {
        // Runs only after init has built the picture-in-picture handler; the draft is saved with
        // type 5.
        if (editPipHandler != null) {
            SysAlertDialog.showLoadingDialog(context, R.string.loading);
            editDataHandler.saveDraft(5);
            SysAlertDialog.cancelLoadingDialog();
        }
    }

    public void showEffects() {
        if (effectsFragment == null) {
            effectsFragment = EffectsFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.getEffectUrl(), uiConfig.mMinVerEffect);
        }
        showFragment(effectsFragment);
    }

    public void copyScenes() {
        List<Scene> copy = new ArrayList<>();
        // Recognition runs on copies of every scene, with no collages or sounds and without
        // removing existing text.
        for (Scene scene : (List<Scene>) videoListener.getSceneList()) {
            copy.add(scene.copy());
        }
        editTextHandler.recognizeWithOptions(copy, null, null, false, null, false, false, false, null);
    }

    public void showFace() {
        // The toast shows on every call, before the panel.
        showAlert(context.getString(R.string.vemultitrack_face_toast));
        if (shelterFromFragment == null) {
            shelterFromFragment = ShelterFromFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.getEffectUrl(), uiConfig.mMinVerEffect);
            shelterFromFragment.setDragHandler(menuHandleListener.getDragHandler());
        }
        showFragment(shelterFromFragment);
    }

    public final void setAdjustHeight(EffectInfo value) {

        // Panel height depends on layout. On a deluxe phone it is bottom height plus data group
        // height plus 5 dp, less 45 dp when the effect has key frames: with bottom 200 px, group
        // 300 px and 2 px per dp, that is 420 with key frames and 510 without, and the data group
        // start is then raised for the current item. Otherwise it is bottom height × 2.2,
        // truncated: 200 gives 440.
        int bottomHeight = context.getResources().getDimensionPixelSize(com.dalrivio.camera.R.dimen.vecamera_edit_menu_bottom_height);
        TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
        if (uiConfig.isDeluxe() && !isPad) {
            boolean haveKeyframes = value.getKeyFrames() != null && value.getKeyFrames().size() > 0;
            int dataAreaColorStart = bottomHeight + dataGroupView.getHeight() + CoreUtils.dpToPixel(5) - (haveKeyframes ? CoreUtils.dpToPixel(45) : 0);
            adjustFragment.updateHeight(dataAreaColorStart);
            adjustDataGroupStart(currentData);
        } else {
            adjustFragment.updateHeight((int) (bottomHeight * 2.2));
        }
    }

    /**
     * Order matters. The fragment exists before its height is set, and the adjust session is
     * opened with type 6 (an undo step) before the panel shows. A session that changed the effect
     * saves the draft with the same type; one that changed nothing drops that
     * undo step. Both close the panel first.
     */
    public void showEffectAdjust() {
        Object current = menuHandleListener.getCurrent();
        if (current instanceof EffectInfo) {
            // The panel is created once and reused across sessions.
            if (adjustFragment == null) {
                adjustFragment = AdjustFragment.newInstance(true);
            }
            EffectInfo value = (EffectInfo) current;
            setAdjustHeight(value);
            // A new helper per session, bound to the effect, the panel, the video listener and the
            // data group.
            EffectAdjustHelper effectAdjustHelper = new EffectAdjustHelper(context, value, adjustFragment, videoListener, dataGroupView);
            effectAdjustHelper.setAdjustListener(sure -> {
                closeCurrentFragment();
                if (sure) {
                    videoListener.getParamHandler().onDataChanged(6, false);
                } else {
                    videoListener.getParamHandler().checkpointUndo();
                }
            });
            adjustFragment.setEffectHelper(effectAdjustHelper);
            videoListener.getParamHandler().recordUndoWithMode(context.getString(R.string.prompt_cover), 6);
            showFragment(adjustFragment);
        }
    }

    public void startIdentify() {
        // Any open subtitle edit is confirmed first.
        onSubtitleSure();
        if (videoListener.getSceneList() != null) {
            // Recognition needs a sound source: with the media muted, no recordings and no music
            // (null or empty), an alert shows instead. With no scene list a different alert shows.
            if (editDataHandler.isMediaMute() && editDataHandler.getAudioList().isEmpty() && (editDataHandler.getMusicList() == null || editDataHandler.getMusicList().isEmpty())) {
                showAlert(context.getString(R.string.auto_prompt));
            } else {
                showIdentify();
            }
        } else {
            showAlert(context.getString(R.string.error_scene_none));
        }
    }

    public void showFilter() {
        // While the filter panel is already current and visible it is only refreshed.
        if (currentFragment != null && currentFragment == filterFragment && filterFragment.isVisible()) {
            filterFragment.refreshView();
            return;
        }
        if (filterFragment == null) {
            filterFragment = FilterFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.filterUrl, uiConfig.mMinVerFilter);
            filterFragment.setOnClickFASwitch(new FilterFragment.OnClickFASwitch() {
                @Override
                public void onSwitchFilter(FilterInfo info) {

                }

                @Override
                public void onAdjustClicked(FilterInfo info) {
                    showToningPanel(info);
                }
            });
        }
        showFragment(filterFragment);
    }

    public void showFreeze() {
        if (freezeFragment == null) {
            freezeFragment = FreezeFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.getEffectUrl());
        }
        // Playback stops before the freeze panel opens.
        menuHandleListener.stopPlay();
        showFragment(freezeFragment);
    }

    public int getCurrentFragmentIndex() {
        // Calls the current panel's onBackPressed and returns its int result, or 0 when no panel
        // is open.
        return currentFragment != null ? currentFragment.onBackPressed() : 0;
    }

    @Override
    public void onGetPosition(int position) {
        // Called with each playback position. Mode 5 updates picture-in-picture visibility for the
        // position, and modes 5 and 1 end an open cutout session: the picker hides, the flag
        // clears and the video listener confirms with false. Other modes only hide a visible
        // picker.
        int type = editDataHandler.getDisplayMode();
        if (type == 5) {
            if (editPipHandler != null) {
                editPipHandler.updateVisibility(position);
                if (cutoutShown) {
                    colorPickerView.setVisibility(View.GONE);
                    cutoutShown = false;
                    videoListener.onSure(false);
                }
            }
        } else if (type == 1) {
            if (cutoutShown) {
                colorPickerView.setVisibility(View.GONE);
                cutoutShown = false;
                videoListener.onSure(false);
            }
        } else {
            if (colorPickerView.getVisibility() == View.VISIBLE) {
                colorPickerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Access for the menu listener (EditMenuListener) to the private alert and panel helpers.
     */
    static void showAlertText(EditMenuHandler handler, String text) {
        handler.showAlert(text);
    }

    static void showAlertRes(EditMenuHandler handler, int id) {
        handler.showAlertRes(id);
    }

    static void showAnimPaint(EditMenuHandler handler, AnimInfo info, ChangePaintListener listener) {
        handler.showAnimPaint(info, listener);
    }

    static void addDefaultOsd(EditMenuHandler handler) {
        handler.addDefaultOsd();
    }

    /**
     * Opens a new caption edit panel; closeCurrentFragment removes it again and tells the caption
     * helper.
     */
    public final void showCaptionMenuAlt() {
        menuHandleListener.onEditStart();
        showFragment(new CaptionEditFragment());
    }

    /**
     * Opens a new panel for marking captions invalid; closeCurrentFragment removes it again and
     * tells the caption helper.
     */
    public final void showCaptionMenuExtra() {
        menuHandleListener.onEditStart();
        showFragment(new InvalidTagFragment());
    }
}
