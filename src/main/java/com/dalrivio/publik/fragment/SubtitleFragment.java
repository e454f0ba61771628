package com.dalrivio.publik.fragment;

import android.content.DialogInterface;
import com.pelvovik.model.AudioInfo;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.BackgroundConfig;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;
import com.dalrivio.publik.IVideoEditorHandler;
import com.dalrivio.publik.R;
import com.dalrivio.publik.TempVideoParams;
import com.dalrivio.publik.adapter.SubtitleAdapter;
import com.dalrivio.publik.fragment.subtitle.FlowerFragment;
import com.dalrivio.publik.fragment.subtitle.FontFragment;
import com.dalrivio.publik.fragment.subtitle.SubtitleAnimFragment;
import com.dalrivio.publik.fragment.subtitle.SubtitleBubbleFragment;
import com.dalrivio.publik.fragment.subtitle.SubtitlePositionFragment;
import com.dalrivio.publik.fragment.subtitle.SubtitleStyleFragment;
import com.dalrivio.publik.fragment.subtitle.bean.PresetStyle;
import com.dalrivio.publik.fragment.subtitle.helper.EditDragHandler;
import com.dalrivio.publik.fragment.subtitle.helper.SubtitleFragmentHelper;
import com.dalrivio.publik.listener.ExitListener;
import com.dalrivio.publik.listener.InputListener;
import com.dalrivio.publik.listener.OnSubGlobalLayoutListener;
import com.dalrivio.publik.model.AnimInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.TextNode;
import com.pelvovik.model.flower.Flower;
import com.dalrivio.publik.mvp.model.SubtitleFragmentModel;
import com.dalrivio.publik.tts.AudioPlayer;
import com.dalrivio.publik.tts.AudioPlayerCallback;
import com.dalrivio.publik.tts.SpeakerAdapter;
import com.dalrivio.publik.tts.SpeakerData;
import com.dalrivio.publik.tts.TtsBasic;
import com.dalrivio.publik.tts.TtsCallback;
import com.dalrivio.publik.ui.CaptionDrawRect;
import com.dalrivio.publik.ui.IThumbLineListener;
import com.dalrivio.publik.ui.PopViewUtil;
import com.dalrivio.publik.ui.SubInfo;
import com.dalrivio.publik.undo.handler.EditUndoHandler;
import com.dalrivio.publik.undo.listener.IUndoProcessChangeListener;
import com.dalrivio.publik.undo.listener.IUndoReductionListener;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.utils.WordMeasureImmediatelyHandler;
import com.dalrivio.publik.widgets.IViewTouchListener;
import com.dalrivio.publik.widgets.ScrollViewListener;
import com.pelvovik.listener.ITimeLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 编辑字幕
 */
