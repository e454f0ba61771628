/*
 * Lets the user place, resize, restyle and time rectangular blur, pixel or third-style regions
 * over a video preview, using a crop overlay added to the editor's preview container, a horizontal
 * timeline of ranged bars and a horizontal item list. Items live in osdInfos. originalOsdInfos is
 * a snapshot taken at load for a full cancel, and selectedCopies is a snapshot taken when the
 * style menu opens, for restoreEdit. Timeline scrolls and touches, bar drags, list scrolls and
 * editor position callbacks all end in seekAndScroll and updateCropVisibility, which keep the time
 * text, bars, list and overlay on the same time. onAttach must supply the editor handler before
 * onCreateView, initViews must run before setupCropView, and onViewCreated then tries to start a
 * new item at the playhead. Leaving through onRightClick publishes the items to TempVideoParams,
 * while the cancel dialog publishes the snapshot instead.
 */
package com.dalrivio.lite.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.DewatermarkObject;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.OSDMOAdapter;
import com.dalrivio.lite.crop.OSDCropView;
import com.dalrivio.lite.demo.RemovewatermarkActivity;
import com.dalrivio.publik.IVideoEditorHandler;
import com.dalrivio.publik.TempVideoParams;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.fragment.IWindowFocusChangedCallback;
import com.dalrivio.publik.fragment.RBaseFragment;
import com.dalrivio.publik.fragment.helper.IFragmentHandler;
import com.dalrivio.publik.listener.ExitListener;
import com.dalrivio.publik.listener.OnItemClickListener;
import com.dalrivio.publik.listener.VideoHandleListener;
import com.dalrivio.publik.model.MOInfo;
import com.pelvovik.mvp.model.MOFragmentModel;
import com.dalrivio.publik.ui.IThumbLineListener;
import com.dalrivio.publik.ui.SubInfo;
import com.dalrivio.publik.ui.edit.OSDThumbNailLines;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.DateTimeUtils;
import com.dalrivio.publik.utils.ScrollHandler;
import com.pelvovik.utils.StringUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.widgets.IViewTouchListener;
import com.dalrivio.publik.widgets.ScrollViewListener;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class OSDToolFragment extends RBaseFragment implements IWindowFocusChangedCallback {
    /**
     * Margin in ms that onActionMove keeps between the playhead and the start or end of the item
     * under it.
     */
    public final int minClipDuration = 30;
    /**
     * Placeholder until setupCropView reads the editor duration; timeToPixel divides by it, so it
     * must not be zero.
     */
    public int totalDuration = 1000;
    /**
     * Id of the item picked in the list or on the preview; -1 means no item is selected.
     */
    public int selectedId = -1;
    /**
     * dragPosition is the time of the last seek made while an edge handle was dragged. A new seek
     * happens only once the edge is at least dragStep ms away from it.
     */
    public int dragPosition;
    public int dragStep = 50;
    /**
     * Preview size in pixels, used to scale the normalized item rectangles to overlay pixels;
     * setupCropView replaces these placeholders with the container size.
     */
    public int videoViewWidth = 1024;
    public int videoViewHeight = 1024;
    /**
     * True while a timeline bar is being dragged; updateCropVisibility does nothing until
     * onTouchUp clears it.
     */
    public boolean thumbDragging = false;
    public ArrayList<MOInfo> osdInfos = new ArrayList<>();
    /**
     * Copies taken by loadOsdInfos(true); cancelEdit(false) and the cancel dialog restore items
     * from them.
     */
    public ArrayList<MOInfo> originalOsdInfos = new ArrayList<>();
    /**
     * Copies taken by backupSelection when the style menu opens; restoreEdit pairs them with
     * osdInfos by index.
     */
    public ArrayList<MOInfo> selectedCopies = new ArrayList<>();
    /**
     * Style models from MOFragmentModel. selectStyle uses index 0 for blur, 1 for pixel and 2 for
     * the third style, and adding or editing needs at least three of them.
     */
    public List<MOFragmentModel.MOModel> styleModels = new ArrayList<>();
    /**
     * Playhead time in ms, set only through setCurrentTime; onTouchSelect uses it to test which
     * items are visible.
     */
    public int currentTime;
    public int styleType;
    public MOInfo editingInfo;
    public int editingId;
    /**
     * Set by applyInfo; while true, updateCropVisibility adopts the item found for selectedId as
     * editingInfo.
     */
    public boolean editingExisting = false;
    /**
     * Marks that items changed; onBackPressed uses it to decide whether an untouched single new
     * item may be dropped.
     */
    public boolean dirty = false;
    /**
     * True while a freshly added item is being timed. During that time, playback extends its bar
     * and updateCropVisibility is skipped.
     */
    public boolean editingNew = false;
    /**
     * True while the style menu is open; it switches onRightClick between saving the item and
     * leaving the fragment.
     */
    public boolean editMode = false;
    /**
     * Result of the last onTouchSelect: whether the tap fell within 50 px of any visible item.
     */
    public boolean touchInside = false;
    /**
     * When true, applyEditingInfo highlights list row 0; the add button clears it so the row of
     * the item being edited is highlighted instead.
     */
    public boolean autoSelectFirst = true;
    /**
     * Set once refreshRunnable has filled the bars, so setupCropView does not post it again.
     */
    public boolean refreshPending = false;
    /**
     * Set when the editor reports it is prepared; playback completion rewinds only after that.
     */
    public boolean playerReady = false;
    /**
     * When set and no item exists at the playhead, setupCropView returns before its final menu
     * reset. onBackPressed drops a single untouched item.
     */
    public boolean singleNewMode = false;
    /**
     * Chooses the style model for a new item: index 1 with the strength bar disabled, or index 2.
     */
    public boolean useDefaultStyle = true;
    /**
     * List row last scrolled to center, so seekAndScroll recenters only when the row changes.
     */
    public int lastScrollIndex;
    /**
     * Item rectangle taken when the item is selected; saveEditingInfo writes the overlay rectangle
     * back only if it differs from this.
     */
    public RectF originalRect = null;
    public RemovewatermarkActivity activity = null;

    public VideoHandleListener videoHandleListener;
    public IVideoEditorHandler editorHandler;
    public IFragmentHandler fragmentHandler;
    public RecyclerView recyclerView;
    public OSDMOAdapter adapter;
    public ScrollHandler scrollHandler;
    public ImageView addItemButton;
    public TextView addProgressText;
    public TextView totalDurationText;
    public LinearLayout addOsdButton;
    public Button cancelButton;
    public Button sureButton;
    public SeekBar strengthBar;
    public TextView strengthText;
    public RelativeLayout osdBarLayout;
    public View addLayoutTool;
    public View osdMenuLayout;
    public ImageView blurButton;
    public ImageView pixelButton;
    public ImageView osdButton;
    public ImageView playerStateIcon;
    public TimelineHorizontalScrollView timelineScrollView;
    public OSDThumbNailLines thumbNailLines;
    public OSDCropView cropView;
    public VirtualVideoView videoView;
    public FrameLayout previewContainer;
    public ExitListener exitListener;
    public VirtualVideo virtualVideo;

    /**
     * The callback handles no messages; the handler is used only to post refreshRunnable after a
     * delay and to remove it in onDestroy.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    });

    /**
     * Shared by the three style buttons; selectStyle tells them apart by view id.
     */
    public View.OnClickListener styleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectStyle(v.getId());
        }
    };

    /**
     * Touches on the timeline scroll view. Each one seeks the editor and then resyncs the timeline
     * and the overlay.
     */
    public IViewTouchListener viewTouchListener = new IViewTouchListener() {
        @Override
        public void onActionDown() {
            // Pauses first so playback does not move the playhead while the user drags.
            pausePlayer();
            // While a new item is being timed, a touch only pauses and leaves the playhead where
            // it is.
            if (editingNew) {
                return;
            }
            int timeStamp = timelineScrollView.getProgress();
            editorHandler.seekTo(timeStamp);
            setTimelineProgress(timeStamp);
            updateTimelineScroll(timeStamp);
        }

        @Override
        public void onActionMove() {
            int progress = timelineScrollView.getProgress();
            // Clamps the scroll progress to the video: -40 becomes 0, and a progress past the
            // duration becomes the duration.
            int timeStamp = Math.max(0, Math.min(editorHandler.getDuration(), progress));
            editorHandler.seekTo(timeStamp);
            setTimelineProgress(timeStamp);
            updateTimelineScroll(timeStamp);

            // Finds the item that covers this time, if there is one, and keeps it as the edit
            // target only while the overlay is hidden.
            MOInfo info = (MOInfo) Utils.findByTime(osdInfos, timeStamp, -1);
            if (info != null) {
                if (cropView.getVisibility() == View.GONE) {
                    editingInfo = info;
                    int currentPosition = editorHandler.getCurrentPosition();
                    // Keeps the playhead at least minClipDuration inside the item. For a range of
                    // 1000 to 5000, position 4990 seeks to 4970 and position 1010 seeks to 1030.
                    int end = editingInfo.getEnd() - minClipDuration;
                    if (currentPosition > end) {
                        editorHandler.seekTo(end);
                    } else if (currentPosition < editingInfo.getStart() + minClipDuration) {
                        editorHandler.seekTo(editingInfo.getStart() + minClipDuration);
                    }
                }
            } else {
                editingInfo = null;
            }
        }

        @Override
        public void onActionUp() {
            // Lets the scroll view run its idle callback, then snaps the time text, the list and
            // the overlay to the final clamped position.
            timelineScrollView.scheduleIdleCallback(); // 触摸结束
            int progress = timelineScrollView.getProgress();
            int timeStamp = Math.max(0, Math.min(editorHandler.getDuration(), progress));
            setTimelineProgress(timeStamp); // 确保时间轴与最终位置同步
            updateTimelineScroll(timeStamp);
        }
    };

    /**
     * Reports drags on the timeline bars. startTime and endTime hold the last range reported, and
     * touchId holds the id of the bar being dragged, reset to 0 on release.
     */
    public IThumbLineListener thumbLineListener = new IThumbLineListener() {
        public int startTime;
        public int endTime;
        public boolean seeked;
        public int touchId;

        @Override
        public void onTimeChanged(int id, int start, int end) {
            touchId = id;
            seeked = false;
            dirty = true;
            startTime = start;
            endTime = end;
            int correctTimeStamp = editorHandler.getEditor().getCorrectTimeStamp(start);
            if (editorHandler != null) {
                int progress = timelineScrollView.getProgress();
                int pressedThumb = thumbNailLines.getPressedThumb();
                // Pressed thumb 1 is handled as the start edge and 2 as the end edge, because
                // onTouchUp seeks near startTime or endTime for them. Any other value returns
                // early here, and 0 also seeks the preview to the scroll progress.
                if (pressedThumb != 1 && pressedThumb != 2) {
                    thumbDragging = true;
                    if (pressedThumb == 0) {
                        editorHandler.seekTo(progress);
                        setCurrentTime(progress);
                    }
                    seeked = true;
                    return;
                }
                thumbDragging = true;
                setCurrentTime(progress);
                // Seeks only after the edge moves at least dragStep from the last seek. With a
                // step of 50 and a last seek at 1000, a start at 1030 does not seek; at 1060 the
                // preview seeks 50 ms past the corrected start, so the frame shown lies inside the
                // range.
                if (Math.abs(dragPosition - startTime) >= dragStep && pressedThumb == 1) {
                    dragPosition = correctTimeStamp;
                    editorHandler.seekTo(dragPosition + dragStep);
                }
                // The end edge is handled the same way, except the preview seeks 50 ms before the
                // end.
                if (Math.abs(dragPosition - endTime) >= dragStep && pressedThumb == 2) {
                    dragPosition = end;
                    editorHandler.seekTo(dragPosition - dragStep);
                }
            }
        }

        @Override
        public void onDown() {
            pausePlayer();
            if (activity != null) {
                activity.hidePopupTips();
            }
        }

        @Override
        public void onTouchUp() {
            int pressedThumb = thumbNailLines.getPressedThumb();
            // On release, seeks half a step inside the dragged edge: a start at 2000 seeks to
            // 2025, and an end at 6000 seeks to 5975.
            if (pressedThumb == 1) {
                editorHandler.seekTo(startTime + dragStep / 2);
            } else if (pressedThumb == 2) {
                editorHandler.seekTo(endTime - dragStep / 2);
            }
            thumbDragging = false;
            int currentPosition = editorHandler.getCurrentPosition();
            // Writes the new range into the dragged item's effect object in seconds, through ms2s,
            // after attaching it to the current video and view. It then refreshes the preview.
            int index = findIndex(touchId);
            if (index >= 0) {
                MOInfo info = osdInfos.get(index);
                editingInfo = info;
                if (info != null && touchId == info.getId()) {
                    if (editorHandler != null && editorHandler.isPlaying()) {
                        pausePlayer();
                    }
                    updatePreviewPosition(currentPosition);
                    try {
                        info.getObject().setVirtualVideo(virtualVideo, videoView);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                    info.getObject().setTimelineRange(Utils.ms2s(startTime), Utils.ms2s(endTime));
                    videoView.refresh();
                    osdInfos.set(index, info);
                }
            }
            // Shows the overlay only if the playhead lies within the dragged item's range, ends
            // included.
            int touchIndex = findIndex(touchId);
            if (touchIndex >= 0) {
                MOInfo info = osdInfos.get(touchIndex);
                if (info.getStart() <= currentPosition && currentPosition <= info.getEnd()) {
                    cropView.setVisibility(View.VISIBLE);
                } else {
                    cropView.setVisibility(View.GONE);
                }
            }
            touchId = 0;
        }
    };

    public IVideoEditorHandler.EditorPreviewPositionListener editorPreviewPositionListener =
            new IVideoEditorHandler.EditorPreviewPositionListener() {
        @Override
        public void onEditorPreviewComplete() {
            // Rewinds when playback completes, but only after the editor has reported it is
            // prepared.
            if (playerReady) {
                seekToStart();
            }
        }

        @Override
        public void onEditorPrepared() {
            if (editorHandler != null) {
                playerReady = true;
            }
        }

        @Override
        public void onEditorGetPosition(int position, int duration) {
            // Keeps the timeline, the list and the overlay in step with playback.
            updatePreviewPosition(position);
            // 新建时播放过程中延长当前条目的结束时间
            if (editingNew && editingInfo != null && editingInfo.getStart() < position) {
                // A new item grows with playback: start 2000 and position 3500 give a bar from
                // 2000 to 3500.
                thumbNailLines.updateSub(editingInfo.getId(), editingInfo.getStart(), position);
            }
        }
    };

    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Rebuilds every timeline bar from osdInfos, using each item's start, end and id.
            ArrayList<SubInfo> list = new ArrayList<>();
            int size = osdInfos.size();
            for (int i = 0; i < size; i++) {
                list.add(new SubInfo(osdInfos.get(i).getStart(), osdInfos.get(i).getEnd(), osdInfos.get(i).getId()));
            }
            thumbNailLines.setData(list);
            refreshPending = true;
        }
    };

    // 监听时间轴滚动，更新预览进度
    public ScrollViewListener scrollListener = new ScrollViewListener() {
        // Follows scrolls made by code, or by the user when no bar handle is pressed and nothing
        // is playing, so the timeline does not fight playback or a bar drag.
        @Override
        public void onScrollChanged(View scrollView, int lastX, int lastY, boolean fromUser) {
            // 判断是否是手动滑动导致的
            if (!fromUser || (thumbNailLines.getPressedThumb() == 0 && !editorHandler.isPlaying())) {
                // getScrollProgress picks the time source for this seek.
                int progress = getScrollProgress();
                editorHandler.seekTo(progress);
                seekAndScroll(progress, false);
                updateTimelineScroll(progress);
            }
        }

        @Override
        public void onActionDown(View scrollView, int x, int y, boolean fromUser) {
            int progress = getScrollProgress();
            int timeStamp = Math.max(0, Math.min(editorHandler.getDuration(), progress));
            // The time text is updated on every down, but the seek happens only under the same
            // condition as onScrollChanged.
            if (!fromUser
                    || (thumbNailLines.getPressedThumb() == 0 && !editorHandler.isPlaying())) {
                editorHandler.seekTo(timeStamp);
                updateTimelineScroll(timeStamp);
            }
            setTimelineProgress(timeStamp);
            // After the first down, getScrollProgress reads the scroll view instead of the player;
            // onCreateView resets this flag.
            if (!isPending) {
                isPending = true;
            }
        }

        @Override
        public void onScrollEnd(View scrollView, int x, int y, boolean fromUser) {
            int progress = getScrollProgress();
            int timeStamp = Math.max(0, Math.min(editorHandler.getDuration(), progress));
            if (!fromUser
                    || (thumbNailLines.getPressedThumb() == 0 && !editorHandler.isPlaying())) {
                pausePlayer();
                editorHandler.seekTo(timeStamp);
                seekAndScroll(timeStamp, false);
                updateTimelineScroll(timeStamp);
                // A scroll that ends while a new item is being timed closes that item at the
                // view's current position.
                if (editingNew && editingInfo != null) {
                    mathVideoPosition(videoView.getCurrentPosition());
                }
            }
        }

        // Returns the scroll view's progress once a touch has happened, and the player position
        // before that.
        public final int getScrollProgress() {
            if (isPending) {
                return timelineScrollView.getProgress();
            }
            return editorHandler.getCurrentPosition();
        }
    };

    public View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Does nothing unless all three style models are loaded, and refuses a fifth item with
            // a toast.
            if (styleModels.size() < 3) {
                return;
            }
            if (osdInfos.size() >= 4) {
                showToastRes(R.string.veliteuisdk_maxadd_4);
                return;
            }
            if (editorHandler != null && editorHandler.isPlaying()) {
                pausePlayer();
            }
            // Clears autoSelectFirst so the list highlights the new item's own row instead of row
            // 0.
            autoSelectFirst = false;
            addNewOsd();
        }
    };

    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            restoreEdit(false);
        }
    };

    public View.OnClickListener sureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saves the item being edited, then reselects it through editingId. editingId must
            // still name an item in osdInfos.
            onSureClick();
            selectInfo(osdInfos.get(findIndex(editingId)));
        }
    };

    public View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (editorHandler.isPlaying()) {
                pausePlayer();
                return;
            }
            // Within 300 ms of the end, playback restarts from 0. For a duration of 10000,
            // position 9800 seeks to 0 before starting.
            if (Math.abs(editorHandler.getCurrentPosition() - editorHandler.getDuration()) < 300) {
                // 当前时间即是结束时间，播放需要置位0
                editorHandler.seekTo(0);
            }
            if (activity != null) {
                activity.hidePopupTips();
            }
            startPlayer();
        }
    };

    /**
     * The two flags travel in the argument bundle, so they survive the fragment being recreated.
     */
    public static OSDToolFragment newInstance(boolean goneBottomMenu, boolean smallFunction) {
        OSDToolFragment fragment = new OSDToolFragment();
        Bundle args = new Bundle();
        args.putBoolean("Small_function", smallFunction);
        args.putBoolean("param_gone_bottom_menu", goneBottomMenu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both VideoHandleListener and IVideoEditorHandler; otherwise
        // these casts throw ClassCastException.
        videoHandleListener = (VideoHandleListener) getActivity();
        editorHandler = (IVideoEditorHandler) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        identityString = "OSDToolFragment";
        tag = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes getScrollProgress use the player position until the timeline is first touched.
        isPending = false;
        rootView = inflater.inflate(R.layout.veliteuisdk_fragment_osd_layout_tool, container, false);
        strengthBar = (SeekBar) getChildView(R.id.sbarStrength);
        strengthText = (TextView) getChildView(R.id.sbarText);
        osdBarLayout = (RelativeLayout) getChildView(R.id.osdBarLayout);
        previewContainer = editorHandler.getContainer();
        // Style models are sized from the preview container's current width and height.
        styleModels = new MOFragmentModel(previewContainer.getWidth(), previewContainer.getHeight()).getModelList();
        strengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public boolean fromUser = false;
            public int lastProgress = -1;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean user) {
                fromUser = user;
                if (user) {
                    // Writes the strength only when it moves more than 5 from the last value
                    // written. From 40, a progress of 44 is skipped and 46 is written;
                    // onStopTrackingTouch always writes the final value.
                    if (editingInfo != null && Math.abs(lastProgress - progress) > 5) {
                        lastProgress = progress;
                        // Adding 0f forces float division, so 46 with a maximum of 100 gives 0.46
                        // instead of 0.
                        editingInfo.setValue(progress / (strengthBar.getMax() + 0f));
                    }
                    strengthText.setText(progress + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (fromUser && editingInfo != null) {
                    editingInfo.setValue(seekBar.getProgress() / (strengthBar.getMax() + 0f));
                }
            }
        });
        // initViews must run first, because setupCropView uses the menu layouts, the bars and the
        // scroll view it binds.
        initViews();
        setupCropView();
        timelineScrollView.setTag("osdtool");
        int currentPostion = editorHandler.getCurrentPosition();
        // Puts the timeline and the time text at the editor's current position before the view is
        // shown.
        timelineScrollView.scrollToOffset(timeToPixel(currentPostion), false);
        seekAndScroll(currentPostion, false);
        return rootView;
    }

    private void initViews() {
        titleView = (TextView) getChildView(R.id.tvTitles);
        recyclerView = (RecyclerView) getChildView(R.id.recyclerView);
        addOsdButton = (LinearLayout) getChildView(R.id.add_osd_btn);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new OSDMOAdapter(getContext(), Glide.with(this));
        adapter.setOnItemClickListener(new OnItemClickListener<MOInfo>() {
            @Override
            public void onItemClick(int position, MOInfo item) {
                // Restores full alpha on the overlay's drawable at index 1 while the style menu is
                // hidden.
                if (osdMenuLayout.getVisibility() == View.GONE) {
                    ((Drawable) cropView.drawables.get(1)).setAlpha(255);
                }
                if (editorHandler.isPlaying()) {
                    pausePlayer();
                }
                selectedId = item.getId();
                int currentPosition = editorHandler.getCurrentPosition();
                // Seeks to the position getLinePosition returns for this item, and only when it
                // differs from the current one.
                int linePosition = getLinePosition(currentPosition, item);
                if (currentPosition != linePosition) {
                    editorHandler.seekTo(linePosition);
                }
                updatePreviewPosition(linePosition);

                applyInfo(item);

                // applyInfo has just made this item editingInfo, so its style and id are recorded
                // here.
                styleType = editingInfo.getStyleId();
                editingId = editingInfo.getId();
            }
        });
        // Scrolling the list seeks the player and moves the timeline. scrolling is true, so
        // seekAndScroll does not recenter the list while the user scrolls it.
        scrollHandler = new ScrollHandler(recyclerView, linearLayoutManager, adapter, new ScrollHandler.ICallBack() {
            @Override
            public void onProgress(int progress) {
                // 拖动 RecyclerView 更新时间轴
                if (editorHandler != null) {
                    editorHandler.seekTo(progress);
                }
                updateProgressFromTimeline(progress, true);
            }
        });
        scrollHandler.attach();
        adapter.setThumbProvider(new OSDMOAdapter.IThumb() {
            @Override
            public int getThumbResId(int styleId) {
                return getThumbIcon(styleId);
            }
        });
        recyclerView.setAdapter(adapter);
        // The list stays hidden until mathVideoPosition finishes a new item.
        recyclerView.setVisibility(View.GONE);
        addItemButton = (ImageView) getChildView(R.id.btn_add_item);
        addProgressText = (TextView) getChildView(R.id.tvAddProgress);
        totalDurationText = (TextView) getChildView(R.id.tv_total_duration);
        addLayoutTool = getChildView(R.id.add_layout_tool);
        osdMenuLayout = getChildView(R.id.osd_menu_layout_tool);
        playerStateIcon = (ImageView) getChildView(R.id.ivPlayerState);

        cancelButton = (Button) getChildView(R.id.btnCancel);
        cancelButton.setOnClickListener(cancelClickListener);
        sureButton = (Button) getChildView(R.id.btnSure);
        sureButton.setOnClickListener(sureClickListener);
        addItemButton.setOnClickListener(addClickListener);
        timelineScrollView = (TimelineHorizontalScrollView) getChildView(R.id.priview_subtitle_line);
        timelineScrollView.setEnabled(true);
        thumbNailLines = (OSDThumbNailLines) getChildView(R.id.subline_view);
        // The bars can overlap, are not animated, and follow the timeline scroll view.
        thumbNailLines.setEnableRepeat(true);
        thumbNailLines.setEnableAnim(false);
        thumbNailLines.setScrollView(timelineScrollView);
        thumbNailLines.setNeedOverall(true);
        thumbNailLines.setSceneList(videoHandleListener.getSceneList());
        // In small mode the bars use a compact layout and the play button is shown.
        if (smallFunction) {
            thumbNailLines.enableSmallMode();
            playerStateIcon.setVisibility(View.VISIBLE);
        }

        thumbNailLines.setSubtitleThumbNailListener(thumbLineListener);
        blurButton = (ImageView) getChildView(R.id.rb_blur);
        pixelButton = (ImageView) getChildView(R.id.rb_pixl);
        osdButton = (ImageView) getChildView(R.id.rb_osd);

        blurButton.setOnClickListener(styleClickListener);
        pixelButton.setOnClickListener(styleClickListener);
        osdButton.setOnClickListener(styleClickListener);

        playerStateIcon.setOnClickListener(playClickListener);
        timelineScrollView.addScrollListener(scrollListener);
        timelineScrollView.setViewTouchListener(viewTouchListener);
        totalDurationText.setText(DateTimeUtils.stringForMillisecondTime(editorHandler.getDuration(), true, true));
        Drawable deleteDrawable = ContextCompat.getDrawable(context, R.drawable.veliteuisdk_ic_watermark_delete);
        deleteDrawable.setBounds(0, 0, deleteDrawable.getMinimumWidth(), deleteDrawable.getMinimumHeight());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Shows or hides the hint, clears the list selection, then tries to start a new item at
        // the playhead.
        updateEmptyHint();
        adapter.setItems(osdInfos, -1);
        addNewOsd();
    }

    private int findIndex(int id) {
        // Index of the item with this id in osdInfos; callers treat a negative result as not
        // found.
        return Utils.getIndex(osdInfos, id);
    }

    private int timeToPixel(long timeMs) {
        // Scales a time in ms by the thumb width over totalDuration to get the timeline scroll
        // offset.
        return (int) (timeMs * (thumbNailLines.getThumbWidth() / totalDuration));
    }

    private void setupCropView() {
        // Reads the video, view, duration and preview size from the editor before the overlay is
        // built.
        virtualVideo = editorHandler.getEditorVideo();
        videoView = editorHandler.getEditor();
        totalDuration = editorHandler.getDuration();
        editingNew = false;
        videoViewWidth = previewContainer.getWidth();
        videoViewHeight = previewContainer.getHeight();
        // A new overlay is created for each view and added to the preview container; onDestroyView
        // removes it again.
        cropView = new OSDCropView(context);
        cropView.setOverlayShadowColor(0);
        cropView.setEnableDrawSelectionFrame(false);
        cropView.setVisibility(View.GONE);
        cropView.setTouchListener(new OSDCropView.ITouchListener() {
            @Override
            public void onTouchDown() {
                if (editorHandler != null && editorHandler.isPlaying()) {
                    pausePlayer();
                }
                if (activity != null) {
                    activity.hidePopupTips();
                }
            }

            @Override
            public void onMove() {
                onCropChanged();
            }

            @Override
            public void onTouchUp() {
                onCropChanged();
            }
        });
        cropView.setEdgeListener(new OSDCropView.EdgeListener() {
            @Override
            public void onEdit() {
                // Opening the style menu needs all three style models. The current items are
                // copied first, so restoreEdit can undo the menu's changes.
                if (styleModels.size() < 3) {
                    return;
                }
                if (editorHandler != null && editorHandler.isPlaying()) {
                    pausePlayer();
                }
                backupSelection(osdInfos);
                selectCurrentInfo();
            }

            @Override
            public void onDelete() {
                pausePlayer();
                if (editingInfo != null) {
                    // removeById returns the removed item. If that is not editingInfo itself,
                    // editingInfo's effect is removed and the preview refreshed here, so its
                    // effect does not stay in the preview.
                    if (removeById(editingInfo.getId()) != editingInfo) {
                        // 比较引用避免二次移除
                        editingInfo.getObject().remove();
                        videoView.refresh();
                    }
                    editingInfo = null;
                }
                videoView.refresh();
                adapter.setItems(osdInfos, -1);
                thumbNailLines.stopSelect();
                editingExisting = false;
                if (osdMenuLayout.getVisibility() == View.VISIBLE) {
                    osdMenuLayout.setVisibility(View.GONE);
                    addLayoutTool.setVisibility(View.VISIBLE);
                    ((Drawable) cropView.drawables.get(1)).setAlpha(255);
                    // 只保留仍存在的条目的备份
                    ArrayList<MOInfo> isCopyInfos = new ArrayList<>();
                    for (int i = 0; i < osdInfos.size(); i++) {
                        for (int j = 0; j < selectedCopies.size(); j++) {
                            if (osdInfos.get(i).getId() == selectedCopies.get(j).getId()) {
                                isCopyInfos.add(selectedCopies.get(j));
                            }
                        }
                    }
                    backupSelection(isCopyInfos);
                    restoreEdit(true);
                }
            }
        });
        cropView.setisOSDListener(new OSDCropView.isOSDListener() {
            @Override
            public void onSelect(float x, float y) {
                onTouchSelect(x, y);
            }

            @Override
            public void onBlank(float x, float y) {
                // A tap on blank space ends the edit only if it was not within 50 px of a visible
                // item.
                if (!touchInside) {
                    resetEditState();
                }
            }
        });
        previewContainer.addView(cropView);
        osdMenuLayout.setVisibility(View.GONE);
        addLayoutTool.setVisibility(View.VISIBLE);
        // Loads the items and takes the cancel snapshot, then sizes the timeline strip for the
        // video.
        loadOsdInfos(true);
        centerTimeline();
        setPlayIcon(R.drawable.veliteuisdk_tool_edit_music_play);
        // From here on, editor position updates drive onEditorGetPosition until onDestroyView
        // unregisters the listener.
        editorHandler.registerPositionListener(editorPreviewPositionListener);
        if (!refreshPending) {
            // Fills the bars after 100 ms; the runnable sets refreshPending so this is posted
            // once.
            handler.postDelayed(refreshRunnable, 100L);
        }
        thumbNailLines.setCantouch(true);
        thumbNailLines.setMoveItem(true);
        int position = editorHandler.getCurrentPosition();
        boolean findInfo = hasItems(osdInfos, position);
        // In single-new mode with no item at the playhead, returns before the menu reset below.
        if (singleNewMode && !findInfo) {
            return;
        }
        osdMenuLayout.setVisibility(View.GONE);
        singleNewMode = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        showPlayIcon();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending bar refresh before the bars are released.
        refreshPending = false;
        handler.removeCallbacks(refreshRunnable);
        if (thumbNailLines != null) {
            thumbNailLines.release(true);
        }
        styleModels.clear();
    }

    @Override
    public void onDestroyView() {
        // Detaches the listeners and the overlay that setupCropView and initViews attached.
        editorHandler.unregisterPositionListener(editorPreviewPositionListener);
        thumbNailLines.setSubtitleThumbNailListener(null);
        timelineScrollView.removeScrollListener(scrollListener);
        timelineScrollView.setViewTouchListener(null);
        previewContainer.removeView(cropView);
        super.onDestroyView();
    }

    /**
     * 选中与空白
     */
    public boolean onTouchSelect(float x, float y) {
        // Selects the smallest visible item under the tap and reports whether the tap was within
        // 50 px of any visible item. Rectangles are normalized and are scaled to preview pixels
        // for the test.
        touchInside = false;
        new RectF(0.0F, 0.0F, 0.0F, 0.0F);
        ArrayList<MOInfo> infos = this.osdInfos;
        if (infos.size() <= 0) {
            return touchInside;
        }
        // 统计当前时间下包含触摸点的条目数
        int hitCount = 0;
        // An item counts only if the point lies in its rectangle and currentTime lies within its
        // range, ends included.
        for (int i = 0; i < infos.size(); i++) {
            RectF showRectF = infos.get(i).getShowRectF();
            float left = showRectF.left * videoViewWidth;
            float top = showRectF.top * videoViewHeight;
            float right = showRectF.right * videoViewWidth;
            float bottom = showRectF.bottom * videoViewHeight;
            if (left <= x && x <= right && top <= y && bottom >= y) {
                int start = infos.get(i).getStart();
                if (start <= currentTime && currentTime <= infos.get(i).getEnd()) {
                    hitCount++;
                }
            }
        }
        // 多个重叠时选面积最小的
        float minArea = 983040.0F;
        int selectIndex = -1;
        for (int i = 0; i < infos.size(); i++) {
            RectF showRectF = infos.get(i).getShowRectF();
            float left = showRectF.left * videoViewWidth;
            float top = showRectF.top * videoViewHeight;
            float right = showRectF.right * videoViewWidth;
            float bottom = showRectF.bottom * videoViewHeight;
            if (left <= x && x <= right && top <= y && bottom >= y) {
                int start = infos.get(i).getStart();
                if (start <= currentTime && currentTime <= infos.get(i).getEnd()) {
                    // With a single hit, that item is selected without comparing areas.
                    if (hitCount >= 2) {
                        float area = infos.get(i).getShowRectF().width()
                                * infos.get(i).getShowRectF().height();
                        if (area < minArea) {
                            selectIndex = i;
                            minArea = area;
                        }
                    } else {
                        selectIndex = i;
                    }
                }
            }
            // The 50 px margin lets a tap just outside an item keep the edit, so onBlank does not
            // reset it.
            if (left - 50.0F <= x && x <= right + 50.0F && top - 50.0F <= y && bottom + 50.0F >= y) {
                int start = infos.get(i).getStart();
                if (start <= currentTime && currentTime <= infos.get(i).getEnd()) {
                    touchInside = true;
                }
            }
        }
        // With no hit, the selection is left unchanged.
        if (selectIndex != -1) {
            selectInfo(infos.get(selectIndex));
            updateStyleButtons();
        }
        return touchInside;
    }

    public final void backupSelection(ArrayList<MOInfo> infos) {
        // Replaces the previous snapshot with a copy of each given item, in list order.
        selectedCopies.clear();
        for (int i = 0; i < infos.size(); i++) {
            selectedCopies.add(infos.get(i).copy());
        }
    }

    public final void selectCurrentInfo() {
        // Saves the current item's overlay rectangle first, then switches to the item named by
        // selectedId, which must be in osdInfos, and opens the style menu for it.
        if (editingInfo != null) {
            saveEditingInfo();
        }
        editingInfo = osdInfos.get(findIndex(selectedId));
        showStyleMenu();
        editingInfo.getObject().quitEditCaptionMode(true);
        videoView.refresh();
        saveInfo(editingInfo);
    }

    //点击最下面提示，添加一个新的osd
    private void addNewOsd() {
        // Saves the item being edited, then rejects positions too close to the end. checkTimeValid
        // shows the toast.
        if (editingInfo != null) {
            saveEditingInfo();
        }
        int position = editorHandler.getCurrentPosition();
        if (!checkTimeValid(position, true)) {
            return;
        }
        editingNew = true;
        editingInfo = new MOInfo();
        try {
            editingInfo.getObject().setVirtualVideo(virtualVideo, videoView);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        editingInfo.setId(Utils.getRandomId());
        // The new item starts 10 ms before the playhead when possible: 2000 becomes 1990, while 5
        // stays 5.
        int start = position - 10;
        if (start > 0) {
            position = start;
        }
        // The provisional range runs to the video's end, converted from seconds to ms; the bar
        // starts only 10 ms long.
        editingInfo.setTimelineRange(position, Utils.s2ms(videoView.getDuration()), false);
        thumbNailLines.addSub(position, position + 10, "", editingInfo.getId());
        MOFragmentModel.MOModel model;
        if (useDefaultStyle) {
            model = styleModels.get(1);
            strengthBar.setEnabled(false);
        } else {
            model = styleModels.get(2);
        }
        editingInfo.setStyleId(model.getType().ordinal());
        // prepareEdit sets editMode. onRightClick then takes its save path, which closes the range
        // and puts the bar over the new item's full range.
        prepareEdit();
        editingInfo.getObject().quitEditCaptionMode(true);
        videoView.refresh();
        saveInfo(editingInfo);
        onRightClick();
        // saveInfo inserts new items at index 0, so this reselects the item just added.
        selectInfo(osdInfos.get(0));
        ((Drawable) cropView.drawables.get(1)).setAlpha(255);
    }

    private void setTimelineProgress(int position) {
        seekAndScroll(position, false);
    }

    public final void selectStyle(int id) {
        // Removes the current effect before applyStyleModel applies the chosen model.
        editingInfo.getObject().remove();
        // Strength as an integer percent: a value of 0.46 shows 46.
        int value = (int) Math.floor(editingInfo.getValue() * 100.0F);
        // Each button shows the selection background only when its id matches. An id matching none
        // clears all three buttons and applies no model.
        if (id == R.id.rb_blur) {
            blurButton.setImageResource(R.drawable.veliteuisdk_qsy_bg_select);
            applyStyleModel(styleModels.get(0));
            osdBarLayout.setVisibility(View.VISIBLE);
            strengthBar.setProgress(value);
            strengthText.setText("" + value);
        } else {
            blurButton.setImageDrawable(null);
        }
        if (id == R.id.rb_pixl) {
            pixelButton.setImageResource(R.drawable.veliteuisdk_qsy_bg_select);
            applyStyleModel(styleModels.get(1));
            osdBarLayout.setVisibility(View.VISIBLE);
            strengthBar.setProgress(value);
            strengthText.setText("" + value);
        } else {
            pixelButton.setImageDrawable(null);
        }
        if (id == R.id.rb_osd) {
            osdButton.setImageResource(R.drawable.veliteuisdk_qsy_bg_select);
            applyStyleModel(styleModels.get(2));
            // The third style has no strength, so the bar is hidden but keeps its space.
            osdBarLayout.setVisibility(View.INVISIBLE);
        } else {
            osdButton.setImageDrawable(null);
        }
        if (editingInfo != null) {
            editingInfo.getObject().quitEditCaptionMode(true);
        }
    }

    private void setCurrentTime(int time) {
        currentTime = time;
        // Keeps the shown time text equal to currentTime.
        addProgressText.setText(DateTimeUtils.stringForMillisecondTime(time, true, true));
    }

    /**
     * While the overlay is dragged, each move writes its rectangle into the item, saves it and
     * redraws the list while keeping the selected row.
     */
    public final void onCropChanged() {
        if (editingInfo != null) {
            if (editorHandler != null && editorHandler.isPlaying()) {
                pausePlayer();
            }
            editingInfo.setShowRectF(cropView.getCropF());
            editingInfo.getObject().quitEditCaptionMode(true);
            saveInfo(editingInfo);
            adapter.setItems(osdInfos, adapter.getSelectedPosition());
        }
    }

    public final void onSureClick() {
        // Saves with the video's full length in ms, then clears the edit and the list selection.
        showLoadingAndSave(Utils.s2ms(videoView.getDuration()), false);
        editingInfo = null;
        enableRightButton();
        updateEmptyHint();
        adapter.setItems(osdInfos, -1);
        dirty = true;
        selectedId = -1;
    }

    public final void showLoadingAndSave(int selectId, boolean isscroll) {
        // saveEdit runs synchronously and closes this dialog at its end.
        SysAlertDialog.showLoadingDialog(context, R.string.veliteuisdk_isloading);
        saveEdit(selectId, isscroll);
    }

    public final void stopEdit(boolean changed) {
        // Hides the overlay and saves the item. Only a changed edit redraws the bars.
        hideCrop();
        applyEditing(changed);
        if (changed) {
            thumbNailLines.invalidate();
        }
    }

    private void seekToStart() {
        // Rewinds to 10 ms rather than 0, and moves the timeline scroll offset, the time text and
        // the list to match.
        editorHandler.seekTo(10);
        scrollTimelineTo(10);
        setTimelineProgress(10);
        playerStateIcon.setImageResource(R.drawable.veliteuisdk_tool_edit_music_play);
        adapter.updateTime(10);
    }

    public void showPlayIcon() {
        setPlayIcon(R.drawable.veliteuisdk_tool_edit_music_play);
    }

    /**
     * The style id is the model type's ordinal. The overlay rectangle replaces the item's own only
     * when it is not empty.
     */
    public final void applyStyleModel(MOFragmentModel.MOModel model) {
        if (editingInfo != null && model != null) {
            editingInfo.setStyleId(model.getType().ordinal());
            RectF cropF = cropView.getCropF();
            if (!cropF.isEmpty()) {
                editingInfo.setShowRectF(cropF);
            }
            applyEditingInfo(editingInfo);
        }
    }

    @Override
    public void onLeftClick() {
        // Only an untouched single new item (onBackPressed returns 1) makes this leave directly;
        // the other results are handled inside onBackPressed.
        if (osdMenuLayout.getVisibility() == View.VISIBLE) {
            editMode = false;
        }
        if (onBackPressed() == 1) {
            videoView.refresh();
            cropView.setVisibility(View.GONE);
            fragmentHandler.onBackPressed();
        }
    }

    @Override
    public void onRightClick() {
        // With the menu open, this saves the item. A new item has its bar selected and its end
        // fixed through mathVideoPosition; an existing one is only deselected.
        if (editMode) {
            showLoadingAndSave(Utils.s2ms(videoView.getDuration()), false);
            if (editingNew) {
                if (editingInfo != null) {
                    thumbNailLines.selectSub(editingInfo.getId());
                    long start = editingInfo.getStart();
                    thumbNailLines.updateSubTime(editingInfo.getId(), start, editingInfo.getEnd());
                    addItemButton.setEnabled(true);
                    mathVideoPosition(editingInfo.getEnd() / 1000.0F);
                }
            } else {
                editingInfo = null;
                enableRightButton();
                updateEmptyHint();
                adapter.setItems(osdInfos, -1);
            }
            dirty = true;
        } else {
            // With the menu closed, this saves any pending rectangle, confirms the edit, publishes
            // the items to TempVideoParams and leaves.
            if (editingInfo != null) {
                saveEditingInfo();
                editingInfo = null;
            }
            cropView.setVisibility(View.GONE);
            cancelEdit(true);
            TempVideoParams.getInstance().setMediaObjects(osdInfos);
            fragmentHandler.onBackPressed();
        }
        selectedId = -1;
    }

    public final void showMenu() {
        // Closes the style menu and shows the add toolbar.
        if (osdMenuLayout.getVisibility() == View.VISIBLE) {
            osdMenuLayout.setVisibility(View.GONE);
        }
        if (addLayoutTool.getVisibility() != View.VISIBLE) {
            addLayoutTool.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A duration of -1 takes the range from the item's bar, another negative value ends the item
     * at the playhead, and any other value is used as the end in ms.
     */
    public final void finishEditRange(int duration, boolean fullRange) {
        if (editingInfo == null) {
            return;
        }
        pausePlayer();
        if (-1 == duration) {
            int[] range = thumbNailLines.getRange(editingInfo.getId());
            if (range != null) {
                editingInfo.setTimelineRange(range[0], range[1], false);
            }
        } else {
            editingInfo.setEnd(duration < 0 ? editorHandler.getCurrentPosition() : duration, false);
        }
        stopEdit(false);
        int start = editingInfo.getStart();
        // The bar covers the full range when fullRange is true, otherwise only the first 10 ms. An
        // item missing from osdInfos has its bar removed.
        thumbNailLines.updateSub(editingInfo.getId(), start, fullRange ? editingInfo.getEnd() : start + 10);
        if (containsId(editingInfo.getId())) {
            thumbNailLines.setSubStr(editingInfo.getId(), "");
            return;
        }
        thumbNailLines.removeSub(editingInfo.getId());
    }

    public final void deleteEditing() {
        // Removes the bar, the effect and the list entry. The entry's effect is removed too if it
        // is a different object with the same id.
        if (editingInfo != null) {
            thumbNailLines.removeSub(editingInfo.getId());
            editingInfo.getObject().remove();
            int index = findIndex(editingInfo.getId());
            if (index >= 0) {
                MOInfo removed = osdInfos.remove(index);
                if (removed != editingInfo) {
                    removed.getObject().remove();
                }
            }
            editingInfo = null;
            videoView.refresh();
        }
        showMenu();
        // Resyncs the time text and the overlay with the timeline's final position.
        viewTouchListener.onActionUp();
        hideCrop();
    }

    public void selectInfo(MOInfo info) {
        // Selects an item from a tap or after saving: it pauses, loads the item into the overlay
        // and shows the overlay only if the playhead is inside its range.
        if (osdMenuLayout.getVisibility() == View.GONE) {
            ((Drawable) cropView.drawables.get(1)).setAlpha(255);
        }
        if (editorHandler.isPlaying()) {
            pausePlayer();
        }
        selectedId = info.getId();
        applyInfo(info);
        updateCropVisibility(editorHandler.getCurrentPosition(), findIndex(selectedId));
        styleType = editingInfo.getStyleId();
        editingId = editingInfo.getId();
    }

    private void startPlayer() {
        // Start and pause keep the play button icon in step with the player.
        editorHandler.start();
        setPlayIcon(R.drawable.veliteuisdk_tool_edit_music_pause);
    }

    private void pausePlayer() {
        editorHandler.pause();
        showPlayIcon();
    }

    public void resetEditState() {
        // Does nothing while the style menu is open. Otherwise it drops the current item, the bar
        // and list selection, and the overlay.
        if (osdMenuLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (editingInfo != null) {
            editingInfo.getObject().quitEditCaptionMode(true);
            if (osdMenuLayout.getVisibility() == View.VISIBLE) {
                editingNew = false;
                osdMenuLayout.setVisibility(View.GONE);
                addLayoutTool.setVisibility(View.VISIBLE);
                applyStyleModel(styleModels.get(styleType));
                editingInfo.getObject().quitEditCaptionMode(true);
            }
            editingInfo = null;
        }
        selectedId = -1;
        thumbNailLines.stopSelect();
        adapter.setSelectedPosition(-1);
        cropView.setVisibility(View.GONE);
        editingExisting = false;
        editMode = false;
        setPlayIcon(R.drawable.veliteuisdk_tool_edit_music_play);
    }

    private void cancelEdit(boolean sure) {
        // With an exit listener set, this only confirms or cancels on the editor. Otherwise it
        // also restores items on cancel, clears the bars and resets the edit state.
        if (exitListener != null) {
            if (sure) {
                stopEdit(true);
                if (editingInfo != null) {
                    editingInfo.getObject().quitEditCaptionMode(true);
                }
                editorHandler.onSure();
            } else {
                editorHandler.cancel();
            }
            return;
        }
        dirty = false;
        if (sure) {
            stopEdit(true);
            if (editingInfo != null) {
                editingInfo.getObject().quitEditCaptionMode(true);
            }
            editorHandler.onSure();
        } else {
            hideCrop();
            if (editingInfo != null) {
                editingInfo.getObject().quitEditCaptionMode(false);
            }
            int count = osdInfos.size();
            // Copies the snapshot onto the items by index, up to the shorter of the two lists.
            for (int i = 0; i < count && i < originalOsdInfos.size(); i++) {
                osdInfos.get(i).set(originalOsdInfos.get(i));
            }
            editorHandler.cancel();
        }
        if (thumbNailLines != null) {
            thumbNailLines.setData(new ArrayList());
        }
        refreshPending = false;
        resetEditState();
    }

    private boolean checkTimeValid(int atPosition, boolean errorTip) {
        // Rejects a start too close to the end. Duration 10010 gives a last end of 10000 and a
        // clip of 500, so starts after 9500 fail; duration 4010 gives a clip of 200, so starts
        // after 3800 fail.
        int start = Math.max(atPosition, 0);
        int maxEnd = editorHandler.getDuration() - 10;
        int minClip = Math.min(maxEnd / 20, 500);
        if (start > maxEnd - minClip) {
            if (errorTip) {
                showToastRes(com.dalrivio.publik.R.string.addosd_video_between_failed);
            }
            return false;
        }
        return true;
    }

    /**
     * Sizes the thumb strip for duration (ms), with padding (px) left of its 0 and right of its
     * end, so the playhead in the middle of the screen reaches both ends; the scroll view gets the
     * strip's width and the duration.
     */
    private void setupThumbLines(int padding, OSDThumbNailLines lines, int duration, TimelineHorizontalScrollView scrollView) {
        lines.d = padding;
        int[] size = lines.measureSize(duration, 0);
        ViewGroup.LayoutParams params = lines.getLayoutParams();
        // The strip's width plus padding on both sides: a 2000 px strip with 300 px padding gives
        // 2600.
        params.width = size[0] + 2 * padding;
        lines.setLayoutParams(params);
        scrollView.setDuration(duration);
        scrollView.setLineWidth(size[0]);
    }

    private void centerTimeline() {
        // Padding is half the screen width minus the dp_73 dimension, so time 0 and the end can
        // both reach the middle of the screen.
        int maxLines = CoreUtils.getMetrics().widthPixels / 2
                - (int) getResources().getDimension(com.dalrivio.publik.R.dimen.dp_73);
        setupThumbLines(maxLines, thumbNailLines, totalDuration, timelineScrollView);
    }

    public final void loadOsdInfos(boolean updateBackup) {
        if (updateBackup) {
            originalOsdInfos.clear();
        }
        ArrayList<MOInfo> datas = TempVideoParams.getInstance().getMosaics();
        // osdInfos receives the same objects that TempVideoParams returns, with their changed
        // flags reset. The backup gets copies instead.
        osdInfos.clear();
        int count = datas.size();
        for (int i = 0; i < count; i++) {
            MOInfo info = datas.get(i);
            info.resetChanged();
            osdInfos.add(info);

            if (updateBackup) {
                originalOsdInfos.add(info.copy());
            }
        }
    }

    // 确保更新时间统一
    private void seekAndScroll(int position, boolean scrolling) {
        // Clamps negative times to 0, updates the text and the bars, and asks the adapter for the
        // row at this time. The row is centered only when it changes and the list is not the
        // source of the scroll.
        position = Math.max(0, position);
        setCurrentTime(position);
        thumbNailLines.setDuration(position);
        int pos = adapter.updateTime(position);
        if (pos != lastScrollIndex) {
            if (!scrolling) {
                BaseFragment.scrollToCenter(pos, recyclerView);
            }
            lastScrollIndex = pos;
        }
    }

    private void updateTimelineScroll(int position) {
        // Shows or hides the overlay for the selected item at this time.
        updateCropVisibility(position, findIndex(selectedId));
    }

    private void updatePreviewPosition(int position) {
        // Moves everything to a time the player already has: the overlay, the timeline offset, the
        // text and the list.
        updateTimelineScroll(position);
        updateProgressFromTimeline(position, false);
    }

    private void updateProgressFromTimeline(int position, boolean scrolling) {
        scrollTimelineTo(timeToPixel(position));
        seekAndScroll(position, scrolling);
    }

    private void scrollTimelineTo(int scrollX) {
        timelineScrollView.scrollToOffset(scrollX, false);
    }

    private void showCancelDialog() {
        // On confirm: removes every current effect, reattaches and reapplies the snapshot items,
        // publishes the snapshot, tells the exit listener 1, cancels and leaves. The cancel button
        // does nothing.
        SysAlertDialog.createAlertDialog(context, context.getString(R.string.veliteuisdk_dialog_tips),
                context.getString(R.string.veliteuisdk_cancel_all_changed),
                context.getString(R.string.veliteuisdk_cancel), 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, context.getString(R.string.veliteuisdk_sure), 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editingInfo = null;
                        for (MOInfo info : osdInfos) {
                            info.getObject().remove();
                        }
                        for (MOInfo info : originalOsdInfos) {
                            try {
                                info.getObject().setVirtualVideo(virtualVideo, videoView);
                                info.getObject().quitEditCaptionMode(true);
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                        TempVideoParams.getInstance().setMediaObjects(originalOsdInfos);
                        if (exitListener != null) {
                            exitListener.onExit(1);
                        }
                        cancelEdit(false);
                        dialog.dismiss();
                        fragmentHandler.onBackPressed();
                    }
                }, false, null).show();
    }

    public final void showStyleMenu() {
        // Opens the style menu for editingInfo, which must be set, and enables the right button.
        editMode = true;
        addLayoutTool.setVisibility(View.GONE);
        if (mainBarCallBack != null) {
            mainBarCallBack.setRightEnabled(true);
        }
        osdMenuLayout.setVisibility(View.VISIBLE);
        applyEditingInfo(editingInfo);
        updateEmptyHint();
        updateStyleButtons();
    }

    public final void prepareEdit() {
        editMode = true;
        if (editorHandler != null && editorHandler.isPlaying()) {
            pausePlayer();
        }
        applyEditingInfo(editingInfo);
    }

    public void togglePlayback(boolean toggle) {
        // Acts only when toggle is true.
        if (toggle) {
            if (editorHandler.isPlaying()) {
                startPlayer();
                return;
            }
            pausePlayer();
        }
    }

    public final void enableRightButton() {
        if (mainBarCallBack != null) {
            mainBarCallBack.setRightEnabled(true);
        }
    }

    public final void applyEditing(boolean play) {
        // Hides the overlay and saves the item, starting playback if play is true.
        if (editingInfo != null) {
            editingInfo.getObject().quitEditCaptionMode(true);
            hideCrop();
            if (play && editorHandler != null) {
                editorHandler.start();
            }
            saveInfo(editingInfo);
        }
    }

    public final void saveInfo(MOInfo info) {
        // An item already in the list is replaced in place; a new one is inserted at the front.
        int index = findIndex(info.getId());
        if (index > -1) {
            osdInfos.set(index, info);
            return;
        }
        osdInfos.add(0, info);
    }

    public final void updateStyleButtons() {
        int styleId = editingInfo.getStyleId();
        // Style ids 0, 1 and 2 map to the blur, pixel and third-style buttons; any other id passes
        // 0 to selectStyle.
        selectStyle(styleId == 0 ? R.id.rb_blur : styleId == 1 ? R.id.rb_pixl : styleId == 2 ? R.id.rb_osd : 0);
    }

    public void setFragmentHandler(IFragmentHandler handler) {
        fragmentHandler = handler;
    }

    public void setPlayIcon(int resId) {
        if (playerStateIcon != null) {
            playerStateIcon.setImageResource(resId);
        }
    }

    public final void restoreEdit(boolean deleted) {
        // Compares each item's string form, without mType and isApplyEd, with its snapshot at the
        // same index, so selectedCopies must be at least as long as osdInfos. Differing items are
        // replaced by the snapshot and restyled.
        for (int i = 0; i < osdInfos.size(); i++) {
            if (!toCompareString(osdInfos.get(i)).equals(toCompareString(selectedCopies.get(i)))) {
                osdInfos.get(i).getObject().remove();
                osdInfos.set(i, selectedCopies.get(i));
                MOInfo info = selectedCopies.get(i);
                RectF showRectF = selectedCopies.get(i).getShowRectF();
                applyStyle(styleModels.get(info.getStyleId()), showRectF, info);
            }
        }
        ((Drawable) cropView.drawables.get(1)).setAlpha(255);
        editingNew = false;
        cropView.setVisibility(View.GONE);
        osdMenuLayout.setVisibility(View.GONE);
        addLayoutTool.setVisibility(View.VISIBLE);
        videoView.refresh();
        // After a cancel, the item named by editingId is selected again; after a delete, nothing
        // is selected.
        if (!deleted) {
            selectInfo(osdInfos.get(findIndex(editingId)));
        }
    }

    public void setUseDefaultStyle(boolean useDefault) {
        useDefaultStyle = useDefault;
    }

    public final boolean containsId(int id) {
        // Linear search by id.
        for (int i = 0; i < osdInfos.size(); i++) {
            if (osdInfos.get(i).getId() == id) {
                return true;
            }
        }
        return false;
    }

    public final void updateEmptyHint() {
        // The hint is hidden when items exist and the menu is closed. Otherwise it shows while
        // editing or when the bottom menu is kept.
        int size = osdInfos.size();
        if (size > 0 && !editMode) {
            titleView.setVisibility(View.GONE);
            return;
        }
        titleView.setVisibility(editMode || !hideBottomMenu ? View.VISIBLE : View.GONE);
        if (!hideBottomMenu) {
            setViewShown(R.id.tmpBar, true);
        }
    }

    public final MOInfo removeById(int id) {
        int size = osdInfos.size();
        MOInfo info = null;
        // Removes the first item with this id, attaches it to the current video and view, then
        // removes its bar and effect.
        for (int i = 0; i < size; i++) {
            if (osdInfos.get(i).getId() == id) {
                info = osdInfos.remove(i);
                try {
                    info.getObject().setVirtualVideo(virtualVideo, videoView);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        if (info != null) {
            thumbNailLines.removeSub(info.getId());
            info.getObject().remove();
            videoView.refresh();
        }
        updateEmptyHint();
        hideCrop();
        // With no items left, the list is hidden and the add button takes the full width;
        // mathVideoPosition shrinks it back to wrap its content.
        if (osdInfos.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = addOsdButton.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            addOsdButton.setLayoutParams(layoutParams);
        }
        return info;
    }

    public void setActivity(RemovewatermarkActivity removewatermarkActivity) {
        activity = removewatermarkActivity;
    }

    public final String toCompareString(MOInfo info) {
        // The effect object's string form without two fields, used by restoreEdit to detect
        // changes.
        return StringUtils.removeFields(info.getObject().toString(), "mType", "isApplyEd");
    }

    public int onBackPressed() {
        // Returns 1 for an untouched single new item, whose effect is removed so the caller can
        // leave. It returns -1 when the open edit is discarded or when the cancel dialog is shown
        // for unchanged items, and 0 when it pauses and shows the dialog.
        if (singleNewMode && osdInfos.size() == 1 && !dirty) {
            osdInfos.get(0).getObject().remove();
            return 1;
        }
        if (editMode) {
            deleteEditing();
            editMode = false;
            adapter.setItems(osdInfos, -1);
            enableRightButton();
            updateEmptyHint();
            editingNew = false;
            selectedId = -1;
            updatePreviewPosition(editorHandler.getCurrentPosition());
            return -1;
        }
        if (CommonStyleUtils.isEquals(osdInfos, TempVideoParams.getInstance().getMosaics()) && !dirty) {
            showCancelDialog();
            return -1;
        }
        pausePlayer();
        showCancelDialog();
        return 0;
    }

    public final void hideCrop() {
        cropView.setVisibility(View.GONE);
    }

    public void toPixelRect(RectF rectF) {
        // Converts a normalized rectangle to preview pixels in place: left 0.25 with width 1024
        // becomes 256.
        rectF.left *= videoViewWidth;
        rectF.top *= videoViewHeight;
        rectF.right *= (float) videoViewWidth;
        rectF.bottom *= (float) videoViewHeight;
    }

    public final MOFragmentModel.MOModel getModel(int styleId) {
        // Finds the model whose type ordinal equals the style id, falling back to the first model;
        // styleModels must not be empty.
        int size = styleModels.size();
        MOFragmentModel.MOModel model = null;
        for (int i = 0; i < size; i++) {
            MOFragmentModel.MOModel item = styleModels.get(i);
            if (item.getType().ordinal() == styleId) {
                model = item;
                break;
            }
        }
        if (model == null) {
            return styleModels.get(0);
        }
        return model;
    }

    public final int getThumbIcon(int styleId) {
        // Picks the list icon from the model's type, with a separate icon for mosaic, another for
        // blur and a third for any other type.
        MOFragmentModel.MOModel model = getModel(styleId);
        if (model != null) {
            if (model.getType() == DewatermarkObject.Type.mosaic) {
                return R.drawable.veliteuisdk_icon_mask;
            }
            if (model.getType() == DewatermarkObject.Type.blur) {
                return R.drawable.veliteuisdk_icon_ls;
            }
            return R.drawable.veliteuisdk_icon_qushuiyin;
        }
        return R.drawable.veliteuisdk_icon_mask;
    }

    public void applyEditingInfo(MOInfo info) {
        // An empty rectangle gets the model's default rectangle and type. A non-empty one keeps
        // its rectangle and changes only the type. The result is shown in the overlay in pixels,
        // bounded by the whole preview.
        MOFragmentModel.MOModel model = getModel(info.getStyleId());
        RectF showRectF = info.getShowRectF();
        RectF rectF;
        if (showRectF.isEmpty()) {
            rectF = new RectF(model.getRectF());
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
            rectF = new RectF(showRectF);
        }
        toPixelRect(rectF);
        cropView.initialize(rectF, new RectF(0.0F, 0.0F, videoViewWidth, videoViewHeight), 0);
        cropView.setVisibility(View.VISIBLE);
        if (autoSelectFirst) {
            adapter.setSelectedPosition(0);
        } else {
            adapter.setSelectedPosition(findIndex(info.getId()));
        }
    }

    public final void mathVideoPosition(float endSeconds) {
        // Sets a new item's end from seconds. If the end is not after the start, the bar is
        // removed and the item is not saved; either way the edit ends.
        if (editingInfo != null) {
            pausePlayer();
            if (editingNew) {
                editingInfo.setEnd(Utils.s2ms(endSeconds));
            }
            if (editingInfo.getStart() < editingInfo.getEnd()) {
                thumbNailLines.updateSub(editingInfo.getId(), editingInfo.getStart(), editingInfo.getEnd());
                saveInfo(editingInfo);
            } else {
                thumbNailLines.removeSub(editingInfo.getId());
            }
            updateEmptyHint();
            adapter.setItems(osdInfos, -1);
            editingInfo = null;
        }
        editingNew = false;
        cropView.setVisibility(View.GONE);
        // Shows the list and lets the add button wrap its content next to it.
        recyclerView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = addOsdButton.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        addOsdButton.setLayoutParams(layoutParams);
        enableRightButton();
    }

    private void saveEditingInfo() {
        // If the item has a bar, the overlay rectangle is written back only when it differs from
        // the rectangle at selection. Without a bar the edit is dropped.
        if (thumbNailLines.getRange(editingInfo.getId()) != null) {
            RectF cropF = cropView.getCropF();
            if (cropF != null) {
                if (originalRect != null && !cropF.equals(originalRect)) {
                    editingInfo.setShowRectF(new RectF(cropF));
                }
            }
            originalRect = null;
            return;
        }
        editingNew = false;
        enableRightButton();
        thumbNailLines.stopSelect();
        editingInfo = null;
    }

    public final void applyInfo(MOInfo info) {
        // Makes this item editingInfo, selects its bar, attaches it to the current video, records
        // its rectangle for saveEditingInfo and shows it in the overlay.
        if (info != null) {
            editingNew = false;
            editingInfo = info;
            thumbNailLines.selectSub(info.getId());
            try {
                editingInfo.getObject().setVirtualVideo(virtualVideo, videoView);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            originalRect = editingInfo.getShowRectF();
            applyEditingInfo(editingInfo);
            updateEmptyHint();
            editingInfo.getObject().quitEditCaptionMode(true);
            addItemButton.setEnabled(true);
            editingExisting = true;
        }
    }

    public final void applyStyle(MOFragmentModel.MOModel model, RectF rectF, MOInfo info) {
        // Reapplies a restored item with this style and rectangle and redraws the list while
        // keeping the selection.
        if (info != null && model != null) {
            info.setStyleId(model.getType().ordinal());
            info.setShowRectF(rectF);
            info.getObject().quitEditCaptionMode(true);
            adapter.setItems(osdInfos, adapter.getSelectedPosition());
        }
    }

    public final void saveEdit(int duration, boolean fullRange) {
        // Requires editingInfo. A new item has its range closed and the preview seeks back to its
        // start; an existing one is only deselected and saved.
        editingInfo.setShowRectF(cropView.getCropF());
        if (editingNew) {
            hideCrop();
            int start = editingInfo.getStart();
            finishEditRange(duration, fullRange);
            videoView.refresh();
            editorHandler.seekTo(start);
        } else {
            thumbNailLines.stopSelect();
            stopEdit(false);
            videoView.refresh();
        }
        showMenu();
        editMode = false;
        SysAlertDialog.cancelLoadingDialog();
    }

    public final void updateCropVisibility(int position, int index) {
        // Skipped while a bar is dragged or a new item is being timed. When it runs, the overlay
        // is hidden if the item is missing or the time is outside its range, and also hidden while
        // the video plays.
        if (!thumbDragging && !editingNew) {
            MOInfo info;
            if (index != -1) {
                info = osdInfos.get(index);
            } else {
                info = null;
            }
            if (info != null) {
                if (editingExisting) {
                    thumbNailLines.isEditing = true;
                    editingInfo = info;
                    if (videoView.isPlaying()) {
                        cropView.setVisibility(View.GONE);
                    } else {
                        cropView.setVisibility(View.VISIBLE);
                    }
                }
                if (info.getStart() > position || position > info.getEnd()) {
                    cropView.setVisibility(View.GONE);
                }
            } else {
                cropView.setVisibility(View.GONE);
            }
        }
    }
}
