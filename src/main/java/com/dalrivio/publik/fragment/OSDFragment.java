/*
 * Edits time-ranged blur, mosaic and osd regions drawn over a playing video, each held as an
 * MOInfo with a start, an end, a style ordinal and a normalized rectangle. Touch and scroll events
 * from the timeline scroll view and the thumbnail strip seek the player through
 * IVideoEditorHandler and then call selectInfoNearPosition, which finds the entry at that time,
 * checks it in the horizontal list and loads its rectangle into a CropView laid over the preview
 * container. A new entry goes through createNewInfo and showEditPanel, and is closed by
 * onRightClick through saveCurrentEdit and endCurrentInfo; the undo handler singleton is told of
 * each add, update and removal. infoList is the working set every handler shares; backupList is a
 * copy made when the entries are loaded and is used by cancel, and deletedList is a copy made when
 * an existing entry enters edit. The creatingNew and scrubbing flags stop automatic selection
 * while an entry is being created or dragged on the strip.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.DewatermarkObject;
import com.dalrivio.publik.IVideoEditorHandler;
import com.dalrivio.publik.R;
import com.dalrivio.publik.TempVideoParams;
import com.dalrivio.publik.adapter.MOAdapter;
import com.pelvovik.ui.crop.CropView;
import com.dalrivio.publik.fragment.helper.IFragmentHandler;
import com.dalrivio.publik.listener.ExitListener;
import com.dalrivio.publik.listener.IMainBarCallBack;
import com.dalrivio.publik.listener.VideoHandleListener;
import com.pelvovik.model.MOInfo;
import com.pelvovik.mvp.model.MOFragmentModel;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.publik.ui.IThumbLineListener;
import com.dalrivio.publik.ui.SubInfo;
import com.dalrivio.publik.ui.edit.ThumbNailLines;
import com.dalrivio.publik.undo.handler.EditUndoHandler;
import com.dalrivio.publik.undo.listener.IUndoProcessChangeListener;
import com.dalrivio.publik.undo.listener.IUndoReductionListener;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.DateTimeUtils;
import com.dalrivio.publik.utils.ScrollHandler;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.widgets.IViewTouchListener;
import com.pelvovik.listener.ScrollViewListener;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 描述:马赛克操作
 */
public class OSDFragment extends RBaseFragment implements IUndoReductionListener {
    
    /**
     * Host activity, cast in onAttach; here it only supplies the scene list that initViews hands
     * to the thumbnail strip.
     */
    public VideoHandleListener videoHandleListener;
    //垫底视频
    public VirtualVideo virtualVideo;
    //播放器
    public IVideoEditorHandler editorHandler;
    //播放器组件
    public VirtualVideoView videoView;
    //预览界面容器
    public FrameLayout previewContainer;
    //片段列表预览和编辑
    public ThumbNailLines thumbNailLines;
    //滚动预览和编辑
    public TimelineHorizontalScrollView subtitleScrollView;
    //预览模式下片头提示
    public View wordHintView;
    //单条片段状态栏
    public View addLayout;
    //编辑状态栏
    public View osdMenuLayout;

    /**
     * Wired to addClickListener in initViews, so a click removes the selected entry; it starts
     * disabled and is enabled whenever an entry is selected.
     */
    public View deleteItemView;
    /**
     * Its text also works as state: canPlaceAt, isAddAllowed, resetSelection and addButtonListener
     * compare it with string resources to decide which branch to take.
     */
    public Button addItemButton;
    /**
     * editButtonListener branches on whether this button's trimmed text equals the edit string or
     * the cancel string.
     */
    public Button editItemButton;
    public Button copyItemButton;
    /**
     * Hidden while a strip item is being dragged and shown again on touch-up.
     */
    public LinearLayout timeLayout;

    /**
     * Shows the current playhead time, formatted by updateProgressLabel.
     */
    public TextView addProgressText;
    public TextView totalDurationText;
    public ImageView fastStartButton;
    public ImageView fastEndButton;
    public ImageView playerStateIcon;
    /**
     * Horizontal list of entries; updateProgressLabel shows it only when the adapter counts more
     * than one entry at the playhead time.
     */
    public RecyclerView recyclerView;
    public MOAdapter adapter;
    /**
     * Turns list scrolling into player seeks through its onProgress callback.
     */
    public ScrollHandler scrollHandler;
    public LinearLayout tmpBar;
    public TextView titleText;
    public ExtButton cancelButton;
    /**
     * Runs onRightClick, which saves the entry being edited or, outside edit, commits every entry
     * and leaves.
     */
    public ExtButton sureButton;

    public RadioGroup styleRadioGroup;
    public RadioButton blurRadio;
    public RadioButton pixelRadio;
    public RadioButton osdRadio;
    public RelativeLayout osdBarLayout;
    /**
     * Strength slider; its value is stored on the current entry as a fraction of its max.
     */
    public ExtSeekBar2 strengthSeekBar;

    //模式图标
    public ImageView osdIcon;
    //所有的裁切区域
    public ArrayList<MOInfo> infoList = new ArrayList<>();
    //进入时的备份，用于取消时还原
    public ArrayList<MOInfo> backupList = new ArrayList<>();
    //进入编辑前的备份，用于取消编辑时还原
    public ArrayList<MOInfo> deletedList = new ArrayList<>();
    //是否有过修改
    public boolean modified = false;
    //对视频内容的裁切
    public CropView cropView;
    /**
     * Screen metrics; half of widthPixels becomes centerX in setupTimeline.
     */
    public DisplayMetrics displayMetrics;
    //是否正在创建新条目
    public boolean creatingNew;
    //当前选中的Info
    public MOInfo currentInfo;

    /**
     * Has to be set through setFragmentHandler before Sure is pressed outside edit or the cancel
     * dialog is confirmed, because both paths call its onBackPressed.
     */
    public IFragmentHandler fragmentHandler;
    /**
     * Optional; receives onChange when editing finishes without an exit listener, and
     * onUndoProcess codes from the add, edit, left and right actions.
     */
    public IUndoProcessChangeListener undoChangeListener;
    /**
     * 退出监听
     */
    public ExitListener exitListener;

    //一些常量
    public final int minClipLength = 30;
    /**
     * True while a strip item is dragged; selectInfoAt returns early while it is set so the crop
     * does not move to another entry mid-drag.
     */
    public boolean scrubbing = false;
    //模式切换
    public View.OnClickListener modeClickListener = new View.OnClickListener() {
        // Handles the three style radios: pause, keep the playhead inside the current entry,
        // remove the entry's drawn object, switch the panel and style, then reapply the edit mode.
        @Override
        public void onClick(View v) {
            if (editorHandler.isPlaying()) {
                pausePlayback();
            }
            if (currentInfo != null) {
                //当前位置不在条目范围内时，跳转到条目起始附近
                int position = editorHandler.getCurrentPosition();
                if (currentInfo.getStart() > position || position > currentInfo.getEnd()) {
                    // Example: with an entry spanning 2000 to 5000 ms and the playhead at 8000,
                    // the player and timeline move to 2010, a frame inside the entry's range.
                    position = currentInfo.getStart() + 10;
                    editorHandler.seekTo(position);
                    seekToTime(position, false);
                }
                // The object is removed before the style changes; updateCurrentStyle then calls
                // applyInfoRect, which sets the new type (and rect, when the stored rect is empty)
                // on it.
                currentInfo.getObject().remove();
            }

            int id = v.getId();
            //保存当前选中模式，刷新panel
            strengthSeekBar.setEnabled(id != R.id.rb_osd);
            // Relies on models holding blur, mosaic and osd at indexes 0, 1 and 2, the same order
            // as modeRadioIds and the branches of selectStyle.
            if (id == R.id.rb_blur) {
                showBlurPanel();
                //恢复参数为模糊的
                updateCurrentStyle(models.get(0));
            } else if (id == R.id.rb_pixl) {
                showMosaicPanel();
                updateCurrentStyle(models.get(1));
            } else if (id == R.id.rb_osd) {
                // The osd style hides the strength bar instead of showing a panel.
                osdBarLayout.setVisibility(View.INVISIBLE);
                osdIcon.setImageResource(R.drawable.vepub_osd_square_n);
                updateCurrentStyle(models.get(2));
            }
            if (currentInfo != null) {
                currentInfo.getObject().quitEditCaptionMode(true);
            }
        }
    };

    /**
     * Replaced in onCreateView with models built from the preview container's width and height;
     * addButtonListener does nothing until it holds at least three, and onDestroy clears it.
     */
    public List<MOFragmentModel.MOModel> models = new ArrayList<>();

    /**
     * 播放器组件的预览长宽
     */
    public int previewWidth = 1024;
    /**
     * setupEditor replaces both sizes with the container's size; scaleRectToPreview multiplies
     * normalized rects by them, so a left edge of 0.25 on a 1024-pixel-wide preview becomes 256.
     */
    public int previewHeight = 1024;
    //是否为马赛克模式，false为去水印模式

