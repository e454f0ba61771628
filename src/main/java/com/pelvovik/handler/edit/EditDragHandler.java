/*
 * Couples an on-screen drag and rotate frame (EditDragView) and a subtitle input bar to whichever
 * preview element is selected: a sticker, face stickers, a word caption, a template, a PAG
 * caption, a mosaic, a doodle, a collage, a mask caption or a magnifier. Most edit methods start
 * with exitEdit to close the previous selection, then set the frame's controls, store the new
 * object in its field and call onGetPosition to place the frame for the current playback time.
 * Frame gestures go through onRectChange into showRect and applyChange. applyChange writes
 * position and angle back into the selected object and, when it has keyframes, into applyKeyFrame.
 * Playback ticks arrive through onGetPosition, and a global layout listener watches the soft
 * keyboard to show and position the text bar.
 */
package com.pelvovik.handler.edit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.SubtitleListAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.handler.StickerExportHandler;
import com.pelvovik.listener.BaseVideoHandlerListener;
import com.pelvovik.listener.IDragHandlerListener;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordCaptionInfoExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordPagCaptionInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.mvp.model.MOFragmentModel;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.TrackView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.utils.MagnifierEffectInfoHelper;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.face.FaceView;
import com.pelvovik.utils.helper.EditCaptionHelper;
import com.pelvovik.utils.helper.captionhelper.CaptionRectHelper;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.MaskObject;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;
import com.alvaza.utils.RectFHelper;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 预览界面使用该类进行拖拽相关的处理
 */
public class EditDragHandler extends BaseDragHandler implements PreviewPositionListener, IDragHandlerListener {
    /**
     * Undo label used by applyKeyFrame when add is false. It is static and rewritten by every
     * constructor, so all instances share the value set most recently.
     */
    public static String keyframeTitle;


    /**
     * 30dp in pixels. It is assigned at the end of the constructor and used as the one-line height
     * of the edit box and as the gap below it in updateInputLayout.
     */
    public final int margin;
    /**
     * Reused buffer of caption labels. It is cleared and refilled each time the keyboard opens on
     * a template with more than one caption, then handed to subtitleAdapter.
     */
    public final ArrayList<String> captionTexts = new ArrayList<>();
    /**
     * Receiver currently registered on the selected caption, kept so unregisterCaptionReceiver can
     * remove it from the same object. clearSelection only drops the reference; exitEdit
     * unregisters it first for template, mask and word selections.
     */
    public CaptionBroadcastReceiver captionReceiver;
    public OnEditFrameListener frameListener;
    public OnKeyboardListener keyboardListener;
    public OnDeleteListener deleteListener;
    public ITrackerListener trackerListener;
    public Callback callback;
    public EditDragView dragView;
    /**
     * The selection fields from here down are tested in a fixed priority order by applyChange,
     * onGetPosition, applyKeyFrame and exitEdit, and each of these methods uses a different order.
     * So when more than one is set, which object answers depends on the method. exitEdit nulls all
     * of them except filterInfo and selectedStickers.
     */
    public StickerInfo sticker;
    public WordBaseExt wordExt;
    public WordTemplateInfo templateInfo;
    /**
     * Multi-selection of stickers shown through faceView. The FaceView callbacks index into it
     * only when sticker is null.
     */
    public ArrayList<StickerInfo> selectedStickers = new ArrayList<>();
    public MaskObject maskObject;
    public MOInfo moInfo;
    public FilterInfo filterInfo;
    public CollageInfo collageInfo;
    public DoodleInfo doodleInfo;
    /**
     * While true, onGetPosition hides the frame and the face view whatever is selected. setHidden
     * flips it and re-evaluates immediately.
     */
    public boolean hidden = false;
    /**
     * Set to false while code itself writes into subtitleEdit, so the TextWatcher neither pushes
     * that text back into a caption nor records an undo step nor re-lays out the bar.
     */
    public boolean textSyncing = true;
    /**
     * Index last passed to editMO.
     */
    public int currentMoIndex = -1;
    /**
     * Guard for the template text undo record in the TextWatcher; each edit method sets it back to
     * false.
     */
    public boolean suppressEdit = false;
    public MagnifierEffectInfo magnifierInfo;
    /**
     * Preview size used by applyMOModel to convert rects through RectFHelper.fixShow. It stays
     * 1024 by 1024 until editMO copies the container size into both fields.
     */
    public int previewWidth = 1024;
    public int previewHeight = 1024;
    public FaceView faceView;

    public EditText subtitleEdit;
    public RecyclerView subtitleList;
    public SubtitleListAdapter subtitleAdapter;
    public View subtitleContainer;
    /**
     * checkKeyboard's memory of the last input method state, so the show and hide work runs once
     * per transition rather than on every layout pass. unregisterLayoutListener forces it back to
     * true.
     */
    public boolean keyboardHidden = true;
    /**
     * Vertical limit of the visible window frame, measured when the keyboard appears.
     * updateInputLayout positions the bar upward from it.
     */
    public int visibleHeight;

    /**
     * Frame rect in the form returned by toNormalRect. It is mutated in place by onRectChange or
     * updateRect and then read by applyChange for every object type.
     */
    public final RectF showRect = new RectF();
    public EditKeyframeHandler keyframeHandler;
    public View contentView;
    /**
     * Present only while text is being edited: it is attached by registerLayoutListener and
     * removed by unregisterLayoutListener, which keeps at most one attached.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Raw list of MOFragmentModel.MOModel built by initMOModels from the container size. It stays
     * null when the handler is built with sort set to true.
     */
    public List moModels;
    /**
     * Created lazily in applyChange for keyframed magnifiers and shut down in exitEdit when a
     * magnifier selection ends.
     */
    public ExecutorService executor;

    /**
     * With a target SDK of 35 or higher, Android 15 draws the app edge to edge. On such devices
     * checkKeyboard therefore takes the bottom of the visible frame instead of its height.
     */
    public boolean edgeToEdge = CoreUtils.getTargetSdk() >= 35;