public class SubtitleFragment extends SSBaseFragment<WordInfoExt, SubtitleAdapter, SubtitleFragmentModel>
        implements IWindowFocusChangedCallback, IUndoReductionListener {

    /**兼容误把后台错误当成没有结果*/
    public static boolean autoServerError;

    /**配音面板*/
    public LinearLayout speakerLayout;
    /**
     * Created only in initDubbing, together with ttsBasic and audioPlayer. Its setDubbing flag is
     * driven by messageHandler when playback of a dub starts or stops.
     */
    public SpeakerAdapter speakerAdapter;
    public RecyclerView speakerRecyclerView;
    /**
     * 气泡的Fragment
     */
    public SubtitleBubbleFragment bubbleFragment;
    /**
     * Used by showSpeakerPanel, onSpeakerSelected, synthesizeSpeech and closeSpeakerPanel. Those
     * paths need initDubbing to have run first.
     */
    public TtsBasic ttsBasic;
    public AudioPlayer audioPlayer;
    /**
     * Replaced with a new instance for each successful recognition result, which measures all
     * newly created words in one call.
     */
    public WordMeasureImmediatelyHandler wordMeasureHandler;
    public TextView bottomTitle;
    public ImageView cancelButton;
    public ImageView sureButton;
    //配音工具栏表头
    public LinearLayout tmpBar;
    /**
     * 动画的Fragment
     */
    public SubtitleAnimFragment animFragment;
    /**
     * Receives onProcessChanged codes when panels open and close, and onChange when releaseEditor
     * finishes.
     */
    public IUndoProcessChangeListener undoListener;
    /**
     * 花字的Fragment
     */
    public FlowerFragment flowerFragment;
    /**
     * Created in onCreateView with a callback that reports the player position. setWord and
     * unregisterReceiver are called before any change that alters the caption's size, such as font
     * size, spacing or bubble scale.
     */
    public EditDragHandler dragHandler;
    /**
     * 位置的Fragment
     */
    public SubtitlePositionFragment positionFragment;
    /**
     * 字体的Fragment
     */
    public FontFragment fontFragment;
    /**
     * 样式的Fragment
     */
    public SubtitleStyleFragment styleFragment;
    public RadioButton keyboardRadio;
    public RadioButton fontRadio;
    public RadioButton styleRadio;
    public RadioButton flowerRadio;
    public RadioButton bubbleRadio;
    public RadioButton positionRadio;
    public RadioButton animRadio;
    /**
     * Read once in initSubtitleViews; layoutCaptionPreview passes half its width to
     * setThumbNailLines.
     */
    public DisplayMetrics displayMetrics;
    /**
     * The list shared with TempVideoParams, read in onCreate. Entries are matched to words by id.
     * They are edited in place when a word moves or is deleted, and set back on TempVideoParams on
     * save or exit.
     */
    public ArrayList<AudioInfo> audioInfos;
    public View contentView;
    public VirtualVideo virtualVideo;
    /**
     * 文本输入框
     */
    public EditText subtitleEditText;
    public RadioGroup menuGroup;
    public FrameLayout previewContainer;
    public VirtualVideoView videoView;
    /**
     * 输入框清空按钮
     */
    public ImageView clearButton;
    /**
     * Index of the speaker chosen in the speaker list. onSpeakerSelected sets it, together with
     * selectedSpeaker.
     */
    public int speakerIndex;
    public View saveButton;
    public CaptionDrawRect captionDrawRect;
    public View layoutView;
    //键盘布局
    public View locationView;
    public OnSubGlobalLayoutListener globalLayoutListener;
    public IExtractAudio extractAudio;
    public ExitListener exitListener;

    /**
     * The "what" codes handled by messageHandler. Each value only needs to differ from the others
     * so that removeMessages and sendEmptyMessageDelayed target one kind of message.
     */
    public final int MSG_RECOGNIZE_CANCEL = 5665;
    public final int MSG_CANCEL_LOADING = 5701;
    public final int MSG_INPUT_PANEL = 5691;
    public final int UPDATE_RC = 5693;
    public final int MSG_SUBJOIN_ADD = 100;
    public final int MSG_KEYBOARD_HIDEKEYBOARD = 101;
    public final int MSG_SAVE_INPUT = 198;
    public final int MSG_DELETE = 200;
    public final int MSG_DUBBING_DONE = 71357;
    public final int MSG_DUB_ERROR = 52701;
    public final int MSG_DUBBING_TIME_OUT = 315310;
    public final int MSG_DUBBING_START = 71358;
    public final int MSG_DUBBING_STOP = 71359;
    public final int MSG_UPDATE_MUSIC = 71360;

    /**
     * Read from the "cover_path" argument. If that file exists and the input is not a video, the
     * timeline gets a single scene built from it.
     */
    public String coverPath = null;
    /**
     * Set when a thumb changes a word's time and cleared in releaseEditor. closeEditor skips the
     * discard prompt only when this is false and the lists match.
     */
    public boolean hasChanges = false;
    /**
     * Defaults that setupPreview replaces with the preview container's measured size before the
     * overlay's show rect is built.
     */
    public int previewWidth = 1024;
    public int previewHeight = 1024;
    public boolean showMusicButton = false;
    /**控件未就绪时，延后添加字幕*/
    public boolean pendingAdd = false;
    /**
     * Set only through setExtractAudio. Recognition needs it to be non-empty, and setupPreview
     * scans it to decide noVideoScene.
     */
    public List<Scene> scenes = null;
    /**
     * Passed as lastWord to addNewWord from onAddClicked. There, only whether it is null matters,
     * as the first argument of showSubtitleMenu.
     */
    public WordInfoExt cachedWord = null;
    /**
     * -1 means no word is open. refreshSelection sets it to the word under the playhead, and
     * resetControlState hides the overlay controls only while it is -1.
     */
    public int selectedId = -1;
    /**
     * Id of the word last chosen by updateSelectionRange. indexOfWord turns it into the hint index
     * for Utils.findByTime, and resetting it to -1 makes the next update select the found word
     * again.
     */
    public int checkedId = -1;
    /**
     * When set, the next updateCanvasState(false) updates only the angle and skips the rect
     * update, then clears the flag.
     */
    public boolean skipAngleSync = false;
    /**
     * Cleared on touch down and set on touch up of the scroll view.
     */
    public boolean isTouchReleased = false;
    /**
     * 由于切换视频 重新编辑
     */
    public boolean skipUndoRecord = false;
    /**
     * True from the first thumb time change until onTouchUp. updateSelectionRange returns early
     * while it is set, so the selection does not jump during a drag.
     */
    public boolean isThumbDragging = false;
    /**
     * Set in editExistingWord and cleared on finishInput, deletion and hideSpecialMenu. While it
     * is set, updateSelectionRange leaves the selection alone.
     */
    public boolean isEditingExisting = false;
    /**
     * 字体的改变监听
     */
    public FontFragment.OnFontListener fontListener = new FontFragment.OnFontListener() {
        @Override
        public String getFontPath() {
            return selectedItem.getCaptionItem().getFontFile();
        }

        @Override
        public void onFontSelected(String fontFile) {
            selectedItem.getCaptionItem().setFontFile(fontFile);
            refreshCaption();
        }
    };
    /**
     * Total length in ms, taken from editorHandler in setupPreview. It is the divisor in
     * timeToPixels, and the default of 1000 keeps that divisor non-zero before setup.
     */
    public int totalDuration = 1000;
    /**
     * Set in setupPreview only when pendingInsert is set and no word covers seekPosition.
     * addNewWord consumes it by switching straight to the menu layout.
     */
    public boolean isInsertMode = false;
    /**
     * While set, the player-position callbacks are ignored and onCancel4 returns -1 without
     * closing anything.
     */
    public boolean isLocked = false;
    /**
     * 是否编辑模式
     */
    public boolean isEditorActive = false;
    /**
     * Chooses between the editor's own virtual video for the thumbnails and a scene list from the
     * cover or from handleListener.
     */
    public boolean useEditorVirtualVideo = false;
    /**
     * Last adapter index returned by updateTime. seekToPosition scrolls the list only when the
     * index changes.
     */
    public int lastScrollIndex = 0;
    /**
     * True from addNewWord until finishAddingNew, applyEdit, hideSpecialMenu or deleteSubtitle.
     * While it is set, updateMenuState does nothing and a touch on the timeline finishes the add.
     */
    public boolean isAddingNew = false;
    /**
     * 自动恢复播放
     */
    public boolean autoResumeEnabled = true;
    /**
     * Set true when the play button starts playback and false when it pauses. While true,
     * updateSelectionRange does not touch addButton.
     */
    public boolean isPausedByUser = false;
    public boolean noVideoScene = false;
    /**
     * 触发自动拉取歌词，如识别拉取失败，不再启动该功能
     */
    public boolean isModelReady = SubtitleFragmentModel.isEnabled();
    /**
     * Set through disableRecognition. canRecognize then returns false for the life of the
     * fragment.
     */
    public boolean recognitionDisabled = false;
    /**
     * 角色
     */
    public String selectedSpeaker = "";
    public View.OnClickListener playPauseListener = view -> onPlayPauseClick(view);
    /**
     * True from showSubtitleMenu until applyTextEdit. The text watcher copies typed text into the
     * caption only while it is true.
     */
    public boolean isSubtitleMenuOpen = false;
    /**
     * 是否可以同步文本和位置的事件,监听输入的文本和样式的位置
     */
    public boolean allowTextSync = true;
    /**
     * 清空字幕编辑输入框的内容
     */
    public View.OnClickListener clearTextListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            subtitleEditText.setText("");
        }
    };
    /**
     * Attached by addTextWatcher, which removes it first so it is never registered twice, and
     * detached by removeTextWatcher.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // After each change, the input box is resized for its new line count through a short
            // delay in adjustInputLayout.
            if (allowTextSync) {
                adjustInputLayout(true);
            }
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // When selectedItem.onlyone is set, a line break is not accepted. The box is reset to its text and a
            // message shown.
            if (selectedItem.onlyone && sequence.toString().contains("\n")) {
                // setInputText runs this callback again with the stored text and moves the cursor
                // to the end. The return stops the rejected text from reaching the caption.
                setInputText(selectedItem.getText());
                showToast(getResources().getString(R.string.vepub_wrap_text));
                return;
            }
            // Text reaches the caption only while the menu is open, sync is allowed and the
            // keyboard listener reports the keyboard shown.
            if (isSubtitleMenuOpen && allowTextSync) {
                if (selectedItem != null && globalLayoutListener != null && globalLayoutListener.isKeyboardShown()) {
                    // 如果输入框没有字
                    if (sequence.length() <= 0) {
                        // An empty box shows the hint as the caption text, so the preview keeps a
                        // visible placeholder instead of an empty caption.
                        selectedItem.setText(subtitleEditText.getHint().toString());
                    } else {
                        String text = sequence.toString();
                        selectedItem.setText(text);
                    }
                    // Refreshing rebuilds the rendered caption with the new text.
                    selectedItem.refresh();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }
    };
    /**
     * 显示键盘的一个延迟耗时的任务，用于点击添加字幕后，延迟显示键盘
     */
    public Runnable showKeyboardTask = new Runnable() {
        @Override
        public void run() {
            addTextWatcher();
            InputUtls.showInput(subtitleEditText);
            String text = subtitleEditText.getText().toString();
            // When the box holds the hint text, the cursor is left where setText put it; otherwise
            // it moves to the end.
            if (!getString(R.string.sub_hint).equals(text)) {
                subtitleEditText.setSelection(text.length());
            }
        }
    };
    /**
     * 参考点是否允许移动
     */
    public boolean canMoveItem = true;
    public int seekPosition = 0;
    public boolean pendingInsert = false;
    /**
     * 添加字幕的监听事件 ， 预览事件的监听
     */
    public CaptionDrawRect.onClickListener canvasClickListener = new CaptionDrawRect.onClickListener() {
        @Override
        public void onClick(float x, float y) {
            // A canvas tap opens the keyboard only while the menu view is visible and both
            // isVisibleUI() and isShowControl() report true.
            if (specialMenuLayout.getVisibility() == View.VISIBLE && captionDrawRect.isVisibleUI() && captionDrawRect.isShowControl()) {
                // The watcher is attached before the keyboard is shown, as in showKeyboardTask, so
                // the caption follows typing.
                addTextWatcher();
                InputUtls.showInput(subtitleEditText);
            }
        }
    };
    public boolean isVideoInput = true;
    public boolean isIdentifyMode = true;
    public boolean hideAnimButton = false;
    public boolean isWholeVideoMode = false;
    public boolean isRecognitionCancelled = false;
    public boolean holdSelection = false;
    /**
     * 滑动进度条的回调
     */
    public ScrollViewListener scrollListener = new ScrollViewListener() {
        /**
         * 获取滑动进度条的当前位置
         */
        private int getScrollProgress() {
            // Until isPending is set by the first scroll or touch, progress follows the player position
            // rather than the scroll view.
            return isPending ? subtitleScrollView.getProgress() : editorHandler.getCurrentPosition();
        }

        @Override
        public void onActionDown(View view, int x, int y, boolean fromUser) {
            // The progress feeds the thumbnail playhead, then is clamped to the player's range:
            // with duration 10000, a progress of -20 becomes 0 and 12000 becomes 10000.
            int progress = getScrollProgress();
            thumbNailLines.setDuration(progress);
            // In small mode, the thumbnail lines are also redrawn when idle on each touch-down.
            if (smallFunction) {
                thumbNailLines.refreshIfIdle();
            }
            int time = Math.max(0, Math.min(editorHandler.getDuration(), progress));
            // User scrolls only seek while no thumb is pressed and the player is paused, so a scroll
            // during playback doesn't fight the player.
            if (isEditorActive && (!fromUser || thumbNailLines.getPressedThumb() == 0 && !editorHandler.isPlaying())) {
                editorHandler.seekTo(time);
                seekToPosition(time, false);
                updateSelectionAtTime(time);
                // A touch that seeks stops auto-resume. onScrollChanged turns it back on unless
                // the play button started playback.
                autoResumeEnabled = false;
                isPausedByUser = false;
            }
        }

        @Override
        public void onScrollChanged(View view, int x, int y, boolean fromUser) {
            int progress = getScrollProgress();
            thumbNailLines.setDuration(progress);
            if (!isPausedByUser) {
                autoResumeEnabled = true;
            }
            int time = Math.max(0, Math.min(editorHandler.getDuration(), progress));
            if (isEditorActive) {
                if (!fromUser || thumbNailLines.getPressedThumb() == 0 && !editorHandler.isPlaying()) {
                    editorHandler.seekTo(time);
                    updateSelectionAtTime(time);
                }
                // Even while a user scroll is not allowed to seek the player, the time label and
                // list still follow the scroll position.
                seekToPosition(time, false);
                thumbNailLines.invalidate();
            }
            // After the first scroll, getScrollProgress reads the scroll view instead of the
            // player.
            if (!isPending) {
                isPending = true;
            }
        }

        @Override
        public void onScrollEnd(View view, int x, int y, boolean fromUser) {
            int progress = getScrollProgress();
            // The same gate as onActionDown. Here playback is paused first, and the unclamped
            // progress is used for the final seek.
            if (isEditorActive && (!fromUser || thumbNailLines.getPressedThumb() == 0 && !editorHandler.isPlaying())) {
                pausePlayback();
                editorHandler.seekTo(progress);
                seekToPosition(progress, false);
            }
        }
    };
    public IViewTouchListener touchListener = new IViewTouchListener() {
        @Override
        public void onActionDown() {
            // Setting isPending makes later progress reads come from the scroll view. Playback
            // pauses so the finger controls the playhead.
            isTouchReleased = false;
            isPending = true;
            pausePlayback();
            // Touching the timeline while a new word is being added ends the add and returns to
            // the normal editor mode, instead of seeking.
            if (isAddingNew) {
                addButton.setText(R.string.add_text);
                finishAddingNew();
                showEditorMode();
            } else {
                int progress = subtitleScrollView.getProgress();
                editorHandler.seekTo(progress);
                seekToPosition(progress, false);
            }
        }

        @Override
        public void onActionMove() {
            int progress = subtitleScrollView.getProgress();
            int time = Math.max(0, Math.min(editorHandler.getDuration(), progress));
            editorHandler.seekTo(time);
            seekToPosition(time, false);
            updateSelectionAtTime(time);
        }

        @Override
        public void onActionUp() {
            isTouchReleased = true;
            // Lets the scroll view report idle once any fling settles. The position is then
            // clamped and shown, as in onActionMove.
            subtitleScrollView.scheduleIdleCallback();
            int progress = subtitleScrollView.getProgress();
            int time = Math.max(0, Math.min(editorHandler.getDuration(), progress));
            seekToPosition(time, false);
            // Selection is left alone while captionDrawRect.editing is set.
            if (!captionDrawRect.editing) {
                updateSelectionAtTime(time);
            }
        }
    };
    public SubtitlePositionFragment.IPositionChangeListener positionChangeListener = new SubtitlePositionFragment.IPositionChangeListener() {
        @Override
        public void onMove(float dx, float dy) {
            // Moves the caption's show rect by the offsets the position panel reports, then
            // redraws the overlay for the current time so the border follows the text.
            RectF showRectF = selectedItem.getShowRectF();
            showRectF.offset(dx, dy);
            selectedItem.setShowRectF(showRectF);
            refreshCaption();
            dragHandler.updateDrawRect(editorHandler.getCurrentPosition());
        }

        @Override
        public void onPositionSelected(int position) {
            RectF showRectF = selectedItem.getShowRectF();
            // Replaces the show rect with the anchor rect that computeAnchorRect builds from the
            // current rect and the chosen preset position.
            selectedItem.setShowRectF(SubtitlePositionFragment.computeAnchorRect(showRectF, position));
            refreshCaption();
            dragHandler.updateDrawRect(editorHandler.getCurrentPosition());
        }
    };
    /***批量更新样式*/
    public SubtitleStyleFragment.StyleListener styleListener = new SubtitleStyleFragment.StyleListener() {
        @Override
        public void onAlphaChanged(float alpha) {
            if (selectedItem != null) {
                selectedItem.getCaptionItem().setAlpha(alpha);
                refreshCaption();
                updateCanvasState(true);
            }
        }

        @Override
        public void onLabelColorChanged(int color) {
            if (selectedItem != null) {
                // A label colour is applied as a fresh BackgroundConfig built with 0 and then
                // given the chosen colour.
                BackgroundConfig config = new BackgroundConfig(0);
                config.setColor(color);
                selectedItem.getCaptionItem().setBackground(config);
                refreshCaption();
                updateCanvasState(true);
            }
        }

        @Override
        public void onSpacingChanged(float wordKerning, float lineSpacing) {
            // The drag handler is told about the word, and its receiver is unregistered, before
            // spacing changes alter the text size.
            dragHandler.setWord(selectedItem);
            dragHandler.unregisterReceiver(selectedItem);
            CaptionItem item = selectedItem.getCaptionItem();
            item.setLineSpacing(lineSpacing);
            item.setWordKerning(wordKerning);
            selectedItem.refresh();
        }

        @Override
        public void onPresetSelected(PresetStyle style) {
            if (selectedItem != null) {
                // The preset's fields are copied as the code maps them: getOutlineFlag to the
                // style id, getColorId to the text colour, getScale to alpha, and getStrokeColor
                // to the background colour.
                selectedItem.setStyleId(style.getOutlineFlag());
                CaptionItem item = selectedItem.getCaptionItem();
                item.setBold(style.isBold());
                item.setItalic(style.isItalic());
                item.setTextColor(style.getColorId());
                item.setAlpha(style.getScale());
                BackgroundConfig config = new BackgroundConfig(0);
                config.setColor(style.getStrokeColor());
                item.setBackground(config);
                // An alignment value of 0 turns the outline off. Any other value becomes the
                // outline colour, with a width of one fifth of the stroke width: a stroke width of
                // 10 gives 2.0.
                if (style.getAlignment() == 0) {
                    item.setOutline(false);
                } else {
                    item.setOutline(true);
                    item.setOutlineColor(style.getAlignment());
                    item.setOutlineWidth(style.getStrokeWidth() / 5.0F);
                }
                if (style.getShadowRadius() == 0) {
                    item.setShadow(false);
                } else {
                    // Preset shadows use the shadow offset as both radius and x offset, with no y offset.
                    item.setShadow(style.getShadowRadius(), style.getShadowOffset(), style.getShadowOffset(), 0.0F);
                }
                item.refreshEffect();
                refreshCaption();
                updateCanvasState(true);
            }
        }

        @Override
        public void onBoldChanged(boolean bold) {
            if (selectedItem != null) {
                selectedItem.getCaptionItem().setBold(bold);
                refreshCaption();
                updateCanvasState(true);
            }
        }

        @Override
        public void onStrokeChanged(int color, float width) {
            if (selectedItem != null) {
                // Colour 0 turns the outline off and ignores the width. Any other colour turns it
                // on with that colour and width.
                if (color == 0) {
                    selectedItem.getCaptionItem().setOutline(false);
                } else {
                    selectedItem.getCaptionItem().setOutline(true);
                    selectedItem.getCaptionItem().setOutlineColor(color);
                    selectedItem.getCaptionItem().setOutlineWidth(width);
                }
                refreshCaption();
                updateCanvasState(true);
            }
        }

        @Override
        public void onItalicChanged(boolean italic) {
            if (selectedItem != null) {
                selectedItem.getCaptionItem().setItalic(italic);
                refreshCaption();
                updateCanvasState(true);
            }
        }

        @Override
        public void onShadowChanged(int color, float radius, float dx, float dy, float alpha) {
            if (selectedItem != null) {
                // Colour 0 turns the shadow off. Otherwise colour, radius and offsets are set, and
                // then the shadow alpha.
                if (color == 0) {
                    selectedItem.getCaptionItem().setShadow(false);
                } else {
                    selectedItem.getCaptionItem().setShadow(color, radius, dx, dy);
                    selectedItem.getCaptionItem().setShadowAlpha(alpha);
                }
                refreshCaption();
                updateCanvasState(true);
            }
        }

        @Override
        public boolean isLocked() {
            // Reports the style panel as locked while the selected word carries a flower style.
            // With no selection it reports unlocked.
            if (selectedItem == null) {
                return false;
            }
            return selectedItem.getFlower() != null;
        }

        @Override
        public void onUnderlineChanged(boolean underline) {
            selectedItem.getCaptionItem().setUnderline(underline);
            refreshCaption();
            updateCanvasState(true);
        }

        @Override
        public void onAlignChanged(int horizontal, int vertical) {
            if (selectedItem != null) {
                // Horizontal and vertical alignment are set together in one call.
                selectedItem.getCaptionItem().setAlignment(horizontal, vertical);
                refreshCaption();
                updateCanvasState(true);
            }
        }

        @Override
        public void onColor(int color) {
            if (selectedItem != null) {
                selectedItem.getCaptionItem().setTextColor(color);
                refreshCaption();
                updateCanvasState(true);
            }
        }

        @Override
        public void setTextSize(float size) {
            if (selectedItem != null) {
                // As with spacing, the drag handler gets the word and unregisters its receiver
                // before the font size changes the caption's bounds.
                dragHandler.setWord(selectedItem);
                dragHandler.unregisterReceiver(selectedItem);
                selectedItem.getCaptionItem().setFontSize(size);
                refreshCaption();
                updateCanvasState(true);
            }
        }
    };
    /**
     * Set when setupGlobalLayout attaches the keyboard listener. Cleared on release, on canvas
     * delete and in confirmInput. The canvas edit button opens editing only when this is false or
     * the menu is hidden.
     */
    public boolean isEditOpen = false;
    /**
     * The word that refreshSelection last opened. When the playhead leaves its range, editing of
     * it is finished.
     */
    public WordInfoExt lastClickedWord = null;
    /**
     * Set by onAddClicked and editExistingWord. refreshSelection consumes it once to pick the
     * adapter's selected word. applyEdit prompts to update dubbing only while it is set.
     */
    public boolean pendingAutoAdd = false;
    public IVideoEditorHandler.EditorPreviewPositionListener previewPositionListener = new IVideoEditorHandler.EditorPreviewPositionListener() {
        @Override
        public void onEditorPreviewComplete() {
            if (!isLocked) {
                onPlayCompleted();
            }
        }

        @Override
        public void onEditorPrepared() {
            // The first prepare, before initThumbLines has made the editor active, positions the
            // timeline and builds the thumbnails. Later prepares only hide the loading view.
            if (editorHandler != null) {
                editorHandler.hideLoading();
            }
            if (!isLocked && !isEditorActive) {
                onPreviewPrepared();
            }
        }

        @Override
        public void onEditorGetPosition(int current, int total) {
            // Each position report during playback moves the timeline and updates the selection.
            if (!isLocked) {
                seekEditorTo(current);
            }
        }
    };
    /**
     * The word's text when editing started. applyEdit compares it with the new text, with line
     * breaks removed, to decide on the dubbing prompt.
     */
    public String originalText = null;
    /**
     * Posted 60 ms after hideSpecialMenu, so the selection is refreshed after the menu closes.
     */
    public Runnable refreshTask = () -> refreshSelection();
    /**
     * Handler(Callback) binds to the looper of the thread that constructs the fragment. Delayed
     * sends with removeMessages give debouncing for save, delete and input actions.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Returning false sends the message on to Handler.handleMessage, which has no override
            // here.
            switch (message.what) {
                case MSG_SUBJOIN_ADD:
                    finishInput();
                    break;
                case MSG_KEYBOARD_HIDEKEYBOARD:
                    if (!isAddingNew) {
                        onDeleteClicked();
                    } else {
                        hideSpecialMenu();
                    }
                    break;
                case MSG_SAVE_INPUT:
                    confirmInput();
                    break;
                case MSG_DELETE:
                    onDeleteClicked();
                    break;
                case UPDATE_RC:
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_CANCEL_LOADING:
                    showToastRes(R.string.timeout);
                    break;
                case MSG_DUB_ERROR:
                    // A dubbing error dialog clears ttsBasic.running and closes the speaker panel when
                    // dismissed.
                    SysAlertDialog.showProgressWithButton(getContext(), R.string.dubbing_txt, view -> {
                        ttsBasic.running = false;
                        closeSpeakerPanel();
                        SysAlertDialog.cancelLoadingDialog();
                    });
                    // The speaker list is marked as dubbing while the error dialog is up.
                    speakerAdapter.setDubbing(true);
                    break;
                case MSG_DUBBING_TIME_OUT:
                    SysAlertDialog.cancelLoadingDialog();
                    closeSpeakerPanel();
                    break;
                case MSG_DUBBING_DONE:
                    SysAlertDialog.cancelLoadingDialog();
                    // Once dubbing finishes, the button reads "dubbed" and the speaker panel
                    // closes.
                    textToMusicButton.setText(R.string.dubbed);
                    closeSpeakerPanel();
                    break;
                case MSG_DUBBING_START:
                    speakerAdapter.setDubbing(true);
                    break;
                case MSG_DUBBING_STOP:
                    speakerAdapter.setDubbing(false);
                    break;
                case MSG_UPDATE_MUSIC:
                    updateMusic();
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    public View.OnClickListener saveClickListener = view -> onSaveClick(view);
    /**
     * 点击时间轴确定字幕
     */
    public IThumbLineListener thumbLineListener = new IThumbLineListener() {
        // State that lasts across one thumb drag: the word id and times from the latest
        // onTimeChanged, the previous start for the direction arrows, and whether the word has
        // already been stretched for the drag.
        private boolean dragged;
        private int wordId;
        private int startTime;
        private int endTime;
        private int prevStart;
        private boolean wordBound;

        @Override
        public void onTimeChanged(int id, int start, int end) {
            timeLayout.setVisibility(View.GONE);
            // prevStart holds the start time from the previous callback, so the arrows can show
            // which way the block moved.
            prevStart = startTime;
            dragged = false;
            hasChanges = true;
            // The start is snapped through getCorrectTimeStamp and stored as startTime. The end is
            // stored as given.
            int correctTimeStamp = editorHandler.getEditor().getCorrectTimeStamp(start);
            if (editorHandler != null) {
                int progress = subtitleScrollView.getProgress();
                int pressedThumb = thumbNailLines.getPressedThumb();
                // For a pressed-thumb value of 1 or 2, the player always seeks to the scroll
                // progress and dragged stays false. For other values dragged is set, and the
                // player seeks only when the value is 0.
                if (pressedThumb != 1 && pressedThumb != 2) {
                    isThumbDragging = true;
                    if (pressedThumb == 0) {
                        editorHandler.seekTo(progress);
                        setTimeLabel(progress);
                    }
                    dragged = true;
                } else {
                    isThumbDragging = true;
                    editorHandler.seekTo(progress);
                    setTimeLabel(progress);
                }
            }
            wordId = id;
            startTime = correctTimeStamp;
            endTime = end;
            int index = indexOfWord(id);
            if (index >= 0) {
                WordInfoExt word = items.get(index);
                // 第一次拖拽时将字幕时间线铺满整个视频
                if (word != null && wordId == word.getId() && !wordBound) {
                    selectedItem = word;
                    // During the drag, the caption spans the whole video. wordBound makes this
                    // happen once per drag rather than on every move, and onTouchUp puts back the
                    // dragged start..end.
                    word.getCaption().setTimeline(Utils.ms2s(0), Utils.ms2s(editorHandler.getDuration()));
                    word.refresh();
                    videoView.refresh();
                    items.set(index, word);
                    wordBound = true;
                }
            }
            if (dragged) {
                // The arrow points the way the start moved since the last callback. An unchanged
                // start leaves both arrows as they were.
                if (correctTimeStamp > prevStart) {
                    getChildView(R.id.arrow_left).setVisibility(View.GONE);
                    getChildView(R.id.arrow_right).setVisibility(View.VISIBLE);
                } else if (correctTimeStamp < prevStart) {
                    getChildView(R.id.arrow_left).setVisibility(View.VISIBLE);
                    getChildView(R.id.arrow_right).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onDown() {
            isPending = true;
            pausePlayback();
        }

        @Override
        public void onTouchUp() {
            //结束拖动时间轴
            timeLayout.setVisibility(View.VISIBLE);
            if (dragged) {
                // A drag ends with a seek to where the scroll view stopped and both arrows hidden.
                editorHandler.seekTo(subtitleScrollView.getProgress());
                getChildView(R.id.arrow_left).setVisibility(View.GONE);
                getChildView(R.id.arrow_right).setVisibility(View.GONE);
            }
            isThumbDragging = false;
            int currentPosition = editorHandler.getCurrentPosition();
            int index = indexOfWord(wordId);
            new StringBuilder().append("onTouchUp: ").append(wordId).append(" ").append(index).append(" >")
                    .append(items);
            if (index >= 0) {
                WordInfoExt word = items.get(index);
                if (word != null && wordId == word.getId()) {
                    editorHandler.pause();
                    // The word gets the final times, converted from ms to seconds for the caption
                    // timeline.
                    word.getCaption().setTimeline(Utils.ms2s(startTime), Utils.ms2s(endTime));
                    word.refresh();
                    videoView.refresh();
                    selectedItem = word;
                    items.set(index, word);
                    seekEditorTo(currentPosition);
                }
            }
            // Each audio entry of the selected word is moved to the new range, and the music track
            // is rebuilt for each match.
            if (audioInfos != null) {
                for (int i = 0; i < audioInfos.size(); i++) {
                    AudioInfo audioInfo = audioInfos.get(i);
                    if (audioInfo.getId() == selectedItem.getId()) {
                        audioInfo.setStartRecordTime(startTime);
                        audioInfo.setEndRecordTime(endTime);
                        audioInfo.syncMusicLine();
                        updateMusic();
                    }
                }
            }
            // Items are sorted after the time change, so the word's index is looked up again.
            Collections.sort(items);
            int selectIndex = indexOfWord(wordId);
            if (selectIndex >= 0) {
                WordInfoExt word = items.get(selectIndex);
                //拖出当前帧
                if (word.getStart() > currentPosition || currentPosition > word.getEnd()) {
                    // If the word no longer covers the playhead, nothing is selected: for example
                    // a word moved to 8000..9000 while the playhead is at 3000.
                    selectIndex = -1;
                }
            }
            ((SubtitleAdapter) adapter).setDataUnsorted(items, selectIndex);
            // Reset, so the next drag starts unbound.
            wordId = 0;
            wordBound = false;
            if (selectIndex >= 0) {
                updateSelectionRange(currentPosition, selectIndex);
            } else {
                clearSelection();
            }
        }
    };
    /**
     * 原始的Y
     */
    public int originalLayoutY = 0;
    /**
     * 键盘弹出时的Y
     */
    public int baseY = 0;

    private void onForwardClick(View view) {
        // Jumps the timeline to its last pixel and shows totalDuration as the time.
        pausePlayback();
        scrollThumbTo(timeToPixels(totalDuration));
        seekToPosition(totalDuration, false);
    }

    /**
     * 放弃全部修改的提示
     */
    private void showCancelDialog() {
        // The cancel button does nothing. The confirm button runs onDiscardConfirm, which throws
        // away all edits through discardChanges.
        SysAlertDialog.createAlertDialog(getActivity(), context.getString(R.string.dialog_tips), context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel), 0, (dialog, which) -> onDialogCancel(dialog, which),
                context.getString(R.string.sure), 0, (dialog, which) -> onDiscardConfirm(dialog, which), false, null).show();
    }

    private void onPlayPauseClick(View view) {
        // Three cases: end a pending add; pause if playing; otherwise play, starting again from 0
        // when within 300 ms of the end (position 9850 of 10000 is 150 away, so it restarts).
        if (isAddingNew) {
            finishAddingNew();
            thumbNailLines.stopSelect();
        } else if (editorHandler.isPlaying()) {
            autoResumeEnabled = true;
            addButton.setEnabled(true);
            isPausedByUser = false;
            pausePlayback();
        } else {
            if (Math.abs(editorHandler.getCurrentPosition() - editorHandler.getDuration()) < 300) {
                editorHandler.seekTo(0);
            }
            isPausedByUser = true;
            autoResumeEnabled = false;
            addButton.setEnabled(false);
            hideCaptionBorder();
            startPlayback();
        }
    }

    private void onSaveClick(View view) {
        // Debounced: a repeated tap within 100 ms replaces the pending message, so confirmInput
        // runs once.
        messageHandler.removeMessages(MSG_SAVE_INPUT);
        messageHandler.sendEmptyMessageDelayed(MSG_SAVE_INPUT, 100L);
    }

    private void initSubtitleViews() {
        //键盘布局
        locationView = getChildView(R.id.thelocation);
        getChildView(R.id.ivAddSubCancel).setOnClickListener(view -> onTextCancelClick(view));
        getChildView(R.id.ivAddSubSure).setOnClickListener(view -> onTextSureClick(view));
        //字幕文件工具栏
        specialMenuLayout = getChildView(R.id.subtitle_menu_layout);
        specialMenuLayout.setOnClickListener(view -> onMenuLayoutClick(view));
        clearButton = (ImageView) getChildView(R.id.ivClear);
        saveButton = getChildView(R.id.subtitle_save);
        saveButton.setOnClickListener(saveClickListener);
        /***字幕输入框*/
        subtitleEditText = (EditText) getChildView(R.id.subtitle_et);
        menuGroup = (RadioGroup) getChildView(R.id.subtitle_menu_group);
        clearButton.setOnClickListener(clearTextListener);
        contentView = getActivity().findViewById(android.R.id.content);
        displayMetrics = CoreUtils.getMetrics();
        if (useEditorVirtualVideo) {
            thumbNailLines.setVirtualVideo(editorHandler.getEditorVideo());
            setUseVirtualVideo(showMusicButton);
        } else {
            if (FileUtils.isExist(coverPath) && !isVideoInput) {
                List<Scene> list = new ArrayList<>();
                try {
                    Scene scene = new Scene(coverPath);
                    ((MediaObject) scene.getAllMedia().get(0)).setIntrinsicDuration(1.0F);
                    list.add(scene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                // If the Scene constructor throws, the timeline gets an empty list.
                thumbNailLines.setSceneList(list);
                seekPosition = 0;
            } else {
                thumbNailLines.setSceneList(handleListener.getSceneList());
            }
            // Only when smallFunction is set: small mode and the play button shown.
            if (smallFunction) {
                thumbNailLines.enableSmallMode();
                playerStateView.setVisibility(View.VISIBLE);
            }
        }
        totalDurationView.setText(DateTimeUtils.stringForMillisecondTime(editorHandler.getDuration(), true, true));
        fastStartButton.setOnClickListener(view -> onRewindClick(view));
        fastEndButton.setOnClickListener(view -> onForwardClick(view));
        // With the bottom menu hidden, the side buttons go. Otherwise the play row is hidden.
        if (hideBottomMenu) {
            getChildView(R.id.btnLeft).setVisibility(View.GONE);
            getChildView(R.id.btnRight).setVisibility(View.GONE);
        } else {
            getChildView(R.id.llPlay).setVisibility(View.GONE);
        }
    }

    /**
     * The cancel handler of showCancelDialog. It leaves closing to the dialog.
     */
    public static void onDialogCancel(DialogInterface dialog, int which) {
    }

    /**
     * 结束新增字幕
     */
    private void finishAddingNew() {
        // Takes the range the user may have stretched on the timeline, commits the word, and keeps
        // the thumbnail block only if the word made it into items. saveCurrentWord adds it only
        // when the overlay has a list.
        if (selectedItem == null) {
            return;
        }
        isAddingNew = false;
        pausePlayback();
        int[] range = thumbNailLines.getSubRange(selectedItem.getId());
        if (range != null) {
            selectedItem.setTimeline(range[0], range[1]);
        }
        commitEdit(false, false);
        int end = selectedItem.getEnd();
        thumbNailLines.updateSub(selectedItem.getId(), selectedItem.getStart(), end);
        if (hasWord(selectedItem.getId())) {
            thumbNailLines.setSubStr(selectedItem.getId(), selectedItem.getText());
        } else {
            thumbNailLines.removeSub(selectedItem.getId());
        }
    }

    private void pausePlayback() {
        // The player pauses and the play icon comes back.
        editorHandler.pause();
        resetPlayIcon();
    }

    private void startPlayback() {
        // With an existing word selected, playback enters editor mode, which also resets the
        // adapter data. Otherwise the adapter is reset with its current selection.
        editorHandler.start();
        setPlayIcon(R.drawable.vepub_edit_music_pause);
        if (selectedItem != null && !isAddingNew) {
            showEditorMode();
            return;
        }
        ((SubtitleAdapter) adapter).setData(items, adapter.getSelectedPosition());
    }

    /**
     * A word may start after the theme head and before the closing stretch of
     * min(length / 20, 500) ms ahead of the tail, as the other panels check.
     */
    private static boolean isInsideVideo(int position, int duration, int head, int tail) {
        // Example: duration 10000, head 1000, tail 1000 gives length 8000 and a cut of min(400,
        // 500) = 400, so positions 1000..8600 pass.
        int length = duration - tail - head;
        return position >= head && position <= head + length - Math.min(length / 20, 500);
    }

    private boolean cannotAddAt(int time) {
        // Same checks as canAddAt, without toasts.
        return !canAddAt(time, false);
    }

    private boolean hasWord(int wordId) {
        // Linear search of items by id.
        boolean found = false;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == wordId) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * 更新设置文字
     */
    private void refreshCaption() {
        // Only the selected word is refreshed, with false passed to refresh.
        if (selectedItem != null) {
            selectedItem.refresh(false);
        }
    }

    /**
     * 初始化键盘事件监听
     */
    private void setupGlobalLayout() {
        // Any earlier listener is released first, so only one keyboard listener is ever attached.
        // Nothing is attached unless contentView, layoutView (from setLayoutView) and locationView
        // all exist.
        releaseGlobalLayout();
        if (contentView != null && layoutView != null && locationView != null) {
            // The fullscreen window flag is passed on, so the listener can allow for the missing
            // status bar.
            boolean isFullScreen = (getActivity().getWindow().getAttributes().flags
                    & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
            OnSubGlobalLayoutListener listener = new OnSubGlobalLayoutListener(contentView, layoutView,
                    getChildView(R.id.ivAddSubSure), isFullScreen, new InputListener() {
                private int tmpCheckedId;

                @Override
                public void onInputVisibilityChanged(boolean isShow) {
                    // When the keyboard shows, its top is stored in baseY for resizeInputLayout
                    // and the current tab is remembered. When it hides, that tab comes back, with
                    // the style tab used if it was the keyboard tab or none.
                    if (isShow) {
                        baseY = globalLayoutListener.getKeyboardTop();
                        tmpCheckedId = menuGroup.getCheckedRadioButtonId();
                        keyboardRadio.setChecked(true);
                        adjustInputLayout(true);
                        setTextSyncAllowed(true);
                        dragHandler.unregisterReceiver(selectedItem);
                    } else {
                        int tmpId = tmpCheckedId;
                        if (tmpId == R.id.menu_keyboard || tmpId == -1) {
                            tmpId = R.id.subtitle_style;
                        }
                        menuGroup.check(tmpId);
                        showSubPanel(tmpId);
                        adjustInputLayout(false);
                        setTextSyncAllowed(false);
                    }
                }
            });
            globalLayoutListener = listener;
            // The layout Y is captured once, the first time it is positive. Later listeners get
            // that value through setBottomOffset() instead of re-reading it.
            if (originalLayoutY <= 0) {
                originalLayoutY = listener.getBottomOffset();
            } else {
                listener.setBottomOffset(originalLayoutY);
            }
            // isEditOpen is set only after the listener is attached.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            isEditOpen = true;
        }
    }

    private void onRecognizeClick(View view) {
        startRecognition();
    }

    private int removeWordById(int wordId) {
        // Returns the index it found, negative when missing, so callers can tell whether something
        // was removed.
        int index = indexOfWord(wordId);
        if (index > -1 && index <= items.size() - 1) {
            items.remove(index);
        }
        return index;
    }

    private void releaseGlobalLayout() {
        // Detaches the listener and lets it hide any input it showed. isEditOpen clears even when
        // there was no listener.
        if (contentView != null && globalLayoutListener != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            globalLayoutListener.hideInputIfNeeded();
            globalLayoutListener = null;
        }
        isEditOpen = false;
    }

    private int indexOfWord(int wordId) {
        // Callers treat a negative result as not found.
        return Utils.getIndex(items, wordId);
    }

    public static SubtitleFragment newInstanceFromUrl(String path, String typeFace, boolean goneBottomMenu,
                                                      boolean smallFunction, int typeFunction, String coverPath) {
        // Sets "identify" to true and never sets "video", so onCreate reads isVideoInput as false
        // by Bundle's default.
        SubtitleFragment fragment = new SubtitleFragment();
        Bundle args = new Bundle();
        args.putString("param_subUrl", path);
        args.putBoolean("identify", true);
        args.putString("cover_path", coverPath);
        args.putBoolean("param_gone_bottom_menu", goneBottomMenu);
        args.putBoolean("Small_function", smallFunction);
        args.putInt("TYPE_function", typeFunction);
        fragment.setArguments(args);
        return fragment;
    }

    private int timeToPixels(long timeMs) {
        // Scales a time in ms by the thumbnail strip's width per millisecond of totalDuration.
        return (int) (timeMs * (thumbNailLines.getThumbWidth() / totalDuration));
    }

    public static SubtitleFragment newInstanceWithCover(String path, String typeFace, boolean goneBottomMenu,
                                                        boolean smallFunction, int typeFunction, String coverPath,
                                                        boolean identify) {
        // Like newInstanceFromUrl, but the caller chooses "identify".
        SubtitleFragment fragment = new SubtitleFragment();
        Bundle args = new Bundle();
        args.putString("param_subUrl", path);
        args.putString("cover_path", coverPath);
        args.putBoolean("identify", identify);
        args.putBoolean("param_gone_bottom_menu", goneBottomMenu);
        args.putBoolean("Small_function", smallFunction);
        args.putInt("TYPE_function", typeFunction);
        fragment.setArguments(args);
        return fragment;
    }

    public static SubtitleFragment newInstanceVideo(boolean video, String path, String typeFace,
                                                    boolean goneBottomMenu, boolean smallFunction,
                                                    int typeFunction, String coverPath) {
        // Like newInstanceFromUrl, but also stores "video", so onCreate knows whether the input is
        // a video.
        SubtitleFragment fragment = new SubtitleFragment();
        Bundle args = new Bundle();
        args.putString("param_subUrl", path);
        args.putBoolean("identify", true);
        args.putBoolean("video", video);
        args.putString("cover_path", coverPath);
        args.putBoolean("param_gone_bottom_menu", goneBottomMenu);
        args.putBoolean("Small_function", smallFunction);
        args.putInt("TYPE_function", typeFunction);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Hides the soft keyboard for the subtitle input box.
        InputUtls.hideKeyboard(subtitleEditText);
    }

    private void setupPreview() {
        // Takes the video, container, editor and duration from editorHandler, then lays a
        // full-size CaptionDrawRect over the preview. Words are loaded before the timeline layout,
        // and the position listener is registered before seeking to seekPosition, which
        // onCreateView captured.
        virtualVideo = editorHandler.getEditorVideo();
        previewContainer = editorHandler.getContainer();
        videoView = editorHandler.getEditor();
        totalDuration = editorHandler.getDuration();
        isAddingNew = false;
        previewWidth = previewContainer.getWidth();
        previewHeight = previewContainer.getHeight();
        captionDrawRect = new CaptionDrawRect(context, null);
        captionDrawRect.setShowRect(new RectF(0.0F, 0.0F, previewWidth, previewHeight));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        captionDrawRect.setLayoutParams(params);
        captionDrawRect.reset();
        captionDrawRect.setClickListener(canvasClickListener);
        previewContainer.addView(captionDrawRect);
        specialMenuLayout.setVisibility(View.GONE);
        subtitleAddLayout.setVisibility(View.VISIBLE);
        dragHandler.setDrawRect(captionDrawRect);
        loadSubtitles();
        layoutCaptionPreview();
        setPlayIcon(R.drawable.vepub_edit_music_play);
        editorHandler.registerPositionListener(previewPositionListener);
        editorHandler.seekTo(seekPosition);
        thumbNailLines.setCantouch(true);
        thumbNailLines.setEnableAnim(false);
        thumbNailLines.setMoveItem(canMoveItem);
        playerStateView.setOnClickListener(playPauseListener);
        ((SubtitleAdapter) adapter).setData(items, -1);
        captionDrawRect.setVisibleUI(false);
        //重置时间轴
        subtitleAddLayout.setVisibility(View.VISIBLE);
        specialMenuLayout.setVisibility(View.GONE);
        // Insert mode needs both pendingInsert and an empty spot at seekPosition. Otherwise
        // pendingInsert is cleared.
        boolean hasWordAtPosition = hasItems(items, seekPosition);
        isInsertMode = false;
        if (pendingInsert && !hasWordAtPosition) {
            isInsertMode = true;
        } else {
            pendingInsert = false;
        }
        noVideoScene = false;
        // noVideoScene becomes true only when scenes is non-empty and no scene's first media is a
        // video. Null or empty scenes leave it false.
        if (scenes != null && scenes.size() > 0) {
            boolean hasVideo = false;
            for (Scene scene : scenes) {
                if (scene != null && scene.getAllMedia().size() > 0
                        && ((MediaObject) scene.getAllMedia().get(0)).getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    hasVideo = true;
                    break;
                }
            }
            noVideoScene = !hasVideo;
        }
        // The recognize button shows only when SubtitleFragmentModel.isEnabled() is true.
        aiButton.setVisibility(!SubtitleFragmentModel.isEnabled() ? View.GONE : View.VISIBLE);
    }

    /**
     * 放弃修改并退出
     */
    private void discardChanges() {
        // Discarding removes every caption, then reapplies and writes back backupItems, which
        // loadSubtitles filled with word.copy() for each word.
        isModelReady = true;
        // selectedItem's caption is removed on its own, because a word still being added is not
        // yet in items.
        if (selectedItem != null) {
            removeCaption(selectedItem.getCaption());
            selectedItem = null;
        }
        // With an exitListener set, releaseEditor does nothing, and exit goes through
        // exitListener.onExit instead.
        releaseEditor(false);
        for (WordInfoExt word : items) {
            removeCaption(word.getCaption());
        }
        // Items in backupItems are refreshed one by one before a single view refresh.
        if (backupItems != null) {
            int size = backupItems.size();
            for (int i = 0; i < size; i++) {
                backupItems.get(i).refresh(false);
            }
            videoView.refresh();
        }
        TempVideoParams.getInstance().setWordInfos(backupItems);
        if (exitListener != null) {
            exitListener.onExit(1);
        }
        editorHandler.cancel();
    }

    public static void onMenuLayoutClickPlaceholder() {
    }

    private void initThumbLines() {
        // Builds one timeline block per word from its start, end, id and text, then restores the
        // selected block.
        ArrayList<SubInfo> list = new ArrayList<>();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            WordInfoExt word = items.get(i);
            SubInfo info = new SubInfo(word.getStart(), word.getEnd(), word.getId());
            info.setStr(word.getText());
            list.add(info);
        }
        thumbNailLines.setData(list);
        if (selectedItem != null) {
            thumbNailLines.selectSub(selectedItem.getId());
        }
        thumbNailLines.setDuration(editorHandler.getCurrentPosition());
        // From here on, scroll and touch callbacks may seek. checkedId of -1 makes
        // updateSelectionAtTime select whatever word covers seekPosition.
        isEditorActive = true;
        checkedId = -1;
        updateSelectionAtTime(seekPosition);
        // An add requested before the editor was ready runs now.
        if (pendingAdd) {
            onAddClicked();
        }
    }

    /**
     * 保存编辑
     */
    private void saveAndExit() {
        // Commits first, then writes items back. Each dub's end is recomputed as start plus the
        // audio's length in ms: start 2000 with length 1.5 gives 3500.
        releaseEditor(true);
        TempVideoParams.getInstance().setWordInfos(items);
        for (int i = 0; i < audioInfos.size(); i++) {
            AudioInfo audioInfo = audioInfos.get(i);
            audioInfo.setEndRecordTime(Utils.s2ms(audioInfo.getAudio().getIntrinsicDuration()) + audioInfo.getStartRecordTime());
        }
        TempVideoParams.getInstance().setAudioInfos(audioInfos);
        selectedId = -1;
        // The editor confirms, then the undo handler gets the final items list.
        editorHandler.onSure();
        EditUndoHandler.getInstance(getContext()).setWordInfos((ArrayList) items);
    }

    private void releaseEditor(boolean save) {
        // With an exitListener set, none of the release runs: no commit, no timeline release and
        // no undo notice.
        if (exitListener != null) {
            return;
        }
        hasChanges = false;
        if (isAddingNew) {
            finishAddingNew();
        }
        // Only a save commits the open word. A discard leaves items as they are.
        if (save) {
            commitEdit(true, false);
        }
        messageHandler.removeMessages(MSG_RECOGNIZE_CANCEL);
        subtitleAddLayout.setVisibility(View.GONE);
        if (thumbNailLines != null) {
            thumbNailLines.release();
        }
        resetControlState();
        editorHandler.unregisterPositionListener(previewPositionListener);
        thumbNailLines.stopAnim();
        isEditorActive = false;
        captionDrawRect.release();
        if (undoListener != null) {
            undoListener.onChange();
        }
        EditUndoHandler.getInstance(getContext()).setChanged(true);
    }

    private void saveCurrentWord(boolean fromInput) {
        // Only runs when the overlay has a list. An existing word is replaced in place and
        // recorded as an update unless skipUndoRecord is set. A new word is appended and always
        // recorded as an add. The adapter then selects that index.
        if (selectedItem != null && captionDrawRect.getList() != null) {
            hideCaptionControls();
            int index = indexOfWord(selectedItem.getId());
            if (index > -1) {
                items.set(index, selectedItem);
                if (!skipUndoRecord) {
                    EditUndoHandler.getInstance(getContext()).updateWord(selectedItem);
                }
            } else {
                items.add(selectedItem);
                index = items.size() - 1;
                EditUndoHandler.getInstance(getContext()).addWord(selectedItem);
            }
            ((SubtitleAdapter) adapter).setData(items, index);
            updateMenuState(selectedItem);
        }
    }

    private void layoutCaptionPreview() {
        // Lays out the timeline with half the screen width, the duration and the scroll view.
        setThumbNailLines(displayMetrics.widthPixels / 2, thumbNailLines, totalDuration, subtitleScrollView);
    }

    private void onPreviewPrepared() {
        // Positions the timeline at seekPosition before building the thumbnail blocks.
        updateTimePosition(seekPosition, false);
        initThumbLines();
    }

    /**
     * 判断当前时间是否可以添加字幕
     */
    private boolean canAddAt(int time, boolean showToast) {
        // Three checks, each with its own toast. Example: duration 10000, no theme head or tail:
        // available = 9990, so times above 9990 fail, and times above 9990 - min(499, 500) = 9491
        // fail the third check. 9500 is rejected and 9000 is accepted.
        int max = Math.max(time, 0);
        int head = TempVideoParams.getInstance().getThemeHeaderDuration();
        if (max < head) {
            if (showToast) {
                showToastRes(R.string.addsub_video_head_failed);
            }
            return false;
        }
        int tail = TempVideoParams.getInstance().getThemeLastDuration();
        int available = editorHandler.getDuration() - 10 - tail - head;
        if (max > available) {
            if (showToast) {
                showToastRes(R.string.addsub_video_end_failed);
            }
            return false;
        }
        if (max > head + available - Math.min(available / 20, 500)) {
            if (showToast) {
                showToastRes(R.string.addsub_video_between_failed);
            }
            return false;
        }
        return true;
    }

    private void finishEdit() {
        // Closes the input panel, hides the overlay controls and keyboard listener, and replays
        // touch-up so the selection matches the playhead.
        hideInputPanel();
        resetControlState();
        releaseGlobalLayout();
        touchListener.onActionUp();
    }

    private void adjustInputLayout(boolean isShowKeyboard) {
        //默认编辑高度
        int defaultEditHeight = getResources().getDimensionPixelSize(com.dalrivio.camera.R.dimen.input_edit_parent_height);
        //文字增加的高度
        int wordHeight = CoreUtils.dip2px(context, 18.0F);
        if (isShowKeyboard) {
            subtitleEditText.postDelayed(() -> resizeInputLayout(wordHeight, defaultEditHeight), 10L);
        } else {
            resetLocationHeight();
            float y = layoutView.getY();
            int originalY = originalLayoutY;
            if (y != originalY && originalY != 0) {
                layoutView.setY(originalY);
            }
        }
    }

    private void seekToPosition(int time, boolean skipScroll) {
        // Negative times become 0. The list is centred on the adapter's index only when that index
        // changes, and never when skipScroll is set.
        if (time < 0) {
            time = 0;
        }
        setTimeLabel(time);
        thumbNailLines.setDuration(time);
        int index = adapter.updateTime(time);
        if (index != lastScrollIndex) {
            if (!skipScroll) {
                BaseFragment.scrollToCenter(index, recyclerView);
            }
            lastScrollIndex = index;
        }
    }

    private void setTimeLabel(int time) {
        // The dubbing list's visibility is checked again on every time change.
        addProgressView.setText(DateTimeUtils.stringForMillisecondTime(time, true, true));
        updateDubbingBarVisibility();
    }

    private void hideInputPanel() {
        // Any pending input-panel message is dropped, the watcher and keyboard are removed, and
        // the add layout and main bar come back.
        messageHandler.removeMessages(MSG_INPUT_PANEL);
        removeTextWatcher();
        subtitleEditText.setText("");
        if (specialMenuLayout.getVisibility() == View.VISIBLE) {
            specialMenuLayout.setVisibility(View.GONE);
        }
        if (subtitleAddLayout.getVisibility() != View.VISIBLE) {
            subtitleAddLayout.setVisibility(View.VISIBLE);
        }
        if (mainBarCallBack != null) {
            mainBarCallBack.onMainBarVisibilityChanged(true);
        }
    }

    private void clearSelection() {
        // Clears the selection and disables every word action. The dub button goes back to its
        // undubbed label.
        selectedId = -1;
        resetControlState();
        thumbNailLines.stopSelect();
        adapter.setSelectedPosition(-1);
        updateRecognizeButton();
        deleteButton.setEnabled(false);
        editButton.setEnabled(false);
        setStyleButtonsEnabled(false);
        textToMusicButton.setEnabled(false);
        textToMusicButton.setText(R.string.dubbing);
    }

    /**
     * 应用输入的文字
     */
    private void applyTextEdit() {
        // The loading dialog shown here is closed at the end of applyEdit. The block text is
        // updated before the edit is committed.
        SysAlertDialog.showLoadingDialog(context, R.string.isloading);
        isSubtitleMenuOpen = false;
        thumbNailLines.setSubStr(selectedItem.getId(), selectedItem.getText());
        releaseGlobalLayout();
        InputUtls.hideKeyboard(subtitleEditText);
        applyEdit();
        // checkedId is set to the edited word, so the update that follows does not select it again
        // through selectWord.
        checkedId = selectedItem.getId();
        updateSelectionAtTime(editorHandler.getCurrentPosition());
        selectedId = -1;
    }

    private void hideCaptionControls() {
        captionDrawRect.setShowControl(false);
        captionDrawRect.setVisibleUI(false);
    }

    private void onPlayCompleted() {
        // Moves the timeline to its end and disables adding, since the playhead is past any valid
        // position.
        scrollThumbTo((int) thumbNailLines.getThumbWidth());
        seekToPosition(totalDuration, false);
        playerStateView.setImageResource(R.drawable.vepub_edit_music_play);
        addButton.setEnabled(false);
    }

    /**
     * 文字取消回调
     */
    private void onTextCancelClick(View view) {
        // Same path as the back button: onCancel4.
        onCancel4();
    }

    private void updateSelectionAtTime(int time) {
        // The last checked word's index is passed as a hint to the lookup.
        updateSelectionRange(time, indexOfWord(checkedId));
    }

    /**
     * 文字 确定按钮回调
     */
    private void onTextSureClick(View view) {
        // Empty text cancels the input; otherwise the input is finished.
        onInputDone();
    }

    private void updateSelectionRange(int time, int index) {
        // The word is looked up first. While a thumb is dragged, nothing else changes. Unless
        // playback was started by the play button, addButton follows canAddAt for this time.
        WordInfoExt word = (WordInfoExt) Utils.findByTime(items, time, index);
        if (isThumbDragging) {
            return;
        }
        if (!isPausedByUser) {
            addButton.setEnabled(!cannotAddAt(time));
        }
        // While an existing word is open for editing, the selection stays put unless
        // captionDrawRect.editing is set.
        if (isEditingExisting && !captionDrawRect.editing) {
            return;
        }
        if (word != null) {
            // During playback, reaching the already checked word sets holdSelection and returns,
            // so the controls are not redrawn on every tick. The next update after pausing resets
            // checkedId, so the word is selected again.
            if (holdSelection && !editorHandler.isPlaying()) {
                holdSelection = false;
                checkedId = -1;
            }
            if (word.getId() != checkedId) {
                selectWord(word);
            } else if (editorHandler.isPlaying()) {
                holdSelection = true;
                return;
            }
            // The overlay is rebuilt and shown only if it is hidden.
            if (!captionDrawRect.isVisibleUI() || !captionDrawRect.isShowControl()) {
                updateCanvasState(true);
                captionDrawRect.setShowControl(true);
                captionDrawRect.setVisibleUI(true);
            }
            editButton.setEnabled(true);
            deleteButton.setEnabled(true);
            setStyleButtonsEnabled(true);
            textToMusicButton.setEnabled(true);
            // The dub button reads "dubbed" when audio exists for selectedItem.
            if (audioInfos != null && selectedItem != null) {
                for (int i = 0; i < audioInfos.size(); i++) {
                    if (audioInfos.get(i).getId() == selectedItem.getId()) {
                        textToMusicButton.setText(R.string.dubbed);
                    }
                }
            }
        } else {
            // No word at this time clears the selection and disables the word buttons.
            clearSelection();
        }
    }

    private static void onMenuLayoutClick(View view) {
    }

    private void scrollThumbTo(int x) {
        // Scrolls the thumbnail strip to the given pixel offset.
        subtitleScrollView.scrollToOffset(x, false);
    }

    private void onRewindClick(View view) {
        // Rewinds the timeline and time label to 0 with playback paused.
        pausePlayback();
        scrollThumbTo(0);
        seekToPosition(0, false);
    }

    @Override
    public void onAddClicked() {
        // pendingAutoAdd and the cleared selection are set even when autoResumeEnabled blocks the
        // add.
        locationView.setVisibility(View.VISIBLE);
        captionDrawRect.editing = false;
        selectedId = -1;
        pendingAutoAdd = true;
        if (autoResumeEnabled) {
            addNewWord(cachedWord);
        }
        menuGroup.clearCheck();
    }

    @Override
    public void onCloseClicked() {
        // With a list item selected, editor mode and the overlay are reset and playback paused
        // before closing.
        if (adapter.getSelectedPosition() >= 0) {
            showEditorMode();
            resetControlState();
            pausePlayback();
        }
        closeEditor();
    }

    /**
     * 选择角色点击事件
     */
    public final void onSpeakerSelected(int index, Object data) {
        // Choosing a speaker stops any playing preview and synthesizes the word's text with false
        // as the second argument. synthesizeToFile passes true with format and rate strings.
        selectedSpeaker = (String) data;
        speakerIndex = index;
        if (ttsBasic.playing) {
            ttsBasic.stop();
        }
        ttsBasic.startSynthesis(selectedItem.getText(), false, selectedSpeaker, "", "");
    }

    @Override
    public void onConfirmClicked() {
        // skipUndoRecord is set before an open input is finished, so that commit records no
        // update. The list selection is then cleared and everything saved.
        pausePlayback();
        skipUndoRecord = true;
        if (captionDrawRect.editing) {
            pendingAutoAdd = false;
            finishInput();
        }
        if (adapter.getSelectedPosition() >= 0) {
            showEditorMode();
            adapter.setSelectedPosition(-1);
        }
        saveAndExit();
    }

    /***字幕输入框*/
    public final void showSubtitleMenu(boolean parentCanShow, boolean showKeyboard) {
        // The keyboard listener is attached first. Tab listeners are rebound on every call. The
        // current word is loaded into the box before the overlay and the style panel are shown.
        setupGlobalLayout();
        isSubtitleMenuOpen = true;
        if (editorHandler != null && selectedId == -1) {
            pausePlayback();
        }
        fontRadio.setOnClickListener(view -> onFontTabClick(view));
        styleRadio.setOnClickListener(view -> onStyleTabClick(view));
        flowerRadio.setOnClickListener(view -> onFlowerTabClick(view));
        bubbleRadio.setOnClickListener(view -> onBubbleTabClick(view));
        positionRadio.setOnClickListener(view -> onPositionTabClick(view));
        animRadio.setOnClickListener(view -> onAnimTabClick(view));
        if (mainBarCallBack != null) {
            mainBarCallBack.onMainBarVisibilityChanged(false);
        }
        subtitleAddLayout.setVisibility(View.GONE);
        specialMenuLayout.setVisibility(View.VISIBLE);
        if (showKeyboard) {
            scheduleShowKeyboard();
        }
        editCurrentWord();
        updateCanvasState(true);
        captionDrawRect.setShowControl(true);
        captionDrawRect.setVisibleUI(true);
        showSubPanel(R.id.subtitle_style);
    }

    @Override
    public void onDeleteClicked() {
        deleteCurrent(true);
    }

    public final void onRecognitionCancel(DialogInterface dialog) {
        // Marks the cancel, so late results are ignored, and stops the model.
        isRecognitionCancelled = true;
        model.cancel();
    }

    /**
     * 取消文字编辑
     */
    public final void onInputDone() {
        // Unlike confirmInput, this finishes at once instead of through a delayed message.
        if (TextUtils.isEmpty(subtitleEditText.getText().toString())) {
            cancelInput();
        } else {
            finishInput();
        }
    }

    /**
     * 自动识别结果
     */
    public final void onRecognitionResult(List list, String message) {
        // Results are ignored once isActive is cleared or the user cancelled the dialog.
        if (isActive && !isRecognitionCancelled) {
            // Each node becomes a word through addRecognizedWord, which adds it to items, the
            // timeline and the undo history. The new words are then measured together.
            if (list != null && list.size() > 0) {
                isModelReady = false;
                updateRecognizeButton();
                long lastTime = System.currentTimeMillis();
                int size = list.size();
                ArrayList<WordInfoExt> subtitles = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    subtitles.add(addRecognizedWord((TextNode) list.get(i)));
                }
                //预处理文字
                wordMeasureHandler = new WordMeasureImmediatelyHandler(new SubtitleMeasureCallback(this));
                wordMeasureHandler.measureImmediatelyAll(subtitles);
                LogUtil.i(tag, "onBackground: " + size + "   > " + (System.currentTimeMillis() - lastTime));
            } else {
                SysAlertDialog.cancelLoadingDialog();
                if (!TextUtils.isEmpty(message)) {
                    // A server-error message sets the static flag, which disables recognition for
                    // every instance. "Cancel AI" leaves readiness alone. A no-audio message sets
                    // noVideoScene so onResume can re-enable recognition. Any other message clears
                    // isModelReady.
                    if (TextUtils.equals(context.getString(R.string.auto_server_error), message)) {
                        autoServerError = true;
                    }
                    showToast(message);
                    if (!"Cancel AI".equals(message)) {
                        if (getString(R.string.prompt_none_audio).equals(message)) {
                            noVideoScene = true;
                        } else {
                            isModelReady = false;
                        }
                    }
                    updateRecognizeButton();
                } else {
                    showToastRes(R.string.auto_recognition_failed);
                }
                editorHandler.getEditor().refresh();
            }
        }
    }

    /**
     * 显示配音面板
     */
    public final void showSpeakerPanel() {
        // If the engine is not ready, the panel closes with a toast. Otherwise the word list is
        // swapped for the speaker list. For a dubbed word, its stored speaker is preselected and
        // cannot be picked again.
        pausePlayback();
        if (!ttsBasic.isReady()) {
            closeSpeakerPanel();
            showToastRes(R.string.vepub_tts_init_failed);
            return;
        }
        bottomTitle.setText(R.string.speaker_bar_txt);
        tmpBar.setVisibility(View.GONE);
        speakerLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        speakerAdapter.setData(SpeakerData.getSpeakers(getContext()));
        if (undoListener != null) {
            undoListener.onProcessChanged(4);
        }
        if (textToMusicButton.getText().equals(getString(R.string.dubbed))) {
            if (audioInfos != null && selectedItem != null) {
                for (int i = 0; i < audioInfos.size(); i++) {
                    if (audioInfos.get(i).getId() == selectedItem.getId()) {
                        selectedSpeaker = audioInfos.get(i).getFontName();
                        speakerAdapter.setSelectedPosition(audioInfos.get(i).getSepakerId());
                        speakerAdapter.setReselectable(false);
                        return;
                    }
                }
                speakerAdapter.setSelectedPosition(-1);
            }
        } else {
            speakerAdapter.setSelectedPosition(-1);
        }
    }

    @Override
    public void onEditClicked() {
        // The playhead moves to the word's animation midpoint before editing with the keyboard.
        locationView.setVisibility(View.VISIBLE);
        seekToWordAnim(selectedItem);
        editExistingWord(true, selectedItem);
        menuGroup.clearCheck();
    }

    public void togglePlayback(boolean toggle) {
        // Only acts when toggle is true: a playing editor gets startPlayback, a paused one gets
        // pausePlayback.
        if (toggle) {
            if (editorHandler.isPlaying()) {
                startPlayback();
            } else {
                pausePlayback();
            }
        }
    }

    @Override
    public void hideSpecialMenu() {
        // A word being added is dropped from the timeline and preview. An existing word is
        // restored from the copy that editExistingWord stored in timeLine. The selection is
        // refreshed 60 ms later, and whole-video mode closes the editor.
        isEditingExisting = false;
        if (isAddingNew) {
            if (selectedItem != null) {
                thumbNailLines.removeSub(selectedItem.getId());
                removeCaption(selectedItem.getCaption());
            }
            finishEdit();
            pendingAutoAdd = false;
            captionDrawRect.editing = false;
            selectedItem = null;
        } else {
            if (timeLine != null) {
                applySelectedWord((WordInfoExt) timeLine);
            }
        }
        isAddingNew = false;
        specialMenuLayout.setVisibility(View.GONE);
        messageHandler.removeCallbacks(refreshTask);
        messageHandler.postDelayed(refreshTask, 60L);
        if (isWholeVideoMode) {
            onCloseClicked();
        }
    }

    /**
     * 更新配音音轨
     */
    public final void updateMusic() {
        // The music tracks are rebuilt from audioInfos in order and pushed to the view. An
        // InvalidArgumentException is only printed.
        try {
            virtualVideo.clearMusic();
            for (int i = 0; i < audioInfos.size(); i++) {
                virtualVideo.addMusic(audioInfos.get(i).getAudio());
            }
            virtualVideo.updateMusic(videoView);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    public final void onDiscardConfirm(DialogInterface dialog, int which) {
        // The dialog is dismissed before the editor is torn down.
        dialog.dismiss();
        discardChanges();
    }

    public final void exitWithoutSave() {
        // Views added to the preview, the overlay among them, are removed. backupItems go back
        // unchanged, while dub end times are recomputed as in saveAndExit.
        releaseEditor(false);
        previewContainer.removeAllViews();
        TempVideoParams.getInstance().setWordInfos(backupItems);
        for (int i = 0; i < audioInfos.size(); i++) {
            AudioInfo audioInfo = audioInfos.get(i);
            audioInfo.setEndRecordTime(Utils.s2ms(audioInfo.getAudio().getIntrinsicDuration()) + audioInfo.getStartRecordTime());
        }
        TempVideoParams.getInstance().setAudioInfos(audioInfos);
        editorHandler.cancel();
    }

    /**
     * 字体
     */
    public final void onFontTabClick(View view) {
        // Each tab opens its panel by its view id.
        openPanelAndHide(view.getId());
    }

    @Override
    public void updateTimePosition(int time, boolean skipScroll) {
        // Scrolls the strip to the time's pixel offset, then updates the label and list.
        scrollThumbTo(timeToPixels(time));
        seekToPosition(time, skipScroll);
    }

    public final void addTextWatcher() {
        // Removing first keeps the watcher from being attached twice.
        subtitleEditText.removeTextChangedListener(textWatcher);
        subtitleEditText.addTextChangedListener(textWatcher);
    }

    /**
     * 样式
     */
    public final void onStyleTabClick(View view) {
        openPanelAndHide(view.getId());
    }

    public final void updateRecognizeButton() {
        // Only disables the button. Enabling is left to other code.
        if (!canRecognize()) {
            aiButton.setEnabled(false);
        }
    }

    /**
     * 花字
     */
    public final void onFlowerTabClick(View view) {
        openPanelAndHide(view.getId());
    }

    /**
     * 延迟弹出键盘
     */
    public final void scheduleShowKeyboard() {
        // Repeated calls within 100 ms leave a single pending keyboard task.
        messageHandler.removeCallbacks(showKeyboardTask);
        messageHandler.postDelayed(showKeyboardTask, 100L);
    }

    /**
     * 合成配音
     */
    public final void synthesizeSpeech(boolean isDelete) {
        // Deleting first removes selectedItem's existing audio before synthesis starts.
        if (isDelete) {
            // Walking backwards keeps indices valid while every entry for the word is removed.
            // Synthesis itself runs on the thread pool.
            for (int i = audioInfos.size() - 1; i >= 0; i--) {
                if (audioInfos.get(i).getId() == selectedItem.getId()) {
                    audioInfos.remove(i);
                }
            }
        }
        if (ttsBasic.playing) {
            ttsBasic.stop();
        }
        ThreadPoolUtils.executeEx(() -> synthesizeToFile());
    }

    /**
     * 气泡
     */
    public final void onBubbleTabClick(View view) {
        openPanelAndHide(view.getId());
    }

    public final void closeSpeakerPanel() {
        // Brings back the header and word list, releases the engine and clears the speaker choice.
        tmpBar.setVisibility(View.VISIBLE);
        speakerLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        ttsBasic.release();
        speakerAdapter.clearSelection();
        if (undoListener != null) {
            undoListener.onProcessChanged(0);
        }
    }

    public final void updateMenuState(WordInfoExt word) {
        // Ignored while a word is being added. With a word, actions are enabled and its timeline
        // block selected. Without one, actions are disabled.
        if (!isAddingNew) {
            if (word != null) {
                deleteButton.setEnabled(true);
                editButton.setEnabled(true);
                setStyleButtonsEnabled(true);
                textToMusicButton.setEnabled(true);
                if (audioInfos != null) {
                    for (int i = 0; i < audioInfos.size(); i++) {
                        if (audioInfos.get(i).getId() == selectedItem.getId()) {
                            textToMusicButton.setText(R.string.dubbed);
                        }
                    }
                }
                thumbNailLines.selectSub(word.getId());
            } else {
                updateRecognizeButton();
                editButton.setEnabled(false);
                deleteButton.setEnabled(false);
                setStyleButtonsEnabled(false);
                textToMusicButton.setEnabled(false);
            }
        }
    }

    /**
     * 位置
     */
    public final void onPositionTabClick(View view) {
        openPanelAndHide(view.getId());
    }

    /**
     * 动画
     */
    public final void onAnimTabClick(View view) {
        openPanelAndHide(view.getId());
    }

    /**
     * 画布编辑监听
     */
    public final void setupCanvasListeners() {
        // Called from editWord and selectWord, so each call replaces the overlay's listeners.
        captionDrawRect.SetOnAlignClickListener(new CaptionDrawRect.OnUIClickListener() {
            @Override
            public void onDelete() {
                // Deleting from the canvas hides the keyboard first. The delete runs 100 ms later
                // through messageHandler, and a repeat within that time replaces the pending one.
                isEditOpen = false;
                InputUtls.hideKeyboard(subtitleEditText);
                if (globalLayoutListener != null) {
                    globalLayoutListener.dismissKeyboard();
                }
                messageHandler.removeMessages(MSG_DELETE);
                messageHandler.sendEmptyMessageDelayed(MSG_DELETE, 100L);
            }

            @Override
            public void onAlign(int align) {
                // The canvas passes one value, used for both horizontal and vertical alignment.
                if (selectedItem != null) {
                    selectedItem.getCaptionItem().setAlignment(align, align);
                    refreshCaption();
                    updateCanvasState(true);
                }
            }

            @Override
            public void onEdit() {
                // Editing opens from the canvas only when no edit session is open or the menu is
                // hidden.
                if (!isEditOpen || specialMenuLayout.getVisibility() == View.GONE) {
                    onEditClicked();
                }
            }
        });
        captionDrawRect.SetOnTouchListener(new CaptionDrawRect.OnTouchListener() {
            @Override
            public void onDown() {
            }

            @Override
            public void onMove() {
            }

            @Override
            public void onUp() {
                if (selectedItem != null) {
                    selectedItem.refresh(false);
                }
            }

            public float getPreviewHeight() {
                return previewContainer.getHeight();
            }

            public float getPreviewWidth() {
                return previewContainer.getWidth();
            }

            @Override
            public boolean onRectChange(RectF rect, float angle) {
                // Pixel edges are turned into fractions of the preview: left 540 on a 1080-wide
                // preview becomes 0.5. A word with keyframe animations is not refreshed here. The
                // method returns false in every case.
                if (selectedItem != null) {
                    rect.left /= getPreviewWidth();
                    rect.top /= getPreviewHeight();
                    rect.right /= getPreviewWidth();
                    rect.bottom /= getPreviewHeight();
                    selectedItem.setAngle(angle);
                    selectedItem.setShowRectF(rect);
                    List<AnimationObject> keyFrameAnimateList = selectedItem.getCaption().getKeyFrameAnimateList();
                    if (keyFrameAnimateList == null || keyFrameAnimateList.size() <= 0) {
                        selectedItem.refresh(false);
                    }
                }
                return false;
            }
        });
    }

    public final WordInfoExt addRecognizedWord(TextNode info) {
        // The helper builds the word from the node. It is added to items, the timeline and the
        // undo history.
        WordInfoExt subtitle = SubtitleFragmentHelper.createWordInfo(info, virtualVideo, videoView);
        items.add(subtitle);
        thumbNailLines.addSub(subtitle.getStart(), subtitle.getEnd(), subtitle.getText(), subtitle.getId());
        EditUndoHandler.getInstance(getContext()).addWord(subtitle);
        return subtitle;
    }

    /**
     * 删除当前字幕
     */
    public final void deleteCurrent(boolean recordUndo) {
        // After deleting, the loop looks for any remaining recognized word. Only when none is left
        // is recognition readiness reset from the model.
        if (selectedItem != null) {
            if (recordUndo) {
                EditUndoHandler.getInstance(getContext()).removeWord(selectedItem);
            }
            deleteSubtitle(selectedItem);
        }
        int size = items.size();
        int i = 0;
        while (true) {
            // When no remaining word is a recognized one, isModelReady is reset from the model
            // and the AI button is updated.
            if (i >= size) {
                isModelReady = SubtitleFragmentModel.isEnabled();
                updateAiButtonState();
                break;
            }
            if (items.get(i).getIsExtractWord()) {
                break;
            }
            i++;
        }
        showEditorMode();
        resetControlState();
        updateSelectionAtTime(editorHandler.getCurrentPosition());
        // The list is shown only when countItemsAt counts more than one at the playhead.
        if (adapter.countItemsAt(editorHandler.getCurrentPosition()) > 1) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    public final void onTimelineReady() {
        // Runs once the scroll view has laid out. The hint view is hidden and the timeline is
        // built.
        wordHintView.setVisibility(View.GONE);
        initThumbLines();
    }

    public final void removeCaption(CaptionExtObject object) {
        // Null is ignored. Otherwise the caption leaves the preview, which is redrawn.
        if (object != null) {
            object.removeListLiteObject();
            videoView.refresh();
        }
    }

    public void enableWholeVideoMode() {
        // Must be called before onViewCreated for hideAnimButton to hide the anim tab.
        hideAnimButton = true;
        isWholeVideoMode = true;
    }

    public final void resizeInputLayout(int wordHeight, int defaultEditHeight) {
        // One line keeps the default height. Two lines add one wordHeight, and three or more add
        // two. With wordHeight 54 and default 150 that gives 150, 204 or 258. The layout is then
        // lifted by the extra height above baseY.
        int lineCount = subtitleEditText.getLineCount();
        int height;
        if (lineCount > 2) {
            height = wordHeight * 2 + defaultEditHeight;
        } else if (lineCount <= 1) {
            height = defaultEditHeight;
        } else {
            height = wordHeight * (lineCount - 1) + defaultEditHeight;
        }
        ViewGroup.LayoutParams layoutParams = locationView.getLayoutParams();
        if (layoutParams.height != height) {
            layoutParams.height = height;
            locationView.setLayoutParams(layoutParams);
        }
        int y = baseY - height + defaultEditHeight;
        layoutView.setY(y);
    }

    public final void setStyleButtonsEnabled(boolean enabled) {
        // All six style buttons are toggled together.
        getChildView(R.id.btn_font).setEnabled(enabled);
        getChildView(R.id.btn_style).setEnabled(enabled);
        getChildView(R.id.btn_flower).setEnabled(enabled);
        getChildView(R.id.btn_bubble).setEnabled(enabled);
        getChildView(R.id.btn_location).setEnabled(enabled);
        getChildView(R.id.btn_anim).setEnabled(enabled);
    }

    public final void onDubDialogConfirm(boolean isUpdate, int wordId, DialogInterface dialog, int which) {
        // Confirming an update synthesizes again and keeps the old entry. Confirming a delete
        // removes every entry for the word, and the music is rebuilt one second later.
        if (isUpdate) {
            synthesizeSpeech(false);
        } else {
            if (audioInfos != null && audioInfos.size() > 0) {
                for (int i = audioInfos.size() - 1; i >= 0; i--) {
                    if (audioInfos.get(i).getId() == wordId) {
                        audioInfos.remove(i);
                    }
                }
                messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_MUSIC, 1000L);
            }
        }
    }

    public final void removeTextWatcher() {
        // Removing the watcher also hides the keyboard.
        InputUtls.hideKeyboard(subtitleEditText);
        subtitleEditText.removeTextChangedListener(textWatcher);
    }

    @Override
    public int onCancel4() {
        // Returns -1 while locked, or when it only closed the menu outside whole-video mode.
        // Returns 0 after closing in whole-video mode or closing the editor.
        if (undoListener != null) {
            undoListener.onProcessChanged(0);
        }
        if (isLocked) {
            return -1;
        }
        if (specialMenuLayout != null && specialMenuLayout.getVisibility() == View.VISIBLE) {
            hideSpecialMenu();
            if (isWholeVideoMode) {
                return 0;
            }
            return -1;
        }
        onCloseClicked();
        return 0;
    }

    /**
     * 根据当前进度刷新选中的字幕
     */
    public final void refreshSelection() {
        // Chooses the word to open: once after an edit, the adapter's selection; otherwise the
        // word under the playhead.
        int currentPosition = editorHandler.getCurrentPosition();
        WordInfoExt word;
        // After an edit, the adapter's selected index picks the word instead of the
        // playhead. That happens once, since the flag clears.
        if (pendingAutoAdd) {
            pendingAutoAdd = false;
            if (items.size() < 1 || adapter.getSelectedPosition() < 0) {
                return;
            }
            word = items.get(adapter.getSelectedPosition());
        } else {
            word = (WordInfoExt) Utils.findByTime(items, currentPosition, -1);
        }
        if (adapter.getSelectedPosition() < 0 && word != null) {
            ((SubtitleAdapter) adapter).selectWord(word);
        }
        if (word != null) {
            // A different word under the playhead opens editing for it, unless captionDrawRect.editing
            // is set.
            if (selectedId != word.getId() && !captionDrawRect.editing) {
                // The new word opens without the keyboard, keeping the add layout and showing the
                // canvas edit button.
                lastClickedWord = word;
                selectedItem = word;
                editExistingWord(false, word);
                specialMenuLayout.setVisibility(View.GONE);
                subtitleAddLayout.setVisibility(View.VISIBLE);
                captionDrawRect.setIsCanvasEditBtn(true);
                removeTextWatcher();
            } else {
                // When the playhead has left the last opened word, its edit is finished and
                // nothing is selected.
                if (lastClickedWord != null && (lastClickedWord.getStart() > currentPosition
                        || currentPosition >= lastClickedWord.getEnd())) {
                    captionDrawRect.setIsCanvasEditBtn(false);
                    selectedId = -1;
                    lastClickedWord = null;
                    finishInput();
                    return;
                }
            }
            checkedId = word.getId();
            selectedId = word.getId();
        } else {
            if (selectedId != -1) {
                finishInput();
            }
            selectedId = -1;
            captionDrawRect.setIsCanvasEditBtn(false);
        }
    }

    public final void resetControlState() {
        // Resets checkedId, and hides the overlay only when no word is open for editing.
        checkedId = -1;
        if (selectedId == -1) {
            captionDrawRect.setShowControl(false);
            captionDrawRect.setVisibleUI(false);
        }
    }

    public final List<PointF> getDrawPoints(CaptionExtObject object) {
        // The helper computes the caption's corner points against the overlay.
        return SubtitleFragmentHelper.getCornerPoints(object, captionDrawRect);
    }

    public final void showCaptionRect(WordInfoExt word, int time, boolean showEditButton) {
        // Draws the word's outline, then shows the overlay controls, with or without the edit
        // button.
        updateCaptionRect(word, time);
        captionDrawRect.setIsCanvasEditBtn(showEditButton);
        captionDrawRect.setShowControl(true);
        captionDrawRect.setVisibleUI(true);
    }

    public final void updateCaptionRect(WordInfoExt word, int time) {
        // The overlay takes the caption's rotation and corner points.
        float angle = word.getCaption().getRotateCaption();
        captionDrawRect.setAngle(angle);
        captionDrawRect.setDrawRect(getDrawPoints(word.getCaption()));
    }

    /**
     * 取消文字编辑
     */
    public final void cancelInput() {
        // The watcher is removed and the hide message is replaced by one 150 ms away, so repeated
        // cancels collapse into one.
        removeTextWatcher();
        messageHandler.removeMessages(MSG_KEYBOARD_HIDEKEYBOARD);
        // Cancelling is likewise deferred 150 ms. The handler deletes the word if it wasn't new,
        // else runs hideSpecialMenu.
        messageHandler.sendEmptyMessageDelayed(MSG_KEYBOARD_HIDEKEYBOARD, 150L);
        if (undoListener != null) {
            undoListener.onProcessChanged(0);
        }
    }

    public final void resetLocationHeight() {
        // Returns the input area to its default height, undoing resizeInputLayout.
        if (locationView != null) {
            int height = getResources()
                    .getDimensionPixelSize(com.dalrivio.camera.R.dimen.input_edit_parent_height);
            ViewGroup.LayoutParams params = locationView.getLayoutParams();
            params.height = height;
            locationView.setLayoutParams(params);
        }
    }

    /**
     * 选取字幕
     */
    @Override
    public void onItemSelected(int pos, ITimeLine word) {
        // The list position is passed as the lookup hint, so a tapped word wins when several
        // overlap.
        pausePlayback();
        updateSelectionRange(editorHandler.getCurrentPosition(), pos);
    }

    /**
     * 取消编辑模式，恢复默认的播放和选择模式
     */
    public void showEditorMode() {
        // Brings back the main bar and add label, and resets the adapter with its current
        // selection.
        if (mainBarCallBack != null) {
            mainBarCallBack.onMainBarVisibilityChanged(true);
        }
        addButton.setText(R.string.add_text);
        updateRecognizeButton();
        ((SubtitleAdapter) adapter).setData(items, adapter.getSelectedPosition());
    }

    /**
     * 关闭编辑
     */
    public final void closeEditor() {
        // Leaves without asking only when items match TempVideoParams' words and no timing
        // changed. Otherwise it asks before discarding.
        selectedId = -1;
        captionDrawRect.editing = false;
        // Exit without asking only when CommonStyleUtils.isEquals finds the list matches
        // getWordInfos() and nothing else changed.
        if (CommonStyleUtils.isEquals(items, TempVideoParams.getInstance().getWordInfos()) && !hasChanges) {
            exitWithoutSave();
        } else {
            showCancelDialog();
        }
    }

    @Override
    public SubtitleAdapter createAdapter() {
        return new SubtitleAdapter(Glide.with(this));
    }

    /**
     * 添加文字
     */
    public final void addNewWord(WordInfoExt lastWord) {
        // The undo listener is told before any checks. Until initThumbLines makes the editor
        // active, the add is only remembered in pendingAdd.
        if (undoListener != null) {
            undoListener.onProcessChanged(8);
        }
        if (!isEditorActive) {
            pendingAdd = true;
            return;
        }
        SysAlertDialog.cancelLoadingDialog();
        pendingAdd = false;
        if (editorHandler != null && editorHandler.isPlaying()) {
            pausePlayback();
        }
        PopViewUtil.dismiss();
        // In whole-video mode the inside-video check is skipped, but canAddAt still applies.
        int currentPosition = editorHandler.getCurrentPosition();
        int head = TempVideoParams.getInstance().getThemeHeaderDuration();
        int tail = TempVideoParams.getInstance().getThemeLastDuration();
        int duration = totalDuration;
        int available = duration - tail - head;
        // Outside whole-video mode the position must lie inside the video.
        if (!isWholeVideoMode) {
            if (!isInsideVideo(currentPosition, duration, head, tail)) {
                showToastRes(R.string.addsub_video_between_failed);
                return;
            }
        }
        if (!canAddAt(currentPosition, true)) {
            new StringBuilder().append("onAddImp: isCanAdd failed , ").append(currentPosition);
            return;
        }
        if (isInsertMode) {
            isInsertMode = false;
            subtitleAddLayout.setVisibility(View.GONE);
            specialMenuLayout.setVisibility(View.VISIBLE);
        }
        isAddingNew = true;
        String hint = getString(R.string.sub_hint);
        // The new word starts with hint text, centred at (0.5, 0.5), and a random id. It is not in
        // items until committed.
        selectedItem = new WordInfoExt();
        selectedItem.getCaption().setEnableCenterPosition(true);
        selectedItem.initDefault(hint);
        selectedItem.getCaption().setCenter(new PointF(0.5F, 0.5F));
        selectedItem.setVirtualVideo(virtualVideo, videoView);
        // Positions below 50 move to 50, so the 50 ms shift never gives a negative start: position
        // 20 becomes 50, starting at 0.
        if (currentPosition < 50) {
            currentPosition = 50;
        }
        selectedItem.setId(Utils.getRandomId());
        int end;
        // In whole-video mode the word covers 0 to the full duration.
        if (isWholeVideoMode) {
            end = editorHandler.getDuration();
            selectedItem.setTimeline(0, end);
        } else {
            // A new word lasts up to 3000 ms but is cut at head + available. Example: position
            // 5000, head 0, available 6000 gives end 6000, and the word covers 4950..5950 after
            // the 50 ms shift. addSub gets the unshifted 5000..6000.
            end = Math.min(currentPosition + 3000, head + available);
            selectedItem.setTimeline(currentPosition - 50, end - 50);
        }
        thumbNailLines.addSub(currentPosition, end, "", selectedItem.getId());
        selectedItem.setText(hint);
        // The caption is registered with the video before its first refresh.
        selectedItem.registeredCaption();
        selectedItem.refresh(false);
        // The menu opens with the keyboard for the new word.
        showSubtitleMenu(lastWord == null, true);
    }

    public final void editCurrentWord() {
        // Loads selectedItem into the input box.
        editWord(selectedItem);
    }

    /**
     * 自动识别
     */
    public final void startRecognition() {
        // With no network, a toast is shown and nothing runs. Recognition needs an extractAudio
        // source with scenes; otherwise the failure toast appears.
        PopViewUtil.dismiss();
        if (CoreUtils.checkNetworkInfo(getContext()) == 0) {
            showToastRes(R.string.please_check_network);
            return;
        }
        if (extractAudio != null) {
            if (scenes != null && scenes.size() > 0) {
                isRecognitionCancelled = false;
                SysAlertDialog.showLoadingDialog(getContext(), R.string.auto_recognition_ing)
                        .setOnCancelListener(dialog -> onRecognitionCancel(dialog));
                pausePlayback();
                ((SubtitleFragmentModel) model).recognize(getContext(), scenes, (list, message) -> onRecognitionResult(list, message));
                return;
            }
        }
        showToastRes(R.string.auto_recognition_failed);
    }

    public final void editWord(WordInfoExt word) {
        // Re-registering the drag receiver ties it to this word. Hint text shows as an empty box,
        // and an undo snapshot is taken before the canvas listeners are set.
        dragHandler.unregisterReceiver(word);
        dragHandler.registerReceiver(word);
        String text = word.getText();
        if (TextUtils.equals(text, getString(R.string.sub_hint))) {
            setInputText("");
        } else {
            setInputText(text);
        }
        setTextSyncAllowed(false);
        EditUndoHandler.getInstance(getContext()).saveWordSnapshot();
        setupCanvasListeners();
        setTextSyncAllowed(true);
    }

    /**
     * 配音
     */
    public final void initDubbing() {
        // Builds the speaker list, the audio player and the speech engine, then wires the dub,
        // confirm and cancel buttons.
        speakerAdapter = new SpeakerAdapter();
        speakerRecyclerView = (RecyclerView) getChildView(R.id.speaker_rv);
        speakerRecyclerView.setAdapter(speakerAdapter);
        tmpBar = (LinearLayout) getChildView(R.id.tmpBar);
        bottomTitle = (TextView) getChildView(R.id.tvBottomTitle);
        cancelButton = (ImageView) getChildView(R.id.ivCancel);
        sureButton = (ImageView) getChildView(R.id.ivSure);
        speakerLayout = (LinearLayout) getChildView(R.id.speaker_layout);
        audioPlayer = new AudioPlayer(new AudioPlayerCallback() {
            @Override
            public void onPlayEnd() {
                // When playback ends, the dubbing mark is cleared through messageHandler.
                messageHandler.sendEmptyMessage(MSG_DUBBING_STOP);
            }
        });
        ttsBasic = new TtsBasic(getContext(), audioPlayer, new TtsCallback() {
        });
        speakerAdapter.setOnItemClickListener((index, data) -> onSpeakerItemClick(index, data));
        textToMusicButton.setOnClickListener(view -> onDubbingClick(view));
        sureButton.setOnClickListener(view -> onDubbingSureClick(view));
        cancelButton.setOnClickListener(view -> onSpeakerCancelClick(view));
    }

    public final void selectWord(WordInfoExt word) {
        ((SubtitleAdapter) adapter).selectWord(word);
        selectedItem = word;
        thumbNailLines.selectSub(word.getId());
        deleteButton.setEnabled(true);
        editButton.setEnabled(true);
        setStyleButtonsEnabled(true);
        textToMusicButton.setEnabled(true);
        textToMusicButton.setText(R.string.dubbing);
        if (audioInfos != null) {
            for (int i = 0; i < audioInfos.size(); i++) {
                if (audioInfos.get(i).getId() == selectedItem.getId()) {
                    textToMusicButton.setText(R.string.dubbed);
                }
            }
        }
        updateCanvasState(false);
        setupCanvasListeners();
        // During playback, the overlay is hidden. When paused, it shows with its controls, and the
        // word is drawn on top of the others.
        if (videoView.isPlaying()) {
            captionDrawRect.setVisibleUI(false);
        } else {
            captionDrawRect.setIsCanvasEditBtn(true);
            captionDrawRect.setVisibleUI(true);
            captionDrawRect.setShowControl(true);
        }
        checkedId = word.getId();
        if (!videoView.isPlaying()) {
            word.applyZOrderOnTop(virtualVideo);
            editorHandler.getEditor().refresh();
        }
        new StringBuilder().append("onCheckItem: ").append(word);
    }

    public final void setInputText(String text) {
        // The cursor goes to the end of the new text.
        subtitleEditText.setText(text);
        subtitleEditText.setSelection(text.length());
    }

    public final void initStyleButtons() {
        // Each style button opens the style panel, then selects its tab on the next frame.
        getChildView(R.id.ll_subtitle).setVisibility(View.VISIBLE);
        getChildView(R.id.btn_font).setOnClickListener(view -> onFontButtonClick(view));
        getChildView(R.id.btn_style).setOnClickListener(view -> onStyleButtonClick(view));
        getChildView(R.id.btn_flower).setOnClickListener(view -> onFlowerButtonClick(view));
        getChildView(R.id.btn_bubble).setOnClickListener(view -> onBubbleButtonClick(view));
        getChildView(R.id.btn_location).setOnClickListener(view -> onPositionButtonClick(view));
        getChildView(R.id.btn_anim).setOnClickListener(view -> onAnimButtonClick(view));
    }

    /***删除字幕*/
    public final void deleteSubtitle(WordInfoExt word) {
        // If the word has dubbing, a dialog asks about deleting it once. The word is removed from
        // timeline, items and preview without waiting for the answer.
        pausePlayback();
        if (audioInfos != null) {
            for (int i = 0; i < audioInfos.size(); i++) {
                if (audioInfos.get(i).getId() == word.getId()) {
                    showDubDialog(getString(R.string.text_delete_txt), getString(R.string.not_delete_content),
                            getString(R.string.delete_content), false, word.getId());
                    break;
                }
            }
        }
        thumbNailLines.removeSub(word.getId());
        removeWordById(word.getId());
        thumbNailLines.refreshIfIdle();
        // selectedItem's caption is removed, not word's, so callers pass selectedItem.
        removeCaption(selectedItem.getCaption());
        selectedItem = null;
        hideCaptionControls();
        if (specialMenuLayout.getVisibility() == View.VISIBLE) {
            specialMenuLayout.setVisibility(View.GONE);
        }
        if (subtitleAddLayout.getVisibility() != View.VISIBLE) {
            subtitleAddLayout.setVisibility(View.VISIBLE);
        }
        isEditingExisting = false;
        if (mainBarCallBack != null) {
            mainBarCallBack.onMainBarVisibilityChanged(true);
        }
        isAddingNew = false;
        ((SubtitleAdapter) adapter).setData(items, -1);
        updateMenuState(null);
    }

    public void setUseEditorVirtualVideo(boolean useEditorVirtualVideo) {
        // Read in initSubtitleViews, so it must be set before the view is created.
        this.useEditorVirtualVideo = useEditorVirtualVideo;
    }

    public final void openStylePanel() {
        // Opens the selected word for editing without the keyboard, and attaches the watcher so
        // typed text still syncs.
        locationView.setVisibility(View.VISIBLE);
        seekToWordAnim(selectedItem);
        editExistingWord(false, selectedItem);
        addTextWatcher();
    }

    public void setExitListener(ExitListener exitListener) {
        // With a listener set, releaseEditor does nothing and discardChanges hands the exit to it.
        this.exitListener = exitListener;
    }

    /**
     * 编辑已有的字幕
     */
    public final void editExistingWord(boolean showKeyboard, WordInfoExt word) {
        // pendingAutoAdd is set and playback paused even for a null word. The copy stored in
        // timeLine is what hideSpecialMenu restores on cancel.
        pendingAutoAdd = true;
        isAddingNew = false;
        pausePlayback();
        if (word == null) {
            return;
        }
        originalText = word.getText();
        word.setVirtualVideo(virtualVideo, videoView);
        timeLine = word.copy();
        int currentPosition = editorHandler.getCurrentPosition();
        checkedId = -1;
        isEditingExisting = true;
        updateTimePosition(currentPosition, false);
        selectedItem = word;
        isAddingNew = false;
        showCaptionRect(word, currentPosition, false);
        showSubtitleMenu(false, showKeyboard);
    }

    public void setExtractAudio(@NonNull IExtractAudio extractAudio) {
        // Scenes are read once here, not on every recognition.
        this.extractAudio = extractAudio;
        scenes = extractAudio.getScenes();
    }

    /**
     * 确认文字编辑
     */
    public final void confirmInput() {
        // Empty text cancels. Otherwise finishInput runs 150 ms later, and repeated confirms
        // replace the pending message.
        isEditOpen = false;
        if (TextUtils.isEmpty(subtitleEditText.getText().toString())) {
            cancelInput();
        } else {
            removeTextWatcher();
            messageHandler.removeMessages(MSG_SUBJOIN_ADD);
            messageHandler.sendEmptyMessageDelayed(MSG_SUBJOIN_ADD, 150L);
        }
    }

    public SubtitleFragment setLayoutView(View layoutView) {
        // Returns this, so the call can be chained after a factory.
        this.layoutView = layoutView;
        return this;
    }

    public final void synthesizeToFile() {
        // Writes the synthesized audio with the chosen speaker; synthesizeSpeech runs this on the
        // thread pool.
        ttsBasic.startSynthesis(selectedItem.getText(), true, selectedSpeaker, "mp3", "44100");
    }

    public final void openPanelAndHide(int id) {
        // Auto-hide is turned off so the keyboard stays put while a panel opens, and the input
        // layout goes back to its resting position.
        if (globalLayoutListener != null) {
            globalLayoutListener.setAutoHide(false);
        }
        adjustInputLayout(false);
        showSubPanel(id);
    }

    public void disableRecognition() {
        // Turns off automatic recognition: canRecognize returns false from then on.
        recognitionDisabled = true;
    }

    public final void onSpeakerItemClick(int index, Object data) {
        // Forwards the speaker list's click to onSpeakerSelected.
        onSpeakerSelected(index, data);
    }

    public final void loadSubtitles() {
        // items hold the same word objects as TempVideoParams, so edits change them directly.
        // backupItems hold copies that discard and exit restore.
        items.clear();
        backupItems.clear();
        ArrayList<WordInfoExt> list = TempVideoParams.getInstance().getWordInfos();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            WordInfoExt word = list.get(i);
            word.setVirtualVideo(virtualVideo, videoView);
            items.add(word);
            backupItems.add(word.copy());
        }
        videoView.refresh();
    }

    public void setPlayIcon(int resId) {
        // Safe before the player view exists: a null view is skipped.
        if (playerStateView != null) {
            playerStateView.setImageResource(resId);
        }
    }

    @Override
    public boolean isAiEnabled() {
        if (canRecognize()) {
            if (scenes != null && scenes.size() > 0) {
                return ((SubtitleFragmentModel) model).hasAudio(scenes);
            }
        }
        return false;
    }

    /**
     * 点击文字 配音按钮
     */
    public final void onDubbingClick(View view) {
        // The dub button opens the speaker panel.
        showSpeakerPanel();
    }

    public final void onDubbingSureClick(View view) {
        // No speaker chosen closes the panel. An existing dub with the same speaker closes without
        // work, and a different speaker replaces it. A word without dubbing is synthesized and the
        // undo listener told. The first three cases return before that notice.
        if (speakerAdapter.getSelectedPosition() == -1) {
            closeSpeakerPanel();
            return;
        }
        /***判断是否有该角色音*/
        for (int i = 0; i < audioInfos.size(); i++) {
            AudioInfo audioInfo = audioInfos.get(i);
            if (audioInfo.getId() == selectedItem.getId()) {
                if (audioInfo.getFontName().equals(selectedSpeaker)) {
                    closeSpeakerPanel();
                } else {
                    synthesizeSpeech(true);
                }
                return;
            }
        }
        synthesizeSpeech(false);
        if (undoListener != null) {
            undoListener.onProcessChanged(0);
        }
    }

    public final void hideInput() {
        // Hides the keyboard for the input box.
        hideKeyboard();
    }

    public final void onSpeakerCancelClick(View view) {
        // Closing the speaker panel also releases the engine.
        closeSpeakerPanel();
    }

    public void onBackAction() {
        // With the keyboard up, back confirms through the delayed path; otherwise it finishes or
        // cancels at once.
        if (globalLayoutListener != null && globalLayoutListener.isKeyboardShown()) {
            confirmInput();
        } else {
            onInputDone();
        }
    }

    public final void selectBubbleTab() {
        // Checks the tab and opens its panel.
        bubbleRadio.setChecked(true);
        openPanelAndHide(bubbleRadio.getId());
    }

    /**
     * 结束文字输入
     */
    public final void finishInput() {
        // Clears the open-word state and commits the text. cachedWord is taken after the commit,
        // so it holds the committed settings.
        selectedId = -1;
        isEditingExisting = false;
        locationView.setVisibility(View.GONE);
        if (selectedItem != null) {
            applyTextEdit();
        }
        captionDrawRect.setIsCanvasEditBtn(true);
        captionDrawRect.setShowControl(true);
        if (selectedItem != null) {
            // cachedWord keeps selectedItem's settings with hint text, and onAddClicked passes it to the next add.
            cachedWord = selectedItem.copy();
            cachedWord.setText(getString(R.string.sub_hint));
        }
        updateDubbingBarVisibility();
        if (undoListener != null) {
            undoListener.onProcessChanged(0);
        }
    }

    public void setTextSyncAllowed(boolean allowTextSync) {
        // Gates both text-watcher callbacks.
        this.allowTextSync = allowTextSync;
    }

    public final void onBubbleButtonClick(View view) {
        // The tab is selected in a post, after openStylePanel has shown the menu.
        openStylePanel();
        view.post(() -> selectBubbleTab());
    }

    public void setCanMoveItem(boolean canMoveItem) {
        // Passed to the thumbnail lines in setupPreview, so it must be set before the view is
        // created.
        this.canMoveItem = canMoveItem;
    }

    public final void selectPositionTab() {
        // Checks the position tab and opens its panel.
        positionRadio.setChecked(true);
        openPanelAndHide(positionRadio.getId());
    }

    /**
     * 更新配音显示状态
     */
    public final void updateDubbingBarVisibility() {
        // The word list shows only when more than one word covers the playhead and the speaker
        // panel is not visible.
        int currentPosition = editorHandler.getCurrentPosition();
        if (adapter.countItemsAt(currentPosition) > 1) {
            View view = speakerLayout;
            if (view == null || view.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.VISIBLE);
                return;
            }
        }
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void initTimeline() {
        // Scroll, touch and thumb listeners are attached here. onDestroyView removes the first
        // two.
        subtitleScrollView.addScrollListener(scrollListener);
        subtitleScrollView.setViewTouchListener(touchListener);
        thumbNailLines.setSubtitleThumbNailListener(thumbLineListener);
    }

    public final void onPositionButtonClick(View view) {
        // As with the other buttons, the tab is chosen after the panel opens.
        openStylePanel();
        view.post(() -> selectPositionTab());
    }

    public void hideCaptionBorder() {
        // Hides the overlay only while a word is being edited.
        if (captionDrawRect.editing) {
            captionDrawRect.setVisibleUI(false);
        }
    }

    public final boolean canRecognize() {
        // All four must hold: the model is enabled, no server error was seen, the model is ready,
        // and recognition was not disabled.
        return SubtitleFragmentModel.isEnabled() && !autoServerError && isModelReady && !recognitionDisabled;
    }

    public final void selectAnimTab() {
        // Checks the animation tab and opens its panel.
        animRadio.setChecked(true);
        openPanelAndHide(animRadio.getId());
    }

    public void resetPlayIcon() {
        // Shows the play icon, used when pausing and in onPause.
        setPlayIcon(R.drawable.vepub_edit_music_play);
    }

    public void setUseVirtualVideo(boolean showMusicButton) {
        // Shows or hides the player button only if it exists; the value is stored either way.
        this.showMusicButton = showMusicButton;
        if (playerStateView != null) {
            playerStateView.setVisibility(showMusicButton ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needs the arguments that the newInstance factories set. A missing "video" key reads as
        // false.
        super.onCreate(savedInstanceState);
        tag = "SubtitleFragment";
        Bundle bundle = getArguments();
        coverPath = bundle.getString("cover_path");
        audioInfos = TempVideoParams.getInstance().getAudioInfos();
        isIdentifyMode = bundle.getBoolean("identify");
        isVideoInput = bundle.getBoolean("video");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // isPending is reset so scroll progress follows the player until the first scroll.
        isPending = false;
        // The drag handler asks the player for the current time whenever it needs one.
        dragHandler = new EditDragHandler(getActivity(), new EditDragHandler.OnWordListener() {
            @Override
            public int getCurrentPosition() {
                return editorHandler.getCurrentPosition();
            }
        });
        skipUndoRecord = false;
        rootView = inflater.inflate(R.layout.vepub_fragment_subtitle_layout, container, false);
        model = new SubtitleFragmentModel(getContext());
        // The playhead at creation becomes seekPosition, where setupPreview and onViewCreated
        // place the timeline.
        seekPosition = editorHandler.getCurrentPosition();
        selectedItem = null;
        keyboardRadio = (RadioButton) getChildView(R.id.menu_keyboard);
        fontRadio = (RadioButton) getChildView(R.id.subtitle_font);
        styleRadio = (RadioButton) getChildView(R.id.subtitle_style);
        flowerRadio = (RadioButton) getChildView(R.id.subtitle_flower);
        bubbleRadio = (RadioButton) getChildView(R.id.subtitle_bubble);
        positionRadio = (RadioButton) getChildView(R.id.subtitle_position);
        animRadio = (RadioButton) getChildView(R.id.subtitle_anim);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The editor is marked inactive and the timeline and speech engine released before pending
        // messages are cleared.
        super.onDestroy();
        isEditorActive = false;
        if (thumbNailLines != null) {
            thumbNailLines.release(true);
        }
        // Released first: stopping the player posts MSG_DUBBING_STOP, which the clear below drops.
        if (ttsBasic != null) {
            ttsBasic.release();
        }
        messageHandler.removeCallbacksAndMessages(null);
        if (textToMusicButton != null) {
            textToMusicButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Listeners are detached before the view goes, and the keyboard listener is released after
        // it.
        menuGroup.setOnCheckedChangeListener(null);
        // Listeners added in initTimeline are taken off before the view goes.
        subtitleScrollView.removeScrollListener(scrollListener);
        subtitleScrollView.setViewTouchListener(null);
        super.onDestroyView();
        releaseGlobalLayout();
    }

    @Override
    public void onPause() {
        // The play icon is reset on pause.
        super.onPause();
        resetPlayIcon();
    }

    @Override
    public void onResume() {
        // After a no-audio result, coming back allows recognition to be tried again.
        super.onResume();
        if (noVideoScene) {
            isModelReady = true;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The AI button, if present, starts recognition.
        if (aiButton != null) {
            aiButton.setOnClickListener(v -> onRecognizeClick(v));
        }
        getChildView(R.id.subtitle_anim).setVisibility(hideAnimButton ? View.GONE : View.VISIBLE);
        // initSubtitleViews must run before setupPreview, which uses specialMenuLayout, assigned there.
        initSubtitleViews();
        setupPreview();
        //更新配音显示状态
        if (adapter.countItemsAt(editorHandler.getCurrentPosition()) > 1) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
        addButton.setText(R.string.add_text);
        // The strip and label start at seekPosition. Building the timeline waits for the scroll
        // view's layout.
        subtitleScrollView.scrollToOffset(timeToPixels(seekPosition), false);
        seekToPosition(seekPosition, false);
        subtitleScrollView.post(() -> onTimelineReady());
        // Dubbing is set up only for functionType 1002 and when TtsBasic.isConfigured() holds. Otherwise
        // speakerAdapter, ttsBasic and audioPlayer stay null.
        if (functionType == 1002 && TtsBasic.isConfigured()) {
            textToMusicButton.setVisibility(View.VISIBLE);
            TtsBasic.init(getContext());
            initDubbing();
        }
        // Whole-video mode with an empty word list starts adding a word right away.
        if (isWholeVideoMode && TempVideoParams.getInstance().getWordInfos().size() == 0) {
            onAddClicked();
        }
        // When the bottom menu is shown, the play row is hidden, matching initSubtitleViews.
        if (!hideBottomMenu) {
            getChildView(R.id.llPlay).setVisibility(View.GONE);
        }
        initStyleButtons();
        if (!isIdentifyMode) {
            aiButton.setVisibility(View.GONE);
        }
    }

    public final void onAnimButtonClick(View view) {
        // Opens the style panel, then selects the animation tab on the next frame.
        openStylePanel();
        view.post(() -> selectAnimTab());
    }

    public final void updateCanvasState(boolean refreshRect) {
        // Both branches set the angle. true always redraws the outline, while false does so
        // through updateCaptionRect unless skipAngleSync asks to skip once.
        if (selectedItem != null) {
            if (refreshRect) {
                captionDrawRect.setAngle(selectedItem.getCaption().getRotateCaption());
                captionDrawRect.setDrawRect(getDrawPoints(selectedItem.getCaption()));
            } else {
                captionDrawRect.setAngle(selectedItem.getCaption().getRotateCaption());
                if (!skipAngleSync) {
                    updateCaptionRect(selectedItem, editorHandler.getCurrentPosition());
                }
                skipAngleSync = false;
            }
        }
    }

    /**
     * 配音关联字幕修改或删除的提示
     */
    public final void showDubDialog(String message, String negative, String positive, boolean isUpdate, int wordId) {
        int gravity = isUpdate ? 17 : 19;
        // The negative button has no handler. The positive one calls onDubDialogConfirm with the
        // update flag and word id.
        SysAlertDialog.createAlertDialog(getContext(), "", message, negative, 0, null, positive, 0,
                (dialog, which) -> onDubDialogConfirm(isUpdate, wordId, dialog, which), false, null).show();
    }

    public final void selectFontTab() {
        // Checks the font tab and opens its panel.
        fontRadio.setChecked(true);
        openPanelAndHide(fontRadio.getId());
    }

    public void applySelectedWord(WordInfoExt word) {
        // Restores a word: the current caption is removed, the word re-registered and refreshed,
        // put back into items at its index, and selected again.
        int id = word.getId();
        TextUtils.isEmpty(word.getText());
        thumbNailLines.setSubStr(id, word.getText());
        if (selectedItem != null) {
            removeCaption(selectedItem.getCaption());
        }
        finishEdit();
        word.setVirtualVideo(virtualVideo, videoView);
        word.registeredCaption();
        word.refresh(false);
        videoView.refresh();
        selectedItem = word;
        int index = indexOfWord(word.getId());
        if (index >= 0) {
            items.set(index, word);
            ((SubtitleAdapter) adapter).setData(items, index);
            updateMenuState(word);
        }
        updateCanvasState(true);
        thumbNailLines.selectSub(word.getId());
    }

    /**
     * 显示对应的样式面板
     */
    public final void showSubPanel(int id) {
        // Each call builds a new panel fragment and puts it in R.id.fragment. Most branches also
        // hide the keyboard.
        if (id == R.id.subtitle_font) {
            hideInput();
            fontFragment = FontFragment.newInstance();
            fontFragment.setListener(fontListener);
            switchChildFragment(R.id.fragment, fontFragment);
        } else if (id == R.id.subtitle_flower) {
            flowerFragment = FlowerFragment.newInstance();
            flowerFragment.setListener(new FlowerFragment.OnFlowerListener() {
                @Override
                public Flower getFlower() {
                    return selectedItem.getFlower();
                }

                @Override
                public void onFlowerSelected(Flower flower) {
                    selectedItem.setFlower(flower);
                    refreshCaption();
                }
            });
            switchChildFragment(R.id.fragment, flowerFragment);
            hideInput();
        } else if (id == R.id.subtitle_bubble) {
            hideInput();
            bubbleFragment = SubtitleBubbleFragment.newInstance();
            bubbleFragment.setBubbleListener(new SubtitleBubbleFragment.BubbleListener() {
                @Override
                public boolean canSelectStyle(int position, StyleInfo info, String path) {
                    String text = selectedItem.getText();
                    if (text != null) {
                        boolean contains = text.contains("\n");
                        // Bubbles with info.onlyOne refuse text that contains a line break. Returning
                        // false reports the bubble as not applied.
                        if (info.onlyOne && contains) {
                            return false;
                        }
                    }
                    pausePlayback();
                    dragHandler.setWord(selectedItem);
                    boolean autoSize = selectedItem.getCaption().isAutoSize();
                    float scale = selectedItem.getCaption().getScale();
                    // Scale is adjusted between bubble types: a vertical bubble on an auto-sized
                    // caption divides it by 2.5 (1.0 becomes 0.4), and a horizontal bubble on a
                    // fixed-size caption multiplies it by 2.5.
                    if (info.vertical) {
                        if (autoSize) {
                            selectedItem.getCaption().setScale(scale / 2.5F);
                        }
                    } else if (!autoSize) {
                        selectedItem.getCaption().setScale(scale * 2.5F);
                    }
                    selectedItem.setBubble(info, true);
                    CaptionExtObject object = selectedItem.getCaption();
                    // A bubble clears the background, curve, glow, spacing, shadow, flower and
                    // mask colour, so earlier effects do not stack on it.
                    object.getCaptionItem().setBackground(null);
                    object.getCaptionItem().setCurvedDegree(Float.NaN);
                    object.getCaptionItem().setGlowConfig(null);
                    object.getCaptionItem().setLineSpacing(0.0F);
                    object.getCaptionItem().setWordKerning(0.0F);
                    object.getCaptionItem().setShadow(false);
                    selectedItem.setFlower(null);
                    selectedItem.getCaption().setMaskColor(Integer.MIN_VALUE);
                    // Auto-sized captions refresh and re-place through the drag handler. Otherwise
                    // the caption is switched using dragHandler.obtainReceiver().
                    if (selectedItem.getCaption().isAutoSize()) {
                        selectedItem.refresh(false);
                        dragHandler.updateDrawRect(editorHandler.getCurrentPosition());
                    } else {
                        selectedItem.getCaption().cutoverCaption(dragHandler.obtainReceiver());
                    }
                    handleListener.getEditor().refresh();
                    return true;
                }
            });
            switchChildFragment(R.id.fragment, bubbleFragment);
        } else if (id == R.id.subtitle_anim) {
            animFragment = SubtitleAnimFragment.newInstance();
            animFragment.setListener(new SubtitleAnimFragment.OnAnimListener() {
                @Override
                public void onColorChanged(int animId) {
                    selectedItem.setKokColor(animId);
                    refreshCaption();
                    // Plays the word's range, stopping 50 ms before its end, to preview the
                    // change.
                    editorHandler.playRange(-1, selectedItem.getStart(), selectedItem.getEnd() - 50);
                }

                @Override
                public void onAnimSelected(int type, AnimInfo inAnim, AnimInfo outAnim, AnimInfo loopAnim) {
                    if (selectedItem == null) {
                        return;
                    }
                    editorHandler.getEditor().pause();
                    // The three panel animations are converted and set on the caption's index
                    // before the preview range is chosen.
                    selectedItem.setAnim(selectedItem.getCaption().getIndex(), toWordAnim(inAnim), toWordAnim(outAnim), toWordAnim(loopAnim), true);
                    refreshCaption();
                    int start = editorHandler.getCurrentPosition();
                    int end;
                    // Example for type 1: start 2000 and an 0.8 s in-animation give 2000..2750.
                    // Without one, end is 50 ms before start. Type 2 plays the out-animation
                    // ending 50 ms before the word's end. Type 3 plays the whole word minus 50 ms.
                    // Other types play a zero-length range at the current time.
                    if (type == 1) {
                        start = selectedItem.getStart();
                        if (inAnim == null) {
                            end = start - 50;
                        } else {
                            end = Utils.s2ms(inAnim.getAnimDuration()) + start;
                            end -= 50;
                        }
                    } else if (type == 2) {
                        end = selectedItem.getEnd() - 50;
                        start = outAnim == null ? selectedItem.getStart() + 50 : end - Utils.s2ms(outAnim.getAnimDuration());
                    } else if (type != 3) {
                        end = start;
                    } else {
                        start = selectedItem.getStart();
                        end = selectedItem.getEnd();
                        end -= 50;
                    }
                    editorHandler.playRange(-1, start, end);
                }

                @Override
                public void onVideoPause() {
                    pausePlayback();
                }
            });
            // When a word is selected, its current animations are shown as presets.
            if (selectedItem != null) {
                animFragment.setPresets(AnimInfo.from(selectedItem.getAnimIn()), AnimInfo.from(selectedItem.getAnimOut()), AnimInfo.from(selectedItem.getAnimGroup()));
            }
            switchChildFragment(R.id.fragment, animFragment);
            hideInput();
        } else if (id == R.id.subtitle_position) {
            positionFragment = SubtitlePositionFragment.newInstance();
            positionFragment.setPositionListener(positionChangeListener);
            switchChildFragment(R.id.fragment, positionFragment);
            hideInput();
        } else if (id == R.id.subtitle_style) {
            styleFragment = SubtitleStyleFragment.newInstance();
            styleFragment.setStyleListener(styleListener);
            styleFragment.bindWordInfo(selectedItem);
            switchChildFragment(R.id.fragment, styleFragment);
            hideInput();
        }
    }

    public final void onFontButtonClick(View view) {
        // Opens the style panel, then selects the font tab on the next frame.
        openStylePanel();
        view.post(() -> selectFontTab());
    }

    public final void selectStyleTab() {
        // Checks the style tab and opens its panel.
        styleRadio.setChecked(true);
        openPanelAndHide(styleRadio.getId());
    }

    /**
     * 应用字幕的修改
     */
    public final void applyEdit() {
        if (isAddingNew) {
            // The +50 undoes addNewWord's 50 ms start shift, so the playhead goes back to where
            // the add began.
            int pos = selectedItem.getStart() + 50;
            isAddingNew = false;
            pausePlayback();
            commitEdit(false, true);
            thumbNailLines.updateSub(selectedItem.getId(), selectedItem.getStart(), selectedItem.getEnd());
            if (hasWord(selectedItem.getId())) {
                thumbNailLines.setSubStr(selectedItem.getId(), selectedItem.getText());
            } else {
                thumbNailLines.removeSub(selectedItem.getId());
            }
            showEditorMode();
            editorHandler.seekTo(pos);
            seekEditorTo(pos);
        } else {
            // Existing word: commit, redraw, update the time label, then prompt about dubbing if
            // its text changed.
            commitEdit(false, true);
            videoView.refresh();
            setTimeLabel(editorHandler.getCurrentPosition());
            //文字已修改且有配音时，提示更新配音
            if (pendingAutoAdd && audioInfos != null && !TextUtils.equals(originalText == null ? null : originalText.replace("\n", ""), selectedItem.getText().replace("\n", ""))) {
                // Each audio entry for selectedItem triggers the update prompt.
                for (int i = 0; i < audioInfos.size(); i++) {
                    if (audioInfos.get(i).getId() == selectedItem.getId()) {
                        showDubDialog(getString(R.string.text_update_txt), getString(R.string.not_update_content),
                                getString(R.string.update_content), true, selectedItem.getId());
                    }
                }
            }
        }
        // Both cases end by closing the input panel and the loading dialog opened in
        // applyTextEdit.
        hideInputPanel();
        SysAlertDialog.cancelLoadingDialog();
    }

    public final void onStyleButtonClick(View view) {
        // Opens the style panel, then selects the style tab on the next frame.
        openStylePanel();
        view.post(() -> selectStyleTab());
    }

    public final void commitEdit(boolean refreshThumb, boolean fromInput) {
        // Hides the overlay controls and writes the word back. true also clears the timeline
        // selection.
        hideCaptionControls();
        saveCurrentWord(fromInput);
        if (refreshThumb) {
            thumbNailLines.stopSelect();
        }
    }

    public final void selectFlowerTab() {
        // Checks the flower tab and opens its panel.
        flowerRadio.setChecked(true);
        openPanelAndHide(flowerRadio.getId());
    }

    public final void onFlowerButtonClick(View view) {
        // Opens the style panel, then selects the flower tab on the next frame.
        openStylePanel();
        view.post(() -> selectFlowerTab());
    }

    public void seekEditorTo(int time) {
        // Selection is updated before the timeline moves.
        updateSelectionAtTime(time);
        updateTimePosition(time, false);
    }

    /**
     * 有动画的字幕定位到其中间时间
     */
    public final int seekToWordAnim(WordInfoExt word) {
        // Playback is paused before any seek.
        if (editorHandler.isPlaying()) {
            pausePlayback();
        }
        if (word != null && word.getAnimInList() != null && word.getAnimInList().size() > 0) {
            // Midpoint of the word. Example: 2000..6000 seeks to 4000. Only words whose in-animation list
            // is non-empty are moved. The return is -1 otherwise.
            int time = word.getStart() + (word.getEnd() - word.getStart()) / 2;
            editorHandler.seekTo(time);
            return time;
        }
        return -1;
    }

    /**
     * The animation panel lists publik AnimInfo; the word keeps com.pelvovik.model.AnimInfo. Both
     * carry the same fields, copied here one way and the other (null stays null).
     */
    private static com.pelvovik.model.AnimInfo toWordAnim(AnimInfo info) {
        if (info == null) {
            return null;
        }
        // filePath goes to localFilePath and kok to mIsKok. The other fields keep their names.
        com.pelvovik.model.AnimInfo anim = new com.pelvovik.model.AnimInfo(info.name, info.cover, info.animType, info.internetPath);
        anim.animId = info.animId;
        anim.mIsKok = info.kok;
        anim.mAnimDuration = info.animDuration;
        anim.cycleDuration = info.cycleDuration;
        anim.localFilePath = info.filePath;
        anim.downloaded = info.downloaded;
        anim.applyScreen = info.applyScreen;
        anim.category = info.category;
        anim.resourceId = info.resourceId;
        return anim;
    }

    /**
     * Gives recognition its scenes. setExtractAudio reads them once.
     */
    public interface IExtractAudio {
        List<Scene> getScenes();
    }
}