    public boolean mosaicMode = true;

    /**
     * 删除当前条目
     */
    public View.OnClickListener addClickListener = new View.OnClickListener() {
        // Attached to deleteItemView in initViews; removes the selected entry from the list,
        // strip, preview and undo state, then returns to list mode.
        @Override
        public void onClick(View v) {
            pausePlayback();
            if (currentInfo != null) {
                // removeInfoById removes the stored entry's object; when it returns another
                // instance or null, currentInfo's own object is removed as well so an unstored
                // entry also leaves the preview.
                MOInfo s = removeInfoById(currentInfo.getId());
                if (s != currentInfo) {
                    currentInfo.getObject().remove();
                    videoView.refresh();
                }
                // 删除
                EditUndoHandler.getInstance(getContext()).removeMo(currentInfo, mosaicMode);
                currentInfo = null;
            }
            videoView.refresh();
            // Passing -1 shows the list with no item checked.
            adapter.setData(infoList, -1);
            showListMode();
            // Reselects whatever entry now covers the unchanged playhead and scrolls the timeline
            // to it.
            syncToPosition(editorHandler.getCurrentPosition());

        }
    };
    /**
     * Touch callbacks from the timeline scroll view; each turns the scroll progress, in ms, into
     * labels, a seek and a selection.
     */
    public IViewTouchListener viewTouchListener = new IViewTouchListener() {
        @Override
        public void onActionUp() {
            subtitleScrollView.resetTouch();
            // On release only labels and selection are updated; the seeks already happened in
            // onActionDown and onActionMove.
            int progress = subtitleScrollView.getProgress();
            //防止轻击屏幕时Progress超出范围
            progress = Math.max(0, Math.min(editorHandler.getDuration(), progress));
            updatePlayhead(progress);
            selectInfoNearPosition(progress);
        }

        @Override
        public void onActionDown() {
            pausePlayback();
            // While an entry is being created a touch only pauses; a seek here would move the
            // position that onScrollEnd hands to endCurrentInfo as the new entry's end.
            if (creatingNew) {
                return;
            }
            int progress = subtitleScrollView.getProgress();
            editorHandler.seekTo(progress);
            updatePlayhead(progress);
            selectInfoNearPosition(progress);
        }

        @Override
        public void onActionMove() {
            int progress = subtitleScrollView.getProgress();
            //防止轻击屏幕时Progress超出范围
            progress = Math.max(0, Math.min(editorHandler.getDuration(), progress));
            editorHandler.seekTo(progress);
            updatePlayhead(progress);
            selectInfoNearPosition(progress);
            // Looks up the entry at the clamped progress with no preferred index.
            MOInfo info = (MOInfo) Utils.findByTime(infoList, progress, -1);
            if (info != null) {
                //Crop未显示时才切换当前条目
                if (cropView.getVisibility() == View.GONE) {
                    currentInfo = info;
                    //避免位置落在条目边界附近
                    int position = editorHandler.getCurrentPosition();
                    // Example with minClipLength 30 and an entry spanning 1000 to 4000 ms: a
                    // position of 3990 is pulled back to 3970 and one of 1010 is pushed to 1030.
                    if (position > currentInfo.getEnd() - minClipLength) {
                        editorHandler.seekTo(currentInfo.getEnd() - minClipLength);
                        return;
                    }
                    if (position < currentInfo.getStart() + minClipLength) {
                        editorHandler.seekTo(currentInfo.getStart() + minClipLength);
                        return;
                    }
                }

            } else {
                // Dragging onto a gap clears currentInfo even when the crop is shown.
                currentInfo = null;
            }


        }
    };

    /**
     * Receives drags of items on the thumbnail strip; the fields carry the latest id and range
     * from onThumbChanged to onTouchUp.
     */
    public IThumbLineListener thumbLineListener = new IThumbLineListener() {
        public int id;
        public int start;
        public int end;
        //是否需要显示拖动方向
        public boolean tag;
        //移动前的开始时间
        public int ostart;

        //开始滑动
        @Override
        public void onDown() {
            // Pauses as soon as a strip item is pressed so playback cannot move the position
            // during the drag.
            pausePlayback();
        }

        @Override
        public void onThumbChanged(int id, int start, int end) {
            //隐藏时间栏
            timeLayout.setVisibility(View.GONE);
            //滑动过程中的最新数据
            this.id = id;
            // ostart takes the start from the previous callback, so the arrows show the direction
            // of the latest step rather than of the whole drag.
            this.ostart = this.start;
            this.tag = false;
            modified = true;
            this.start = start;
            this.end = end;
            // Only the local parameter is snapped to a frame timestamp; the start and end fields
            // keep the raw values that onTouchUp applies.
            start = editorHandler.getEditor()
                    .getCorrectTimeStamp(start);//精确到时间戳
            if (editorHandler != null) {
                int progress = subtitleScrollView.getProgress();
                // Pressed-thumb values other than 1 and 2 set tag so the direction arrows appear,
                // and 0 also seeks; for 1 and 2 the player follows the scroll progress without
                // arrows.
                int thumb = thumbNailLines.getPressedThumb();
                if (thumb != 1 && thumb != 2) {
                    scrubbing = true;
                    if (thumb == 0) {
                        editorHandler.seekTo(progress);
                        updateProgressLabel(progress);
                    }
                    tag = true;
                } else {
                    scrubbing = true;
                    editorHandler.seekTo(progress);
                    updateProgressLabel(progress);
                }
            }
            //移动前后的开始时间
            if (tag) {
                // Compares the snapped start with the previous raw start; when they are equal the
                // arrows keep their current state.
                if (start > ostart) {
                    //右移
                    getChildView(R.id.arrow_left).setVisibility(View.GONE);
                    getChildView(R.id.arrow_right).setVisibility(View.VISIBLE);
                } else if (start < ostart) {
                    //左移
                    getChildView(R.id.arrow_left).setVisibility(View.VISIBLE);
                    getChildView(R.id.arrow_right).setVisibility(View.GONE);
                }
            }
        }

        //抬起时保存新的时间范围
        @Override
        public void onTouchUp() {
            //显示时间栏
            timeLayout.setVisibility(View.VISIBLE);
            // After a drag with arrows, the player is moved to the final scroll position and both
            // arrows are hidden.
            if (tag) {
                editorHandler.seekTo(subtitleScrollView.getProgress());
                getChildView(R.id.arrow_left).setVisibility(View.GONE);
                getChildView(R.id.arrow_right).setVisibility(View.GONE);
            }
            scrubbing = false;
            // The position is read before the entry is updated so the same time drives the sync
            // and the range check below.
            int curpos = editorHandler.getCurrentPosition();
            //拖动完毕后操作
            int idx = indexOfInfoId(id);
            if (idx >= 0) {
                MOInfo info = infoList.get(idx);
                currentInfo = info;
                if (info != null && id == info.getId()) {
                    editorHandler.pause();
                    syncToPosition(curpos);
                    try {
                        info.getObject().setVirtualVideo(virtualVideo, videoView);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                    info.getObject().setTimelineRange(Utils.ms2s(start), Utils.ms2s(end));
                    videoView.refresh();
                    infoList.set(idx, info);
                }

            }
            // Sorting can move the dragged entry, so its index is looked up again before it is
            // used.
            Collections.sort(infoList);
            idx = indexOfInfoId(id);
            //当前位置不在该条目范围内时不选中
            if (idx >= 0) {
                MOInfo info = infoList.get(idx);
                // Example: if the entry now spans 5000 to 8000 ms and the playhead is at 3000, idx
                // becomes -1, the list shows no check and resetSelection runs.
                if (info.getStart() > curpos || curpos > info.getEnd()) {
                    idx = -1;
                }
            }
            adapter.setData(infoList, idx);

            id = 0;
            if (idx >= 0) {
                // Passes the entry's index as the preferred match so it wins over other entries
                // covering the same time.
                selectInfoAt(curpos, idx);//更新编辑位置
            } else {
                resetSelection();
            }
        }
    };
    /**
     * 播放器预览进度变化监听
     */
    public IVideoEditorHandler.EditorPreviewPositionListener positionListener = new IVideoEditorHandler.EditorPreviewPositionListener() {
        @Override
        public void onEditorPreviewPositionChanged(int beginTime, int endTime) {
            // Keeps timeline, list and selection following the playback position.
            syncToPosition(beginTime);
            //创建中时，实时更新新条目的结束位置
            if (creatingNew && currentInfo != null && currentInfo.getStart() < beginTime) {
                thumbNailLines.updateItem(currentInfo.getId(), currentInfo.getStart(), beginTime);
            }
        }

        /**
         * 播放结束
         */
        @Override
        public void onEditorPreviewComplete() {
            // Completion parks the timeline at the end only while the fragment is active.
            if (isActive) {
                resetPreviewPosition();
            }
        }

        @Override
        public void onEditorPrepared() {
            if (editorHandler != null) {
                // Forwards the prepared event back to the host.
                editorHandler.onPrepared();
            }
        }
    };

    /**
     * Replaced by the editor duration in setupEditor; timeToPixel divides by it and the fast-end
     * button scrolls to it.
     */
    public int videoDuration = 1000;
    public int centerX = 0;
    /**
     * Only used to post refreshRunnable; its callback returns false for every message.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
    /**
     * Set by refreshRunnable and cleared by finishEditing and onDestroy; setupEditor schedules the
     * refresh only while it is false.
     */
    public boolean thumbsReady = false;
    /**
     * Wraps every entry in a SubInfo and hands the strip the whole list in one call, then clears
     * selectedId so the next selectInfoAt treats any entry it finds as a new selection.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            //转换子条目样式
            ArrayList<SubInfo> subInfos = new ArrayList<>();
            int s = infoList.size();
            for (int i = 0; i < s; i++) {
                subInfos.add(new SubInfo(infoList.get(i)));
            }
            //一次性字幕缩略图列表
            thumbNailLines.prepareData(subInfos);
            thumbsReady = true;
            selectedId = -1;
        }
    };
    public ScrollViewListener scrollListener = new ScrollViewListener() {
        /**
         * 获取滑动位置
         *  @return .
         */
        private int playbackPosition() {
            // isPending is reset in onCreateView and set on the first scroll progress; before that
            // the player's position is used, after it the scroll view's progress.
            if (isPending) {
                return subtitleScrollView.getProgress();
            } else {
                return editorHandler.getCurrentPosition();
            }
        }

        @Override
        public void onScrollBegin(View view, int l, int t, boolean state) {
            // With state true, the scroll start is ignored when the strip cannot seek or the
            // player is playing; with state false it always seeks.
            if (state) {
                if (thumbNailLines.canSeek()) {
                    if (editorHandler.isPlaying()) {
                        return;
                    }
                } else {
                    return;
                }
            }

            int progress = playbackPosition();
            editorHandler.seekTo(progress);
            updateTimeView(progress, false);
            selectInfoNearPosition(progress);
        }

        @Override
        public void onScrollProgress(View view, int l, int t, boolean state) {
            int progress = playbackPosition();
            //防止在手动滚动之后超出范围！
            progress = Math.max(0, Math.min(editorHandler.getDuration(), progress));
            // The condition reads as !state, or pressed thumb 0 with the player stopped; in the
            // other cases only the playhead labels follow the scroll.
            if (!state || thumbNailLines.getPressedThumb() == 0 && !editorHandler.isPlaying()) {
                editorHandler.seekTo(progress);
                selectInfoNearPosition(progress);
            }
            updatePlayhead(progress);
            if (!isPending) {
                isPending = true;
            }
        }

        @Override
        public void onScrollEnd(View view, int l, int t, boolean state) {
            int progress = playbackPosition();
            //防止在手动滚动之后超出范围！
            progress = Math.max(0, Math.min(editorHandler.getDuration(), progress));
            if (!state || thumbNailLines.getPressedThumb() == 0 && !editorHandler.isPlaying()) {
                pausePlayback();
                editorHandler.seekTo(progress);
                updateTimeView(progress, false);
                selectInfoNearPosition(progress);
                // Ending a scroll while creating closes the new entry at the player's current
                // time, passed in seconds as endCurrentInfo expects.
                if (creatingNew && currentInfo != null) {
                    endCurrentInfo(videoView.getCurrentPosition());
                }
            }
        }
    };
    /**
     * Rectangle recorded when an entry is opened for edit; saveCropState compares the crop with it
     * and then clears it.
     */
    public RectF lastShowRect = null;
    /**
     * -1 means no selection; selectInfoNearPosition uses this id's index as the preferred match,
     * and selectInfoAt reloads the crop only when the found id differs from it.
     */
    public int selectedId = -1;
    /**
     * True from showEditPanel until saveCurrentEdit or onCancel4; onCancel4 and onRightClick take
     * different paths on it.
     */
    public boolean inEditPanel = false;

