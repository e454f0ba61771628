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
import com.pelvovik.model.bean.FindText;
import com.pelvovik.model.flower.Flower;
import com.pelvovik.mvp.model.SubtitleFragmentModel;
import com.pelvovik.utils.net.SubUtils;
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
import com.pelvovik.listener.ScrollViewListener;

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
    public SpeakerAdapter speakerAdapter;
    public RecyclerView speakerRecyclerView;
    /**
     * 气泡的Fragment
     */
    public SubtitleBubbleFragment bubbleFragment;
    public TtsBasic ttsBasic;
    public AudioPlayer audioPlayer;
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
    public IUndoProcessChangeListener undoListener;
    /**
     * 花字的Fragment
     */
    public FlowerFragment flowerFragment;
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
    public DisplayMetrics displayMetrics;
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
    public int speakerIndex;
    public View saveButton;
    public CaptionDrawRect captionDrawRect;
    public View layoutView;
    //键盘布局
    public View locationView;
    public OnSubGlobalLayoutListener globalLayoutListener;
    public IExtractAudio extractAudio;
    public ExitListener exitListener;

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

    public String coverPath = null;
    public boolean hasChanges = false;
    public int previewWidth = 1024;
    public int previewHeight = 1024;
    public boolean showMusicButton = false;
    /**控件未就绪时，延后添加字幕*/
    public boolean pendingAdd = false;
    public List<Scene> scenes = null;
    public WordInfoExt cachedWord = null;
    public int selectedId = -1;
    public int checkedId = -1;
    public boolean skipAngleSync = false;
    public boolean isTouchReleased = false;
    /**
     * 由于切换视频 重新编辑
     */
    public boolean skipUndoRecord = false;
    public boolean isThumbDragging = false;
    public boolean isEditingExisting = false;
    /**
     * 字体的改变监听
     */
    public FontFragment.OnFontListener fontListener = new FontFragment.OnFontListener() {
        @Override
        public String a() {
            return J.j().getFontFile();
        }

        @Override
        public void b(String fontFile) {
            J.j().setFontFile(fontFile);
            refreshCaption();
        }
    };
    public int totalDuration = 1000;
    public boolean isInsertMode = false;
    public boolean isLocked = false;
    /**
     * 是否编辑模式
     */
    public boolean isEditorActive = false;
    public boolean useEditorVirtualVideo = false;
    public int lastScrollIndex = 0;
    public boolean isAddingNew = false;
    /**
     * 自动恢复播放
     */
    public boolean autoResumeEnabled = true;
    public boolean isPausedByUser = false;
    public boolean noVideoScene = false;
    /**
     * 触发自动拉取歌词，如识别拉取失败，不再启动该功能
     */
    public boolean isModelReady = SubtitleFragmentModel.k();
    public boolean recognitionDisabled = false;
    /**
     * 角色
     */
    public String selectedSpeaker = "";
    public View.OnClickListener playPauseListener = view -> onPlayPauseClick(view);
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
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            if (allowTextSync) {
                adjustInputLayout(true);
            }
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // When J.w is set, a line break is not accepted. The box is reset to J's text and a
            // message shown.
            if (J.w && sequence.toString().contains("\n")) {
                setInputText(J.getText());
                U0(getResources().getString(R.string.vepub_wrap_text));
                return;
            }
            // Text reaches the caption only while the menu is open, sync is allowed and the
            // keyboard listener reports c().
            if (isSubtitleMenuOpen && allowTextSync) {
                if (J != null && globalLayoutListener != null && globalLayoutListener.c()) {
                    // 如果输入框没有字
                    if (sequence.length() <= 0) {
                        // Empty input writes the hint to the caption so it is never blank.
                        J.setText(subtitleEditText.getHint().toString());
                    } else {
                        String text = sequence.toString();
                        J.setText(text);
                    }
                    J.s();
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
            // Placeholder text keeps the cursor where it is. Real text gets the cursor at the end.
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
            // A canvas tap opens the keyboard only while the menu view is visible and both i() and
            // h() report true.
            if (m.getVisibility() == View.VISIBLE && captionDrawRect.i() && captionDrawRect.h()) {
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
            // Until k is set by the first scroll or touch, progress follows the player position
            // rather than the scroll view.
            return k ? C.getProgress() : p.getCurrentPosition();
        }

        @Override
        public void a(View view, int x, int y, boolean fromUser) {
            int progress = getScrollProgress();
            E.setProgress(progress);
            if (h) {
                E.o0();
            }
            // Clamped to 0..player duration before seeking. A scroll past the end seeks to the
            // last frame.
            int time = Math.max(0, Math.min(p.getDuration(), progress));
            // User scrolls only seek while E.P() holds and the player is paused, so a scroll
            // during playback doesn't fight the player.
            if (isEditorActive && (!fromUser || E.P() && !p.isPlaying())) {
                p.seekTo(time);
                seekToPosition(time, false);
                updateSelectionAtTime(time);
                // A seek from scrolling cancels auto-resume and clears the user-pause flag.
                autoResumeEnabled = false;
                isPausedByUser = false;
            }
        }

        @Override
        public void b(View view, int x, int y, boolean fromUser) {
            int progress = getScrollProgress();
            E.setProgress(progress);
            // Auto-resume returns only if the user didn't start playback.
            if (!isPausedByUser) {
                autoResumeEnabled = true;
            }
            int time = Math.max(0, Math.min(p.getDuration(), progress));
            if (isEditorActive) {
                if (!fromUser || E.getPressedThumb() == 0 && !p.isPlaying()) {
                    p.seekTo(time);
                    updateSelectionAtTime(time);
                }
                seekToPosition(time, false);
                E.invalidate();
            }
            // From the first scroll on, progress comes from the scroll view.
            if (!k) {
                k = true;
            }
        }

        @Override
        public void c(View view, int x, int y, boolean fromUser) {
            int progress = getScrollProgress();
            // Scroll end pauses first so the seek isn't overwritten by running playback.
            if (isEditorActive && (!fromUser || E.getPressedThumb() == 0 && !p.isPlaying())) {
                pausePlayback();
                p.seekTo(progress);
                seekToPosition(progress, false);
            }
        }
    };
    public IViewTouchListener touchListener = new IViewTouchListener() {
        @Override
        public void a() {
            isTouchReleased = false;
            k = true;
            pausePlayback();
            // Touching the timeline while adding a word ends the add and keeps the word with its
            // thumb range.
            if (isAddingNew) {
                r.setText(R.string.add_text);
                finishAddingNew();
                showEditorMode();
            } else {
                int progress = C.getProgress();
                p.seekTo(progress);
                seekToPosition(progress, false);
            }
        }

        @Override
        public void b() {
            int progress = C.getProgress();
            int time = Math.max(0, Math.min(p.getDuration(), progress));
            p.seekTo(time);
            seekToPosition(time, false);
            updateSelectionAtTime(time);
        }

        @Override
        public void onActionUp() {
            isTouchReleased = true;
            C.o();
            int progress = C.getProgress();
            int time = Math.max(0, Math.min(p.getDuration(), progress));
            seekToPosition(time, false);
            // Selection is left alone while captionDrawRect.S is set.
            if (!captionDrawRect.S) {
                updateSelectionAtTime(time);
            }
        }
    };
    public SubtitlePositionFragment.IPositionChangeListener positionChangeListener = new SubtitlePositionFragment.IPositionChangeListener() {
        @Override
        public void a(float dx, float dy) {
            RectF showRectF = J.getShowRectF();
            showRectF.offset(dx, dy);
            J.t(showRectF);
            refreshCaption();
            dragHandler.c(p.getCurrentPosition());
        }

        @Override
        public void b(int position) {
            RectF showRectF = J.getShowRectF();
            J.t(SubtitlePositionFragment.M0(showRectF, position));
            refreshCaption();
            dragHandler.c(p.getCurrentPosition());
        }
    };
    /***批量更新样式*/
    public SubtitleStyleFragment.StyleListener styleListener = new SubtitleStyleFragment.StyleListener() {
        @Override
        public void a(float alpha) {
            if (J != null) {
                J.j().setAlpha(alpha);
                refreshCaption();
                updateCanvasState(true);
            }
        }

        @Override
        public void b(int color) {
            if (J != null) {
                BackgroundConfig config = new BackgroundConfig(0);
                config.setColor(color);
                J.j().setBackground(config);
                refreshCaption();
                updateCanvasState(true);
            }
        }

        @Override
        public void c(float wordKerning, float lineSpacing) {
            dragHandler.f(J);
            dragHandler.d(J);
            CaptionItem item = J.j();
            item.setLineSpacing(lineSpacing);
            item.setWordKerning(wordKerning);
            J.s();
        }

        @Override
        public void d(PresetStyle style) {
            if (J != null) {
                J.setStyleId(style.c());
                CaptionItem item = J.j();
                item.setBold(style.j());
                item.setItalic(style.k());
                item.setTextColor(style.i());
                item.setAlpha(style.a());
                BackgroundConfig config = new BackgroundConfig(0);
                config.setColor(style.d());
                item.setBackground(config);
                if (style.g() == 0) {
                    item.setOutline(false);
                } else {
                    item.setOutline(true);
                    item.setOutlineColor(style.g());
                    // Preset outline widths are divided by 5, so 10 becomes 2.0.
                    item.setOutlineWidth(style.h() / 5.0F);
                }
                if (style.e() == 0) {
                    item.setShadow(false);
                } else {
                    // Preset shadows use f() as both radius and x offset, with no y offset.
                    item.setShadow(style.e(), style.f(), style.f(), 0.0F);
                }
                item.refreshEffect();
                refreshCaption();
                updateCanvasState(true);
            }
        }

        @Override
        public void e(boolean bold) {
            if (J != null) {
                J.j().setBold(bold);
                refreshCaption();
                updateCanvasState(true);
            }
        }

        @Override
        public void f(int color, float width) {
            if (J != null) {
                if (color == 0) {
                    J.j().setOutline(false);
                } else {
                    J.j().setOutline(true);
                    J.j().setOutlineColor(color);
                    J.j().setOutlineWidth(width);
                }
                refreshCaption();
                updateCanvasState(true);
            }
        }

        @Override
        public void g(boolean italic) {
            if (J != null) {
                J.j().setItalic(italic);
                refreshCaption();
                updateCanvasState(true);
            }
        }

        @Override
        public void h(int color, float radius, float dx, float dy, float alpha) {
            if (J != null) {
                if (color == 0) {
                    J.j().setShadow(false);
                } else {
                    J.j().setShadow(color, radius, dx, dy);
                    J.j().setShadowAlpha(alpha);
                }
                refreshCaption();
                updateCanvasState(true);
            }
        }

        @Override
        public boolean i() {
            if (J == null) {
                return false;
            }
            return J.k() != null;
        }

        @Override
        public void j(boolean underline) {
            J.j().setUnderline(underline);
            refreshCaption();
            updateCanvasState(true);
        }

        @Override
        public void k(int horizontal, int vertical) {
            if (J != null) {
                J.j().setAlignment(horizontal, vertical);
                refreshCaption();
                updateCanvasState(true);
            }
        }

        @Override
        public void onColor(int color) {
            if (J != null) {
                J.j().setTextColor(color);
                refreshCaption();
                updateCanvasState(true);
            }
        }

        @Override
        public void setTextSize(float size) {
            if (J != null) {
                dragHandler.f(J);
                dragHandler.d(J);
                J.j().setFontSize(size);
                refreshCaption();
                updateCanvasState(true);
            }
        }
    };
    public boolean isEditOpen = false;
    public WordInfoExt lastClickedWord = null;
    public boolean pendingAutoAdd = false;
    public IVideoEditorHandler.EditorPreviewPositionListener previewPositionListener = new IVideoEditorHandler.EditorPreviewPositionListener() {
        @Override
        public void e0() {
            // While locked, player callbacks don't move the timeline.
            if (!isLocked) {
                onPlayCompleted();
            }
        }

        @Override
        public void i0() {
            if (p != null) {
                p.e0();
            }
            // Thumb lines are built on prepare only once, while the editor isn't active yet.
            if (!isLocked && !isEditorActive) {
                onPreviewPrepared();
            }
        }

        @Override
        public void n0(int current, int total) {
            if (!isLocked) {
                seekEditorTo(current);
            }
        }
    };
    public String originalText = null;
    public Runnable refreshTask = () -> refreshSelection();
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Delayed messages carry deferred UI steps. onDestroy removes them all, so none runs
            // after the fragment is destroyed.
            switch (message.what) {
                case MSG_SUBJOIN_ADD:
                    finishInput();
                    break;
                case MSG_KEYBOARD_HIDEKEYBOARD:
                    if (!isAddingNew) {
                        D1();
                    } else {
                        G1();
                    }
                    break;
                case MSG_SAVE_INPUT:
                    confirmInput();
                    break;
                case MSG_DELETE:
                    D1();
                    break;
                case UPDATE_RC:
                    I.notifyDataSetChanged();
                    break;
                case MSG_CANCEL_LOADING:
                    T0(R.string.timeout);
                    break;
                case MSG_DUB_ERROR:
                    // A dubbing error dialog clears ttsBasic.b and closes the speaker panel when
                    // dismissed.
                    SysAlertDialog.z(getContext(), R.string.dubbing_txt, view -> {
                        ttsBasic.b = false;
                        closeSpeakerPanel();
                        SysAlertDialog.d();
                    });
                    speakerAdapter.F(true);
                    break;
                case MSG_DUBBING_TIME_OUT:
                    SysAlertDialog.d();
                    closeSpeakerPanel();
                    break;
                case MSG_DUBBING_DONE:
                    SysAlertDialog.d();
                    v.setText(R.string.dubbed);
                    closeSpeakerPanel();
                    break;
                case MSG_DUBBING_START:
                    speakerAdapter.F(true);
                    break;
                case MSG_DUBBING_STOP:
                    speakerAdapter.F(false);
                    break;
                case MSG_UPDATE_MUSIC:
                    updateMusic();
                    break;
                default:
                    break;
            }
            // False lets the Handler's own handleMessage run too. It does nothing here.
            return false;
        }
    });
    public View.OnClickListener saveClickListener = view -> onSaveClick(view);
    /**
     * 点击时间轴确定字幕
     */
    public IThumbLineListener thumbLineListener = new IThumbLineListener() {
        private boolean dragged;
        private int wordId;
        private int startTime;
        private int endTime;
        private int prevStart;
        private boolean wordBound;

        @Override
        public void a(int id, int start, int end) {
            w.setVisibility(View.GONE);
            // prevStart keeps the start from the previous callback of this drag, so the arrows
            // show the direction of the last move.
            prevStart = startTime;
            dragged = false;
            hasChanges = true;
            // Start is snapped with the editor's getCorrectTimeStamp before storing. The end is
            // stored as passed.
            int correctTimeStamp = p.getEditor().getCorrectTimeStamp(start);
            if (p != null) {
                int progress = C.getProgress();
                int pressedThumb = E.getPressedThumb();
                // Thumb 1 or 2 always seeks. Any other thumb seeks only for 0, and marks the
                // gesture as dragged.
                if (pressedThumb != 1 && pressedThumb != 2) {
                    isThumbDragging = true;
                    if (pressedThumb == 0) {
                        p.seekTo(progress);
                        setTimeLabel(progress);
                    }
                    dragged = true;
                } else {
                    isThumbDragging = true;
                    p.seekTo(progress);
                    setTimeLabel(progress);
                }
            }
            wordId = id;
            startTime = correctTimeStamp;
            endTime = end;
            int index = indexOfWord(id);
            if (index >= 0) {
                WordInfoExt word = n.get(index);
                // 第一次拖拽时将字幕时间线铺满整个视频
                if (word != null && wordId == word.getId() && !wordBound) {
                    J = word;
                    word.i().setTimeline(Utils.M(0), Utils.M(p.getDuration()));
                    word.s();
                    videoView.refresh();
                    n.set(index, word);
                    // Stretching to the full duration happens once per drag. onTouchUp clears
                    // wordBound so the next drag stretches again.
                    wordBound = true;
                }
            }
            if (dragged) {
                // Equal starts leave the arrows as they were.
                if (correctTimeStamp > prevStart) {
                    F0(R.id.arrow_left).setVisibility(View.GONE);
                    F0(R.id.arrow_right).setVisibility(View.VISIBLE);
                } else if (correctTimeStamp < prevStart) {
                    F0(R.id.arrow_left).setVisibility(View.VISIBLE);
                    F0(R.id.arrow_right).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onDown() {
            k = true;
            pausePlayback();
        }

        @Override
        public void onTouchUp() {
            //结束拖动时间轴
            w.setVisibility(View.VISIBLE);
            // Only a dragged gesture re-seeks to the scroll progress and hides both direction
            // arrows.
            if (dragged) {
                p.seekTo(C.getProgress());
                F0(R.id.arrow_left).setVisibility(View.GONE);
                F0(R.id.arrow_right).setVisibility(View.GONE);
            }
            isThumbDragging = false;
            int currentPosition = p.getCurrentPosition();
            int index = indexOfWord(wordId);
            new StringBuilder().append("onTouchUp: ").append(wordId).append(" ").append(index).append(" >")
                    .append(n);
            if (index >= 0) {
                WordInfoExt word = n.get(index);
                if (word != null && wordId == word.getId()) {
                    p.pause();
                    // The real start and end from the last move replace the full-length stretch.
                    word.i().setTimeline(Utils.M(startTime), Utils.M(endTime));
                    word.s();
                    videoView.refresh();
                    J = word;
                    n.set(index, word);
                    seekEditorTo(currentPosition);
                }
            }
            // Dubbing audio tied to this word moves with it, and the music track is rebuilt for
            // each match.
            if (audioInfos != null) {
                for (int i = 0; i < audioInfos.size(); i++) {
                    AudioInfo audioInfo = audioInfos.get(i);
                    if (audioInfo.getId() == J.getId()) {
                        audioInfo.setStartRecordTime(startTime);
                        audioInfo.setEndRecordTime(endTime);
                        audioInfo.syncMusicLine();
                        updateMusic();
                    }
                }
            }
            // The list is re-sorted after the times change, and the index is looked up again
            // because sorting can move the word.
            Collections.sort(n);
            int selectIndex = indexOfWord(wordId);
            if (selectIndex >= 0) {
                WordInfoExt word = n.get(selectIndex);
                //拖出当前帧
                if (word.getStart() > currentPosition || currentPosition > word.getEnd()) {
                    // A word dragged away from the current frame is not left selected.
                    selectIndex = -1;
                }
            }
            ((SubtitleAdapter) I).y(n, selectIndex);
            // wordId 0 and wordBound false mark no drag in progress.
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
        pausePlayback();
        scrollThumbTo(timeToPixels(totalDuration));
        seekToPosition(totalDuration, false);
    }

    /**
     * 放弃全部修改的提示
     */
    private void showCancelDialog() {
        SysAlertDialog.e(getActivity(), d.getString(R.string.dialog_tips), d.getString(R.string.cancel_all_changed),
                d.getString(R.string.cancel), (dialog, which) -> onDialogCancel(dialog, which),
                d.getString(R.string.sure), (dialog, which) -> onDiscardConfirm(dialog, which), false, null).show();
    }

    private void onPlayPauseClick(View view) {
        if (isAddingNew) {
            finishAddingNew();
            E.p();
        } else if (p.isPlaying()) {
            autoResumeEnabled = true;
            r.setEnabled(true);
            isPausedByUser = false;
            pausePlayback();
        } else {
            // Play pressed within 300 ms of the end restarts from 0 instead of playing the last
            // frames. Example: 9800 of 10000 rewinds.
            if (Math.abs(p.getCurrentPosition() - p.getDuration()) < 300) {
                p.seekTo(0);
            }
            // A user-started play turns auto-resume off and disables the add button until playback
            // is paused again.
            isPausedByUser = true;
            autoResumeEnabled = false;
            r.setEnabled(false);
            hideCaptionBorder();
            startPlayback();
        }
    }

    private void onSaveClick(View view) {
        // Remove-then-send keeps taps within 100 ms to one save.
        messageHandler.removeMessages(MSG_SAVE_INPUT);
        messageHandler.sendEmptyMessageDelayed(MSG_SAVE_INPUT, 100L);
    }

    private void initViews() {
        //键盘布局
        locationView = F0(R.id.thelocation);
        F0(R.id.ivAddSubCancel).setOnClickListener(view -> onTextCancelClick(view));
        F0(R.id.ivAddSubSure).setOnClickListener(view -> onTextSureClick(view));
        //字幕文件工具栏
        m = F0(R.id.subtitle_menu_layout);
        m.setOnClickListener(view -> onMenuLayoutClick(view));
        clearButton = (ImageView) F0(R.id.ivClear);
        saveButton = F0(R.id.subtitle_save);
        saveButton.setOnClickListener(saveClickListener);
        /***字幕输入框*/
        subtitleEditText = (EditText) F0(R.id.subtitle_et);
        menuGroup = (RadioGroup) F0(R.id.subtitle_menu_group);
        clearButton.setOnClickListener(clearTextListener);
        contentView = getActivity().findViewById(android.R.id.content);
        displayMetrics = CoreUtils.getMetrics();
        if (useEditorVirtualVideo) {
            E.setVirtualVideo(p.z1());
            setUseVirtualVideo(showMusicButton);
        } else {
            // Cover mode builds one scene from the image with an intrinsic duration of 1.0. An
            // invalid image leaves the list empty.
            if (FileUtils.isExist(coverPath) && !isVideoInput) {
                List<Scene> list = new ArrayList<>();
                try {
                    Scene scene = new Scene(coverPath);
                    ((MediaObject) scene.getAllMedia().get(0)).setIntrinsicDuration(1.0F);
                    list.add(scene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                E.setSceneList(list);
                seekPosition = 0;
            } else {
                E.setSceneList(q.getSceneList());
            }
            // Only when h is set: E.m0() and B shown.
            if (h) {
                E.m0();
                B.setVisibility(View.VISIBLE);
            }
        }
        y.setText(DateTimeUtils.b(p.getDuration(), true, true));
        z.setOnClickListener(view -> onRewindClick(view));
        A.setOnClickListener(view -> onForwardClick(view));
        if (g) {
            F0(R.id.btnLeft).setVisibility(View.GONE);
            F0(R.id.btnRight).setVisibility(View.GONE);
        } else {
            F0(R.id.llPlay).setVisibility(View.GONE);
        }
    }

    public static void onDialogCancel(DialogInterface dialog, int which) {
    }

    /**
     * 结束新增字幕
     */
    private void finishAddingNew() {
        if (J == null) {
            return;
        }
        isAddingNew = false;
        pausePlayback();
        int[] range = E.C(J.getId());
        if (range != null) {
            J.H(range[0], range[1]);
        }
        commitEdit(false, false);
        int end = J.getEnd();
        E.d0(J.getId(), J.getStart(), end);
        if (hasWord(J.getId())) {
            E.e0(J.getId(), J.getText());
        } else {
            E.c0(J.getId());
        }
    }

    private void pausePlayback() {
        p.pause();
        resetPlayIcon();
    }

    private void startPlayback() {
        p.start();
        setPlayIcon(R.drawable.vepub_edit_music_pause);
        if (J != null && !isAddingNew) {
            showEditorMode();
            return;
        }
        ((SubtitleAdapter) I).x(n, I.o());
    }

    private boolean cannotAddAt(int time) {
        return !canAddAt(time, false);
    }

    private boolean hasWord(int wordId) {
        boolean found = false;
        for (int i = 0; i < n.size(); i++) {
            if (n.get(i).getId() == wordId) {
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
        if (J != null) {
            J.q(false);
        }
    }

    /**
     * 初始化键盘事件监听
     */
    private void setupGlobalLayout() {
        // The previous listener is removed first so two never observe layout at once.
        releaseGlobalLayout();
        if (contentView != null && layoutView != null && locationView != null) {
            // The full-screen flag is passed on, since the window decides how the keyboard changes
            // the visible area.
            boolean isFullScreen = (getActivity().getWindow().getAttributes().flags
                    & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
            OnSubGlobalLayoutListener listener = new OnSubGlobalLayoutListener(contentView, layoutView,
                    F0(R.id.ivAddSubSure), isFullScreen, new InputListener() {
                private int tmpCheckedId;

                @Override
                public void a(boolean isShow) {
                    if (isShow) {
                        baseY = globalLayoutListener.a();
                        // The checked tab is remembered when the keyboard opens so it can be
                        // restored when it closes.
                        tmpCheckedId = menuGroup.getCheckedRadioButtonId();
                        keyboardRadio.setChecked(true);
                        adjustInputLayout(true);
                        setTextSyncAllowed(true);
                        dragHandler.d(J);
                    } else {
                        int tmpId = tmpCheckedId;
                        // -1 is RadioGroup's no selection. That, or the keyboard tab itself, falls
                        // back to the style tab.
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
            // that value through g() instead of re-reading it.
            if (originalLayoutY <= 0) {
                originalLayoutY = listener.b();
            } else {
                listener.g(originalLayoutY);
            }
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            isEditOpen = true;
        }
    }

    private void onRecognizeClick(View view) {
        startRecognition();
    }

    private int removeWordById(int wordId) {
        int index = indexOfWord(wordId);
        // Missing ids give -1 and remove nothing. The index is returned either way.
        if (index > -1 && index <= n.size() - 1) {
            n.remove(index);
        }
        return index;
    }

    private void releaseGlobalLayout() {
        if (contentView != null && globalLayoutListener != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            globalLayoutListener.f();
            globalLayoutListener = null;
        }
        isEditOpen = false;
    }

    private int indexOfWord(int wordId) {
        return Utils.u(n, wordId);
    }

    /**
     * Without a "video" argument, onCreate reads isVideoInput as false, Bundle's default. With an
     * existing cover path, initViews then uses the cover image.
     */
    public static SubtitleFragment newInstanceFromUrl(String path, String typeFace, boolean goneBottomMenu,
                                                      boolean smallFunction, int typeFunction, String coverPath) {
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
        // Time maps to pixels in proportion to thumb width over totalDuration. totalDuration
        // starts at 1000 and is replaced by the player duration in setupPreview.
        return (int) (timeMs * (E.getThumbWidth() / totalDuration));
    }

    public static SubtitleFragment newInstanceWithCover(String path, String typeFace, boolean goneBottomMenu,
                                                        boolean smallFunction, int typeFunction, String coverPath,
                                                        boolean identify) {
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
        SubtitleFragment fragment = new SubtitleFragment();
        Bundle args = new Bundle();
        args.putString("param_subUrl", path);
        args.putBoolean("identify", true);
        // Only this factory sets "video". True makes initViews use the scene list even when a
        // cover exists.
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
        InputUtls.hideKeyboard(subtitleEditText);
    }

    private void setupPreview() {
        virtualVideo = p.getEditorVideo();
        previewContainer = p.o2();
        videoView = p.getEditor();
        totalDuration = p.getDuration();
        isAddingNew = false;
        previewWidth = previewContainer.getWidth();
        previewHeight = previewContainer.getHeight();
        // The drawing overlay fills the preview container and is sized from its width and height
        // at this moment.
        captionDrawRect = new CaptionDrawRect(d, null);
        captionDrawRect.setShowRect(new RectF(0.0F, 0.0F, previewWidth, previewHeight));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        captionDrawRect.setLayoutParams(params);
        captionDrawRect.g();
        captionDrawRect.setClickListener(canvasClickListener);
        previewContainer.addView(captionDrawRect);
        m.setVisibility(View.GONE);
        G.setVisibility(View.VISIBLE);
        dragHandler.e(captionDrawRect);
        SubUtils.d().k();
        loadSubtitles();
        layoutCaptionPreview();
        setPlayIcon(R.drawable.vepub_edit_music_play);
        p.t2(previewPositionListener);
        p.seekTo(seekPosition);
        E.setCantouch(true);
        E.setEnableAnim(false);
        E.setMoveItem(canMoveItem);
        B.setOnClickListener(playPauseListener);
        ((SubtitleAdapter) I).x(n, -1);
        captionDrawRect.setVisibleUI(false);
        //重置时间轴
        G.setVisibility(View.VISIBLE);
        m.setVisibility(View.GONE);
        boolean hasWordAtPosition = M0(n, seekPosition);
        isInsertMode = false;
        // Insert mode starts only when requested and no word already covers seekPosition.
        // Otherwise the request is dropped.
        if (pendingInsert && !hasWordAtPosition) {
            isInsertMode = true;
        } else {
            pendingInsert = false;
        }
        noVideoScene = false;
        // noVideoScene becomes true only when no scene's first media is a video. Null or empty
        // scenes are skipped, and a null or empty list leaves it false.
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
        // The recognize button shows only when SubtitleFragmentModel.k() is true.
        u.setVisibility(!SubtitleFragmentModel.k() ? View.GONE : View.VISIBLE);
    }

    /**
     * 放弃修改并退出
     */
    private void discardChanges() {
        // Discarding removes every caption, then reapplies and writes back o, which loadSubtitles
        // filled with word.b() for each word.
        isModelReady = true;
        if (J != null) {
            removeCaption(J.i());
            J = null;
        }
        releaseEditor(false);
        for (WordInfoExt word : n) {
            removeCaption(word.i());
        }
        // Items in o are refreshed one by one before a single view refresh.
        if (o != null) {
            int size = o.size();
            for (int i = 0; i < size; i++) {
                o.get(i).q(false);
            }
            videoView.refresh();
        }
        TempVideoParams.f().A(o);
        if (exitListener != null) {
            exitListener.a(1);
        }
        p.d();
    }

    public static void onMenuLayoutClickPlaceholder() {
    }

    private void initThumbLines() {
        ArrayList<SubInfo> list = new ArrayList<>();
        int size = n.size();
        for (int i = 0; i < size; i++) {
            WordInfoExt word = n.get(i);
            SubInfo info = new SubInfo(word);
            info.setStr(word.getText());
            list.add(info);
        }
        E.Z(list);
        if (J != null) {
            E.k0(J.getId());
        }
        E.setProgress(p.getCurrentPosition());
        isEditorActive = true;
        checkedId = -1;
        updateSelectionAtTime(seekPosition);
        if (pendingAdd) {
            A1();
        }
    }

    /**
     * 保存编辑
     */
    private void saveAndExit() {
        releaseEditor(true);
        TempVideoParams.f().A(n);
        // audioInfos must be non-null here. Each clip's end becomes its start plus Utils.V of its
        // music's intrinsic duration.
        for (int i = 0; i < audioInfos.size(); i++) {
            AudioInfo audioInfo = audioInfos.get(i);
            audioInfo.setEndRecordTime(Utils.V(audioInfo.getmMusic().getIntrinsicDuration()) + audioInfo.getStartRecordTime());
        }
        TempVideoParams.f().t(audioInfos);
        selectedId = -1;
        p.onSure();
        // The saved list is also handed to the undo handler.
        EditUndoHandler.D(getContext()).X((ArrayList) n);
    }

    private void releaseEditor(boolean save) {
        // With an exit listener set, this teardown is skipped entirely, including the save commit.
        if (exitListener != null) {
            return;
        }
        hasChanges = false;
        // An add in progress is finished before saving so the new word is part of the commit.
        if (isAddingNew) {
            finishAddingNew();
        }
        if (save) {
            commitEdit(true, false);
        }
        messageHandler.removeMessages(MSG_RECOGNIZE_CANCEL);
        G.setVisibility(View.GONE);
        if (E != null) {
            E.a0();
        }
        resetControlState();
        p.a2(previewPositionListener);
        E.o();
        isEditorActive = false;
        captionDrawRect.j();
        if (undoListener != null) {
            undoListener.onChange();
        }
        // After teardown the undo handler's T is called with true.
        EditUndoHandler.D(getContext()).T(true);
    }

    private void saveCurrentWord(boolean fromInput) {
        if (J != null && captionDrawRect.getList() != null) {
            hideCaptionControls();
            int index = indexOfWord(J.getId());
            if (index > -1) {
                n.set(index, J);
                // skipUndoRecord suppresses the modify record. A new word still gets its add
                // record.
                if (!skipUndoRecord) {
                    EditUndoHandler.D(getContext()).w(J);
                }
            } else {
                // Words not in the list are appended, and the new index is the last.
                n.add(J);
                index = n.size() - 1;
                EditUndoHandler.D(getContext()).i(J);
            }
            ((SubtitleAdapter) I).x(n, index);
            updateMenuState(J);
        }
    }

    private void layoutCaptionPreview() {
        P0(displayMetrics.widthPixels / 2, E, totalDuration, C);
    }

    private void onPreviewPrepared() {
        I1(seekPosition, false);
        initThumbLines();
    }

    /**
     * 判断当前时间是否可以添加字幕
     */
    private boolean canAddAt(int time, boolean showToast) {
        // Position limits, checked in order: before the head is rejected, past "available" is
        // rejected, and the last min(available/20, 500) ms before head + available is rejected.
        // Example: head 0, tail 0, duration 20000 gives available 19990 and a last allowed time of
        // 19490, so 19600 fails with the "between" message. Negative times are treated as 0.
        int max = Math.max(time, 0);
        int head = TempVideoParams.f().n();
        // Each failing check shows its message only when showToast is set.
        if (max < head) {
            if (showToast) {
                T0(R.string.addsub_video_head_failed);
            }
            return false;
        }
        int tail = TempVideoParams.f().o();
        int available = p.getDuration() - 10 - tail - head;
        if (max > available) {
            if (showToast) {
                T0(R.string.addsub_video_end_failed);
            }
            return false;
        }
        if (max > head + available - Math.min(available / 20, 500)) {
            if (showToast) {
                T0(R.string.addsub_video_between_failed);
            }
            return false;
        }
        return true;
    }

    private void finishEdit() {
        hideInputPanel();
        resetControlState();
        releaseGlobalLayout();
        touchListener.onActionUp();
    }

    private void adjustInputLayout(boolean isShowKeyboard) {
        //默认编辑高度
        int defaultEditHeight = getResources().getDimensionPixelSize(com.dalrivio.camera.R.dimen.input_edit_parent_height);
        //文字增加的高度
        int wordHeight = CoreUtils.dip2px(d, 18.0F);
        if (isShowKeyboard) {
            // Posted with a short delay so getLineCount reflects the edited text after the
            // EditText lays it out again.
            subtitleEditText.postDelayed(() -> resizeInputLayout(wordHeight, defaultEditHeight), 10L);
        } else {
            resetLocationHeight();
            // Without the keyboard, the layout goes back to the Y captured in setupGlobalLayout. A
            // stored 0 means none was captured, and the layout is then left where it is.
            float y = layoutView.getY();
            int originalY = originalLayoutY;
            if (y != originalY && originalY != 0) {
                layoutView.setY(originalY);
            }
        }
    }

    private void seekToPosition(int time, boolean skipScroll) {
        if (time < 0) {
            time = 0;
        }
        setTimeLabel(time);
        E.setDuration(time);
        int index = I.v(time);
        // The list scrolls only when the position moves into another item. skipScroll still
        // updates the stored index.
        if (index != lastScrollIndex) {
            if (!skipScroll) {
                BaseFragment.X0(index, H);
            }
            lastScrollIndex = index;
        }
    }

    private void setTimeLabel(int time) {
        x.setText(DateTimeUtils.b(time, true, true));
        updateDubbingBarVisibility();
    }

    private void hideInputPanel() {
        messageHandler.removeMessages(MSG_INPUT_PANEL);
        removeTextWatcher();
        subtitleEditText.setText("");
        if (m.getVisibility() == View.VISIBLE) {
            m.setVisibility(View.GONE);
        }
        if (G.getVisibility() != View.VISIBLE) {
            G.setVisibility(View.VISIBLE);
        }
        if (j != null) {
            j.X1(true);
        }
    }

    private void clearSelection() {
        selectedId = -1;
        resetControlState();
        E.h0();
        I.p(-1);
        updateRecognizeButton();
        s.setEnabled(false);
        t.setEnabled(false);
        setStyleButtonsEnabled(false);
        v.setEnabled(false);
        v.setText(R.string.dubbing);
    }

    /**
     * 应用输入的文字
     */
    private void applyTextEdit() {
        SysAlertDialog.v(d, R.string.isloading);
        isSubtitleMenuOpen = false;
        E.e0(J.getId(), J.getText());
        releaseGlobalLayout();
        InputUtls.hideKeyboard(subtitleEditText);
        applyEdit();
        checkedId = J.getId();
        updateSelectionAtTime(p.getCurrentPosition());
        selectedId = -1;
    }

    private void hideCaptionControls() {
        captionDrawRect.setShowControl(false);
        captionDrawRect.setVisibleUI(false);
    }

    private void onPlayCompleted() {
        scrollThumbTo((int) E.getThumbWidth());
        seekToPosition(totalDuration, false);
        B.setImageResource(R.drawable.vepub_edit_music_play);
        r.setEnabled(false);
    }

    /**
     * 文字取消回调
     */
    private void onTextCancelClick(View view) {
        R0();
    }

    private void updateSelectionAtTime(int time) {
        updateSelectionRange(time, indexOfWord(checkedId));
    }

    /**
     * 文字 确定按钮回调
     */
    private void onTextSureClick(View view) {
        onInputDone();
    }

    private void updateSelectionRange(int time, int index) {
        WordInfoExt word = (WordInfoExt) Utils.z(n, time, index);
        // Nothing changes while a thumb drag is in progress.
        if (isThumbDragging) {
            return;
        }
        // The add button follows canAddAt unless the user started playback.
        if (!isPausedByUser) {
            r.setEnabled(!cannotAddAt(time));
        }
        // While an existing word is open for editing, the selection stays put unless
        // captionDrawRect.S is set.
        if (isEditingExisting && !captionDrawRect.S) {
            return;
        }
        if (word != null) {
            // Once paused, a held selection is dropped so the same word is selected again.
            if (holdSelection && !p.isPlaying()) {
                holdSelection = false;
                checkedId = -1;
            }
            if (word.getId() != checkedId) {
                selectWord(word);
            } else if (p.isPlaying()) {
                holdSelection = true;
                return;
            }
            if (!captionDrawRect.i() || !captionDrawRect.h()) {
                updateCanvasState(true);
                captionDrawRect.setShowControl(true);
                captionDrawRect.setVisibleUI(true);
            }
            t.setEnabled(true);
            s.setEnabled(true);
            setStyleButtonsEnabled(true);
            v.setEnabled(true);
            // The dub button reads "dubbed" when audio exists for J.
            if (audioInfos != null && J != null) {
                for (int i = 0; i < audioInfos.size(); i++) {
                    if (audioInfos.get(i).getId() == J.getId()) {
                        v.setText(R.string.dubbed);
                    }
                }
            }
        } else {
            clearSelection();
        }
    }

    private static void onMenuLayoutClick(View view) {
    }

    private void scrollThumbTo(int x) {
        C.i(x, false);
    }

    private void onRewindClick(View view) {
        pausePlayback();
        scrollThumbTo(0);
        seekToPosition(0, false);
    }

    @Override
    public void A1() {
        locationView.setVisibility(View.VISIBLE);
        captionDrawRect.S = false;
        selectedId = -1;
        pendingAutoAdd = true;
        // Adding runs only while auto-resume is enabled. Otherwise only the flags and the location
        // view change.
        if (autoResumeEnabled) {
            addNewWord(cachedWord);
        }
        menuGroup.clearCheck();
    }

    @Override
    public void B1() {
        if (I.o() >= 0) {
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
        selectedSpeaker = (String) data;
        speakerIndex = index;
        if (ttsBasic.c) {
            ttsBasic.f();
        }
        ttsBasic.e(J.getText(), false, selectedSpeaker, "", "");
    }

    @Override
    public void C1() {
        pausePlayback();
        // Undo modify records are skipped for the final save.
        skipUndoRecord = true;
        // An input still open on the canvas is finished first so its text is saved.
        if (captionDrawRect.S) {
            pendingAutoAdd = false;
            finishInput();
        }
        if (I.o() >= 0) {
            showEditorMode();
            I.p(-1);
        }
        saveAndExit();
    }

    /***字幕输入框*/
    public final void showSubtitleMenu(boolean parentCanShow, boolean showKeyboard) {
        setupGlobalLayout();
        isSubtitleMenuOpen = true;
        // Playback pauses only when no word is selected.
        if (p != null && selectedId == -1) {
            pausePlayback();
        }
        fontRadio.setOnClickListener(view -> onFontTabClick(view));
        styleRadio.setOnClickListener(view -> onStyleTabClick(view));
        flowerRadio.setOnClickListener(view -> onFlowerTabClick(view));
        bubbleRadio.setOnClickListener(view -> onBubbleTabClick(view));
        positionRadio.setOnClickListener(view -> onPositionTabClick(view));
        animRadio.setOnClickListener(view -> onAnimTabClick(view));
        if (j != null) {
            j.X1(false);
        }
        G.setVisibility(View.GONE);
        m.setVisibility(View.VISIBLE);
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
    public void D1() {
        deleteCurrent(true);
    }

    public final void onRecognitionCancel(DialogInterface dialog) {
        isRecognitionCancelled = true;
        K.i();
    }

    /**
     * 取消文字编辑
     */
    public final void onInputDone() {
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
        // Results are ignored once e is cleared or the user cancelled the dialog.
        if (e && !isRecognitionCancelled) {
            if (list != null && list.size() > 0) {
                // After one successful recognition, isModelReady stays false and the button is
                // disabled.
                isModelReady = false;
                updateRecognizeButton();
                long lastTime = System.currentTimeMillis();
                int size = list.size();
                ArrayList<WordInfoExt> subtitles = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    subtitles.add(addRecognizedWord((FindText.TextInfo) list.get(i)));
                }
                //预处理文字
                wordMeasureHandler = new WordMeasureImmediatelyHandler(new WordMeasureImmediatelyHandler.Callback() {
                    @Override
                    public boolean isCancelConvert() {
                        return !e;
                    }
                });
                wordMeasureHandler.b(subtitles);
                LogUtil.i(b, "onBackground: " + size + "   > " + (System.currentTimeMillis() - lastTime));
            } else {
                SysAlertDialog.d();
                if (!TextUtils.isEmpty(message)) {
                    // The server-error flag is static and canRecognize checks it, so recognition
                    // stays off for every instance after this message.
                    if (TextUtils.equals(d.getString(R.string.auto_server_error), message)) {
                        autoServerError = true;
                    }
                    U0(message);
                    // A cancel message leaves the model flags unchanged.
                    if (!"Cancel AI".equals(message)) {
                        if (getString(R.string.prompt_none_audio).equals(message)) {
                            // No audio sets noVideoScene. onResume then makes recognition
                            // available again.
                            noVideoScene = true;
                        } else {
                            isModelReady = false;
                        }
                    }
                    updateRecognizeButton();
                } else {
                    T0(R.string.auto_recognition_failed);
                }
                p.getEditor().refresh();
            }
        }
    }

    /**
     * 显示配音面板
     */
    public final void showSpeakerPanel() {
        pausePlayback();
        // If TTS is not ready, the panel closes with a message.
        if (!ttsBasic.b()) {
            closeSpeakerPanel();
            T0(R.string.vepub_tts_init_failed);
            return;
        }
        bottomTitle.setText(R.string.speaker_bar_txt);
        tmpBar.setVisibility(View.GONE);
        speakerLayout.setVisibility(View.VISIBLE);
        H.setVisibility(View.GONE);
        speakerAdapter.z(SpeakerData.a(getContext()));
        if (undoListener != null) {
            undoListener.a(4);
        }
        // Already dubbed words preselect the saved speaker and return. Otherwise no speaker is
        // selected.
        if (v.getText().equals(getString(R.string.dubbed))) {
            if (audioInfos != null && J != null) {
                for (int i = 0; i < audioInfos.size(); i++) {
                    if (audioInfos.get(i).getId() == J.getId()) {
                        selectedSpeaker = audioInfos.get(i).getFontName();
                        speakerAdapter.p(audioInfos.get(i).getSepakerId());
                        speakerAdapter.E(false);
                        return;
                    }
                }
                speakerAdapter.p(-1);
            }
        } else {
            speakerAdapter.p(-1);
        }
    }

    @Override
    public void F1() {
        locationView.setVisibility(View.VISIBLE);
        seekToWordAnim(J);
        editExistingWord(true, J);
        menuGroup.clearCheck();
    }

    public void togglePlayback(boolean toggle) {
        if (toggle) {
            if (p.isPlaying()) {
                startPlayback();
            } else {
                pausePlayback();
            }
        }
    }

    @Override
    public void G1() {
        isEditingExisting = false;
        if (isAddingNew) {
            if (J != null) {
                E.c0(J.getId());
                removeCaption(J.i());
            }
            finishEdit();
            pendingAutoAdd = false;
            captionDrawRect.S = false;
            J = null;
        } else {
            if (L != null) {
                applySelectedWord((WordInfoExt) L);
            }
        }
        isAddingNew = false;
        m.setVisibility(View.GONE);
        // Refresh runs 60 ms later. A newer request replaces an older one.
        messageHandler.removeCallbacks(refreshTask);
        messageHandler.postDelayed(refreshTask, 60L);
        if (isWholeVideoMode) {
            B1();
        }
    }

    /**
     * 更新配音音轨
     */
    public final void updateMusic() {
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
        dialog.dismiss();
        discardChanges();
    }

    public final void exitWithoutSave() {
        releaseEditor(false);
        previewContainer.removeAllViews();
        TempVideoParams.f().A(o);
        for (int i = 0; i < audioInfos.size(); i++) {
            AudioInfo audioInfo = audioInfos.get(i);
            audioInfo.setEndRecordTime(Utils.V(audioInfo.getmMusic().getIntrinsicDuration()) + audioInfo.getStartRecordTime());
        }
        TempVideoParams.f().t(audioInfos);
        p.d();
    }

    /**
     * 字体
     */
    public final void onFontTabClick(View view) {
        openPanelAndHide(view.getId());
    }

    @Override
    public void I1(int time, boolean skipScroll) {
        scrollThumbTo(timeToPixels(time));
        seekToPosition(time, skipScroll);
    }

    public final void addTextWatcher() {
        // Removing first keeps the watcher registered once, so each edit isn't handled twice.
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
        if (!canRecognize()) {
            u.setEnabled(false);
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
        messageHandler.removeCallbacks(showKeyboardTask);
        // Repeated requests within 100 ms show the keyboard once.
        messageHandler.postDelayed(showKeyboardTask, 100L);
    }

    /**
     * 合成配音
     */
    public final void synthesizeSpeech(boolean isDelete) {
        // Deleting first removes J's existing audio before synthesis starts.
        if (isDelete) {
            for (int i = 0; i < audioInfos.size(); i++) {
                if (audioInfos.get(i).getId() == J.getId()) {
                    audioInfos.remove(i);
                }
            }
        }
        // Running TTS is stopped before new synthesis.
        if (ttsBasic.c) {
            ttsBasic.f();
        }
        // Synthesis runs off the main thread.
        ThreadPoolUtils.executeEx(() -> synthesizeToFile());
    }

    /**
     * 气泡
     */
    public final void onBubbleTabClick(View view) {
        openPanelAndHide(view.getId());
    }

    public final void closeSpeakerPanel() {
        tmpBar.setVisibility(View.VISIBLE);
        speakerLayout.setVisibility(View.GONE);
        H.setVisibility(View.VISIBLE);
        ttsBasic.g();
        speakerAdapter.G();
        if (undoListener != null) {
            undoListener.a(0);
        }
    }

    public final void updateMenuState(WordInfoExt word) {
        if (!isAddingNew) {
            if (word != null) {
                s.setEnabled(true);
                t.setEnabled(true);
                setStyleButtonsEnabled(true);
                v.setEnabled(true);
                if (audioInfos != null) {
                    for (int i = 0; i < audioInfos.size(); i++) {
                        if (audioInfos.get(i).getId() == J.getId()) {
                            v.setText(R.string.dubbed);
                        }
                    }
                }
                E.k0(word.getId());
            } else {
                updateRecognizeButton();
                t.setEnabled(false);
                s.setEnabled(false);
                setStyleButtonsEnabled(false);
                v.setEnabled(false);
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
        captionDrawRect.SetOnAlignClickListener(new CaptionDrawRect.OnUIClickListener() {
            @Override
            public void a() {
                // Delete is posted 100 ms after hiding the keyboard. A new press within that time
                // replaces the pending one.
                isEditOpen = false;
                InputUtls.hideKeyboard(subtitleEditText);
                if (globalLayoutListener != null) {
                    globalLayoutListener.h();
                }
                messageHandler.removeMessages(MSG_DELETE);
                messageHandler.sendEmptyMessageDelayed(MSG_DELETE, 100L);
            }

            @Override
            public void b(int align) {
                if (J != null) {
                    J.j().setAlignment(align, align);
                    refreshCaption();
                    updateCanvasState(true);
                }
            }

            @Override
            public void c() {
                // Canvas edit opens the editor only when the menu is hidden or editing isn't
                // marked open.
                if (!isEditOpen || m.getVisibility() == View.GONE) {
                    F1();
                }
            }
        });
        captionDrawRect.SetOnTouchListener(new CaptionDrawRect.OnTouchListener() {
            @Override
            public void a() {
            }

            @Override
            public void b() {
            }

            @Override
            public void c() {
                if (J != null) {
                    J.q(false);
                }
            }

            public float d() {
                return previewContainer.getHeight();
            }

            public float e() {
                return previewContainer.getWidth();
            }

            @Override
            public boolean onRectChange(RectF rect, float angle) {
                if (J != null) {
                    // Pixel rect is divided by the preview size to get 0..1 fractions. Example:
                    // left 540 in a 1080 wide container becomes 0.5.
                    rect.left /= e();
                    rect.top /= d();
                    rect.right /= e();
                    rect.bottom /= d();
                    J.w(angle);
                    J.t(rect);
                    List<AnimationObject> keyFrameAnimateList = J.i().getKeyFrameAnimateList();
                    // Only captions without key-frame animation are refreshed here.
                    if (keyFrameAnimateList == null || keyFrameAnimateList.size() <= 0) {
                        J.q(false);
                    }
                }
                // Always false for every change.
                return false;
            }
        });
    }

    public final WordInfoExt addRecognizedWord(FindText.TextInfo info) {
        WordInfoExt subtitle = SubtitleFragmentHelper.a(info, virtualVideo, videoView);
        n.add(subtitle);
        E.m(subtitle.getStart(), subtitle.getEnd(), subtitle.getText(), subtitle.getId());
        EditUndoHandler.D(getContext()).i(subtitle);
        return subtitle;
    }

    /**
     * 删除当前字幕
     */
    public final void deleteCurrent(boolean recordUndo) {
        if (J != null) {
            if (recordUndo) {
                EditUndoHandler.D(getContext()).r(J);
            }
            deleteSubtitle(J);
        }
        int size = n.size();
        int i = 0;
        while (true) {
            // When no remaining word reports isTencentAI(), isModelReady is reset from the model
            // and K1 runs.
            if (i >= size) {
                isModelReady = SubtitleFragmentModel.k();
                K1();
                break;
            }
            if (n.get(i).isTencentAI()) {
                break;
            }
            i++;
        }
        showEditorMode();
        resetControlState();
        updateSelectionAtTime(p.getCurrentPosition());
        // H is shown only when I.t counts more than one at the playhead.
        if (I.t(p.getCurrentPosition()) > 1) {
            H.setVisibility(View.VISIBLE);
        } else {
            H.setVisibility(View.GONE);
        }
    }

    public final void onTimelineReady() {
        F.setVisibility(View.GONE);
        initThumbLines();
    }

    public final void removeCaption(CaptionExtObject object) {
        if (object != null) {
            object.removeListLiteObject();
            videoView.refresh();
        }
    }

    public void enableWholeVideoMode() {
        hideAnimButton = true;
        isWholeVideoMode = true;
    }

    public final void resizeInputLayout(int wordHeight, int defaultEditHeight) {
        int lineCount = subtitleEditText.getLineCount();
        int height;
        // Extra height is capped at two lines. One line (or 0) gives the default height, two lines
        // give default + wordHeight, three or more give default + 2 * wordHeight.
        if (lineCount > 2) {
            height = wordHeight * 2 + defaultEditHeight;
        } else if (lineCount <= 1) {
            height = defaultEditHeight;
        } else {
            height = wordHeight * (lineCount - 1) + defaultEditHeight;
        }
        ViewGroup.LayoutParams layoutParams = locationView.getLayoutParams();
        // Layout params are replaced only when the height changes, to avoid extra relayouts.
        if (layoutParams.height != height) {
            layoutParams.height = height;
            locationView.setLayoutParams(layoutParams);
        }
        // The layout moves up by the same amount the box grows. Example: default 150, wordHeight
        // 54, three lines gives height 258 and y = baseY - 108.
        int y = baseY - height + defaultEditHeight;
        layoutView.setY(y);
    }

    public final void setStyleButtonsEnabled(boolean enabled) {
        F0(R.id.btn_font).setEnabled(enabled);
        F0(R.id.btn_style).setEnabled(enabled);
        F0(R.id.btn_flower).setEnabled(enabled);
        F0(R.id.btn_bubble).setEnabled(enabled);
        F0(R.id.btn_location).setEnabled(enabled);
        F0(R.id.btn_anim).setEnabled(enabled);
    }

    public final void onDubDialogConfirm(boolean isUpdate, int wordId, DialogInterface dialog, int which) {
        // "Update" resynthesizes and keeps the old clip. "Delete" drops clips for this word and
        // rebuilds music after 1000 ms.
        if (isUpdate) {
            synthesizeSpeech(false);
        } else {
            if (audioInfos != null && audioInfos.size() > 0) {
                for (int i = 0; i < audioInfos.size(); i++) {
                    if (audioInfos.get(i).getId() == wordId) {
                        audioInfos.remove(i);
                    }
                }
                messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_MUSIC, 1000L);
            }
        }
    }

    public final void removeTextWatcher() {
        InputUtls.hideKeyboard(subtitleEditText);
        subtitleEditText.removeTextChangedListener(textWatcher);
    }

    @Override
    public int R0() {
        if (undoListener != null) {
            undoListener.a(0);
        }
        // Locked state consumes back without closing.
        if (isLocked) {
            return -1;
        }
        // With the menu open, back closes only the menu and returns -1. Whole-video mode closes
        // the editor too and returns 0.
        if (m != null && m.getVisibility() == View.VISIBLE) {
            G1();
            if (isWholeVideoMode) {
                B1();
                return 0;
            }
            return -1;
        }
        B1();
        return 0;
    }

    /**
     * 根据当前进度刷新选中的字幕
     */
    public final void refreshSelection() {
        int currentPosition = p.getCurrentPosition();
        WordInfoExt word;
        // After an edit, the adapter's selected index I.o() picks the word instead of the
        // playhead. That happens once, since the flag clears.
        if (pendingAutoAdd) {
            pendingAutoAdd = false;
            if (n.size() < 1 || I.o() < 0) {
                return;
            }
            word = n.get(I.o());
        } else {
            word = (WordInfoExt) Utils.z(n, currentPosition, -1);
        }
        if (I.o() < 0 && word != null) {
            ((SubtitleAdapter) I).B(word);
        }
        if (word != null) {
            // A different word under the playhead opens editing for it, unless captionDrawRect.S
            // is set.
            if (selectedId != word.getId() && !captionDrawRect.S) {
                lastClickedWord = word;
                J = word;
                editExistingWord(false, word);
                m.setVisibility(View.GONE);
                G.setVisibility(View.VISIBLE);
                captionDrawRect.setIsCanvasEditBtn(true);
                removeTextWatcher();
            } else {
                // Playhead outside the last clicked word's [start, end) ends the input.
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
            // Leaving all words ends any input still open.
            if (selectedId != -1) {
                finishInput();
            }
            selectedId = -1;
            captionDrawRect.setIsCanvasEditBtn(false);
        }
    }

    public final void resetControlState() {
        checkedId = -1;
        // Controls hide only when nothing is selected.
        if (selectedId == -1) {
            captionDrawRect.setShowControl(false);
            captionDrawRect.setVisibleUI(false);
        }
    }

    public final List<PointF> getDrawPoints(CaptionExtObject object) {
        return SubtitleFragmentHelper.b(object, captionDrawRect);
    }

    public final void showCaptionRect(WordInfoExt word, int time, boolean showEditButton) {
        updateCaptionRect(word, time);
        captionDrawRect.setIsCanvasEditBtn(showEditButton);
        captionDrawRect.setShowControl(true);
        captionDrawRect.setVisibleUI(true);
    }

    public final void updateCaptionRect(WordInfoExt word, int time) {
        float angle = word.i().getRotateCaption();
        captionDrawRect.setAngle(angle);
        captionDrawRect.setDrawRect(getDrawPoints(word.i()));
    }

    /**
     * 取消文字编辑
     */
    public final void cancelInput() {
        removeTextWatcher();
        messageHandler.removeMessages(MSG_KEYBOARD_HIDEKEYBOARD);
        // Cancelling is likewise deferred 150 ms. The handler deletes the word if it wasn't new,
        // else runs G1.
        messageHandler.sendEmptyMessageDelayed(MSG_KEYBOARD_HIDEKEYBOARD, 150L);
        if (undoListener != null) {
            undoListener.a(0);
        }
    }

    public final void resetLocationHeight() {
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
    public void z1(int pos, WordInfoExt word) {
        pausePlayback();
        updateSelectionRange(p.getCurrentPosition(), pos);
    }

    /**
     * 取消编辑模式，恢复默认的播放和选择模式
     */
    public void showEditorMode() {
        if (j != null) {
            j.X1(true);
        }
        r.setText(R.string.add_text);
        updateRecognizeButton();
        ((SubtitleAdapter) I).x(n, I.o());
    }

    /**
     * 关闭编辑
     */
    public final void closeEditor() {
        selectedId = -1;
        captionDrawRect.S = false;
        // Exit without asking only when CommonStyleUtils.l finds the list matches m() and nothing
        // else changed.
        if (CommonStyleUtils.l(n, TempVideoParams.f().m()) && !hasChanges) {
            exitWithoutSave();
        } else {
            showCancelDialog();
        }
    }

    @Override
    public SubtitleAdapter j1() {
        return new SubtitleAdapter(Glide.x(this));
    }

    /**
     * 添加文字
     */
    public final void addNewWord(WordInfoExt lastWord) {
        if (undoListener != null) {
            undoListener.a(8);
        }
        // Before the thumb lines exist the add is deferred, and initThumbLines repeats it.
        if (!isEditorActive) {
            pendingAdd = true;
            return;
        }
        SysAlertDialog.d();
        pendingAdd = false;
        if (p != null && p.isPlaying()) {
            pausePlayback();
        }
        PopViewUtil.c();
        int currentPosition = p.getCurrentPosition();
        int head = TempVideoParams.f().n();
        int tail = TempVideoParams.f().o();
        int duration = totalDuration;
        int available = duration - tail - head;
        // Outside whole-video mode E.n must accept the position.
        if (!isWholeVideoMode) {
            if (!E.n(currentPosition, duration, E.getWidth(), head, tail)) {
                T0(R.string.addsub_video_between_failed);
                return;
            }
        }
        if (!canAddAt(currentPosition, true)) {
            new StringBuilder().append("onAddImp: isCanAdd failed , ").append(currentPosition);
            return;
        }
        if (isInsertMode) {
            isInsertMode = false;
            G.setVisibility(View.GONE);
            m.setVisibility(View.VISIBLE);
        }
        isAddingNew = true;
        String hint = getString(R.string.sub_hint);
        J = new WordInfoExt();
        J.i().setEnableCenterPosition(true);
        J.o(hint);
        J.i().setCenter(new PointF(0.5F, 0.5F));
        J.I(virtualVideo, videoView);
        // Raised to at least 50 because the start below is set 50 ms before this position; 20
        // becomes 50, so the start is 0 and never negative.
        if (currentPosition < 50) {
            currentPosition = 50;
        }
        J.setId(Utils.D());
        int end;
        // In whole-video mode the word covers 0..duration, with no 50 ms shift.
        if (isWholeVideoMode) {
            end = p.getDuration();
            J.H(0, end);
        } else {
            // A new word lasts up to 3000 ms but is cut at head + available. Example: position
            // 5000, head 0, available 6000 gives end 6000, and the word covers 4950..5950 after
            // the 50 ms shift. E.m gets the unshifted 5000..6000.
            end = Math.min(currentPosition + 3000, head + available);
            J.H(currentPosition - 50, end - 50);
        }
        E.m(currentPosition, end, "", J.getId());
        J.setText(hint);
        J.v();
        J.q(false);
        showSubtitleMenu(lastWord == null, true);
    }

    public final void editCurrentWord() {
        editWord(J);
    }

    /**
     * 自动识别
     */
    public final void startRecognition() {
        PopViewUtil.c();
        // A 0 from checkNetworkInfo stops with the check-network message.
        if (CoreUtils.checkNetworkInfo(getContext()) == 0) {
            T0(R.string.please_check_network);
            return;
        }
        // Needs an extract source and at least one scene. Otherwise the failure message shows.
        if (extractAudio != null) {
            if (scenes != null && scenes.size() > 0) {
                isRecognitionCancelled = false;
                SysAlertDialog.v(getContext(), R.string.auto_recognition_ing)
                        .setOnCancelListener(dialog -> onRecognitionCancel(dialog));
                pausePlayback();
                ((SubtitleFragmentModel) K).l(getContext(), scenes, (list, message) -> onRecognitionResult(list, message));
                return;
            }
        }
        T0(R.string.auto_recognition_failed);
    }

    public final void editWord(WordInfoExt word) {
        dragHandler.d(word);
        dragHandler.a(word);
        String text = word.getText();
        // Placeholder text opens as an empty box.
        if (TextUtils.equals(text, getString(R.string.sub_hint))) {
            setInputText("");
        } else {
            setInputText(text);
        }
        setTextSyncAllowed(false);
        EditUndoHandler.D(getContext()).M();
        // Listeners are set again on each edit, and each set replaces the previous one.
        setupCanvasListeners();
        setTextSyncAllowed(true);
    }

    /**
     * 配音
     */
    public final void initDubbing() {
        speakerAdapter = new SpeakerAdapter();
        speakerRecyclerView = (RecyclerView) F0(R.id.speaker_rv);
        speakerRecyclerView.setAdapter(speakerAdapter);
        tmpBar = (LinearLayout) F0(R.id.tmpBar);
        bottomTitle = (TextView) F0(R.id.tvBottomTitle);
        cancelButton = (ImageView) F0(R.id.ivCancel);
        sureButton = (ImageView) F0(R.id.ivSure);
        speakerLayout = (LinearLayout) F0(R.id.speaker_layout);
        audioPlayer = new AudioPlayer(new AudioPlayerCallback() {
            @Override
            public void a() {
                messageHandler.sendEmptyMessage(MSG_DUBBING_STOP);
            }
        });
        ttsBasic = new TtsBasic(getContext(), audioPlayer, new TtsCallback() {
        });
        speakerAdapter.setOnItemClickListener((index, data) -> onSpeakerItemClick(index, data));
        v.setOnClickListener(view -> onDubbingClick(view));
        sureButton.setOnClickListener(view -> onDubbingSureClick(view));
        cancelButton.setOnClickListener(view -> onSpeakerCancelClick(view));
    }

    public final void selectWord(WordInfoExt word) {
        ((SubtitleAdapter) I).B(word);
        J = word;
        // The new selection also applies z-order and edit controls only while the video is paused.
        E.l0(word.getId(), false);
        s.setEnabled(true);
        t.setEnabled(true);
        setStyleButtonsEnabled(true);
        v.setEnabled(true);
        v.setText(R.string.dubbing);
        if (audioInfos != null) {
            for (int i = 0; i < audioInfos.size(); i++) {
                if (audioInfos.get(i).getId() == J.getId()) {
                    v.setText(R.string.dubbed);
                }
            }
        }
        updateCanvasState(false);
        setupCanvasListeners();
        if (videoView.isPlaying()) {
            captionDrawRect.setVisibleUI(false);
        } else {
            captionDrawRect.setIsCanvasEditBtn(true);
            captionDrawRect.setVisibleUI(true);
            captionDrawRect.setShowControl(true);
        }
        checkedId = word.getId();
        // Words brought forward only while paused, so playback isn't interrupted by refreshes.
        if (!videoView.isPlaying()) {
            word.applyZOrderOnTop(virtualVideo);
            p.getEditor().refresh();
        }
        new StringBuilder().append("onCheckItem: ").append(word);
    }

    public final void setInputText(String text) {
        subtitleEditText.setText(text);
        subtitleEditText.setSelection(text.length());
    }

    public final void initStyleButtons() {
        F0(R.id.ll_subtitle).setVisibility(View.VISIBLE);
        F0(R.id.btn_font).setOnClickListener(view -> onFontButtonClick(view));
        F0(R.id.btn_style).setOnClickListener(view -> onStyleButtonClick(view));
        F0(R.id.btn_flower).setOnClickListener(view -> onFlowerButtonClick(view));
        F0(R.id.btn_bubble).setOnClickListener(view -> onBubbleButtonClick(view));
        F0(R.id.btn_location).setOnClickListener(view -> onPositionButtonClick(view));
        F0(R.id.btn_anim).setOnClickListener(view -> onAnimButtonClick(view));
    }

    /***删除字幕*/
    public final void deleteSubtitle(WordInfoExt word) {
        pausePlayback();
        // Deleting a dubbed word asks whether to drop its audio. The word is removed regardless.
        if (audioInfos != null) {
            for (int i = 0; i < audioInfos.size(); i++) {
                if (audioInfos.get(i).getId() == word.getId()) {
                    showDubDialog(getString(R.string.text_delete_txt), getString(R.string.not_delete_content),
                            getString(R.string.delete_content), false, word.getId());
                    break;
                }
            }
        }
        E.c0(word.getId());
        removeWordById(word.getId());
        E.g0();
        // J's caption is removed, not word's, so callers pass J.
        removeCaption(J.i());
        J = null;
        hideCaptionControls();
        if (m.getVisibility() == View.VISIBLE) {
            m.setVisibility(View.GONE);
        }
        if (G.getVisibility() != View.VISIBLE) {
            G.setVisibility(View.VISIBLE);
        }
        isEditingExisting = false;
        if (j != null) {
            j.X1(true);
        }
        isAddingNew = false;
        ((SubtitleAdapter) I).x(n, -1);
        updateMenuState(null);
    }

    public void setUseEditorVirtualVideo(boolean useEditorVirtualVideo) {
        this.useEditorVirtualVideo = useEditorVirtualVideo;
    }

    public final void openStylePanel() {
        locationView.setVisibility(View.VISIBLE);
        seekToWordAnim(J);
        editExistingWord(false, J);
        addTextWatcher();
    }

    public void setExitListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    /**
     * 编辑已有的字幕
     */
    public final void editExistingWord(boolean showKeyboard, WordInfoExt word) {
        // pendingAutoAdd is set even when word is null.
        pendingAutoAdd = true;
        isAddingNew = false;
        pausePlayback();
        if (word == null) {
            return;
        }
        // Original text is kept so applyEdit can offer to redo dubbing when it changes.
        originalText = word.getText();
        word.I(virtualVideo, videoView);
        L = word.b();
        int currentPosition = p.getCurrentPosition();
        checkedId = -1;
        isEditingExisting = true;
        I1(currentPosition, false);
        J = word;
        isAddingNew = false;
        showCaptionRect(word, currentPosition, false);
        showSubtitleMenu(false, showKeyboard);
    }

    public void setExtractAudio(@NonNull IExtractAudio extractAudio) {
        this.extractAudio = extractAudio;
        // The scene list is read once when the source is set.
        scenes = extractAudio.getScenes();
    }

    /**
     * 确认文字编辑
     */
    public final void confirmInput() {
        isEditOpen = false;
        // Saving empty text is treated as cancel.
        if (TextUtils.isEmpty(subtitleEditText.getText().toString())) {
            cancelInput();
        } else {
            removeTextWatcher();
            // Input is finished 150 ms later through MSG_SUBJOIN_ADD, after the keyboard hide call
            // made by removeTextWatcher.
            messageHandler.removeMessages(MSG_SUBJOIN_ADD);
            messageHandler.sendEmptyMessageDelayed(MSG_SUBJOIN_ADD, 150L);
        }
    }

    public SubtitleFragment setLayoutView(View layoutView) {
        this.layoutView = layoutView;
        return this;
    }

    public final void synthesizeToFile() {
        // Synthesis writes mp3 at 44100 Hz with the chosen speaker.
        ttsBasic.e(J.getText(), true, selectedSpeaker, "mp3", "44100");
    }

    public final void openPanelAndHide(int id) {
        if (globalLayoutListener != null) {
            globalLayoutListener.i(false);
        }
        adjustInputLayout(false);
        showSubPanel(id);
    }

    public void disableRecognition() {
        recognitionDisabled = true;
    }

    public final void onSpeakerItemClick(int index, Object data) {
        onSpeakerSelected(index, data);
    }

    public final void loadSubtitles() {
        n.clear();
        o.clear();
        ArrayList<WordInfoExt> list = TempVideoParams.f().m();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            WordInfoExt word = list.get(i);
            word.I(virtualVideo, videoView);
            n.add(word);
            o.add(word.b());
        }
        videoView.refresh();
    }

    public void setPlayIcon(int resId) {
        if (B != null) {
            B.setImageResource(resId);
        }
    }

    @Override
    public boolean h1() {
        // Auto-recognition needs canRecognize and a non-empty scene list.
        if (canRecognize()) {
            if (scenes != null && scenes.size() > 0) {
                return ((SubtitleFragmentModel) K).j(scenes);
            }
        }
        return false;
    }

    /**
     * 点击文字 配音按钮
     */
    public final void onDubbingClick(View view) {
        showSpeakerPanel();
    }

    public final void onDubbingSureClick(View view) {
        // A -1 selection closes the panel without synthesis.
        if (speakerAdapter.A() == -1) {
            closeSpeakerPanel();
            return;
        }
        /***判断是否有该角色音*/
        for (int i = 0; i < audioInfos.size(); i++) {
            AudioInfo audioInfo = audioInfos.get(i);
            if (audioInfo.getId() == J.getId()) {
                // Same speaker keeps the existing audio. A different one deletes it and
                // synthesizes again.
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
            undoListener.a(0);
        }
    }

    public final void hideInput() {
        hideKeyboard();
    }

    public final void onSpeakerCancelClick(View view) {
        closeSpeakerPanel();
    }

    public void onBackAction() {
        // With the keyboard shown, back saves. Otherwise back saves or cancels depending on
        // whether the text is empty.
        if (globalLayoutListener != null && globalLayoutListener.c()) {
            confirmInput();
        } else {
            onInputDone();
        }
    }

    public final void selectBubbleTab() {
        bubbleRadio.setChecked(true);
        openPanelAndHide(bubbleRadio.getId());
    }

    /**
     * 结束文字输入
     */
    public final void finishInput() {
        selectedId = -1;
        isEditingExisting = false;
        locationView.setVisibility(View.GONE);
        if (J != null) {
            applyTextEdit();
        }
        captionDrawRect.setIsCanvasEditBtn(true);
        captionDrawRect.setShowControl(true);
        if (J != null) {
            // cachedWord keeps J's settings with hint text, and A1 passes it to the next add.
            cachedWord = J.b();
            cachedWord.setText(getString(R.string.sub_hint));
        }
        updateDubbingBarVisibility();
        if (undoListener != null) {
            undoListener.a(0);
        }
    }

    public void setTextSyncAllowed(boolean allowTextSync) {
        this.allowTextSync = allowTextSync;
    }

    public final void onBubbleButtonClick(View view) {
        openStylePanel();
        view.post(() -> selectBubbleTab());
    }

    public void setCanMoveItem(boolean canMoveItem) {
        this.canMoveItem = canMoveItem;
    }

    public final void selectPositionTab() {
        positionRadio.setChecked(true);
        openPanelAndHide(positionRadio.getId());
    }

    /**
     * 更新配音显示状态
     */
    public final void updateDubbingBarVisibility() {
        int currentPosition = p.getCurrentPosition();
        // Same rule, and H also stays hidden while the speaker panel is visible.
        if (I.t(currentPosition) > 1) {
            View view = speakerLayout;
            if (view == null || view.getVisibility() == View.GONE) {
                H.setVisibility(View.VISIBLE);
                return;
            }
        }
        H.setVisibility(View.GONE);
    }

    @Override
    public void n1() {
        C.g(scrollListener);
        C.setViewTouchListener(touchListener);
        E.setSubtitleThumbNailListener(thumbLineListener);
    }

    public final void onPositionButtonClick(View view) {
        openStylePanel();
        view.post(() -> selectPositionTab());
    }

    public void hideCaptionBorder() {
        if (captionDrawRect.S) {
            captionDrawRect.setVisibleUI(false);
        }
    }

    public final boolean canRecognize() {
        return SubtitleFragmentModel.k() && !autoServerError && isModelReady && !recognitionDisabled;
    }

    public final void selectAnimTab() {
        animRadio.setChecked(true);
        openPanelAndHide(animRadio.getId());
    }

    public void resetPlayIcon() {
        setPlayIcon(R.drawable.vepub_edit_music_play);
    }

    public void setUseVirtualVideo(boolean showMusicButton) {
        this.showMusicButton = showMusicButton;
        if (B != null) {
            B.setVisibility(showMusicButton ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b = "SubtitleFragment";
        Bundle bundle = getArguments();
        // Arguments must be set, through one of the factories. A missing key yields null or false.
        coverPath = bundle.getString("cover_path");
        SubUtils.d().a(getContext());
        audioInfos = TempVideoParams.f().b();
        isIdentifyMode = bundle.getBoolean("identify");
        // "video" falls back to false when absent.
        isVideoInput = bundle.getBoolean("video");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // k is reset so scroll progress follows the player until the first scroll.
        k = false;
        dragHandler = new EditDragHandler(getActivity(), new EditDragHandler.OnWordListener() {
            @Override
            public int getCurrentPosition() {
                return p.getCurrentPosition();
            }
        });
        skipUndoRecord = false;
        c = inflater.inflate(R.layout.vepub_fragment_subtitle_layout, container, false);
        K = new SubtitleFragmentModel(getContext());
        // The player position at creation becomes the start position.
        seekPosition = p.getCurrentPosition();
        J = null;
        keyboardRadio = (RadioButton) F0(R.id.menu_keyboard);
        fontRadio = (RadioButton) F0(R.id.subtitle_font);
        styleRadio = (RadioButton) F0(R.id.subtitle_style);
        flowerRadio = (RadioButton) F0(R.id.subtitle_flower);
        bubbleRadio = (RadioButton) F0(R.id.subtitle_bubble);
        positionRadio = (RadioButton) F0(R.id.subtitle_position);
        animRadio = (RadioButton) F0(R.id.subtitle_anim);
        return c;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isEditorActive = false;
        if (E != null) {
            E.b0(true);
        }
        // Null token clears all callbacks and messages of this handler.
        messageHandler.removeCallbacksAndMessages(null);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        menuGroup.setOnCheckedChangeListener(null);
        // Listeners added in n1 are taken off before the view goes.
        C.n(scrollListener);
        C.setViewTouchListener(null);
        super.onDestroyView();
        releaseGlobalLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        resetPlayIcon();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (noVideoScene) {
            isModelReady = true;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (u != null) {
            u.setOnClickListener(view1 -> onRecognizeClick(view1));
        }
        F0(R.id.subtitle_anim).setVisibility(hideAnimButton ? View.GONE : View.VISIBLE);
        // initViews must run before setupPreview, which uses m, assigned in initViews.
        initViews();
        setupPreview();
        //更新配音显示状态
        if (I.t(p.getCurrentPosition()) > 1) {
            H.setVisibility(View.VISIBLE);
        } else {
            H.setVisibility(View.GONE);
        }
        r.setText(R.string.add_text);
        C.setPreScrollX(timeToPixels(seekPosition));
        seekToPosition(seekPosition, false);
        // Posted so thumb lines are built after the timeline has been laid out.
        C.post(() -> onTimelineReady());
        // Dubbing is set up only for i == 1002 and when TtsBasic.c() holds. Otherwise
        // speakerAdapter, ttsBasic and audioPlayer stay null.
        if (i == 1002 && TtsBasic.c()) {
            v.setVisibility(View.VISIBLE);
            TtsBasic.a(getContext());
            initDubbing();
        }
        // Whole-video mode with an empty q() list starts adding a word right away.
        if (isWholeVideoMode && TempVideoParams.f().q().size() == 0) {
            A1();
        }
        if (!g) {
            F0(R.id.llPlay).setVisibility(View.GONE);
        }
        initStyleButtons();
        if (!isIdentifyMode) {
            u.setVisibility(View.GONE);
        }
    }

    public final void onAnimButtonClick(View view) {
        openStylePanel();
        view.post(() -> selectAnimTab());
    }

    public final void updateCanvasState(boolean refreshRect) {
        if (J != null) {
            if (refreshRect) {
                captionDrawRect.setAngle(J.i().getRotateCaption());
                captionDrawRect.setDrawRect(getDrawPoints(J.i()));
            } else {
                captionDrawRect.setAngle(J.i().getRotateCaption());
                // skipAngleSync skips one rect update and is then cleared.
                if (!skipAngleSync) {
                    updateCaptionRect(J, p.getCurrentPosition());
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
        SysAlertDialog.g(getContext(), "", message, "", negative, null, positive,
                (dialog, which) -> onDubDialogConfirm(isUpdate, wordId, dialog, which), false, null, gravity).show();
    }

    public final void selectFontTab() {
        fontRadio.setChecked(true);
        openPanelAndHide(fontRadio.getId());
    }

    public void applySelectedWord(WordInfoExt word) {
        int id = word.getId();
        TextUtils.isEmpty(word.getText());
        E.e0(id, word.getText());
        if (J != null) {
            removeCaption(J.i());
        }
        finishEdit();
        word.I(virtualVideo, videoView);
        word.v();
        word.q(false);
        videoView.refresh();
        J = word;
        int index = indexOfWord(word.getId());
        if (index >= 0) {
            n.set(index, word);
            ((SubtitleAdapter) I).x(n, index);
            updateMenuState(word);
        }
        updateCanvasState(true);
        E.k0(word.getId());
    }

    /**
     * 显示对应的样式面板
     */
    public final void showSubPanel(int id) {
        if (id == R.id.subtitle_font) {
            hideInput();
            fontFragment = FontFragment.e1();
            fontFragment.setListener(fontListener);
            J0(R.id.fragment, fontFragment);
        } else if (id == R.id.subtitle_flower) {
            flowerFragment = FlowerFragment.e1();
            flowerFragment.setListener(new FlowerFragment.OnFlowerListener() {
                @Override
                public Flower a() {
                    return J.k();
                }

                @Override
                public void b(Flower flower) {
                    J.A(flower);
                    refreshCaption();
                }
            });
            J0(R.id.fragment, flowerFragment);
            hideInput();
        } else if (id == R.id.subtitle_bubble) {
            hideInput();
            bubbleFragment = SubtitleBubbleFragment.e1();
            bubbleFragment.g1(new SubtitleBubbleFragment.BubbleListener() {
                @Override
                public boolean a(int position, StyleInfo info, String path) {
                    String text = J.getText();
                    if (text != null) {
                        boolean contains = text.contains("\n");
                        // Bubbles with info.t refuse text that contains a line break. Returning
                        // false reports the bubble as not applied.
                        if (info.t && contains) {
                            return false;
                        }
                    }
                    pausePlayback();
                    dragHandler.f(J);
                    boolean autoSize = J.i().isAutoSize();
                    float scale = J.i().getScale();
                    // Scale adjusts by a factor of 2.5 between the two bubble kinds. Example: 1.0
                    // becomes 0.4, and 0.4 * 2.5 is 1.0 again. Nothing changes when info.s already
                    // matches the autoSize state.
                    if (info.s) {
                        if (autoSize) {
                            J.i().setScale(scale / 2.5F);
                        }
                    } else if (!autoSize) {
                        J.i().setScale(scale * 2.5F);
                    }
                    J.y(info, true);
                    CaptionExtObject object = J.i();
                    // A bubble clears background, curve, glow, spacing, shadow and flower so
                    // earlier style settings don't combine with it.
                    object.getCaptionItem().setBackground(null);
                    object.getCaptionItem().setCurvedDegree(Float.NaN);
                    object.getCaptionItem().setGlowConfig(null);
                    object.getCaptionItem().setLineSpacing(0.0F);
                    object.getCaptionItem().setWordKerning(0.0F);
                    object.getCaptionItem().setShadow(false);
                    J.A(null);
                    J.i().setMaskColor(Integer.MIN_VALUE);
                    // Auto-sized captions refresh and re-place through the drag handler. Otherwise
                    // the caption is switched using dragHandler.b().
                    if (J.i().isAutoSize()) {
                        J.q(false);
                        dragHandler.c(p.getCurrentPosition());
                    } else {
                        J.i().cutoverCaption(dragHandler.b());
                    }
                    q.getEditor().refresh();
                    return true;
                }
            });
            J0(R.id.fragment, bubbleFragment);
        } else if (id == R.id.subtitle_anim) {
            animFragment = SubtitleAnimFragment.T1();
            animFragment.setListener(new SubtitleAnimFragment.OnAnimListener() {
                @Override
                public void a(int animId) {
                    J.C(animId);
                    refreshCaption();
                    p.h(-1, J.getStart(), J.getEnd() - 50);
                }

                @Override
                public void b(int type, AnimInfo inAnim, AnimInfo outAnim, AnimInfo loopAnim) {
                    if (J == null) {
                        return;
                    }
                    p.getEditor().pause();
                    J.x(inAnim, outAnim, loopAnim);
                    refreshCaption();
                    int start = p.getCurrentPosition();
                    int end;
                    // Preview range per anim type. Type 1 plays from the word start through the
                    // in-animation, type 2 plays the out-animation up to the word end, type 3
                    // plays the whole word, and anything else only the current frame. Ends are 50
                    // ms early, so a word at 2000..6000 previews up to 5950.
                    if (type == 1) {
                        start = J.getStart();
                        if (inAnim == null) {
                            // With no in-animation the end lies before the start (start - 50).
                            end = start - 50;
                        } else {
                            end = Utils.V(inAnim.b()) + start;
                            end -= 50;
                        }
                    } else if (type == 2) {
                        end = J.getEnd() - 50;
                        // With no out-animation the range starts 50 ms after the word start.
                        start = outAnim == null ? J.getStart() + 50 : end - Utils.V(outAnim.b());
                    } else if (type != 3) {
                        end = start;
                    } else {
                        start = J.getStart();
                        end = J.getEnd();
                        end -= 50;
                    }
                    p.h(-1, start, end);
                }

                @Override
                public void onVideoPause() {
                    pausePlayback();
                }
            });
            if (J != null) {
                animFragment.a2(J.e(), J.g(), J.d());
            }
            J0(R.id.fragment, animFragment);
            hideInput();
        } else if (id == R.id.subtitle_position) {
            positionFragment = SubtitlePositionFragment.N0();
            positionFragment.O0(positionChangeListener);
            J0(R.id.fragment, positionFragment);
            hideInput();
        } else if (id == R.id.subtitle_style) {
            styleFragment = SubtitleStyleFragment.P2();
            styleFragment.T2(styleListener);
            styleFragment.R2(J);
            J0(R.id.fragment, styleFragment);
            hideInput();
        }
    }

    public final void onFontButtonClick(View view) {
        openStylePanel();
        view.post(() -> selectFontTab());
    }

    public final void selectStyleTab() {
        styleRadio.setChecked(true);
        openPanelAndHide(styleRadio.getId());
    }

    /**
     * 应用字幕的修改
     */
    public final void applyEdit() {
        if (isAddingNew) {
            // addNewWord set the start 50 ms before the add position, so start + 50 is where the
            // user pressed add. The playhead returns there after commit.
            int pos = J.getStart() + 50;
            isAddingNew = false;
            pausePlayback();
            commitEdit(false, true);
            E.d0(J.getId(), J.getStart(), J.getEnd());
            if (hasWord(J.getId())) {
                E.e0(J.getId(), J.getText());
            } else {
                E.c0(J.getId());
            }
            showEditorMode();
            p.seekTo(pos);
            seekEditorTo(pos);
        } else {
            commitEdit(false, true);
            videoView.refresh();
            setTimeLabel(p.getCurrentPosition());
            //文字已修改且有配音时，提示更新配音
            if (pendingAutoAdd && audioInfos != null && !TextUtils.equals(originalText, J.getText().replace("\n", ""))) {
                // Each audio entry for J triggers the update prompt.
                for (int i = 0; i < audioInfos.size(); i++) {
                    if (audioInfos.get(i).getId() == J.getId()) {
                        showDubDialog(getString(R.string.text_update_txt), getString(R.string.not_update_content),
                                getString(R.string.update_content), true, J.getId());
                    }
                }
            }
        }
        hideInputPanel();
        SysAlertDialog.d();
    }

    public final void onStyleButtonClick(View view) {
        openStylePanel();
        view.post(() -> selectStyleTab());
    }

    public final void commitEdit(boolean refreshThumb, boolean fromInput) {
        hideCaptionControls();
        saveCurrentWord(fromInput);
        if (refreshThumb) {
            E.p();
        }
    }

    public final void selectFlowerTab() {
        flowerRadio.setChecked(true);
        openPanelAndHide(flowerRadio.getId());
    }

    public final void onFlowerButtonClick(View view) {
        openStylePanel();
        view.post(() -> selectFlowerTab());
    }

    public void seekEditorTo(int time) {
        updateSelectionAtTime(time);
        I1(time, false);
    }

    /**
     * 有动画的字幕定位到其中间时间
     */
    public final int seekToWordAnim(WordInfoExt word) {
        if (p.isPlaying()) {
            pausePlayback();
        }
        if (word != null && word.f() != null && word.f().size() > 0) {
            // Midpoint of the word. Example: 2000..6000 seeks to 4000. Only words whose f() list
            // is non-empty are moved. The return is -1 otherwise.
            int time = word.getStart() + (word.getEnd() - word.getStart()) / 2;
            p.seekTo(time);
            return time;
        }
        return -1;
    }

    public interface IExtractAudio {
        List<Scene> getScenes();
    }
}