    /**
     * With sort true the keyframe handler, the position listener and the mosaic models are
     * skipped. No playback ticks then arrive, and paths that use keyframeHandler or moModels must
     * not be reached. When view is null all subtitle fields stay null and the text bar is
     * unavailable.
     */
    public EditDragHandler(Activity activity, BaseVideoHandlerListener listener, View view, boolean sort) {
        super(activity, listener);
        if (!sort) {
            keyframeHandler = new EditKeyframeHandler(this.listener);
            this.listener.registerPositionListener(this);

            initMOModels();
        }
        keyframeTitle = context.getString(R.string.edit_menu_keyframe);
        if (view != null) {
            contentView = activity.findViewById(android.R.id.content);
            subtitleContainer = view;
            subtitleEdit = view.findViewById(R.id.et_subtitle);

            // Clearing the box fires the TextWatcher. While syncing, the caption then receives the
            // hint text instead of an empty string.
            view.findViewById(R.id.iv_clear).setOnClickListener(v -> subtitleEdit.setText(""));
            // Saving only hides the keyboard. The hide is then seen by checkKeyboard, which closes
            // the bar and commits the template edit with onDataChanged(3001). frameListener is
            // notified only when a template is selected.
            view.findViewById(R.id.input_save).setOnClickListener(v -> {
                InputUtls.hideKeyboard(subtitleEdit);
                if (templateInfo != null && frameListener != null) {
                    frameListener.onFrameChanged();
                }
            });
            subtitleList = view.findViewById(R.id.rv_subtitle);
            subtitleAdapter = new SubtitleListAdapter();
            // Horizontal strip with one chip per caption of a multi-caption template, filled by
            // checkKeyboard.
            subtitleList.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            subtitleList.setAdapter(subtitleAdapter);

            // Tapping a chip makes that caption current and highlights it in the frame. Its text
            // is loaded with textSyncing off, so the load is not written back or recorded as an
            // undo step. The cursor moves to the end, and the hint comes from the template or
            // falls back to the default string.
            subtitleAdapter.setOnItemClickListener((position, s) -> {
                if (templateInfo != null) {
                    templateInfo.getCaption().setIndex(position);
                    dragView.setOtherIndex(templateInfo.getCaption().getIndex());
                    textSyncing = false;
                    String text = templateInfo.getCaption().getText();
                    subtitleEdit.setText(text);
                    if (!TextUtils.isEmpty(text)) {
                        subtitleEdit.setSelection(text.length());
                    }
                    textSyncing = true;
                    String hint = templateInfo.getHintText();
                    if (hint == null) {
                        subtitleEdit.setHint(context.getString(R.string.sub_hint));
                    } else {
                        subtitleEdit.setHint(hint);
                    }
                }
            });

            subtitleEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only user edits pass this guard. Programmatic loads clear textSyncing around
                    // setText.
                    if (textSyncing) {
                        String text = s.toString();
                        // An emptied box writes the hint into the caption instead. For example,
                        // deleting every character leaves the template showing its hint text
                        // rather than nothing.
                        if (TextUtils.isEmpty(text)) {
                            text = subtitleEdit.getHint().toString();
                        }
                        if (templateInfo != null) {
                            templateInfo.setText(text);
                            // The chip label follows the typed text only while the strip is shown.
                            if (subtitleList.getVisibility() == View.VISIBLE) {
                                subtitleAdapter.replaceSelectedItem(text);
                            }
                            templateInfo.refreshMeasuring();
                            // The adjust undo step for 3001 is recorded at most once per selection. suppressEdit is
                            // reset to false whenever a new item is selected, and onDataChanged(3001) is
                            // sent when the keyboard hides while a template is selected.
                            if (!suppressEdit) {
                                suppressEdit = true;
                                EditDragHandler.this.listener.getParamHandler().recordAdjustUndo(3001);
                            }
                        } else if (maskObject != null) {
                            maskObject.getCaption().setText(text);
                            maskObject.getCaption().refreshMeasuring();
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit may change the line count, so the bar is resized and moved.
                    if (textSyncing) {
                        updateInputLayout();
                    }
                }
            });
        }
        // Assigned last; it is read only later, by updateInputLayout and the lambdas above.
        margin = CoreUtils.dip2px(context, 30);
    }

    /**
     * 查找对应MO类型的模型，找不到时返回第一个
     */
    private MOFragmentModel.MOModel findMoModel(int lastIndex) {
        // Linear search for the model whose type ordinal equals lastIndex; editMO passes
        // moInfo.getStyleId(). For example, a style id of 2 picks the model whose type has ordinal
        // 2. With no match it falls back to the first model, so the list must be built and
        // non-empty.
        MOFragmentModel.MOModel model = null;
        int size = moModels.size();
        for (int i = 0; i < size; i++) {
            MOFragmentModel.MOModel temp = (MOFragmentModel.MOModel) moModels.get(i);
            if (temp.getType().ordinal() == lastIndex) {
                model = temp;
                break;
            }
        }
        if (model == null) {
            model = (MOFragmentModel.MOModel) moModels.get(0);
        }
        return model;
    }

    /**
     * Runs on every global layout pass while text editing is active. It reads input method
     * visibility from the root window insets and returns early when the insets are not yet
     * available.
     */
    private void checkKeyboard() {
        WindowInsetsCompat windowInsetsCompat = ViewCompat.getRootWindowInsets(contentView);
        if (windowInsetsCompat == null) {
            return;
        }
        boolean visible = windowInsetsCompat.isVisible(WindowInsetsCompat.Type.ime());

        if (visible) {
            //弹出键盘
            if (keyboardHidden) {
                keyboardHidden = false;
                final Rect r = new Rect();
                // The visible frame is measured only at the moment the keyboard appears; later
                // size changes while it stays open are not re-read.
                contentView.getWindowVisibleDisplayFrame(r);
                // Example: a frame with top 100 and bottom 1400 gives 1400 on the edge-to-edge
                // path and 1300 on the older height path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && edgeToEdge) {
                    visibleHeight = r.bottom;
                } else {
                    visibleHeight = r.height();
                }

                subtitleContainer.setVisibility(View.VISIBLE);

                // updateInputLayout posts its work. The strip visibility set just below is
                // therefore already VISIBLE when the posted code runs, and the extra 50dp offset
                // is applied.
                updateInputLayout();

                // The caption strip appears only for templates with two or more captions.
                if (templateInfo != null && templateInfo.getCaption().getCaptionAll().size() > 1) {
                    subtitleList.setVisibility(View.VISIBLE);
                    dragView.setOtherIndex(templateInfo.getCaption().getIndex());

                    captionTexts.clear();
                    for (CaptionItem item : templateInfo.getCaption().getCaptionAll()) {
                        String text = item.getTextContent();
                        // Empty captions are labelled with their hint so every chip shows some
                        // text.
                        if (TextUtils.isEmpty(text)) {
                            text = item.getHintContent();
                        }
                        captionTexts.add(text);
                    }
                    subtitleAdapter.setItems(captionTexts);
                    subtitleAdapter.setSelectedPosition(templateInfo.getCaption().getIndex());
                }
                if (keyboardListener != null) {
                    keyboardListener.onKeyboardVisible(true);
                }
                // The relayout causes another layout pass, but keyboardHidden is already false, so
                // this block does not run again.
                contentView.requestLayout();
            }
        } else {
            //隐藏键盘
            if (!keyboardHidden) {
                // Closing the keyboard on a template commits the text edit to the parameter
                // handler.
                if (templateInfo != null) {
                    listener.getParamHandler().onDataChanged(3001, false);
                }
                subtitleContainer.setVisibility(View.GONE);
                keyboardHidden = true;

                subtitleList.setVisibility(View.GONE);
                // -1 removes the highlight of the chosen caption in the frame.
                dragView.setOtherIndex(-1);
                if (keyboardListener != null) {
                    keyboardListener.onKeyboardVisible(false);
                }
                contentView.requestLayout();

            }
        }
    }

    private void registerLayoutListener() {
        // Any earlier listener is removed first, so at most one is attached. Nothing is attached
        // without a content view and a container.
        unregisterLayoutListener();
        if (contentView == null || subtitleContainer == null) {
            return;
        }
        layoutListener = () -> {
            // If the selection changed away from a template or mask while the keyboard was up, the
            // bar is closed instead of tracked.
            if (templateInfo == null && maskObject == null) {
                hideInputLayout();
                return;
            }
            checkKeyboard();
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void unregisterLayoutListener() {
        // Reset unconditionally, so the next time the keyboard becomes visible it is treated as a
        // fresh show.
        keyboardHidden = true;
        if (contentView == null || layoutListener == null) {
            return;
        }
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        layoutListener = null;
    }

    private void applyMOModel(MOFragmentModel.MOModel model, MOInfo info) {
        // A mosaic with an empty show rect is new: it takes the model's default rect, which is
        // also written into the object. An existing one keeps its rect and only has its type
        // changed. Either rect is converted by fixShow against the preview size, and the frame is
        // placed at angle 0. Argument exceptions are printed and the work continues.
        RectF rect;
        RectF showRectF = info.getShowRectF();
        if (showRectF.isEmpty()) {
            rect = new RectF(model.getRectF());
            try {
                info.getObject().setMORectF(model.getType(), model.getRectF());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            try {
                info.getObject().setMOType(model.getType());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            rect = new RectF(showRectF);
        }
        RectF showR = RectFHelper.fixShow(rect, previewWidth, previewHeight);
        // onGetPosition first updates the frame's visibility and keyframe state for the current
        // time. setData then places it at the computed rect.
        onGetPosition(listener.getCurrentPosition());
        dragView.setData(showR, 0);
    }

    private void updateInputLayout() {
        // The height math runs in a post so getLineCount reflects the text's new layout. One line
        // gives margin. Two to four lines give margin plus one 18dp step per extra line. More than
        // four are capped at three steps. Example at density 2: margin 60px, step 36px, so three
        // lines give 132px.
        final int lineHeight = CoreUtils.dip2px(context, 18);
        subtitleEdit.post(() -> {
            int lineCount = subtitleEdit.getLineCount();
            int editHeight;

            if (lineCount > 4) {
                editHeight = margin + 3 * lineHeight;
            } else if (lineCount <= 1) {
                editHeight = margin;
            } else {
                editHeight = margin + (lineCount - 1) * lineHeight;
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subtitleEdit.getLayoutParams();
            params.height = editHeight;
            subtitleEdit.setLayoutParams(params);
            // The bar sits one margin above the visible bottom, and 50dp higher when the strip is
            // shown. Example: visibleHeight 1400, edit height 132 and margin 60 give 1208, or 1108
            // with the strip at density 2.
            int y = visibleHeight - editHeight - margin;
            if (subtitleList.getVisibility() == View.VISIBLE) {
                y -= CoreUtils.dip2px(context, 50);
            }
            subtitleContainer.setY(y);
        });
    }

    private void refreshTracker() {
        // Tracking UI is optional; without a tracker listener this does nothing.
        if (trackerListener != null) {
            trackerListener.refreshTrack();
        }
    }

    private String getSubHint() {
        return context.getString(R.string.sub_hint);
    }

    /**
     * 应用位置与旋转
     *
     * @param angle    角度
     * @param fixRectF 当前矩形范围
     */
    public final void applyChange(float angle, RectF fixRectF) {
        // Central write-back for a drag or an updateRect call, dispatched to the first selected
        // type in this order: sticker, MO, template, word, doodle, collage, mask, magnifier. Each
        // branch copies showRect and the angle into its object. Objects with keyframes go through
        // applyKeyFrame(true); the others are redrawn directly.
        if (sticker != null) {
            // A manual move turns off motion tracking and drops its keyframes, so the tracked path
            // no longer overrides the dragged position.
            if (sticker.isEnableTracking()) {
                sticker.setEnableTracking(false);
                sticker.clearAllKeyFrame();
            }
            // The center comes from showRect, while the original rect is taken from fixRectF.
            // refreshSticker divides that rect by the container size, so fixRectF is expected in
            // container pixels.
            float centerX = showRect.centerX();
            float centerY = showRect.centerY();
            sticker.setCenterxy(new float[]{centerX, centerY});

            sticker.setRectOriginal(fixRectF);
            sticker.setRotateAngle(angle);

            applyKeyFrame(true);
        } else if (moInfo != null) {

            // The rect is stored before the apply below, so the object is refreshed with the new
            // area.
            moInfo.setShowRectF(showRect);

            if (moInfo.isEnableTracking()) {

                moInfo.setEnableTracking(false);
                moInfo.clearAllKeyFrame();
                try {
                    moInfo.getObject().apply(true);
                    listener.getEditor().refresh();
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                // Watermark-type objects need a full apply plus an editor refresh; other types use
                // the lighter fastRefresh.
                if (moInfo.getObject().getType() == DewatermarkObject.Type.watermark) {
                    try {
                        moInfo.getObject().apply(true);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                    listener.getEditor().refresh();
                } else {
                    moInfo.getObject().fastRefresh();
                }
            }
            applyKeyFrame(true);
        } else if (templateInfo != null) {
            templateInfo.setAngle(angle);
            templateInfo.refreshShow(showRect);
            List<AnimationObject> l = templateInfo.getCaption().getKeyFrameAnimateList();
            // Without keyframes the template is simply redrawn. With keyframes the change becomes
            // a keyframe at the current position.
            if (l == null || l.isEmpty()) {
                templateInfo.refresh();
            } else {
                applyKeyFrame(true);
            }
        } else if (wordExt != null) {
            // PAG captions store the angle negated and truncated, so 30.7 becomes -30. This branch
            // returns early and skips refreshTracker at the end.
            if (wordExt instanceof WordPagCaptionInfoExt) {
                ((WordPagCaptionInfoExt) wordExt).getPagCaption().setAngle(-(int) angle);
                ((WordPagCaptionInfoExt) wordExt).getPagCaption().setShowRectF(showRect);
                List<AnimationObject> l = ((WordPagCaptionInfoExt) wordExt).getPagCaption().getKeyFrameAnimateList();
                if (l == null || l.isEmpty()) {
                    ((WordPagCaptionInfoExt) wordExt).getPagCaption().update();
                    listener.getEditor().refresh();
                } else {
                    applyKeyFrame(true);
                }
                if (frameListener != null) {
                    frameListener.onFrameChanged();
                }
                return;
            } else {
                wordExt.setAngle(angle);
                wordExt.refreshShow(showRect);
                // Tracking is dropped only after the new angle and rect are set, mirroring the
                // sticker branch.
                if (wordExt.isEnableTracking()) {
                    wordExt.setEnableTracking(false);
                    wordExt.clearAllKeyFrame();
                }

                List<AnimationObject> l = wordExt.getCaption().getKeyFrameAnimateList();
                if (l == null || l.isEmpty()) {
                    wordExt.refresh(false);
                    if (frameListener != null) {
                        frameListener.onFrameChanged();
                    }
                } else {
                    applyKeyFrame(true);
                }
            }
        } else if (doodleInfo != null) {

            doodleInfo.setShowAngle(angle);
            doodleInfo.setShowRectF(showRect);

            // Doodles with keyframes record one; otherwise they are redrawn with the new angle and
            // rect.
            List lists = doodleInfo.getDoodle().getKeyFrameList();
            if (lists != null && lists.size() > 0) {
                applyKeyFrame(true);
            } else {
                refreshDoodle(doodleInfo);
            }

        } else if (collageInfo != null) {

            // The collage angle is negated and truncated like the PAG angle. Collages have no
            // keyframe path here.
            collageInfo.getMediaObject().setShowAngle((int) -angle);
            collageInfo.getMediaObject().setShowRectF(showRect);
            refreshCollage(collageInfo);

        } else if (maskObject != null) {
            maskObject.setAngle(angle);
            maskObject.getCaption().setRotateCaption(angle);
            maskObject.getCaption().refreshShowRectF(showRect, true);
            maskObject.getCaption().refresh(false, false);
        } else if (magnifierInfo != null) {
            List lists = magnifierInfo.getKeyFrames();
            // Preview aspect ratio passed to the magnifier parameters. For example, 1080 by 1920
            // gives 0.5625.
            float ratio = listener.getEditor().getPreviewWidth() * 1.0F / listener.getEditor().getPreviewHeight();
            MagnifierEffectInfoHelper.updateParamsFromRect(magnifierInfo, showRect, angle, ratio);
            // With keyframes, each drag goes through a lazily created single-thread executor that
            // posts the recording back to the UI thread (applyKeyFrame touches views), so
            // successive drags are applied in order. exitEdit shuts it down when the magnifier
            // selection ends.
            if (lists != null && !lists.isEmpty()) {
                if (executor == null) {
                    // Single-thread factory creating plain threads; there is no worker naming or
                    // priority change.
                    executor = Executors.newSingleThreadExecutor(r -> {
                        Objects.toString(r);
                        return new Thread(r);
                    });
                }
                executor.execute(() -> {
                    dragView.post(() -> applyKeyFrame(true));
                });
            } else {
                refreshMagnifier(magnifierInfo);
            }
        }

        // Shared tail for all branches except the PAG caption branch, which returned earlier.
        refreshTracker();

    }

    public final void refreshDoodle(DoodleInfo doodleInfo) {
        // Playback is paused first so the redrawn doodle is the frame the user sees.
        if (doodleInfo == null) {
            return;
        }
        listener.onVideoPause();
        doodleInfo.refresh(false, true);
    }

    /**
     * 停止所有显示相关控件
     */
    public void clearSelection() {
        // moInfo, filterInfo and selectedStickers are not touched here. The frame becomes
        // INVISIBLE rather than GONE, so its layout space is kept.
        sticker = null;
        templateInfo = null;
        wordExt = null;

        captionReceiver = null;
        doodleInfo = null;
        collageInfo = null;
        maskObject = null;
        magnifierInfo = null;
        if (dragView != null) {
            dragView.setVisibility(View.INVISIBLE);
            dragView.setOtherShow(false);
        }
    }

    /**
     * 关闭输入法
     */
    public void hideKeyboard() {
        // Without the subtitle views, built only when a view was passed to the constructor, this
        // does nothing.
        if (subtitleEdit != null) {
            InputUtls.hideKeyboard(subtitleEdit);
        }
    }

    /**
     * Called on each playback tick through the position listener and by the edit methods to resync
     * the frame. It checks the selection in the order mask, collage, doodle, word, magnifier, MO,
     * sticker. Timed objects show the frame only when start <= position <= end, inclusive at both
     * ends: for example, start 1000 and end 3000 show it at 1000 and at 3000. Visibility changes
     * and frameListener notices happen only on a transition.
     */
    @Override
    public void onGetPosition(int position) {
        if (dragView == null) {
            return;
        }
        if (hidden) {
            dragView.setVisibility(View.INVISIBLE);
            showFaceView(false);
            return;
        }

        // Mask and collage selections have no time range check; the frame is shown at any
        // position.
        if (maskObject != null) {
            dragView.setVisibility(View.VISIBLE);
            keyframeHandler.showMaskCaption(dragView, maskObject);
        } else if (collageInfo != null) {
            dragView.setVisibility(View.VISIBLE);
            keyframeHandler.showCollage(dragView, collageInfo);
        } else if (doodleInfo != null) {
            // Doodle timeline bounds are stored as floats and converted with Utils.floatToMillis
            // before being compared with the millisecond position.
            if (Utils.floatToMillis(doodleInfo.getTimeLineStart()) <= position && Utils.floatToMillis(doodleInfo.getTimeLineEnd()) >= position) {
                if (dragView.getVisibility() == View.INVISIBLE) {
                    dragView.setVisibility(View.VISIBLE);
                    // frameListener is called without a null check here and in the branches below,
                    // so it must be set before a doodle, word, magnifier or sticker is selected.
                    frameListener.setViewVisible(true);
                }
                keyframeHandler.showDoodleAt(position, dragView, doodleInfo);
            } else {
                if (dragView.getVisibility() == View.VISIBLE) {
                    dragView.setVisibility(View.INVISIBLE);
                    frameListener.setViewVisible(false);
                }
            }
        } else if (wordExt != null) {
            if (wordExt.getStart() <= position && wordExt.getEnd() >= position) {
                if (dragView.getVisibility() == View.INVISIBLE) {
                    dragView.setVisibility(View.VISIBLE);
                    frameListener.setViewVisible(true);
                }
                keyframeHandler.showWordAt(position, dragView, wordExt);
                refreshTracker();
            } else {
                if (dragView.getVisibility() == View.VISIBLE) {
                    dragView.setVisibility(View.INVISIBLE);
                    frameListener.setViewVisible(false);
                }
            }
        } else if (magnifierInfo != null) {
            //magnifier
            if (magnifierInfo.getStart() <= position && magnifierInfo.getEnd() >= position) {
                if (dragView.getVisibility() == View.INVISIBLE) {
                    dragView.setVisibility(View.VISIBLE);
                    frameListener.setViewVisible(true);
                }
                keyframeHandler.showMagnifierAt(position, dragView, magnifierInfo);
                refreshTracker();
            } else {
                if (dragView.getVisibility() == View.VISIBLE) {
                    dragView.setVisibility(View.INVISIBLE);
                    frameListener.setViewVisible(false);
                }
            }
        } else if (moInfo != null) {
            // MO visibility changes are not reported to frameListener, unlike the other timed
            // types.
            if (moInfo.getStart() <= position && moInfo.getEnd() >= position) {
                if (dragView.getVisibility() == View.INVISIBLE) {
                    dragView.setVisibility(View.VISIBLE);
                }
                keyframeHandler.showMOAt(position, dragView, moInfo);

                refreshTracker();
            } else {
                if (dragView.getVisibility() == View.VISIBLE) {
                    dragView.setVisibility(View.INVISIBLE);
                }
            }
        } else if (sticker == null) {
            dragView.setVisibility(View.INVISIBLE);
        } else {
            if (sticker.getStart() <= position && sticker.getEnd() >= position) {

                // Stickers of type 1 are shown through faceView instead of the drag frame. This
                // needs setFaceView to have been called.
                if (sticker.getStickerType() == 1) {
                    // The switch happens only while faceView is GONE, so later ticks just move the
                    // face display.
                    if (faceView.getVisibility() == View.GONE) {
                        dragView.setVisibility(View.GONE);
                        showFaceView(true);
                    }
                    keyframeHandler.showFaceAt(position, faceView, sticker);

                    refreshTracker();
                } else {
                    if (dragView.getVisibility() == View.INVISIBLE) {
                        dragView.setVisibility(View.VISIBLE);
                        showFaceView(false);
                        frameListener.setViewVisible(true);
                    }
                    keyframeHandler.showStickerAt(position, dragView, sticker);
                    refreshTracker();
                }
            } else {
                showFaceView(false);
                dragView.setVisibility(View.INVISIBLE);
                frameListener.setViewVisible(false);
            }
        }
    }

    public final void showFaceView(boolean visible) {
        // Showing the face view takes the frame out of layout with GONE; hiding it also clears its
        // faces. Without a face view this does nothing.
        if (faceView != null) {
            if (visible) {
                faceView.setVisibility(View.VISIBLE);
                dragView.setVisibility(View.GONE);
            } else {
                faceView.setVisibility(View.GONE);
                faceView.clearFaces();
            }
        }
    }

    public void setFaceView(FaceView faceView) {
        // Routes face view gestures to either the single sticker or the multi-selection, depending
        // on whether sticker is set. deleteListener and frameListener are called without null
        // checks.
        this.faceView = faceView;
        faceView.setOnTouchListener(new FaceView.OnTouchListener() {
            @Override
            public void onDeleteClick(int index) {
                // For a single selection, deletion is delegated to frameListener and then reported
                // to deleteListener.
                if (sticker != null) {
                    frameListener.onDelete();
                    deleteListener.onDeleted(sticker);
                } else if (!selectedStickers.isEmpty()) {

                    // For a multi-selection, the sticker picked by index is removed from the
                    // parameter handler and the list, then its lite objects and its PIP are
                    // removed from the editor video before reporting.
                    StickerInfo sticker = selectedStickers.get(index);
                    if (sticker != null) {
                        listener.getParamHandler().removeSticker(sticker);
                        selectedStickers.remove(sticker);

                        sticker.removeListLiteObject(listener.getEditorVideo());
                        listener.getEditorVideo().deletePIP(sticker.getPip(), true);
                        deleteListener.onDeleted(sticker);
                    }
                    listener.getEditor().refresh();
                }
            }

            @Override
            public void onBlankClick(float x, float y) {
                frameListener.onPositionMove(x, y);
            }

            @Override
            public void onRectChanged(int index, RectF rectF) {
                // Converts the face view's pixel rect to fractions of the container. For example,
                // a 1000 by 500 container and the rect 100,50,300,150 give 0.1,0.1,0.3,0.3.
                int width = listener.getContainer().getWidth();
                int height = listener.getContainer().getHeight();
                RectF showRect = new RectF(
                        rectF.left / width,
                        rectF.top / height,
                        rectF.right / width,
                        rectF.bottom / height
                );
                if (sticker != null) {
                    // The single sticker's scale factor comes from the height ratio to its
                    // original rect; the multi-selection branch below uses the width ratio.
                    float disf = rectF.height() / sticker.getRectOriginal().height();
                    sticker.setDisf(disf);
                    sticker.setCenterxy(new float[]{showRect.centerX(), showRect.centerY()});
                    for (CaptionLiteObject cap : sticker.getList()) {
                        cap.setShowRectF(showRect);
                        // Lite captions take the negated, truncated rotation angle, as in
                        // refreshSticker.
                        cap.setAngle(-(int) sticker.getRotateAngle());
                        listener.getEditorVideo().fastCaptionLite(cap);
                    }
                    listener.getEditor().refresh();
                } else {
                    if (!selectedStickers.isEmpty()) {
                        StickerInfo stickerInfo = selectedStickers.get(index);
                        if (stickerInfo != null) {
                            stickerInfo.setDisf(rectF.width() / stickerInfo.getRectOriginal().width());
                            stickerInfo.setCenterxy(new float[]{showRect.centerX(), showRect.centerY()});
                            for (CaptionLiteObject cap : stickerInfo.getList()) {
                                cap.setShowRectF(showRect);
                                cap.setAngle(-(int) stickerInfo.getRotateAngle());
                                listener.getEditorVideo().fastCaptionLite(cap);
                            }
                            listener.getEditor().refresh();
                        }
                    }
                }
            }
        });
    }

    public void unregisterCaptionReceiver() {
        // Unregisters from the first of wordExt, templateInfo and maskObject that is set, the same
        // order registerCaptionReceiver uses. The field is cleared even when no owner is found.
        if (captionReceiver != null) {
            if (wordExt != null) {
                wordExt.getCaption().unRegistered(captionReceiver);
            } else if (templateInfo != null) {
                templateInfo.getCaption().unRegistered(captionReceiver);
            } else if (maskObject != null) {
                maskObject.getCaption().unRegistered(captionReceiver);
            }
        }
        captionReceiver = null;
    }

    public void showWord(WordBaseExt wordExt, boolean delete) {
        // Measuring first makes the word's size available before the frame is placed. The edit
        // control follows the delete flag. exitEdit is not called here; the callers do it.
        measureIfNeeded(wordExt);
        dragView.setCtrRotation(true);
        dragView.setCtrDelete(delete);
        dragView.setCtrAlign(false);
        dragView.setCtrEdit(delete);
        dragView.setControl(false);
        dragView.setEnabledAngle(true);
        dragView.setEnabledProportion(false);
        dragView.setShowArea(true);
        dragView.setDoodleRectF(new RectF());

        suppressEdit = false;
        this.wordExt = wordExt;
        dragView.editWatermark(false);
        // The word is bound to the editor video before its receiver is registered and the frame is
        // positioned.
        this.wordExt.setVirtualVideo(listener.getEditorVideo(), listener.getEditor());
        registerCaptionReceiver();
        onGetPosition(listener.getCurrentPosition());
    }

    /**
     * 设置侦听器，部分回调未作空判断，设置后不能为空
     */
    public void setFrameListener(OnEditFrameListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * 设置文字编辑键盘事件侦听器
     */
    public void setKeyListener(OnKeyboardListener listener) {
        keyboardListener = listener;
    }

    /**
     * 设置删除侦听器
     */
    public void setOnDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 初始化
     */
    public void initView(EditDragView dragView, DragBorderLineView borderLineView, ITrackerListener trackerListener) {

        // Must run before any edit method, since they all use dragView. lineView is the guide line
        // view inherited from the base handler.
        this.dragView = dragView;

        this.lineView = borderLineView;

        this.trackerListener = trackerListener;
        dragView.setListener(new EditDragView.OnDragListener() {
            // Per-gesture state: the touch-down time for the long-press test, and the word caption
            // rect captured before the drag for syncing captions on the same track.
            long downTime;

            RectF rectF;

            // Edit requests go to frameListener for stickers (false) and words (true). Mask
            // captions open the text bar directly. A template selection does nothing here.
            @Override
            public void onEdit() {
                toString();
                if (sticker != null) {
                    frameListener.onEditRequested(false);
                } else if (templateInfo != null) {

                } else if (wordExt != null) {
                    frameListener.onEditRequested(true);
                } else if (maskObject != null) {
                    //字幕编辑
                    editMaskText();
                }
            }

            @Override
            public void onCopy() {
                if (doodleInfo != null) {
                    DoodleInfo doodleCopy = doodleInfo.copy();
                    doodleCopy.setId();
                    listener.getEditorVideo().updateDoodle(doodleCopy.getDoodle());
                    doodleCopy.getDoodle().refresh(true, true);
                    listener.getParamHandler().addDoodleWithUndo(doodleCopy, true);
                    if (listener instanceof VideoHandlerListener) {
                        ((VideoHandlerListener) listener).selectDataById(doodleCopy.getId());
                    }
                }
            }

            @Override
            public void onDelete() {
                if (maskObject != null) {
                    keyboardListener.onDelete();
                } else {
                    frameListener.onDelete();
                }
            }

            @Override
            public void onClick(boolean up, float x, float y) {
                if (trackerListener != null && trackerListener.isTrackEditing()) {

                    RectF rect = trackerListener.getTrackRect();
                    TrackView trackView = trackerListener.getTrackView();
                    if (rect != null && rect.contains(x, y) && trackView != null && trackView.isUnTrackTouch()) {
                        trackerListener.setTracking(false);
                        trackView.unableTrackTouch(false);
                    }

                    return;
                }
                if (up) {
                    onEdit();
                } else {
                    frameListener.onPositionMove(x, y);
                }
            }

            @Override
            public void onClickOther(int index) {
                if (templateInfo != null) {
                    templateInfo.getCaption().setIndex(index);
                    String hint = templateInfo.getHintText();
                    if (hint == null) {
                        subtitleEdit.setHint(context.getString(R.string.sub_hint));
                    } else {
                        subtitleEdit.setHint(hint);
                    }
                    if (subtitleAdapter != null && subtitleList.getVisibility() == View.VISIBLE) {
                        subtitleAdapter.setSelectedPosition(index);
                        textSyncing = false;
                        String text = templateInfo.getCaption().getText();
                        subtitleEdit.setText(text);
                        if (!TextUtils.isEmpty(text)) {
                            subtitleEdit.setSelection(text.length());
                        }
                        textSyncing = true;
                        EditDragHandler.this.dragView.setOtherIndex(index);
                    } else {
                        dragView.setOtherIndex(-1);
                    }
                }
            }

            @Override
            public void onAlign(int align) {
                // The same alignment value is passed for both alignment arguments.
                if (wordExt != null) {
                    wordExt.getCaptionItem().setAlignment(align, align);
                } else if (maskObject != null) {
                    maskObject.getCaption().getCaptionItem().setAlignment(align, align);
                }
            }


            // Throttles the scale-limit alert to at most once per 1.5 seconds during a continuous
            // gesture.
            private boolean scaleLimitShown = false;

            @Override
            public boolean onRectChange(RectF rectF, float angle) {
                if (callback != null && System.currentTimeMillis() - downTime >= ViewConfiguration.getLongPressTimeout()) {
                    callback.onDragChange();
                }
                // 超过画布尺寸的10倍时不再放大
                if (rectF.width() > getWidth() * 10 || rectF.height() > getHeight() * 10) {
                    if (!scaleLimitShown) {
                        scaleLimitShown = true;
                        Utils.showAlertResId(context, R.string.vemultitrack_scale_limit);
                        dragView.postDelayed(() -> scaleLimitShown = false, 1500L);
                    }
                    return false;
                }
                listener.onVideoPause();

                // The snap must adjust showRect before applyChange reads it; swapping these two
                // steps would apply the unsnapped rect.
                showRect.set(toNormalRect(rectF));

                applyCenterSnap(showRect, dragView);

                applyChange(angle, rectF);

                notifyAdjustFinished();

                return true;
            }

            @Override
            public void onTouchDown() {
                toString();
                listener.onVideoPause();
                lineView.removeCallbacks(hideLinesRunnable);
                downTime = System.currentTimeMillis();
                if (callback != null) {
                    callback.onDragStart();
                }
                if (wordExt instanceof WordCaptionInfoExt) {
                    rectF = new RectF(wordExt.getShowRectF());
                }
                notifyEditStart();
            }

            @Override
            public void onTouchUp() {
                // Releasing an MO leaves its caption edit mode. Other types get a keyframe at the
                // current position, and word captions and words propagate the move to captions on
                // the same track.
                if (moInfo != null) {
                    moInfo.getObject().quitEditCaptionMode(true);
                } else {
                    applyKeyFrame(true);
                    if (wordExt instanceof WordCaptionInfoExt) {
                        CaptionRectHelper.syncSameTrackCaptions(wordExt, rectF, (List) listener.getParamHandler().getCaptions());
                    } else if (wordExt instanceof WordInfoExt) {
                        CaptionRectHelper.syncSameTrackCaptions(wordExt, rectF, (List) listener.getParamHandler().getWords());
                    }
                }
                if (lineView != null) {
                    // A zero delay hides the guide lines on the next main loop pass after the
                    // release.
                    lineView.postDelayed(hideLinesRunnable, 0);
                }
                if (trackerListener != null) {
                    trackerListener.refreshTrack();
                }
                if (callback != null) {
                    callback.onDragEnd();
                }
            }

            @Override
            public void unableTrackView(boolean edit) {
                if (trackerListener != null) {
                    TrackView trackView = trackerListener.getTrackView();
                    if (trackView != null) {
                        trackView.unableTrackTouch(edit);
                    }
                }
            }

            @Override
            public float getWidth() {
                return getContainerWidth();
            }

            @Override
            public float getHeight() {
                return getContainerHeight();
            }

        });
    }

    public void updateRect(RectF rectF, float angle) {
        // Programmatic counterpart of a drag. showRect takes the rect as given, applyChange and
        // the frame receive it fitted to the container, and the guide lines are hidden after
        // 500ms.
        lineView.removeCallbacks(hideLinesRunnable);
        showRect.set(rectF);
        RectF fixRectF = fixToContainer(rectF);
        applyChange(angle, fixRectF);
        dragView.setData(fixRectF, angle);
        lineView.postDelayed(hideLinesRunnable, 500L);
    }

    public final void measureIfNeeded(WordBaseExt wordExt) {
        // Synchronous measurement and font sizing, skipped when the word is flagged to measure
        // immediately on its own.
        if (!wordExt.bMeasureImmediately) {
            wordExt.measureImmediatelySync();
            wordExt.refreshFontSize();
        }
    }

    public void initMOModels() {
        // Built from the container's current size, so it should run after the container has been
        // laid out.
        moModels = new MOFragmentModel(listener.getContainer().getWidth(), listener.getContainer().getHeight()).getModelList();
    }

    public void editMask(MaskObject obj) {
        // Unlike most edit methods, the previous selection is closed before the null check, so a
        // null argument still clears the current selection.
        exitEdit();
        if (obj == null || obj.getCaption() == null) {
            return;
        }
        dragView.setCtrRotation(true);
        dragView.setCtrDelete(true);
        dragView.setCtrAlign(false);
        dragView.setCtrEdit(true);
        dragView.setControl(false);
        dragView.setEnabledAngle(true);
        dragView.setEnabledProportion(false);
        dragView.setShowArea(true);
        dragView.setDoodleRectF(new RectF());
        suppressEdit = false;
        this.maskObject = obj;
        dragView.editWatermark(false);
        CaptionExtObject co = obj.getCaption();
        // A failed bind is printed and the mask stays selected.
        try {
            co.setVirtualVideo(listener.getEditorVideo(), listener.getEditor());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        registerCaptionReceiver();
        onGetPosition(listener.getCurrentPosition());
    }

    public void editWordInfo(WordInfoExt wordInfo) {
        exitEdit();
        if (wordInfo == null) {
            return;
        }
        measureIfNeeded(wordInfo);
        dragView.setCtrRotation(true);
        dragView.setCtrDelete(true);
        dragView.setCtrAlign(false);
        dragView.setCtrEdit(true);
        dragView.setControl(false);
        dragView.setEnabledAngle(true);
        dragView.setEnabledProportion(false);
        dragView.setShowArea(true);
        dragView.setDoodleRectF(new RectF());
        suppressEdit = false;
        this.wordExt = wordInfo;
        dragView.editWatermark(false);
        this.wordExt.setVirtualVideo(listener.getEditorVideo(), listener.getEditor());
        registerCaptionReceiver();
        onGetPosition(listener.getCurrentPosition());
    }

    public void registerCaptionReceiver() {
        // Word and template captions get a receiver only when they are not auto-sized; a mask
        // caption gets one whenever it exists. The key returned by the caption is stored on the
        // receiver.
        if (wordExt != null && !wordExt.getCaption().isAutoSize()) {
            captionReceiver = new CaptionBroadcastReceiver();
            String key = wordExt.getCaption().registered(captionReceiver);
            captionReceiver.setRegisteredKey(key);
        } else if (templateInfo != null && !templateInfo.getCaption().isAutoSize()) {
            captionReceiver = new CaptionBroadcastReceiver();
            String key = templateInfo.getCaption().registered(captionReceiver);
            captionReceiver.setRegisteredKey(key);
        } else if (maskObject != null && maskObject.getCaption() != null) {
            captionReceiver = new CaptionBroadcastReceiver();
            String key = maskObject.getCaption().registered(captionReceiver);
            captionReceiver.setRegisteredKey(key);
        }
    }

    /**
     * 根据传入特效id查询并选中它
     *
     * @param id 唯一id
     */
    public boolean selectById(int id) {
        // Finds the item with this id in the PIP list and maps its class to an edit type code and
        // list index. For example, a WordCaptionInfoExt found at index 2 becomes editByType(2,
        // 3003), which opens editWordCaption(2). Collages and unknown ids return false without
        // changing the selection.
        List<IPip> pipList = listener.getParamHandler().getPipList();
        IPip ipip = null;
        for (IPip stickerInfo : pipList) {
            if (stickerInfo.getId() == id) {
                ipip = stickerInfo;
                break;
            }
        }
        if (ipip instanceof CollageInfo) {
            return false;
        }
        int index = -1;
        int type = 0;
        if (ipip instanceof StickerInfo) {
            index = listener.getParamHandler().findStickerIndexById(id);
            type = 31;
        } else if (ipip instanceof WordInfoExt) {
            index = listener.getParamHandler().findWordIndexById(id);
            type = 3002;
        } else if (ipip instanceof WordCaptionInfoExt) {
            index = listener.getParamHandler().findCaptionIndexById(id);
            type = 3003;
        } else if (ipip instanceof WordTemplateInfo) {
            index = listener.getParamHandler().findWordTemplateIndex(id);
            type = 3001;
        }
        if (index >= 0) {
            editByType(index, type);
            return true;
        }
        return false;
    }

    public void release() {
        // The hide runnable is nulled after removal. The handler is then detached from position
        // updates and the frame is reset.
        if (lineView != null) {
            lineView.removeCallbacks(hideLinesRunnable);
            hideLinesRunnable = null;
        }
        listener.unregisterPositionListener(this);
        if (dragView != null) {
            dragView.reset();
        }
    }

    public void editByType(int index, int type) {
        // Any open text input and its layout listener are closed before dispatching. Codes 9 and
        // 999 both open a mosaic; code 30 and unlisted codes stop after this cleanup.
        hideInputLayout();
        unregisterLayoutListener();
        switch (type) {
            case 9:
            case 999:
                editMO(index);
                break;
            case 31:
                editSticker(index);
                break;
            case 3001:
                editTemplate(index);
                break;
            case 3002:
                editWord(index);
                break;
            case 3003:
                editWordCaption(index);
                break;
            case 30031:
                editWordPag(index);
                break;
            case 12:
                editDoodle(index);
                break;
            case 7:
                editFilter(index);
                break;
            case 30:

                break;
            case 20:
                editMagnifier(index);
                break;
        }
    }

    public final void editMO(int index) {
        // Besides exitEdit, the other selections are nulled explicitly here, including filterInfo,
        // which exitEdit leaves. Rotation control is shown but angle changes are disabled, and
        // proportional resizing is enabled.
        exitEdit();
        sticker = null;
        templateInfo = null;
        wordExt = null;
        doodleInfo = null;
        maskObject = null;
        filterInfo = null;
        dragView.setCtrRotation(true);
        dragView.setCtrDelete(false);
        dragView.setCtrAlign(false);
        dragView.setCtrEdit(false);
        dragView.setControl(false);
        dragView.setEnabledAngle(false);
        dragView.setEnabledProportion(true);
        dragView.setShowArea(false);
        dragView.setDoodleRectF(new RectF());
        dragView.editWatermark(false);
        // The preview size is captured here for applyMOModel's rect conversion.
        previewWidth = listener.getContainer().getWidth();
        previewHeight = listener.getContainer().getHeight();

        suppressEdit = false;
        currentMoIndex = index;
        moInfo = listener.getParamHandler().getMosaicAt(index);
        try {
            moInfo.getObject().setVirtualVideo(listener.getEditorVideo(), listener.getEditor());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            // If binding fails, the mosaic selection is abandoned and nothing is drawn.
            moInfo = null;
            return;
        }
        // The stored style id picks the matching frame model, or the first model.
        MOFragmentModel.MOModel model = findMoModel(moInfo.getStyleId());
        applyMOModel(model, moInfo);
        moInfo.getObject().quitEditCaptionMode(true);
        listener.getEditor().refresh();
    }

    public void addFaceSticker(StickerInfo stickerInfo) {
        // Shows a face sticker without selecting it: exitEdit is not called, sticker is not set,
        // and the face view stays out of edit mode.
        suppressEdit = false;
        faceView.setEdit(false);
        stickerInfo.applyZOrderOnTop(listener.getEditorVideo());
        if (faceView.getVisibility() == View.GONE) {
            showFaceView(true);
        }
        keyframeHandler.showFaceAt(listener.getCurrentPosition(), faceView, stickerInfo);
    }

    /**
     * 编辑STICKER
     *
     * @param index LIST的下标
     */
    public final void editSticker(int index) {

        exitEdit();
        // A missing sticker leaves the selection cleared by exitEdit.
        StickerInfo s = listener.getParamHandler().getStickerAt(index);
        if (s == null) {
            return;
        }

        suppressEdit = false;

        sticker = s;
        dragView.setCtrRotation(true);
        dragView.setCtrDelete(true);
        dragView.setCtrAlign(false);
        dragView.setCtrEdit(false);
        dragView.setControl(false);
        dragView.setShowArea(true);
        dragView.setEnabledAngle(true);
        dragView.setEnabledProportion(false);
        dragView.setDoodleRectF(new RectF());
        dragView.editWatermark(false);
        onGetPosition(listener.getCurrentPosition());
    }
    public void editFaceSticker(StickerInfo stickerInfo) {

        exitEdit();
        if (stickerInfo == null) {
            return;
        }
        // Selecting one face sticker replaces any multi-selection and puts the face view into edit
        // mode.
        selectedStickers.clear();
        sticker = stickerInfo;


        suppressEdit = false;

        faceView.setEdit(true);
        sticker.applyZOrderOnTop(listener.getEditorVideo());
        if (faceView.getVisibility() == View.GONE) {
            showFaceView(true);
        }
        keyframeHandler.showFaceAt(listener.getCurrentPosition(), faceView, sticker);
    }
    public void editFaceStickers(ArrayList<StickerInfo> stickerInfoList) {

        // The list is copied into selectedStickers and each entry is raised above other layers and
        // drawn. The face view is switched on during the first pass only, while it is still GONE.
        exitEdit();
        if (stickerInfoList != null && !stickerInfoList.isEmpty()) {
            selectedStickers.clear();

            selectedStickers.addAll(stickerInfoList);

            suppressEdit = false;

            faceView.setEdit(false);

            for (StickerInfo info : stickerInfoList) {
                info.applyZOrderOnTop(listener.getEditorVideo());
                if (faceView.getVisibility() == View.GONE) {
                    showFaceView(true);
                }
                keyframeHandler.showFaceAt(listener.getCurrentPosition(), faceView, info);
            }
        }
    }
    public void resetSticker(StickerInfo stickerInfo) {

        // Selects the sticker like editSticker and then runs resetCurrent, which records an undo
        // step labelled with the reset string and re-applies its keyframe.
        exitEdit();
        if (stickerInfo == null) {
            return;
        }

        suppressEdit = false;

        sticker = stickerInfo;
        dragView.setCtrRotation(true);
        dragView.setCtrDelete(true);
        dragView.setCtrAlign(false);
        dragView.setCtrEdit(false);
        dragView.setControl(false);
        dragView.setShowArea(true);
        dragView.setEnabledAngle(true);
        dragView.setEnabledProportion(false);
        dragView.setDoodleRectF(new RectF());
        dragView.editWatermark(false);
        onGetPosition(listener.getCurrentPosition());

        resetCurrent();
    }

    public final void editTemplate(int index) {
        // Besides the usual frame setup, the edit box hint is set from the template's hint text or
        // the default string.
        exitEdit();
        WordTemplateInfo w = listener.getParamHandler().getWordTemplateAt(index);
        if (w == null) {
            return;
        }
        dragView.setCtrRotation(true);
        dragView.setCtrDelete(true);
        dragView.setCtrAlign(false);
        dragView.setCtrEdit(true);
        dragView.setControl(false);
        dragView.setEnabledAngle(true);
        dragView.setEnabledProportion(false);
        dragView.setShowArea(true);
        dragView.setDoodleRectF(new RectF());

        suppressEdit = false;
        templateInfo = w;
        dragView.editWatermark(false);
        templateInfo.setVirtualVideo(listener.getEditorVideo(), listener.getEditor());
        registerCaptionReceiver();
        onGetPosition(listener.getCurrentPosition());
        String hint = templateInfo.getHintText();
        if (hint == null) {
            subtitleEdit.setHint(context.getString(R.string.sub_hint));
        } else {
            subtitleEdit.setHint(hint);
        }
    }

    public void editCollage() {
        // The collage comes from the watermark slot of the parameter handler and has no index.
        exitEdit();
        CollageInfo c = listener.getParamHandler().getWatermark();
        if (c == null) {
            return;
        }
        String path = c.getMediaObject().getMediaPath();
        // Takes the file name minus its last four characters, for example "/a/b/watermark.png"
        // gives "watermark". A path without "/" starts at index 0.
        String sub = path.substring(path.lastIndexOf("/") + 1, path.length() - 4);
        dragView.setCtrRotation(true);
        dragView.setCtrDelete(true);
        dragView.setCtrAlign(false);
        dragView.setCtrEdit(false);
        dragView.setControl(false);
        dragView.setEnabledAngle(true);
        dragView.setEnabledProportion(false);
        dragView.setShowArea(false);

        // Only in the standalone app configuration does the frame enter watermark mode, with
        // movement disabled for the file named "watermark".
        if (SdkEntry.getSdkService().getUIConfig().isAloneApp()) {
            dragView.setIsMove(!sub.equals("watermark"));
            dragView.editWatermark(true);
        }

        dragView.setDoodleRectF(new RectF());
        collageInfo = c;
        onGetPosition(listener.getCurrentPosition());
    }

    public final void editWord(int index) {
        // Null entries leave the selection cleared by exitEdit.
        exitEdit();
        WordInfoExt w = listener.getParamHandler().getWordAt(index);
        if (w == null) {
            return;
        }
        showWord(w, true);
    }

    public void editWord(WordBaseExt wordExt) {
        exitEdit();
        if (wordExt == null) {
            return;
        }
        showWord(wordExt, true);
    }

    public final void editWordCaption(int index) {
        exitEdit();
        WordCaptionInfoExt w = listener.getParamHandler().getCaptionAt(index);
        if (w == null) {
            return;
        }
        showWord(w, true);
    }

    public final void editWordPag(int index) {
        // PAG captions go through selectWordPag, which neither binds the editor video nor
        // registers a caption receiver.
        exitEdit();
        WordPagCaptionInfoExt w = listener.getParamHandler().getPagCaptionAt(index);
        if (w == null) {
            return;
        }
        selectWordPag(w);
    }

    public void editWordPag(WordBaseExt wordExt) {
        exitEdit();
        if (wordExt == null) {
            return;
        }
        selectWordPag(wordExt);
    }

    public final void selectWordPag(WordBaseExt wordExt) {
        // Shared PAG selection setup. It does not call exitEdit; the two editWordPag callers do.
        dragView.setCtrRotation(true);
        dragView.setCtrDelete(true);
        dragView.setCtrAlign(false);
        dragView.setCtrEdit(true);
        dragView.setControl(false);
        dragView.setEnabledAngle(true);
        dragView.setEnabledProportion(false);
        dragView.setShowArea(true);
        dragView.setDoodleRectF(new RectF());
        suppressEdit = false;
        this.wordExt = wordExt;
        dragView.editWatermark(false);
        onGetPosition(listener.getCurrentPosition());
    }

    public final void editDoodle(int index) {
        exitEdit();
        DoodleInfo d = listener.getParamHandler().getDoodleAt(index);
        if (d == null) {
            return;
        }
        dragView.setCtrRotation(true);
        dragView.setCtrDelete(true);
        dragView.setCtrAlign(false);
        dragView.setCtrEdit(false);
        dragView.setControl(false);
        dragView.setCtrCopy(true);
        dragView.setEnabledAngle(true);
        dragView.setEnabledProportion(false);
        // Only shape doodles show an area. Their frame gets the shape rect and a paint size of
        // size times the smaller preview side divided by 6, for example 0.1 with 1080 by 1920
        // gives 18.
        dragView.setShowArea(d.isShape());
        dragView.editWatermark(false);
        if (d.isShape()) {
            dragView.setDoodleRectF(d.getShapeRectF());
            dragView.setDoodlePaintSize(d.getSize() *
                    Math.min(listener.getEditor().getPreviewWidth(), listener.getEditor().getPreviewHeight()) / 6f);
        } else {
            dragView.setDoodleRectF(new RectF());
            dragView.setDoodlePaintSize(0);
        }
        suppressEdit = false;
        doodleInfo = d;
        onGetPosition(listener.getCurrentPosition());
    }

    public final void editFilter(int index) {
        // Records the filter and asks for the view to be shown. The current selection and the
        // frame are left as they are, and frameListener must be set.
        filterInfo = listener.getParamHandler().getFilterAt(index);
        frameListener.setViewVisible(true);
    }

    public final void editMagnifier(int index) {
        // Sets up the frame like a doodle, including the copy control, without the shape area.
        exitEdit();
        MagnifierEffectInfo magnifierEffectInfo = listener.getParamHandler().getMagnifierAt(index);
        if (magnifierEffectInfo == null) {
            return;
        }
        dragView.setCtrRotation(true);
        dragView.setCtrDelete(true);
        dragView.setCtrAlign(false);
        dragView.setCtrEdit(false);
        dragView.setControl(false);
        dragView.setCtrCopy(true);
        dragView.setEnabledAngle(true);
        dragView.setEnabledProportion(false);
        dragView.setShowArea(false);
        dragView.editWatermark(false);
        suppressEdit = false;
        this.magnifierInfo = magnifierEffectInfo;
        onGetPosition(listener.getCurrentPosition());
    }


    /**
     * 按当前编辑对象的类型通知开始编辑
     */
    public void notifyEditStart() {
        // Records an undo step of the type matching the selection, checked in the order word,
        // sticker, template, MO, doodle. Word captions use 3003 and any other word type 3002.
        // Doodles use 122 here. Mask, collage and magnifier selections record nothing.
        if (wordExt != null) {
            int type;
            if (wordExt instanceof WordCaptionInfoExt) {
                type = 3003;
            } else {
                type = 3002;
            }
            listener.getParamHandler().recordAdjustUndo(type);
        } else if (sticker != null) {
            listener.getParamHandler().recordAdjustUndo(31);
        } else if (templateInfo != null) {
            listener.getParamHandler().recordAdjustUndo(3001);
        } else if (moInfo != null) {
            listener.getParamHandler().recordAdjustUndo(moInfo.getType());
        } else if (doodleInfo != null) {
            listener.getParamHandler().recordAdjustUndo(122);
        }
    }

    public final void hideInputLayout() {
        // Acts only while the keyboard is marked visible. keyboardHidden itself is updated later
        // by checkKeyboard or unregisterLayoutListener.
        if (!keyboardHidden) {
            if (subtitleContainer != null) {
                subtitleContainer.setVisibility(View.GONE);
            }
            hideKeyboard();
        }
    }

    /**
     * 打开输入法编辑字幕文字
     */
    public void editMaskText() {
        // Does nothing without a mask or when the bar is already visible, so repeated edit taps do
        // not reload the text.
        if (maskObject == null || subtitleContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        InputUtls.showInput(subtitleEdit);
        // The keyboard is requested first and the layout listener attached, so checkKeyboard can
        // show the bar once the keyboard appears.
        registerLayoutListener();
        textSyncing = false;
        CaptionExtObject captionExt = maskObject.getCaption();
        String text = captionExt.getText();
        // EditCaptionHelper chooses between the caption text and its hint for the box, with
        // syncing off so the load is not written back.
        text = EditCaptionHelper.updateCaptionText(subtitleEdit, text, captionExt.getCaptionItem().getHintContent(),
                getSubHint());
        if (!TextUtils.isEmpty(text)) {
            // The cursor is placed in a post so it lands after the new text has been applied.
            subtitleEdit.post(() -> EditDragHandler.this.subtitleEdit.setSelection(EditDragHandler.this.subtitleEdit.getText().toString().length()));
        }
        textSyncing = true;
    }

    public void setHidden(boolean b) {
        // Unchanged values do nothing; a change re-runs onGetPosition to show or hide the frame at
        // once.
        if (hidden == b) {
            return;
        }
        hidden = b;
        onGetPosition(listener.getCurrentPosition());
    }

    public int getFaceIndex() {
        // Requires setFaceView to have been called.
        return faceView.getFaceIndex();
    }

    public void exitEdit() {
        // Default close, which commits the current selection through onDataChanged.
        exitEdit(true);
    }

    /**
     * 关闭，停止所有相关
     */
    public void exitEdit(boolean isRefresh) {

        // Ends the edit session of the current selection, checked in the order MO, sticker,
        // template, word, doodle, magnifier. With isRefresh false, onDataChanged is skipped but the
        // selection is still cleared.
        if (moInfo != null) {
            // A mosaic is only deselected; it gets no onDataChanged call here.
            clearMO();
        } else if (sticker != null) {
            if (isRefresh) {
                listener.getParamHandler().onDataChanged(31, false);
            }
        } else if (templateInfo != null) {
            if (isRefresh) {
                listener.getParamHandler().onDataChanged(3001, false);
            }
            hideInputLayout();
            unregisterLayoutListener();
            unregisterCaptionReceiver();
        } else if (maskObject != null) {
            hideInputLayout();
            unregisterLayoutListener();
            unregisterCaptionReceiver();
        } else if (wordExt != null) {
            if (isRefresh) {
                if (wordExt instanceof WordCaptionInfoExt) {
                    listener.getParamHandler().onDataChanged(3003, false);
                } else if (wordExt instanceof WordPagCaptionInfoExt) {
                    listener.getParamHandler().onDataChanged(30031, false);
                } else {
                    listener.getParamHandler().onDataChanged(3002, false);
                }
            }
            unregisterCaptionReceiver();
        } else if (doodleInfo != null) {
            if (isRefresh) {
                listener.getParamHandler().onDataChanged(12, false);
            }
        } else if (magnifierInfo != null) {
            if (isRefresh) {
                listener.getParamHandler().onDataChanged(20, false);
            }
            // shutdownNow discards queued keyframe tasks, and the next keyframed magnifier drag
            // creates a new executor.
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        }

        // Clearing happens after the per-type work above, which still reads the fields.
        clearSelection();

        showFaceView(false);
    }

    /**
     * 重置
     */
    public void resetCurrent() {
        // Records an undo step labelled with the reset string, restores the object's defaults,
        // records a keyframe at the current position and commits the change, checked in the order
        // sticker, word, template, doodle. Stickers have no reset step of their own, and other
        // selections do nothing.
        if (sticker != null) {
            listener.getParamHandler().recordUndoWithMode(context.getString(R.string.reset), 31);
            applyKeyFrame(true);
            listener.getParamHandler().onDataChanged(31, false);
        } else if (wordExt != null) {
            int type;
            if (wordExt instanceof WordCaptionInfoExt) {
                type = 3003;
            } else {
                type = 3002;
            }
            listener.getParamHandler().recordUndoWithMode(context.getString(R.string.reset), type);
            wordExt.onReset();
            applyKeyFrame(true);
            listener.getParamHandler().onDataChanged(type, false);
        } else if (templateInfo != null) {
            listener.getParamHandler().recordUndoWithMode(context.getString(R.string.reset), 3001);
            templateInfo.onReset();
            applyKeyFrame(true);
            listener.getParamHandler().onDataChanged(3001, false);
        } else if (doodleInfo != null) {
            listener.getParamHandler().recordUndoWithMode(context.getString(R.string.reset), 12);
            doodleInfo.onReset();
            applyKeyFrame(true);
            listener.getParamHandler().onDataChanged(12, false);
        }
    }

    /**
     * With add true, which drags and resets use, a keyframe is written at the current position
     * without its own undo step. With add false, an undo step labelled keyframeTitle is recorded
     * first. Each branch then redraws its object, resyncs the frame and notifies frameListener,
     * which must be set.
     */
    public void applyKeyFrame(boolean add) {

        if (sticker != null) {
            int position = listener.getCurrentPosition();

            if (!add) {
                listener.getParamHandler().recordUndoWithMode(keyframeTitle, 31);
            }
            keyframeHandler.refreshStickerKeyFrame(sticker, add);
            refreshSticker(sticker);
            onGetPosition(position);
            frameListener.onFrameChanged();
        } else if (wordExt != null) {

            if (!add) {
                int type = getWordType(wordExt);
                listener.getParamHandler().recordUndoWithMode(keyframeTitle, type);
            }
            keyframeHandler.refreshWordKeyFrame(wordExt, add);
            if (wordExt instanceof WordPagCaptionInfoExt) {
                listener.onVideoPause();
                ((WordPagCaptionInfoExt) wordExt).getPagCaption().update();
                listener.getEditor().refresh();
            } else {
                refreshWord(wordExt);
            }
            onGetPosition(listener.getCurrentPosition());
            frameListener.onFrameChanged();
        } else if (templateInfo != null) {

            if (!add) {
                listener.getParamHandler().recordUndoWithMode(keyframeTitle, 3001);
            }
            keyframeHandler.refreshTemplateKeyFrame(templateInfo, add);
            refreshTemplate(templateInfo);
            onGetPosition(listener.getCurrentPosition());
            frameListener.onFrameChanged();
        } else if (doodleInfo != null) {
            if (!add) {
                listener.getParamHandler().recordUndoWithMode(keyframeTitle, 12);
            }
            keyframeHandler.refreshDoodleKeyFrame(doodleInfo, add);
            refreshDoodle(doodleInfo);
            onGetPosition(listener.getCurrentPosition());
            frameListener.onFrameChanged();
        } else if (moInfo != null) {
            if (!add) {
                listener.getParamHandler().recordUndoWithMode(keyframeTitle, moInfo.getType());
            }
            // The animation list is captured before the keyframe change so refreshMO can tell
            // whether its size changed.
            List<AnimationObject> l = moInfo.getObject().getAnimationList();
            keyframeHandler.refreshMOKeyFrame(moInfo, add);
            refreshMO(moInfo, l);
            onGetPosition(listener.getCurrentPosition());
            frameListener.onFrameChanged();
        } else if (magnifierInfo != null) {
            if (!add) {
                listener.getParamHandler().recordUndoWithMode(keyframeTitle, 20);
            }
            keyframeHandler.refreshMaginifierKeyFrame(magnifierInfo, add);
            refreshMagnifier(magnifierInfo);
            onGetPosition(listener.getCurrentPosition());
            frameListener.onFrameChanged();
        }

    }

    public final void clearMO() {
        // Only clears the field; the mosaic object is not refreshed.
        moInfo = null;
    }

    public final int getWordType(WordBaseExt wordExt) {
        // Word type codes: 3003 for word captions, 30031 for PAG captions and 3002 for any other
        // word.
        int type = 3002;
        if (wordExt instanceof WordCaptionInfoExt) {
            type = 3003;
        } else if (wordExt instanceof WordPagCaptionInfoExt) {
            type = 30031;
        }
        return type;
    }

    public void refreshMask(MaskObject obj) {
        // Pauses playback, redraws the mask caption and repositions the frame.
        if (obj == null) {
            return;
        }
        listener.onVideoPause();
        obj.getCaption().refresh(false, false);
        onGetPosition(listener.getCurrentPosition());
    }

    public final void refreshMO(MOInfo moInfo, List l) {
        // If the keyframe change altered the number of animations, the tracker data is rebuilt
        // before the editor refresh. l must not be null.
        if (moInfo == null) {
            return;
        }
        listener.onVideoPause();
        List<AnimationObject> list = moInfo.getObject().getAnimationList();
        if (list.size() != l.size()) {
            moInfo.trackerRefresh(listener.getEditorVideo());
        }
        listener.getEditor().refresh();
    }

    public final void refreshSticker(StickerInfo stickerInfo) {
        // Stickers without lite captions are rebuilt through StickerExportHandler. Otherwise the
        // original pixel rect is turned into container fractions: for example, 200,400,600,800 in
        // a 1000 by 2000 container becomes 0.2,0.2,0.6,0.4.
        if (stickerInfo == null) {
            return;
        }
        listener.onVideoPause();
        List<CaptionLiteObject> l = stickerInfo.getList();
        int containerWidth = listener.getContainer().getWidth();
        int containerHeight = listener.getContainer().getHeight();
        if (l == null) {
            StickerExportHandler mStickerHander = new StickerExportHandler(context, stickerInfo, containerWidth,
                    containerHeight);
            mStickerHander.applyToVideo(listener.getEditorVideo());

        } else {

            RectF rectF = stickerInfo.getRectOriginal();
            RectF showRect = new RectF(rectF.left / containerWidth,
                    rectF.top / containerHeight,
                    rectF.right / containerWidth,
                    rectF.bottom / containerHeight);

            for (CaptionLiteObject cap : l) {
                // Each lite caption gets its own RectF, so none of them share the computed
                // instance.
                cap.setShowRectF(new RectF(showRect));
                cap.setAngle(-(int) stickerInfo.getRotateAngle());
                listener.getEditorVideo().fastCaptionLite(cap);
            }
            listener.getEditor().refresh();
        }
    }

    public void refreshCollage(CollageInfo collageInfo) {
        // Unlike the other refresh helpers, this does not pause playback.
        if (collageInfo == null) {
            return;
        }
        collageInfo.getMediaObject().refresh();
        listener.getEditor().refresh();
    }

    public void refreshWord(WordBaseExt wordExt) {
        if (wordExt == null) {
            return;
        }
        listener.onVideoPause();
        wordExt.refresh(false);
    }

    public void refreshTemplate(WordTemplateInfo templateInfo) {
        if (templateInfo == null) {
            return;
        }
        listener.onVideoPause();
        templateInfo.refresh();
    }

    public final void refreshMagnifier(MagnifierEffectInfo magnifierInfo) {
        // There is no null check; callers pass the current magnifier.
        listener.getEditorVideo().updatePip(magnifierInfo, false);
        listener.getEditor().refresh();
    }

    /**
     * 获取文字编辑框当前旋转角度
     */
    public float getAngle() {
        // Returns the frame's angle as reported by the drag view.
        return dragView.getAngle();
    }

    /**
     * 获取当前显示位置范围
     */
    public RectF getUnscaledShowRect() {
        // Undoes the word's or template's scale around the rect's center. For example, scale 2
        // maps 0.4,0.4,0.6,0.6 to 0.45,0.45,0.55,0.55. Stickers return their default show rect,
        // and other selections return null.
        RectF dst = getShowRect();
        if (wordExt != null) {
            float scale = 1.0F / wordExt.getScale();
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale, dst.centerX(), dst.centerY());
            RectF tempRectF = new RectF();
            matrix.mapRect(tempRectF, dst);
            return tempRectF;
        } else if (templateInfo != null) {
            float scale = 1.0F / templateInfo.getCaption().getScale();
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale, dst.centerX(), dst.centerY());
            RectF tempRectF = new RectF();
            matrix.mapRect(tempRectF, dst);
            return tempRectF;
        } else if (sticker != null) {
            return sticker.getDefaultShowRectF();
        }
        return null;
    }

    public RectF getShowRect() {
        // Works on a copy, so the drag view's own rect is left untouched.
        return toNormalRect(new RectF(dragView.getShowRect()));
    }

    public EditDragView getDragView() {
        return dragView;
    }

    public WordBaseExt getWordExt() {
        return wordExt;
    }

    public BroadcastReceiver createCaptionReceiver() {
        // For a word or template, any existing receiver is unregistered and replaced by a new one,
        // which is returned unregistered. Otherwise the current field, possibly null, is returned
        // unchanged.
        if (wordExt != null || templateInfo != null) {
            if (captionReceiver != null) {
                unregisterCaptionReceiver();
            }
            captionReceiver = new CaptionBroadcastReceiver();
        }
        return captionReceiver;
    }

    /**
     * Reacts only to LabelStatusUpdatedIntent. It resizes the first of word, template and mask
     * caption that is selected and resyncs the frame, and ignores the intent when none is
     * selected.
     */
    public class CaptionBroadcastReceiver extends BroadcastReceiver {

        /**
         * Key the caption returned when this receiver was registered.
         */
        public String registeredKey;


        public void setRegisteredKey(String key) {
            registeredKey = key;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent instanceof LabelStatusUpdatedIntent) {
                if (wordExt != null) {
                    wordExt.refreshSize();
                } else if (templateInfo != null) {
                    templateInfo.refreshSize();
                } else if (maskObject != null) {
                    maskObject.getCaption().refreshSize();
                } else {
                    return;
                }
                onGetPosition(listener.getCurrentPosition());
            }
        }
    }

    /**
     * Notifications to the host screen: frame visibility changes, position taps, frame changes
     * after redraws, edit requests (true for words, false for stickers) and deletions.
     */
    public interface OnEditFrameListener {
        void setViewVisible(boolean b);

        void onPositionMove(float x, float y);

        void onFrameChanged();

        void onEditRequested(boolean b);

        void onDelete();
    }

    /**
     * Receives keyboard show and hide transitions from checkKeyboard, and the delete action for
     * mask captions.
     */
    public interface OnKeyboardListener {
        void onKeyboardVisible(boolean show);

        void onDelete();
    }

    /**
     * Called after a sticker is deleted from the face view.
     */
    public interface OnDeleteListener {
        /**
         * 回调已删除的item对象
         */
        void onDeleted(Object info);
    }

    /**
     * Gesture lifecycle: start on touch down, change on rect updates that come after the
     * long-press timeout, end on release.
     */
    public interface Callback {
        void onDragStart();

        void onDragChange();

        void onDragEnd();
    }
}