    /**
     * Packs the two flags into the argument bundle under the keys shown.
     */
    public static OSDFragment newInstance(boolean gone_bottom_menu, boolean small_function) {
        OSDFragment fragment = new OSDFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("Small_function", small_function);
        bundle.putBoolean("param_gone_bottom_menu", gone_bottom_menu);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host activity has to implement both VideoHandleListener and IVideoEditorHandler, or
        // these casts throw ClassCastException.
        videoHandleListener = (VideoHandleListener) getActivity();
        editorHandler = (IVideoEditorHandler) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        identityString = "OSDFragment";
        tag = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset so scroll callbacks read the player's position until the first scroll progress
        // arrives.
        isPending = false;
        rootView = inflater.inflate(R.layout.vepub_fragment_osd_layout, container, false);
        strengthSeekBar = getChildView(R.id.sbarStrength);
        osdIcon = getChildView(R.id.osd_icon);

        osdBarLayout = getChildView(R.id.osdBarLayout);
        osdBarLayout.setVisibility(View.INVISIBLE);

        previewContainer = editorHandler.getContainer();
        // Built from the container's current width and height; the blur, mosaic and osd handlers
        // read indexes 0 to 2.
        models = new MOFragmentModel(previewContainer.getWidth(), previewContainer.getHeight()).getModels();

        strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public boolean tracking = false;
            public int lastProgress = -1;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // tracking keeps the fromUser flag of the latest change; onStopTrackingTouch only
                // stores the value when the last change came from the user.
                tracking = fromUser;
                if (tracking) {
                    if (editorHandler.isPlaying()) {
                        pausePlayback();
                    }
                    if (currentInfo != null) {
                        //拖动时更新强度
                        if (Math.abs(lastProgress - progress) > 5) {
                            lastProgress = progress;
                            // Strength is stored as a fraction of the max: progress 40 on a max of
                            // 100 gives 0.4; adding 0.0f forces float division.
                            currentInfo.setValue(progress / (strengthSeekBar.getMax() + 0.0f));
                            currentInfo.getObject().quitEditCaptionMode(true);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (tracking) {
                    //结束拖动再次保存进度
                    if (currentInfo != null) {
                        currentInfo.setValue(seekBar.getProgress() / (strengthSeekBar.getMax() + 0.0f));
                    }
                }
            }
        });

        // initViews has to run first because the branch below uses titleText, which it assigns.
        initViews();
        if (hideBottomMenu) {
            getChildView(R.id.btnLeft).setVisibility(View.GONE);
            getChildView(R.id.btnRight).setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        } else {
            getChildView(R.id.llPlay).setVisibility(View.GONE);
        }
        // setupEditor needs the views from initViews: the hint, both layouts, the strip and the
        // add button.
        setupEditor();
        int progress = editorHandler.getCurrentPosition();
        // Places the timeline at the player's current time before any selection.
        subtitleScrollView.setPreScrollX(timeToPixel(progress));
        updateTimeView(progress, false); //滚动到指定位置，范围
        // Hides the hint that setupEditor just showed, once the scroll view's queued work has run.
        subtitleScrollView.post(() -> wordHintView.setVisibility(View.GONE));
        //默认禁用删除
        deleteItemView.setEnabled(false);
        return rootView;
    }

    private void initViews() {
        // Finds the views, wires click, scroll and touch listeners and sets up the strip; it needs
        // editorHandler and videoHandleListener from onAttach.
        styleRadioGroup = getChildView(R.id.rgMosaic);
        titleText = getChildView(R.id.tvTitles);
        cancelButton = getChildView(R.id.btnCancel);
        cancelButton.setOnClickListener(view -> onLeftClick());
        sureButton = getChildView(R.id.btnSure);
        sureButton.setOnClickListener(view -> onRightClick());
        recyclerView = getChildView(R.id.recyclerView);
        tmpBar = getChildView(R.id.tmpBar);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        titleText.setText("");
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MOAdapter(getContext(), Glide.with(this));
        // Tapping a list item makes it selectedId, so selectInfoAt prefers it over other
        // overlapping entries, then opens it for edit.
        adapter.setOnItemClickListener((pos, info) -> {//选择需要编辑的
            if (editorHandler.isPlaying()) {
                pausePlayback();
            }
            selectedId = info.getId();
            syncToPosition(editorHandler.getCurrentPosition());
            selectInfoForEdit(info);
        });
        scrollHandler = new ScrollHandler(recyclerView, manager, adapter, new ScrollHandler.ICallBack() {
            @Override
            public void onProgress(int progress) {
                if (editorHandler != null) {
                    editorHandler.seekTo(progress);
                }
                // show is true here, so updateTimeView records the index but does not recentre the
                // list the user is scrolling.
                seekToTime(progress, true);
            }
        });
        scrollHandler.attach();
        adapter.setThumbProvider(new MOAdapter.IThumb() {
            @Override
            public int getThumbResId(int style) {
                return getStyleIconRes(style);
            }
        });
        recyclerView.setAdapter(adapter);

        addItemButton = getChildView(R.id.btn_add_item);

        editItemButton = getChildView(R.id.btn_edit_item);
        // Edit and copy start disabled; selectInfoAt enables edit once an entry is found.
        editItemButton.setEnabled(false);
        deleteItemView = getChildView(R.id.btn_del_item);
        copyItemButton = getChildView(R.id.btn_copy_item);
        copyItemButton.setEnabled(false);

        timeLayout = getChildView(R.id.llTime);
        addProgressText = getChildView(R.id.tvAddProgress);
        fastStartButton = getChildView(R.id.btn_fast_start);
        fastEndButton = getChildView(R.id.btn_fast_end);

        totalDurationText = getChildView(R.id.tv_total_duration);
        addLayout = getChildView(R.id.add_layout);
        osdMenuLayout = getChildView(R.id.osd_menu_layout);
        playerStateIcon = getChildView(R.id.ivPlayerState);

        addItemButton.setOnClickListener(addButtonListener);
        editItemButton.setOnClickListener(editButtonListener);
        subtitleScrollView = getChildView(R.id.priview_subtitle_line);
        subtitleScrollView.enableUserScroll(true);
        thumbNailLines = getChildView(R.id.subline_view);
        thumbNailLines.setEnableRepeat(true);
        thumbNailLines.setEnableAnim(false);
        thumbNailLines.setScrollView(subtitleScrollView);
        thumbNailLines.setNeedOverall(true);
        thumbNailLines.setSceneList(videoHandleListener.getSceneList());
        // With the small-function flag the strip switches mode and the play icon is shown.
        if (smallFunction) {
            thumbNailLines.enableSmallFunction();
            playerStateIcon.setVisibility(View.VISIBLE);
        }
        thumbNailLines.setSubtitleThumbNailListener(thumbLineListener);

        wordHintView = getChildView(R.id.word_hint_view);

        deleteItemView.setOnClickListener(addClickListener);
        displayMetrics = CoreUtils.getMetrics();

        blurRadio = getChildView(R.id.rb_blur);
        pixelRadio = getChildView(R.id.rb_pixl);
        osdRadio = getChildView(R.id.rb_osd);

        blurRadio.setOnClickListener(modeClickListener);
        pixelRadio.setOnClickListener(modeClickListener);
        osdRadio.setOnClickListener(modeClickListener);
        playerStateIcon.setOnClickListener(playButtonListener);
        subtitleScrollView.addScrollListener(scrollListener);
        subtitleScrollView.setViewTouchListener(viewTouchListener);

        totalDurationText.setText(DateTimeUtils.formatTime(editorHandler.getDuration(), true, true));
        // The start button goes to 50 ms rather than 0.
        fastStartButton.setOnClickListener((v) -> {
            if (editorHandler.isPlaying()) {
                editorHandler.pause();
            }
            scrollSubtitleTo(timeToPixel(50));
            updatePlayhead(50);
        });
        // Scrolls to the full duration but labels the playhead 50 ms earlier.
        fastEndButton.setOnClickListener((v) -> {
            if (editorHandler.isPlaying()) {
                editorHandler.pause();
            }
            scrollSubtitleTo(timeToPixel(videoDuration));
            updatePlayhead(videoDuration - 50);
        });
        // Runs once per view, so mosaicMode has to be set before the view is created for the title
        // and icon to match.
        if (mosaicMode) {

            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.vepub_ic_mosaic);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            addItemButton.setCompoundDrawables(null, drawable, null, null);
            titleText.setText(R.string.mosaic);
        } else {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.vepub_ic_watermark_delete);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            addItemButton.setCompoundDrawables(null, drawable, null, null);
            titleText.setText(R.string.dewatermark);
        }
    }

    /**
     * 初始化Crop、时间轴、播放器
     */
    private void setupEditor() {
        // Caches the player objects and duration; the container's size becomes the preview size
        // used to scale normalized rects.
        virtualVideo = editorHandler.getEditorVideo();
        videoView = editorHandler.getEditor();
        videoDuration = editorHandler.getDuration();
        creatingNew = false;
        previewWidth = previewContainer.getWidth();//预览区域比例大小
        previewHeight = previewContainer.getHeight();

        // The overlay draws no shadow or frame and stays hidden until applyInfoRect shows it; it
        // is added to the host container here and removed in onDestroyView.
        cropView = new CropView(context);
        cropView.setOverlayShadowColor(Color.TRANSPARENT);
        cropView.setEnableDrawSelectionFrame(false);
        cropView.setVisibility(View.GONE);
        cropView.setTouchListener(new CropView.ITouchListener() {
            @Override
            public void onMove() {
                if (currentInfo != null) {
                    //实时更新显示区域
                    currentInfo.setShowRectF(cropView.getCropF());
                    currentInfo.getObject().quitEditCaptionMode(true);
                }
            }

            @Override
            public void onTouchUp() {
                if (currentInfo != null) {
                    currentInfo.setShowRectF(cropView.getCropF());
                    currentInfo.getObject().quitEditCaptionMode(true);
                    //保存到列表
                    storeInfo(currentInfo);
                    adapter.setData(infoList, adapter.getCheckedIndex());
                }
            }

            @Override
            public void onTouchDown() {
                if (editorHandler.isPlaying()) {
                    editorHandler.pause();
                }
            }
        });
        previewContainer.addView(cropView);
        //显示提示
        wordHintView.setVisibility(View.VISIBLE);
        osdMenuLayout.setVisibility(View.GONE);
        addLayout.setVisibility(View.VISIBLE);
        // Fills infoList from the undo handler and rebuilds backupList, which cancel restores
        // from.
        loadInfosFromUndo(true);
        setupTimeline();
        setPlayIcon(R.drawable.vepub_edit_music_play);
        if (mosaicMode) {
            addItemButton.setText(R.string.add_mosaic);
        } else {
            addItemButton.setText(R.string.add_dewatermark);
        }
        // Removed again in finishEditing and onDestroyView.
        editorHandler.registerEditorPositionListener(positionListener);
        if (!thumbsReady) {
            // Posted with a 100 ms delay; onDestroy removes it if it has not run yet.
            handler.postDelayed(refreshRunnable, 100);
        }
        thumbNailLines.setCantouch(true);
        thumbNailLines.setMoveItem(true);
        osdIcon.setImageResource(mosaicMode ? R.drawable.vepub_mosaic_square_n : R.drawable.vepub_osd_square_n);
    }

    /**
     * 设置当前Info的显示区域
     *
     * @param info .
     */
    private void applyInfoRect(MOInfo info) {
        // An empty stored rect falls back to the style's default rect and sets both type and rect
        // on the object; otherwise only the type is set.
        MOFragmentModel.MOModel mo = findModelByStyle(info.getStyleId());
        RectF rf = info.getShowRectF();
        RectF srcf;
        if (rf.isEmpty()) {
            srcf = new RectF(mo.getRectF());
            try {
                info.getObject().setMORectF(mo.getType(), mo.getRectF());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            srcf = new RectF(rf);
            try {
                info.getObject().setMOType(mo.getType());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        // The copy is scaled, so the entry's normalized rect is not changed by the conversion to
        // preview pixels.
        scaleRectToPreview(srcf);
        // Bounds the crop to the whole preview area.
        cropView.initialize(srcf, new RectF(0, 0, previewWidth, previewHeight), 0);
        cropView.setVisibility(View.VISIBLE);
    }

    //比较片点添加时,是否在起始时间之后,结束时间之前
    private boolean canPlaceAt(int progress, boolean showToast) {
        // The button text picks the messages: the mosaic set when it equals the add-mosaic string,
        // the dewatermark set otherwise.
        String addText = addItemButton.getText().toString();
        progress = Math.max(progress, 0);
        // Positions inside the head duration are rejected.
        if (progress < TempVideoParams.getInstance().getHeadDuration()) {//片头封面处理
            if (showToast) {
                if (addText.equals(context.getString(R.string.add_mosaic))) {
                    showToastRes(R.string.addeosd_video_head_failed);
                } else {
                    showToastRes(R.string.adddewatermark_video_head_failed);
                }
            }
            return false;
        }
        // Example with a 60000 ms video and no head or tail: max is 59990, so 59995 is rejected as
        // past the end.
        int max = editorHandler.getDuration() - 10 - TempVideoParams.getInstance().getTailDuration() - TempVideoParams.getInstance().getHeadDuration();
        if (progress > max) { //结尾封面处理
            if (showToast) {
                if (addText.equals(context.getString(R.string.add_mosaic))) {
                    showToastRes(R.string.addosd_video_end_failed);
                } else {
                    showToastRes(R.string.adddewatermark_video_end_failed);
                }
            }
            return false;
        }
        // With the same numbers the margin is min(59990 / 20, 500) = 500, so a position above
        // 59490 is rejected here; a head duration raises this limit by its own length.
        if (progress > max + TempVideoParams.getInstance().getHeadDuration() - Math.min(max / 20, 500)) {
            if (showToast) {
                if (addText.equals(context.getString(R.string.add_mosaic))) {
                    showToastRes(R.string.addosd_video_between_failed);
                } else {
                    showToastRes(R.string.adddewatermark_video_between_failed);
                }
            }
            return false;
        }
        return true;
    }

    /**
     * With an exit listener only the host's confirm or back callback runs (plus committing the
     * entry on confirm); without one it also restores or commits entries and tears down the
     * listener, strip and crop.
     */
    private void finishEditing(boolean saveChanges) {
        if (exitListener != null) {
            if (saveChanges) {
                // finishCrop(true) stores the current entry, restarts playback and resets the
                // strip state.
                finishCrop(true);
                if (currentInfo != null) {
                    currentInfo.getObject().quitEditCaptionMode(true);
                }
                editorHandler.onSure();
            } else {
                editorHandler.onBack();
            }
        } else {
            modified = false;
            if (saveChanges) { //Done
                finishCrop(true);
                if (currentInfo != null) {
                    currentInfo.getObject().quitEditCaptionMode(true);
                }
                editorHandler.onSure();
            } else {//取消,将改动的全部置为原始状态
                hideCropView();
                if (currentInfo != null) {
                    currentInfo.getObject().quitEditCaptionMode(false);
                }
                // Copies backup i into entry i in place; the loop stops at the shorter of the two
                // lists.
                int s = infoList.size();
                for (int i = 0; i < s; i++) {
                    if (i >= backupList.size()) {
                        break;
                    }
                    infoList.get(i).set(backupList.get(i));
                }
                editorHandler.onBack();
            }
            //无论确认或取消，都需要清掉监听事件
            editorHandler.unregisterEditorPositionListener(positionListener);
            addLayout.setVisibility(View.GONE);

            //无论确认或取消，都清除缩略图线预览
            if (thumbNailLines != null) {
                thumbNailLines.clearData();
            }
            thumbNailLines.clearAll();
            cropView.setVisibility(View.GONE);
            thumbsReady = false;
            IUndoProcessChangeListener listener = this.undoChangeListener;
            if (listener != null) {
                listener.onChange();
            }
            // The undo state is marked changed on both confirm and cancel.
            EditUndoHandler.getInstance(getContext()).setChanged(true);
        }
    }

    //当前点操作结束时调用
    private void endCurrentInfo(float currentPosition) {

        // currentPosition is in seconds; onRightClick passes ms divided by 1000f, and Utils.s2ms
        // turns it back into the entry's end.
        if (currentInfo != null) {
            pausePlayback();
            if (creatingNew) {
                currentInfo.setEnd(Utils.s2ms(currentPosition));
            }
            // An entry whose end is not after its start is taken off the strip and not stored.
            if (currentInfo.getStart() < currentInfo.getEnd()) {
                thumbNailLines.updateItem(currentInfo.getId(), currentInfo
                        .getStart(), currentInfo.getEnd());
                //将添加的info放到区间集合
                storeInfo(currentInfo);
            } else {
                //移除列表
                thumbNailLines.removeById(currentInfo.getId());
            }
            updateTitleVisibility();
            adapter.setData(infoList, -1);
            currentInfo = null;
        }
        // Runs even with no current entry, so the creation flag, crop and list mode are reset in
        // every call.
        creatingNew = false;
        cropView.setVisibility(View.GONE);
        showListMode();
    }

    /**
     * Callers check currentInfo first. A missing strip range means the entry is gone, so the edit
     * state is reset instead of saved.
     */
    private void saveCropState() {
        int[] range = thumbNailLines.getItemRange(currentInfo.getId());
        if (range == null) {//可能已经删除
            creatingNew = false;
            showListMode();
            thumbNailLines.resetEdit();
            currentInfo = null;
            return;
        }
        RectF rectF = cropView.getCropF();
        if (rectF != null && lastShowRect != null) {
            // The crop rect is copied into the entry only when it differs from the rect recorded
            // at edit start.
            if (!rectF.equals(lastShowRect)) {
                currentInfo.setShowRectF(new RectF(rectF));
            }
        }
        lastShowRect = null;
    }

    //选择info进行编辑
    private void selectInfoForEdit(MOInfo info) {
        // Makes the entry current, marks it on the strip, reattaches its object to the video,
        // records its rect and shows the crop over it.
        if (info != null) {
            deleteItemView.setEnabled(true);

            creatingNew = false;

            currentInfo = info;
            thumbNailLines.editItem(info.getId());
            try {
                currentInfo.getObject().setVirtualVideo(virtualVideo, videoView);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }

            // Kept for saveCropState to tell whether the crop has moved.
            lastShowRect = currentInfo.getShowRectF();//记录当前crop的位置
            applyInfoRect(currentInfo);

            updateTitleVisibility();
            //隐藏边框
            currentInfo.getObject().quitEditCaptionMode(true);
            addItemButton.setEnabled(true);
        }

    }

    private void setupTimeline() {
        //可见区域
        centerX = displayMetrics.widthPixels / 2;
        // centerX is passed as the strip's visible center.
        setupThumbNailLines(centerX, thumbNailLines, videoDuration, subtitleScrollView);
    }

    /**
     * Stores the model's type ordinal as the style id, keeps a non-empty crop rect, then
     * reapplies; with an empty crop the stored rect stays, and applyInfoRect uses the model
     * default if that is empty too.
     */
    private void updateCurrentStyle(MOFragmentModel.MOModel model) {
        if (currentInfo != null && model != null) {
            currentInfo.setStyleId(model.getType().ordinal());
            RectF rect = cropView.getCropF();
            if (!rect.isEmpty()) {
                currentInfo.setShowRectF(rect);
            }
            applyInfoRect(currentInfo);
        }
    }

    /**
     * With tag true the list is not scrolled, but lastScrollIndex still changes, so a later
     * untagged call with the same index does not scroll either.
     */
    private void updateTimeView(int progress, boolean tag) {//更新当前播放时间
        progress = Math.max(0, progress);
        updateProgressLabel(progress);
        thumbNailLines.setDuration(progress);
        int idx = adapter.getIndexByTime(progress);
        if (idx != lastScrollIndex) {//滚动列表
            if (!tag) {
                BaseFragment.scrollToCenter(idx, recyclerView);
            }
            lastScrollIndex = idx;
        }
    }

    private void updatePlayhead(int progress) {
        updateTimeView(progress, false);
    }

    private void updateProgressLabel(int progress) {//更新时间标签
        addProgressText.setText(DateTimeUtils.formatTime(progress, true, true));
        // The list appears only when the adapter counts more than one entry at this time; with
        // zero or one it is hidden.
        int c = adapter.getCountByTime(progress);
        if (c > 1) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * 添加条目
     */
    private void createNewInfo() {
        //如果已经有选中的info,保存当前的状态
        if (currentInfo != null) {
            // Saves the selected entry's crop first so starting a new entry does not lose it.
            saveCropState();
        }

        //判断当前位置是否可以添加
        int progress = editorHandler.getCurrentPosition();
        // A rejected position shows a message and drops any half-made entry through cancelNewInfo.
        if (!canPlaceAt(progress, true)) {
            cancelNewInfo();
            return;
        }

        //标记新建
        creatingNew = true;
        currentInfo = new MOInfo();
        try {
            currentInfo.getObject().setVirtualVideo(virtualVideo, videoView);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        currentInfo.setId(Utils.newId());
        //默认为视频本身的长度
        int end = Utils.s2ms(videoView.getDuration());
        // The range starts at the playhead and provisionally runs to the video's end; the strip
        // item spans only 10 ms until playback or endCurrentInfo extends it.
        currentInfo.setTimelineRange(progress, end, false);
        //添加进入时间轴
        thumbNailLines.addItem(progress, progress + 10, "", currentInfo.getId());
        //修改mo类型
        if (mosaicMode) {
            MOFragmentModel.MOModel model = models.get(1);
            strengthSeekBar.setEnabled(false);
            currentInfo.setStyleId(model.getType().ordinal());
        } else {
            currentInfo.setStyleId(models.get(2).getType().ordinal());
        }
        // Opens the style panel and crop for the new entry, which is not in infoList until it is
        // stored.
        showEditPanel();
        currentInfo.getObject().quitEditCaptionMode(true);
        videoView.refresh();
        IUndoProcessChangeListener listener = this.undoChangeListener;
        if (listener != null) {
            listener.onUndoProcess(4);
        }
    }

    private int indexOfInfoId(int id) {
        return Utils.indexOfId(infoList, id);
    }

    private void hideCropView() {
        cropView.setVisibility(View.GONE);
    }

    //是否存在
    private boolean hasInfoWithId(int id) {
        // Linear scan by id.
        int n = infoList.size();
        for (int i = 0; i < n; i++) {
            if (infoList.get(i).getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * 更新标题显示
     */
    private void updateTitleVisibility() {
        // The title hides once entries exist outside the edit panel; otherwise it shows in the
        // panel or when the bottom menu is kept, and then tmpBar is shown too.
        if (infoList.size() > 0 && !inEditPanel) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(inEditPanel || !hideBottomMenu ? View.VISIBLE : View
                    .GONE);
            if (!hideBottomMenu) {
                setViewShown(R.id.tmpBar, true);
            }
        }
    }

    /**
     * Removes the first entry with the id, reattaches its object so remove() acts on the current
     * video, then drops it from the strip; returns null when the id is absent, yet still updates
     * the title and hides the crop.
     */
    private MOInfo removeInfoById(int id) {
        MOInfo info = null;
        int s = infoList.size();

        for (int i = 0; i < s; i++) {
            if (infoList.get(i).getId() == id) {
                info = infoList.remove(i);
                try {
                    info.getObject().setVirtualVideo(virtualVideo,
                            videoView);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        if (info != null) {
            //移除缩略图文本
            thumbNailLines.removeById(info.getId());
            info.getObject().remove();
            videoView.refresh();
        }
        updateTitleVisibility();
        hideCropView();
        return info;
    }

    //同步选中条目与时间轴位置
    private void syncToPosition(int position) {
        //选择需要编辑的
        selectInfoNearPosition(position);
        //滑动到指定位置
        seekToTime(position, false);
    }

    /**
     * Uses the selected id's index as the preferred match, or -1 when nothing is selected.
     */
    private void selectInfoNearPosition(int position) {
        selectInfoAt(position, indexOfInfoId(selectedId));
    }

    private void selectInfoAt(int position, int index) {
        if (scrubbing || creatingNew) {//正在移动/创建中，任何情况下都不能显示当前区间条目的Crop/编辑
            return;
        }
        //禁用添加
        addItemButton.setEnabled(!isAddAllowed(position));

        //从列表或区间中找出坐标匹配的id
        MOInfo info = (MOInfo) Utils.findByTime(infoList, position, index);

        if (info != null) {
            // Only a change of entry reloads the crop and buttons; moving within the same entry
            // keeps the crop state.
            if (info.getId() != selectedId) {
                adapter.setChecked(info);
                thumbNailLines.selectItem(info.getId());

                selectedId = info.getId();
                cropView.setVisibility(View.GONE);
                if (mosaicMode) {
                    addItemButton.setText(R.string.add_mosaic);
                } else {
                    addItemButton.setText(R.string.add_dewatermark);
                }
                editItemButton.setText(R.string.edit);
                editItemButton.setEnabled(true);
                selectInfoForEdit(info);
            }
            currentInfo = info;
            deleteItemView.setEnabled(true);
        } else {
            resetSelection();
        }
    }

    //当前位置不可添加时返回true
    private boolean isAddAllowed(int roff) {
        // Compares the trimmed button text with the generic add string before testing the position
        // quietly.
        if (getString(R.string.add).equals(addItemButton.getText().toString()
                .trim())) {
            return !canPlaceAt(roff, false);
        }
        return false;
    }

    //将播放器缩放比例转换为实际预览尺寸
    private void scaleRectToPreview(RectF rect) {
        // Changes the rect in place: (0.1, 0.2, 0.5, 0.6) on a 1000 by 800 preview becomes (100,
        // 160, 500, 480).
        rect.left *= previewWidth;
        rect.top *= previewHeight;
        rect.right *= previewWidth;
        rect.bottom *= previewHeight;
    }

    //样式处理，找到匹配的样式
    private MOFragmentModel.MOModel findModelByStyle(int style) {
        // Matches the enum ordinal stored as the style id; an unknown style falls back to the
        // first model, and an empty models list makes get(0) throw IndexOutOfBoundsException.
        MOFragmentModel.MOModel mote = null;
        int s = models.size();
        for (int i = 0; i < s; i++) {
            MOFragmentModel.MOModel mod = models.get(i);
            if (mod.getType().ordinal() == style) {
                mote = mod;
                break;
            }
        }
        if (mote == null) {
            mote = models.get(0);
        }
        return mote;
    }

    //获得每种模式的预览图标
    private int getStyleIconRes(int style) {
        // Mosaic maps to the square icon, blur to the blur icon and any other type to the osd
        // icon.
        MOFragmentModel.MOModel model = findModelByStyle(style);
        int thumbResourceId;
        if (model != null) {
            if (model.getType() == DewatermarkObject.Type.mosaic) {
                thumbResourceId = R.drawable.vepub_mosaic_square_n;
            } else if (model.getType() == DewatermarkObject.Type.blur) {
                thumbResourceId = R.drawable.vepub_mosaic_blur_n;
            } else {
                thumbResourceId = R.drawable.vepub_osd_square_n;
            }
        } else {
            thumbResourceId = R.drawable.vepub_mosaic_square_n;
        }
        return thumbResourceId;
    }

    //时间转化为像素
    private int timeToPixel(long time) {
        // Scales time by the strip's width per ms of video, so time equal to videoDuration maps to
        // the full strip width.
        return (int) (time * (thumbNailLines.getThumbWidth() / videoDuration));
    }
    /**
     * Last list index centred by updateTimeView; starts at 0.
     */
    public int lastScrollIndex;

    //样式处理，找到匹配样式的位置
    private int indexOfStyle(int style) {
        // Returns the model position for a style ordinal, or -1; selectStyle maps positions 0 to 2
        // onto the radios.
        int s = models.size();
        for (int i = 0; i < s; i++) {
            MOFragmentModel.MOModel mo = models.get(i);
            if (style == mo.getType().ordinal()) {
                return i;
            }
        }
        return -1;
    }

    //滚动时间轴
    private void scrollSubtitleTo(int scrollX) {
        subtitleScrollView.appScrollTo(scrollX, false);
    }

    //显示编辑列表
    private void showListMode() {
        // Returns the bar to list mode: mode-specific add text, edit and delete disabled, and the
        // main bar shown again.
        if (mosaicMode) {
            addItemButton.setText(R.string.add_mosaic);
        } else {
            addItemButton.setText(R.string.add_dewatermark);
        }
        editItemButton.setEnabled(false);
        deleteItemView.setEnabled(false);

        tmpBar.setVisibility(View.VISIBLE);
        if (hideBottomMenu) {
            getChildView(R.id.btnLeft).setVisibility(View.GONE);
            getChildView(R.id.btnRight).setVisibility(View.GONE);
        }
        IMainBarCallBack callBack = this.mainBarCallBack;
        if (callBack != null) {
            callBack.onMainBarVisibilityChanged(true);
        }

    }

    /**
     * 确认放弃所有改动提示
     */
    private void confirmCancelAll() {
        // The negative button does nothing. Confirming removes every working entry's object,
        // reattaches the backup entries, writes backupList back to TempVideoParams, finishes
        // without saving and pops the fragment.
        SysAlertDialog.createAlertDialog(context,
                context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel),
                (dialog, which) -> {

                },
                context.getString(R.string.sure),
                (dialog, which) -> {
                    currentInfo = null;
                    //确认提示将所有的删除
                    for (MOInfo info : infoList) {
                        info.getObject().remove();
                    }
                    //还原图层
                    for (MOInfo info : backupList) {
                        try {
                            info.getObject().setVirtualVideo(virtualVideo, videoView);
                            info.getObject().quitEditCaptionMode(true);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    TempVideoParams.getInstance().setMosaics(backupList);
                    if (exitListener != null) {
                        exitListener.onExit(1);
                    }
                    finishEditing(false);
                    dialog.dismiss();
                    fragmentHandler.onBackPressed();
                }, false, null
        ).show();

    }

    /**
     * Needs currentInfo set; swaps the add bar for the style menu, checks the radio of the entry's
     * style and shows its crop.
     */
    private void showEditPanel() {
        inEditPanel = true;
        if (editorHandler != null) {
            editorHandler.pause();
        }
        addLayout.setVisibility(View.GONE);
        if (mainBarCallBack != null) {
            mainBarCallBack.onMainBarVisibilityChanged(false);
        }
        getChildView(R.id.tmpBar).setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        getChildView(R.id.btnRight).setVisibility(View.VISIBLE);
        osdMenuLayout.setVisibility(View.VISIBLE);

        selectStyle(currentInfo.getStyleId());
        applyInfoRect(currentInfo);
        updateTitleVisibility();
    }

    private void pausePlayback() {
        editorHandler.pause();
        showPlayIcon();
    }

    private void startPlayback() {
        editorHandler.start();
        setPlayIcon(R.drawable.vepub_edit_music_pause);
    }

    /**
     * modeRadioIds only bounds the index; position 2 hides the strength bar but leaves the icon as
     * it is.
     */
    private void selectStyle(int style) {
        int index = indexOfStyle(style);
        if (index >= 0 && index < modeRadioIds.length) {
            if (index == 0) {
                blurRadio.setChecked(true);
                showBlurPanel();
            } else if (index == 1) {
                pixelRadio.setChecked(true);
                showMosaicPanel();
            } else if (index == 2) {
                osdBarLayout.setVisibility(View.INVISIBLE);
                osdRadio.setChecked(true);
            }
        }
        // The slider follows the checked radio, so a style outside the three models leaves the
        // previous radio and slider state.
        strengthSeekBar.setEnabled(styleRadioGroup.getCheckedRadioButtonId()
                != R.id.rb_osd);
    }

    //显示预览进度按钮
    public void showPlayIcon() {
        setPlayIcon(R.drawable.vepub_edit_music_play);
    }

    private void resetSelection() {

        // currentInfo is cleared here only when the add button shows the complete string;
        // otherwise the reference stays while the selection marks are cleared.
        if (currentInfo != null) {
            if (getString(R.string.complete).equals(addItemButton.getText().toString())) { //退出编辑框
                currentInfo.getObject().quitEditCaptionMode(true);
                currentInfo = null;
            }
        }
        selectedId = -1;
        thumbNailLines.resetEdit();
        adapter.setCheckedIndex(-1);
        editItemButton.setEnabled(false);
        deleteItemView.setEnabled(false);
        if (mosaicMode) {
            addItemButton.setText(R.string.add_mosaic);
        } else {
            addItemButton.setText(R.string.add_dewatermark);
        }
        cropView.setVisibility(View.GONE);
    }

    /**
     * 保存当前编辑
     */
    private void saveCurrentEdit(int time, boolean calculate) {
        // Shows a progress dialog around the save. A new entry gets its range, an add in the undo
        // handler and a return to its start; an existing one is sent as an update and committed
        // without playback.
        SysAlertDialog.showProgress(context, R.string.isloading);
        if (currentInfo != null) {
            if (cropView != null) {
                currentInfo.setShowRectF(cropView.getCropF());
            }
            if (creatingNew) {
                hideCropView();
                //如果是在创建中的过程，直接自动的调整
                int start = currentInfo.getStart();
                applyInfoTiming(time, calculate);
                EditUndoHandler.getInstance(getContext()).addMo(currentInfo, mosaicMode);
                videoView.refresh();
                //重新回到起始
                editorHandler.seekTo(start);
                editItemButton.setEnabled(true);
            } else {
                // 更新
                EditUndoHandler.getInstance(getContext()).updateMo(currentInfo, mosaicMode);
                thumbNailLines.resetEdit();
                finishCrop(false);
                videoView.refresh();
            }
        }
        showAddPanel();
        inEditPanel = false;
        SysAlertDialog.dismissProgress();
    }

    //设置当前条目的时间范围，-1表示使用时间轴上的范围
    private void applyInfoTiming(int time, boolean calculate) {
        if (currentInfo == null) {
            return;
        }
        // -1 takes the range from the strip; any other negative value uses the player position as
        // the end, and a non-negative time is used directly.
        if (-1 == time) {
            int[] range = thumbNailLines.getItemRange(currentInfo.getId());
            if (range != null) {
                currentInfo.setTimelineRange(range[0], range[1], false);
            }
        } else {
            currentInfo.setEnd(time < 0 ? editorHandler.getCurrentPosition() : time, false);
        }
        finishCrop(false);
        int start = currentInfo.getStart();
        // With calculate false the strip item gets a 10 ms placeholder span from the start.
        thumbNailLines.setItemRange(currentInfo.getId(), start, calculate ? currentInfo.getEnd() : start + 10);
        // Entries already in infoList keep their strip item with blank text; others are taken off
        // the strip.
        if (hasInfoWithId(currentInfo.getId())) {
            thumbNailLines.setItemText(currentInfo.getId(), "");
            return;
        }
        thumbNailLines.removeById(currentInfo.getId());
    }

    /**
     * With play true the entry is stored, the player starts and the strip state is reset; with
     * false it is only stored.
     */
    private void finishCrop(boolean play) {
        hideCropView();
        commitCurrentInfo(play);
        if (play) {
            thumbNailLines.resetState();
        }
    }

    private void commitCurrentInfo(boolean play) {
        if (currentInfo != null) {
            currentInfo.getObject().quitEditCaptionMode(true);
            hideCropView();
            if (play) {
                if (editorHandler != null) {
                    editorHandler.start();
                }
            }
            storeInfo(currentInfo);
        }
    }

    //更新或添加到列表
    private void storeInfo(MOInfo info) {
        // Replaces the entry with the same id in place or appends it; appending does not keep
        // infoList sorted.
        int index = indexOfInfoId(info.getId());
        if (index > -1) {
            infoList.set(index, info);
            return;
        }
        infoList.add(info);
    }

    public final void showBlurPanel() {
        osdBarLayout.setVisibility(View.VISIBLE);
        osdIcon.setImageResource(R.drawable.vepub_mosaic_blur_n);
    }

    public final void showMosaicPanel() {
        osdBarLayout.setVisibility(View.VISIBLE);
        osdIcon.setImageResource(R.drawable.vepub_mosaic_square_n);
    }

    /**
     * 播放结束，定位到结尾
     */
    private void resetPreviewPosition() {
        // Scrolls to the strip's full width and labels the playhead at the full duration.
        scrollSubtitleTo((int) (thumbNailLines.getThumbWidth()));
        updatePlayhead(videoDuration);
        playerStateIcon.setImageResource(R.drawable.vepub_edit_music_play);
    }

    private void seekToTime(int progress, boolean show) {
        scrollSubtitleTo(timeToPixel(progress));
        updateTimeView(progress, show);
    }

    private void showAddPanel() {

        if (osdMenuLayout.getVisibility() == View.VISIBLE) {
            osdMenuLayout.setVisibility(View.GONE);
        }
        if (addLayout.getVisibility() != View.VISIBLE) {
            addLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 取消新建条目
     */
    private void cancelNewInfo() {
        // Removes the object; if the id is in deletedList, the snapshot made when Edit was pressed
        // replaces the working entry, otherwise the strip item is removed.
        if (currentInfo != null) {
            currentInfo.getObject().remove();
            int backupIdx = Utils.indexOfId(deletedList, currentInfo.getId());//之前是否存在
            if (backupIdx >= 0) {//存在状态，还原
                int idx = indexOfInfoId(currentInfo.getId());
                if (idx >= 0) {
                    MOInfo pi = deletedList.get(backupIdx);
                    try {
                        pi.getObject().setVirtualVideo(virtualVideo, videoView);
                        pi.getObject().quitEditCaptionMode(true);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                    infoList.set(idx, pi);//还原
                }
            } else {
                thumbNailLines.removeById(currentInfo.getId());
            }
            currentInfo = null;
            videoView.refresh();
        }
        showAddPanel();
        // Reuses the touch-up handler to clamp the scroll progress and reselect from it.
        viewTouchListener.onActionUp();
        hideCropView();
    }

    /**
     * Redraws the strip items and the list from infoList; does nothing before the strip is bound.
     */
    public void refreshThumbLines() {
        ThumbNailLines lines = thumbNailLines;
        if (lines != null) {
            lines.refreshItems();
            adapter.setData(infoList, -1);
        }
    }

    /**
     * 设置播放按钮图标
     *
     * @param resId .
     */
    public void setPlayIcon(int resId) {
        if (playerStateIcon != null) {
            playerStateIcon.setImageResource(resId);
        }
    }

    /**
     * 设置现在的是否为马赛克
     *
     * @param mosaic .
     */
    public void setMosaicMode(boolean mosaic) {
        // The icon changes at once only when the view exists; the title and add text take the flag
        // when initViews and setupEditor run.
        mosaicMode = mosaic;
        if (osdIcon != null) {
            osdIcon.setImageResource(mosaic ? R.drawable.vepub_mosaic_square_n : R.drawable.vepub_osd_square_n);
        }
    }

    public void setExitListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }


    @Override
    public int onCancel4() {
        // In the edit panel, cancel leaves the panel, resyncs to the playhead and returns -1.
        if (inEditPanel) {
            //取消新创建的info,如果存在已经保存的数据进行恢复
            cancelNewInfo();
            inEditPanel = false;
            adapter.setData(infoList, -1);
            showListMode();
            updateTitleVisibility();
            creatingNew = false;
            selectedId = -1; // 退出选择模式
            syncToPosition(editorHandler.getCurrentPosition());
            return -1;
        }
        // When entries equal the stored set and nothing was modified, the dialog is shown at once
        // and -1 returned; otherwise playback pauses first and 0 is returned.
        if (CommonStyleUtils.isEquals(infoList, TempVideoParams.getInstance().getMosaics()) && !modified) {
            //如果原始信息和当前信息相同，表示未修改过
            confirmCancelAll();

            return -1;
        }
        pausePlayback();
        confirmCancelAll();
        return 0;
    }


    @Override
    public void onLeftClick() {
        // Notifies the undo listener with 0 before handling the cancel.
        int  result   = 0;
        IUndoProcessChangeListener listener = this.undoChangeListener;
        if (listener != null) {
            listener.onUndoProcess(result);
        }
        result = onCancel4();
        if (result == 1) {
            videoView.refresh();
            cropView.setVisibility(View.GONE);
            fragmentHandler.onBackPressed();
        }
    }

    @Override
    public void onRightClick() {
        // In the edit panel the current entry is saved; outside it infoList is committed to
        // TempVideoParams and the undo handler and the fragment pops.
        IUndoProcessChangeListener listener = this.undoChangeListener;
        if (listener != null) {
            listener.onUndoProcess(0);
        }
        getChildView(R.id.btnLeft).setVisibility(View.GONE);
        pausePlayback();
        if (inEditPanel) {//编辑情况下保存条目
            int progress = editorHandler.getDuration();
            //如果是新建的
            if (creatingNew) {
                //默认的停止时间至少为起始时间+3秒
                int duration = editorHandler.getDuration();
                // Example: start 10000, playhead 11000, duration 12000 gives max 13000, capped to
                // 12000.
                progress = Math.max(currentInfo.getStart() + 3000, editorHandler.getCurrentPosition());
                if (progress > duration) {
                    //结束不能大于总时间
                    progress = editorHandler.getDuration();
                }
            }
            saveCurrentEdit(progress, false);
            if (creatingNew) {
                thumbNailLines.editItem(currentInfo.getId());
                long start_t = currentInfo.getStart();
                // The strip item first gets a 5 ms span from the start, then endCurrentInfo sets
                // the real end.
                thumbNailLines.refreshItem(currentInfo.getId(), start_t, start_t + 5);
                addItemButton.setEnabled(true);
                // Converts ms to seconds, e.g. 12000 becomes 12.0, which endCurrentInfo converts
                // back.
                endCurrentInfo(progress / 1000f);
            } else {
                currentInfo = null;
                showListMode();
                updateTitleVisibility();
                adapter.setData(infoList, -1);
            }
            modified = true;
        } else {
            if (currentInfo != null) {
                saveCropState();
                currentInfo = null;
            }
            cropView.setVisibility(View.GONE);

            // Both stores get the same working list on leave.
            TempVideoParams.getInstance().setMosaics(infoList);
            EditUndoHandler.getInstance(getContext()).setMoInfos(infoList);
            finishEditing(true);
            fragmentHandler.onBackPressed();
        }
        // Cleared in both branches so the next selection starts fresh.
        selectedId = -1;
    }

    //添加条目
    public View.OnClickListener addButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing until at least three models exist, since the style handlers read
            // indexes 0 to 2.
            if (models.size() < 3) {
                String name = identityString;
                return;
            }
            if (editorHandler != null && editorHandler.isPlaying()) {
                pausePlayback();
            }
            String text = addItemButton.getText().toString();
            // An add text starts a new entry and locks the three buttons until it is saved; with
            // another text and a visible crop, the edited entry is closed at the current time
            // before a new one starts.
            if (text.equals(context.getString(R.string.add_mosaic)) || text.equals(context.getString(R.string.add_dewatermark))) {
                osdIcon.setImageResource(mosaicMode ? R.drawable.vepub_mosaic_square_n : R.drawable.vepub_osd_square_n);
                createNewInfo();
                addItemButton.setEnabled(false);
                deleteItemView.setEnabled(false);
                editItemButton.setEnabled(false);
            } else if (cropView.getVisibility() == View.VISIBLE) { //编辑中：先结束当前条目
                if (currentInfo != null) {
                    endCurrentInfo(videoView.getCurrentPosition());
                    editItemButton.setText(R.string.edit);
                    editItemButton.setEnabled(true);
                    deleteItemView.setEnabled(true);
                }
                osdIcon.setImageResource(mosaicMode ? R.drawable.vepub_mosaic_square_n : R.drawable.vepub_osd_square_n);
                createNewInfo();
            }
        }
    };

    /**
     * 模式单选按钮
     */
    public int[] modeRadioIds = {
            R.id.rb_blur,
            R.id.rb_pixl,
            R.id.rb_osd
    };
    public View.OnClickListener editButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //暂停，显示编辑
            pausePlayback();
            // The trimmed text selects the branch: the cancel string drops the entry, the edit
            // string opens it.
            String text = editItemButton.getText().toString().trim();
            //编辑取消信息
            if (getString(R.string.cancel).equals(text)) {
                if (currentInfo != null) {
                    thumbNailLines.resetEdit();
                    //取消缩略图编辑
                    thumbNailLines.removeById(currentInfo.getId());
                    //判断是否是已经存在的Info
                    MOInfo info = removeInfoById(currentInfo.getId());
                    if (info != currentInfo) {
                        //回退当前的Info情况
                        currentInfo.getObject().remove();
                        videoView.refresh();
                    }
                    currentInfo = null;
                }
                showListMode();
            } else if (getString(R.string.edit).equals(text)) {
                if (currentInfo != null) {
                    //避免位置落在条目边界附近
                    int position = editorHandler.getCurrentPosition();
                    // Pulls the playhead at least minClipLength inside the entry before the panel
                    // opens.
                    if (position > currentInfo.getEnd() - minClipLength) {
                        editorHandler.seekTo(currentInfo.getEnd() - minClipLength);
                    } else if (position < currentInfo.getStart() + minClipLength) {
                        editorHandler.seekTo(currentInfo.getStart() + minClipLength);
                    }
                    // 备份当前
                    deletedList.clear();
                    for (MOInfo info : infoList) {
                        deletedList.add(info.copy());
                    }
                    //显示编辑窗口
                    showEditPanel();
                    if (undoChangeListener != null) {
                        undoChangeListener.onUndoProcess(4);
                    }
                }
            }
        }
    };
    public View.OnClickListener playButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (editorHandler.isPlaying()) {
                pausePlayback();
            } else {
                //播放到结尾时从头开始
                if (Math.abs(editorHandler.getCurrentPosition() - editorHandler.getDuration()) < 300) {
                    editorHandler.seekTo(0);
                }
                if (currentInfo != null && !creatingNew) {
                    // Saves a selected existing entry's crop before playback and keeps it marked
                    // on the strip.
                    saveCropState();
                    thumbNailLines.selectItem(selectedId);
                }
                startPlayback();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Removes a pending refreshRunnable and recycles the strip; models is cleared, so
        // addButtonListener no longer creates entries.
        super.onDestroy();
        thumbsReady = false;
        handler.removeCallbacks(refreshRunnable);
        if (thumbNailLines != null) {
            thumbNailLines.recycle(true);
        }
        models.clear();
    }

    @Override
    public void onDestroyView() {
        // Detaches each listener registered in initViews and setupEditor and takes the crop
        // overlay out of the host's container.
        editorHandler.unregisterEditorPositionListener(positionListener);
        thumbNailLines.setSubtitleThumbNailListener(null);
        subtitleScrollView.removeScrollListener(scrollListener);
        subtitleScrollView.setViewTouchListener(null);
        previewContainer.removeView(cropView);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only resets the icon; playback itself is not paused here.
        showPlayIcon();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the list shows the entries loaded in setupEditor.
        updateTitleVisibility();
        adapter.setData(infoList, -1);
    }



    public void setFragmentHandler(IFragmentHandler fragmentHandler) {
        this.fragmentHandler = fragmentHandler;
    }

    private void loadInfosFromUndo(boolean includeBackup) {
        // Only a backup request clears backupList; otherwise the earlier snapshot is kept.
        if (includeBackup) {
            this.backupList.clear();
        }

        // infoList receives the same instances the undo handler returned, each with its changed
        // flag reset.
        ArrayList<MOInfo> list = EditUndoHandler.getInstance(getContext()).getMoInfos();
        infoList.clear();
        int s = list.size();
        for (int i = 0; i < s; i++) {
            MOInfo info = list.get(i);
            info.resetChanged();
            infoList.add(info);
            if (includeBackup) {
                this.backupList.add(info.copy());
            }
        }
    }
}
