/*
 * Builds a GIF from the media paths passed in the intent, previews it, and exports it. A single
 * non-image path enters single-video mode: the range seek bar picks a span, a thumbnail strip
 * shows frames, and export trims to that span. In every other case, each path that opens becomes
 * one scene. A horizontal list lets the user select, reorder, delete and retime items, and each
 * change rebuilds scenes and preview through reloadScenes and buildPreview. Player callbacks fill
 * durationMs and the progress widgets. The size options set outputHeight, which startGifExport
 * turns into an export width after building a cover bitmap in the background.
 */
package com.dalrivio.lite.demo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.ExportHandler;
import com.dalrivio.lite.R;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.lite.ui.extrangseekbar.InterceptToolTrimRangeSeekbarPlus;
import com.dalrivio.publik.TempVideoParams;
import com.dalrivio.publik.adapter.GifAdapter;
import com.dalrivio.publik.listener.RecycItemTouchHelperCallback;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.publik.ui.HighLightSeekBar;
import com.pelvovik.ui.VideoThumbNailAlterView;
import com.dalrivio.publik.ui.extrangseekbar.RangSeekBarBase;
import com.pelvovik.utils.CoverUtils;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.Utils;

import java.util.ArrayList;

/**
 * @brief GIF 导出页面。
 *
 * <ul>
 *   <li>单个视频：拖拽截取片段并显示缩略图，导出所选区间</li>
 *   <li>图片：逐个调整显示时长（动图调整速度），可应用到全部</li>
 *   <li>尺寸：表情包 480 / 标清 720 / 高清 1080 / 自定义</li>
 * </ul>
 *
 * <h2>导出要点</h2>
 * <ul>
 *   <li>{@link #startGifExport()} 负责：
 *     1. 暂停预览
 *     2. 导出高度与尺寸滑动条同步
 *     3. 在后台线程生成封面并设置尺寸，交给 {@link ExportHandler} 提交导出任务</li>
 * </ul>
 */
public class GIFActivity extends LiteBaseActivity {
    // ======== 预览相关 ========
    private VirtualVideo virtualVideo;      // 虚拟视频（负责场景构建）
    private VirtualVideoView previewView;   // 预览渲染视图
    private ImageView playButton;           // 播放/暂停按钮
    private TextView durationText;          // 总时长显示
    private TextView currentPosText;        // 当前位置显示
    private HighLightSeekBar editorSeekBar; // 播放进度条
    private PreviewFrameLayout previewLayout;// 预览容器（按输出宽高比调整）
    private View bottomMenu;                // 底部控制栏（AnimDelay 需排除）

    /**
     * Stays 0 until onPlayerPrepared sets it, so a seekTo made before the first prepare clamps any
     * position to 0.
     */
    private int durationMs;                 // 总时长（毫秒）
    /**
     * Cleared in applyFirstPlayLayout, so the preview aspect ratio and the delayed watermark
     * update run only once even if the player reports prepared again.
     */
    private boolean firstPlay = true;       // 首次准备完成时，初始化预览布局和水印

    /**
     * For motion images the time bar maps to a speed of speedLevelMax - fraction * 4, so progress
     * 0 gives 5, full progress gives 1, and half gives 3.
     */
    private final int speedLevelMax = 5;    // 均速等级上限

    /**
     * Indexes mediaObjects in every time-bar callback and is kept equal to the adapter's selection
     * on click and delete.
     */
    private int selectedIndex = 0;          // GIF 列表被选中的媒体索引

    // ======== 片段控制相关 ========
    private InterceptToolTrimRangeSeekbarPlus rangeSeekBar; // 拖拽时间区间
    private TextView frontTimeText;         // 选中区间起点显示
    private TextView behindTimeText;        // 选中区间终点显示
    private TextView remainDurationText;    // 剩余可用时长
    /**
     * Used only as a floor for the remaining-duration text; it does not limit the range bar
     * itself.
     */
    private final int minDurationMs = 1000; // 最小保留时长（毫秒）

    // ======== 数据与状态 ========
    private ArrayList<MediaObject> mediaObjects = new ArrayList<>(); // 多图模式下的素材列表
    private ArrayList<Scene> scenes = new ArrayList<>();             // 由 mediaObjects / mediaObject 构造的场景
    /**
     * True only when exactly one path was passed and its media type is not an image.
     */
    private boolean isSingleVideo = false;            // 是否为单视频模式

    // ======== 时长相关 ========
    private GifAdapter adapter;             // 多图列表适配器
    private RecyclerView recyclerView;      // 多图列表
    private ExtSeekBar2 timeSeekBar;        // 时长调节条
    private TextView timeText;              // 时长显示

    /**
     * Seconds represented by a full time bar: 6 for still images, or the selected motion image's
     * duration truncated to an int.
     */
    private int imageDuration = 6;          // 时长调节条对应的最大时长（秒）

    // ======== 尺寸相关 ========
    private RelativeLayout emoticonLayout;  // 表情包
    private RelativeLayout standardLayout;  // 标清
    private RelativeLayout highLayout;      // 高清
    private RelativeLayout customLayout;    // 自定义

    /**
     * Set to 480, 720 or 1080 by the presets; in custom mode startGifExport overwrites it with the
     * size bar's progress.
     */
    private int outputHeight = 480;         // 输出高度（默认表情包）

    /**
     * Checking it applies the bar's duration to every item at once; unchecking changes nothing
     * already applied.
     */
    private CheckBox allCheckBox;           // 是否应用到全部

    // region 生命周期与初始化

    /**
     * @brief 处理Create，设置页面。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before setContentView, so no view is ever looked up when the SDK is not ready.
        if (!BaseSdkEntry.isInitialized()) {
            finish();
            return;
        }

        setContentView(R.layout.veliteuisdk_activity_gif);
        // Paths come from the "extra_media_list" string-list extra; a missing or empty list closes
        // the page right away.
        ArrayList<String> pathArray = getIntent().getStringArrayListExtra("extra_media_list");

        // 没有媒体时直接关闭
        if (pathArray == null || pathArray.size() <= 0) {
            finish();
            return;
        }

        bottomMenu = getViewById(R.id.rlPlayerBottomMenu);
        firstPlay = true;
        previewLayout = findViewById(R.id.rlPreviewLayout);

        // With a single path, only a non-image sets isSingleVideo. A single image falls through to
        // the list branch below, where the path is opened a second time. A path whose MediaObject
        // fails to build closes the page.
        if (pathArray.size() == 1) {
            try {
                mediaObject = new MediaObject(pathArray.get(0));
                if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    // Stops the engine's default animation on a still image so it is shown as a
                    // plain frame.
                    mediaObject.setClearImageDefaultAnimation(true);
                }

                isSingleVideo = mediaObject.getMediaType() != MediaType.MEDIA_IMAGE_TYPE;
                // For a single image this scene is discarded later, because init calls
                // reloadScenes, which clears scenes and rebuilds them from mediaObjects.
                Scene s = VirtualVideo.createScene();
                s.addMedia(mediaObject);
                scenes.add(s);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                finish();
                return;
            }
        }

        // Paths that throw while building a MediaObject are only logged and skipped, so
        // mediaObjects can be shorter than pathArray.
        if (!isSingleVideo) {
            for (String path : pathArray) {
                try {
                    MediaObject object = new MediaObject(path);
                    // Still images start at an intrinsic duration of 1 second each; motion images
                    // keep their own length.
                    if (!object.isMotionImage()) {
                        object.setClearImageDefaultAnimation(true);
                        object.setIntrinsicDuration(1);
                    }
                    mediaObjects.add(object);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }

        // initViews must run first, because init uses recyclerView, timeSeekBar and previewView
        // that it looks up.
        initViews();

        init();

        // The watermark is attached to the parent of the preview container, not to the preview
        // view itself.
        this.attachWatermark((RelativeLayout) previewLayout.getParent());
    }

    private void initViews() {
        //region 处理片段 -----------------------------------------------
        {
            rangeSeekBar = (InterceptToolTrimRangeSeekbarPlus) getViewById(R.id.m_extRangeSeekBar);
            frontTimeText = (TextView) getViewById(R.id.tvInterceptFrontTime);
            behindTimeText = (TextView) getViewById(R.id.tvInterceptBehindTime);
            remainDurationText = (TextView) getViewById(R.id.tvRemainDuration);
            rangeSeekBar.setHorizontalFadingEdgeEnabled(false);
            // Move mode is enabled and the shared rangeChangeListener receives every handle drag
            // on this bar.
            rangeSeekBar.setMoveMode(true);
            rangeSeekBar.setOnRangSeekBarChangeListener(rangeChangeListener);
        }
        //endregion


        //region 预览 ---------------------------------------------------
        {
            // 预览初始化：点击播放/暂停、播放回调
            virtualVideo = new VirtualVideo();
            previewView = (VirtualVideoView) getViewById(R.id.epvPreview);

            // Tapping the preview toggles play and pause, just as the play button does.
            previewView.setOnClickListener(playClickListener);
            previewView.setOnPlaybackListener(playerListener);
        }

        // endregion

        //region 顶栏 --------------------------------------------------------
        {
            setupTitleBar(R.string.veliteuisdk_gif);
            // Replaces the left title button's icon with a cancel drawable and indents it by 25
            // pixels.
            ExtButton mLeftTextView = (ExtButton) getViewById(R.id.btnLeft);
            mLeftTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.veliteuisdk_public_menu_cancel, 0, 0, 0);
            mLeftTextView.setPadding(25, 0, 0, 0);
        }
        // endregion

        //region 底部 -----------------------------------------------
        {
            currentPosText = (TextView) getViewById(R.id.tvEditorCurrentPos);
            durationText = (TextView) getViewById(R.id.tvEditorDuration);
            editorSeekBar = (HighLightSeekBar) getViewById(R.id.sbEditor);
            // The progress bar is in milliseconds, since its max is set to durationMs on prepare;
            // only user drags seek, so progress set by code does not loop back.
            editorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                private boolean resumeAfterSeek = false;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // 记录拖动前是否在播放，拖动时暂停播放
                    resumeAfterSeek = false;
                    // Remembers whether the preview was playing before the drag, so
                    // onStopTrackingTouch resumes only in that case.
                    if (isPlaying()) {
                        resumeAfterSeek = true;
                    }
                    pause();
                    clearAnimDelayControl(bottomMenu);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (resumeAfterSeek) {
                        start();
                    }
                }
            });
            playButton = (ImageView) getViewById(R.id.ivPlay);
            playButton.setOnClickListener(playClickListener);
        }
        //endregion

        getViewById(R.id.btn_time).setOnClickListener(v -> {
            // Each of the three tab buttons shows exactly one of rl_time, rl_size and ll_video,
            // hides the other two, and colours its own label white and the others transparent
            // white.
            getViewById(R.id.rl_time).setVisibility(View.VISIBLE);
            getViewById(R.id.rl_size).setVisibility(View.GONE);
            getViewById(R.id.ll_video).setVisibility(View.GONE);
            ((TextView) getViewById(R.id.btn_time)).setTextColor(ContextCompat.getColor(GIFActivity.this, R.color.veliteuisdk_white));
            ((TextView) getViewById(R.id.btn_size)).setTextColor(ContextCompat.getColor(GIFActivity.this, R.color.veliteuisdk_transparent_white));
            ((TextView) getViewById(R.id.btn_thumbnail)).setTextColor(ContextCompat.getColor(GIFActivity.this, R.color.veliteuisdk_transparent_white));
        });

        // Shows the size panel; the chosen size option keeps its orange background between visits.
        getViewById(R.id.btn_size).setOnClickListener(v -> {
            getViewById(R.id.rl_time).setVisibility(View.GONE);
            getViewById(R.id.rl_size).setVisibility(View.VISIBLE);
            getViewById(R.id.ll_video).setVisibility(View.GONE);
            ((TextView) getViewById(R.id.btn_time)).setTextColor(ContextCompat.getColor(GIFActivity.this, R.color.veliteuisdk_transparent_white));
            ((TextView) getViewById(R.id.btn_size)).setTextColor(ContextCompat.getColor(GIFActivity.this, R.color.veliteuisdk_white));
            ((TextView) getViewById(R.id.btn_thumbnail)).setTextColor(ContextCompat.getColor(GIFActivity.this, R.color.veliteuisdk_transparent_white));
        });

        // The thumbnail tab is hidden in list mode, so this handler matters only for a single
        // video.
        getViewById(R.id.btn_thumbnail).setOnClickListener(v -> {
            getViewById(R.id.rl_time).setVisibility(View.GONE);
            getViewById(R.id.rl_size).setVisibility(View.GONE);
            getViewById(R.id.ll_video).setVisibility(View.VISIBLE);
            ((TextView) getViewById(R.id.btn_time)).setTextColor(ContextCompat.getColor(GIFActivity.this, R.color.veliteuisdk_transparent_white));
            ((TextView) getViewById(R.id.btn_size)).setTextColor(ContextCompat.getColor(GIFActivity.this, R.color.veliteuisdk_transparent_white));
            ((TextView) getViewById(R.id.btn_thumbnail)).setTextColor(ContextCompat.getColor(GIFActivity.this, R.color.veliteuisdk_white));
        });

        //region 尺寸相关 -----------------------------------------------
        {
            sizeSeekBar = (ExtSeekBar2) getViewById(R.id.sb_size);
        }
        //endregion

        if (isSingleVideo) {
            //region 缩略图相关 -----------------------------------------------
            {
                // Single-video mode has no per-item durations, so the time tab and panel are
                // hidden and the thumbnail panel is shown instead.
                setViewVisible(R.id.btn_time, false);
                setViewVisible(R.id.rl_time, false);
                setViewVisible(R.id.ll_video, true);
                thumbnailView = (VideoThumbNailAlterView) getViewById(R.id.video_thumb);
            }
            //endregion
        } else {
            //region 时长相关 -----------------------------------------------
            {
                // List mode shows the duration panel and hides the thumbnail tab, because there is
                // no single clip to thumbnail.
                setViewVisible(R.id.rl_time, true);
                setViewVisible(R.id.btn_thumbnail, false);
                recyclerView = (RecyclerView) getViewById(R.id.rv_data);

                timeSeekBar = (ExtSeekBar2) getViewById(R.id.sb_time);
                timeText = (TextView) getViewById(R.id.tvTime);
            }
            //endregion

            if (!isSingleVideo) {
                // Posted, so it runs after onCreate returns; it places the bar for item 0, which
                // is also selectedIndex at this point.
                timeSeekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaObjects.get(0).isMotionImage()) {
                            imageDuration = (int) mediaObjects.get(selectedIndex).getDuration();
                        } else {
                            imageDuration = 6;
                        }
                        // Example: a still image of 1 s on a bar with max 100 gives (int)(1 / 6 *
                        // 100) = 16, and the label then reads 16 / 100 * 6 = 0.96 s.
                        timeSeekBar.setProgress((int) (mediaObjects.get(0).getDuration() / imageDuration * timeSeekBar.getMax()));
                        float timeDuration = Math.max(0.1f, (timeSeekBar.getProgress() / (timeSeekBar.getMax() + 0.f)) * imageDuration);
                        timeText.setText(DateTimeUtils.formatTime(timeDuration));
                    }
                });
            }
            timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // While dragging, only the label changes; the media object is updated when the
                    // drag ends.
                    float timeDuration = 0;
                    if (fromUser) {
                        if (mediaObjects.get(selectedIndex).isMotionImage()) {
                            // Label equals intrinsic duration divided by speed: a 2 s motion image
                            // reads 0.4 s at progress 0 (speed 5) and 2 s at full progress (speed
                            // 1).
                            timeDuration = mediaObjects.get(selectedIndex).getIntrinsicDuration() / (speedLevelMax - (seekBar.getProgress() / ((float) seekBar.getMax())) * 4);
                        } else {
                            // Still images read fraction * imageDuration, with 0.1 s as the lower
                            // bound so a bar at 0 never gives 0.
                            timeDuration = Math.max(0.1f, (progress / (seekBar.getMax() + 0.f)) * imageDuration);
                        }

                        timeText.setText(DateTimeUtils.formatTime(timeDuration));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // With "apply to all" checked, applyAllDuration sets every item's intrinsic
                    // duration to the still-image value, including motion images.
                    if (allCheckBox.isChecked()) {
                        applyAllDuration();
                    } else {
                        float timeDuration = Math.max(0.1f, (seekBar.getProgress() / (seekBar.getMax() + 0.f)) * imageDuration);
                        if (mediaObjects.get(selectedIndex).isMotionImage()) {
                            // Motion images keep their intrinsic duration and get a speed from 5
                            // down to 1 instead.
                            mediaObjects.get(selectedIndex).setSpeed(speedLevelMax - (seekBar.getProgress() / ((float) seekBar.getMax())) * 4);
                        } else {
                            mediaObjects.get(selectedIndex).setIntrinsicDuration(timeDuration);
                        }
                        // The list row is refreshed first, then the whole preview is rebuilt,
                        // which pauses it and seeks back to 0.
                        adapter.updateItem(selectedIndex, mediaObjects.get(selectedIndex));
                        reloadScenes();
                    }
                }
            });

            allCheckBox = (CheckBox) getViewById(R.id.btn_all);
            // Only checking triggers applyAllDuration; the same method also checks the box state,
            // so calling it while unchecked does nothing.
            allCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    applyAllDuration();
                }
            });
        }
        emoticonLayout = (RelativeLayout) getViewById(R.id.llEemoticon);
        standardLayout = (RelativeLayout) getViewById(R.id.llSstandard);
        highLayout = (RelativeLayout) getViewById(R.id.llHhigh);
        customLayout = (RelativeLayout) getViewById(R.id.llCustom);
        // Each preset clears all four backgrounds and hides the custom size bar, then highlights
        // itself and sets its height.
        emoticonLayout.setOnClickListener(v -> {
            resetFormatBackgrounds();
            emoticonLayout.setBackground(getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_orange));
            outputHeight = 480;
        });
        standardLayout.setOnClickListener(v -> {
            resetFormatBackgrounds();
            standardLayout.setBackground(getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_orange));
            outputHeight = 720;
        });
        highLayout.setOnClickListener(v -> {
            resetFormatBackgrounds();
            highLayout.setBackground(getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_orange));
            outputHeight = 1080;
        });
        customLayout.setOnClickListener(v -> {
            resetFormatBackgrounds();
            // The custom bar stays visible, and its visibility is what tells startGifExport to
            // read its progress as the height.
            sizeSeekBar.setVisibility(View.VISIBLE);
            customLayout.setBackground(getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_orange));
            outputHeight = sizeSeekBar.getProgress() / 100 * 1080;
        });
    }

    /**
     * 单视频模式直接构建预览；多图模式初始化素材列表后构建预览。
     */
    private void init() {
        // Single-video mode has no list: the scene built in onCreate is previewed directly.
        if (isSingleVideo) {
            buildPreview();
            seekTo(0);
            return;
        }
        adapter = new GifAdapter(this, Glide.with(this));
        // Horizontal, non-reversed list of the media items.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        adapter.setData(mediaObjects);
        adapter.setSelectedIndex(selectedIndex);
        // Every list event writes back into mediaObjects and rebuilds, so the adapter's data and
        // the preview stay in the same order.
        adapter.setOnItemClickListener(new GifAdapter.OnItemClickListener() {
            @Override
            public void onDelete(int position) {
                mediaObjects.remove(position);
                // The adapter has already moved its selection past the removed row.
                selectedIndex = adapter.getSelectedIndex();
                reloadScenes();
            }

            @Override
            public void onItemClick(int position) {
                // Selecting an item moves the time bar to that item's length, relabels it, and
                // seeks the preview to where the item starts.
                selectedIndex = position;
                adapter.setSelectedIndex(selectedIndex);
                if (mediaObjects.get(selectedIndex).isMotionImage()) {
                    imageDuration = (int) mediaObjects.get(selectedIndex).getDuration();
                } else {
                    imageDuration = 6;
                }
                timeSeekBar.setProgress((int) (mediaObjects.get(selectedIndex).getDuration() / imageDuration * timeSeekBar.getMax()));
                float timeDuration = Math.max(0.1f, (timeSeekBar.getProgress() / (timeSeekBar.getMax() + 0.f)) * imageDuration);
                timeText.setText(DateTimeUtils.formatTime(timeDuration));
                // Example: with durations 1 s, 2.5 s and 1 s, clicking position 2 seeks to 3500
                // ms.
                seekTo(getMediaTimeRange(position)[0]);
            }

            @Override
            public void onMove() {
                // Copies the adapter's new order back into mediaObjects before rebuilding, so
                // indexes match the list again.
                mediaObjects.clear();
                mediaObjects.addAll(adapter.getData());
                // Re-places the bar for whatever item now sits at selectedIndex, using the
                // imageDuration from the last selection.
                timeSeekBar.setProgress((int) (mediaObjects.get(selectedIndex).getDuration() / imageDuration * timeSeekBar.getMax()));
                reloadScenes();
            }
        });
        recyclerView.setAdapter(adapter);
        // Drag-to-reorder on the list is handled by the adapter through this callback, which in
        // turn reports onMove.
        new ItemTouchHelper(new RecycItemTouchHelperCallback(adapter, false, false)).attachToRecyclerView(recyclerView);
        // First build in list mode; it also replaces any scene created in onCreate.
        reloadScenes();
    }

    // ======== 尺寸控制 ========
    private ExtSeekBar2 sizeSeekBar;

    // endregion

    // region 时间控制与播放

    /**
     * 按素材重建场景并刷新预览。
     */
    public final void reloadScenes() {
        // Pauses first, so the play button shows play after the rebuild.
        pause();
        scenes.clear();
        // One scene per media object, in list order.
        for (MediaObject o : mediaObjects) {
            Scene s = VirtualVideo.createScene();
            s.addMedia(o);
            scenes.add(s);
        }
        buildPreview();
        // Seeks with the old durationMs, since the new length is known only after onPlayerPrepared
        // runs again.
        seekTo(0);
    }

    private void buildPreview() {
        // Both the view and the virtual video are reset before scenes are re-added, so scenes from
        // the previous build are not kept.
        previewView.reset();
        virtualVideo.reset();
        addAllScenes(virtualVideo);
        try {
            // A build failure is only logged, leaving the preview without content.
            virtualVideo.build(previewView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放/暂停切换并同步 UI。
     */
    private final View.OnClickListener playClickListener = (view) -> {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    };

    private boolean isPlaying() {
        return previewView.isPlaying();
    }

    private void pause() {
        previewView.pause();
        // Clears any running animation on the button, then forces it visible with the play icon.
        playButton.clearAnimation();
        playButton.setImageResource(com.dalrivio.publik.R.drawable.vepub_btn_edit_play);
        playButton.setVisibility(View.VISIBLE);
    }

    private void start() {
        // 若已播放到尾部，则回到片段起点
        if (Utils.s2ms(previewView.getCurrentPosition()) >= rangeSeekBar.getSelectedMaxValue()) {
            // If playback already reached the end of the selected range, it restarts from the
            // range start; in list mode the range is the whole timeline, so it restarts from 0.
            seekTo((int) rangeSeekBar.getSelectedMinValue());
        }
        previewView.start();
        playButton.setImageResource(com.dalrivio.publik.R.drawable.vepub_btn_edit_pause);
    }

    private void seekTo(int position) {
        // Clamps to 0..durationMs: with durationMs 5000, 7000 becomes 5000 and -20 becomes 0; the
        // player itself takes seconds.
        position = Math.min(durationMs, Math.max(0, position));
        previewView.seekTo(Utils.ms2s(position));
        updateProgressUi(position);
    }

    private void addAllScenes(VirtualVideo video) {
        for (Scene scene : scenes) {
            video.addScene(scene);
        }
    }

    /**
     * 计算指定素材在拼接序列中的起止时间（毫秒）。
     */
    private int[] getMediaTimeRange(int index) {
        // Clamps the index into the list, then sums the lengths of all earlier items to get the
        // start.
        int target = Math.max(0, Math.min(index, mediaObjects.size() - 1));
        int start = 0;
        for (int i = 0; i < target; i++) {
            start += Utils.s2ms(mediaObjects.get(i).getDuration());
        }
        int[] range = new int[2];
        // Example: durations 1 s, 2.5 s and 1 s with index 1 give start 1000 and end 3500.
        int end = Utils.s2ms(mediaObjects.get(target).getDuration()) + start;
        range[0] = start;
        range[1] = end;
        return range;
    }

    private void updateProgressUi(int currentMs) {
        editorSeekBar.setProgress(currentMs);
        currentPosText.setText(formatTime(currentMs));
        // The range bar's playhead is never drawn left of the selected start, even when the
        // preview sits earlier.
        rangeSeekBar.setProgress(Math.max(rangeSeekBar.getSelectedMinValue(), currentMs));
    }

    /**
     * @brief 格式化时间。
     * @return {@link String}。
     */
    public String formatTime(int millis) {
        return DateTimeUtils.stringForMillisecondTime(millis, true, true);
    }

    // endregion

    // region 片段截取（拖拽）

    /**
     * 更新前/后时间与剩余时长文本，剩余时长做最小值保护避免 0。
     */
    private void updateRangeTexts(long minMs, long maxMs) {
        frontTimeText.setText(formatMillis(minMs));
        behindTimeText.setText(formatMillis(maxMs));
        // Example: min 0 and max 800 give a remaining value of 1000, because of the floor; min
        // 2000 and max 5000 show 3000.
        long remain = Math.max(minDurationMs, maxMs - minMs);
        remainDurationText.setText(formatMillis(remain));
    }

    private String formatMillis(long millis) {
        // The long is cast to int before formatting.
        return formatSeconds((int) millis);
    }

    private String formatSeconds(int millis) {
        // Takes milliseconds and shows negative values as 0.
        return DateTimeUtils.stringForMillisecondTime(Math.max(0, millis), true, true);
    }

    // endregion

    // region 尺寸/输出

    /**
     * 隐藏自定义尺寸条并重置各尺寸选项背景。
     */
    public final void resetFormatBackgrounds() {
        // Hiding the bar matters because startGifExport uses its visibility to decide whether
        // custom size is active.
        sizeSeekBar.setVisibility(View.GONE);

        emoticonLayout.setBackground(
                getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_transparent));
        standardLayout.setBackground(
                getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_transparent));
        highLayout.setBackground(
                getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_transparent));
        customLayout.setBackground(
                getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_transparent));

    }

    // endregion

    // region 导出

    /**
     * @brief 获取导出配置。
     * @return {@link ExportConfiguration}。
     */
    @Override
    public ExportConfiguration getExportConfig6() {
        // Export settings come straight from the SDK service.
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    @Override
    public void onExportReady() {
        // Pauses before exporting so the preview is not running while the export video is built.
        pause();
        startGifExport();
    }

    /**
     * 导出入口：生成封面、提交导出任务。
     * 步骤：
     * 1) 暂停预览；2) 同步输出高度；3) 异步生成封面；4) 导出。
     */
    private void startGifExport() {
        if (previewView.isPlaying()) {
            pause();
        }

        // The handler asks for scenes through initVideo, which fills its own VirtualVideo via
        // addSceneTo; a successful export returns the output path to the caller.
        final ExportHandler handler = new ExportHandler(this, new ExportHandler.ExportStatueCallBack() {
            @Override
            public void initVideo(VirtualVideo video) {
                addSceneTo(video);
            }

            @Override
            public void onSuccess(String outPutPath) {
                finishWithResult(outPutPath);
            }

            @Override
            public void onCancel() {
                /* GIF 导出取消后无额外处理 */
            }
        });
        // In custom mode the raw progress of the size bar is used as the height.
        if (sizeSeekBar.getVisibility() == View.VISIBLE) {
            outputHeight = sizeSeekBar.getProgress();
        }
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            private Bitmap coverBitmap = null;

            @Override
            public void onBackground() {
                // The cover uses the preview's video size and a video built by addSceneTo, so it
                // reflects the trimmed span in single-video mode.
                coverBitmap = CoverUtils.createCover(GIFActivity.this,
                        previewView.getVideoWidth(),
                        previewView.getVideoHeight(),
                        GIFActivity.this::addSceneTo);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // onEnd runs after onBackground, so coverBitmap has been assigned by the time it
                // is handed to the handler.
                handler.setCoverBitmap(coverBitmap);
                // r is the preview's width-to-height ratio, and the width is the smaller of
                // outputHeight and outputHeight / r.
                float r = previewView.getVideoWidth() / (previewView.getVideoHeight() + 0.0f);
                int h = (int) (outputHeight / r);
                // Example: for 1920x1080, r = 1.778 and outputHeight 720 give h = 405, so w = 405;
                // for 1080x1920, r = 0.5625 gives h = 1280, so w = 720.
                int w = Math.min(outputHeight, h);
                handler.exportGif(w, r, 5, exportWithWatermark);
            }
        });
    }

    private void finishWithResult(String path) {
        Intent intent = new Intent();
        // The exported path is returned under "edit_result" with RESULT_OK.
        intent.putExtra("edit_result", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void addSceneTo(VirtualVideo mVirtualVideo) {
        // Single-video export builds a fresh MediaObject from the same path, so trimming it does
        // not touch the preview's object.
        if (isSingleVideo) {
            try {
                Scene scene = VirtualVideo.createScene();
                MediaObject object = new MediaObject(mediaObject.getMediaPath());
                if (object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    object.setClearImageDefaultAnimation(true);
                }
                // The selected range in milliseconds becomes the media time range in seconds.
                object.setTimeRange(Utils.ms2s((int) rangeSeekBar.getSelectedMinValue()),
                        Utils.ms2s((int) rangeSeekBar.getSelectedMaxValue()));
                scene.addMedia(object);
                mVirtualVideo.addScene(scene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            // List mode hands over the same Scene objects that the preview uses.
            addAllScenes(mVirtualVideo);
        }
    }

    // endregion

    // region 支持方法

    @Override
    public void onRightButtonClick() {
        // Pauses, then passes export type 2 to the base class.
        pause();
        startExportWithType(2);
    }

    @Override
    public void onBackPressed() {
        // Back opens a confirmation dialog instead of closing the page directly.
        confirmExit();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When focus returns, a playing preview is restarted through start, which also refreshes
        // the icon; otherwise pause shows the play button.
        if (hasFocus) {
            if (previewView.isPlaying()) {
                start();
            } else {
                pause();
            }
        }
    }

    // endregion

    @Override
    public void onPause() {
        super.onPause();
        // Only pauses if the preview is playing, so a paused preview keeps its state and icon.
        if (previewView.isPlaying()) {
            pause();
        }
    }

    // ======== 片段控制回调 ========
    private RangSeekBarBase.OnRangeSeekBarChangeListener rangeChangeListener = new RangSeekBarBase.OnRangeSeekBarChangeListener() {
        // Records the handle being dragged: 1 moves the range start, 2 the range end, 3 the
        // playhead, and 0 means none.
        private int seekWhich;

        @Override
        public boolean beginTouch(int which) {
            // A touch on nothing (0) is refused. A playing preview is paused, and a playhead touch
            // made while playing is then refused.
            seekWhich = which;
            if (which != 0) {
                if (previewView.isPlaying()) {
                    pause();
                    if (seekWhich == 3) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public void rangeSeekBarValuesChanging(long currentPosition) {
            switch (seekWhich) {
                // Dragging either edge seeks the preview live and refreshes the start, end and
                // remaining texts.
                case 1:
                case 2:
                    seekTo((int) currentPosition);
                    long currentLeft = rangeSeekBar.getSelectedMinValue();
                    long currentRight = rangeSeekBar.getSelectedMaxValue();
                    updateRangeTexts(currentLeft, currentRight);
                    break;
                // Dragging the playhead only seeks; the range texts do not change.
                case 3:
                    seekTo((int) currentPosition);
                    break;
            }
        }

        @Override
        public void rangeSeekBarValuesChanged(long minValue, long maxValue, long current) {
            // On release the preview seeks to the edge just moved or to the playhead, so the frame
            // shown matches the final value.
            switch (seekWhich) {
                case 1:
                    seekTo((int) minValue);
                    updateRangeTexts(rangeSeekBar.getSelectedMinValue(), rangeSeekBar.getSelectedMaxValue());
                    break;
                case 2:
                    seekTo((int) maxValue);
                    updateRangeTexts(rangeSeekBar.getSelectedMinValue(), rangeSeekBar.getSelectedMaxValue());
                    break;
                case 3:
                    seekTo((int) current);
                    break;
            }
            // Resets the handle so later change events without a new touch do nothing.
            seekWhich = 0;
        }
    };

    // ======== 播放回调 ========
    private PlayerControl.PlayerListener playerListener = new PlayerControl.PlayerListener() {
        @Override
        public boolean onPlayerError(int what, int extra) {
            // Closes any loading dialog before showing the preview error.
            SysAlertDialog.cancelLoadingDialog();
            showMessage(R.string.veliteuisdk_preview_error);
            return false;
        }

        @Override
        public void onPlayerCompletion() {
            // At the end of playback the preview returns to 0 and shows the play button.
            updateProgressUi(0);
            seekTo(0);
            pause();
        }

        @Override
        public void onPlayerPrepared() {
            // The duration reaches the SDK in seconds, while everything on this page works in
            // milliseconds from durationMs.
            BaseSdkEntry.setEditDuration(previewView.getDuration());
            applyFirstPlayLayout();
            durationMs = Utils.s2ms(previewView.getDuration());
            TempVideoParams.getInstance().setEditingVideoDuration(durationMs);
            currentPosText.setText(formatTime(0));
            // Each prepare resets the range to the full timeline, so a rebuild also clears any
            // trim.
            rangeSeekBar.setDuration(durationMs);
            rangeSeekBar.setRange(0, durationMs);
            updateRangeTexts(0, durationMs);
            durationText.setText(formatTime(durationMs));
            editorSeekBar.setMax(durationMs);
            // The thumbnail strip gets its own VirtualVideo with a copied scene, so setting the
            // fit mode on the copy does not alter the preview.
            if (isSingleVideo) {
                VirtualVideo virtualVideo = new VirtualVideo();
                Scene scene = scenes.get(0).copy();
                for(int i=0;i<scene.getAllMedia().size();i++) {
                    scene.getAllMedia().get(i).setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                }
                virtualVideo.addScene(scene);
                // The strip's ratio comes from the media's own width and height, not the
                // preview's.
                thumbnailView.setVirtualVideo(mediaObject.getWidth() / (mediaObject.getHeight() + 0.f), virtualVideo);
                thumbnailView.setStartThumb();
            }
        }

        @Override
        public void onGetCurrentPosition(float currentPosition) {
            int position = Utils.s2ms(currentPosition);
            // Playback stops once it reaches the selected range end; in list mode that is the end
            // of the timeline.
            if (position >= rangeSeekBar.getSelectedMaxValue()) {
                pause();
            }
            updateProgressUi(position);
        }

        public final void applyFirstPlayLayout() {
            if (firstPlay) {
                firstPlay = false;
                // Sizes the preview container to the video's width-to-height ratio on the first
                // prepare only.
                previewLayout.setAspectRatio(
                        previewView.getVideoWidth() / (previewView.getVideoHeight() + 0.f));
                // The watermark update runs 200 ms later, after the layout change has been posted.
                previewView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateWatermark(0);
                    }
                }, 200);
            }
        }
    };

    private void confirmExit() {
        // Cancel does nothing further; confirming finishes the page without returning a result.
        SysAlertDialog.createAlertDialog(
                GIFActivity.this,
                getString(R.string.veliteuisdk_dialog_tips),
                getString(R.string.veliteuisdk_cancel_all_changed),
                getString(R.string.veliteuisdk_cancel), 0, (dialog, which) -> {

                }, getString(R.string.veliteuisdk_sure), 0, (dialog, which) -> {
                    GIFActivity.this.finish();
                    dialog.dismiss();
                }, false, null)
                .show();
    }

    // region 单视频 / 缩略图

    /**
     * 只传入一个素材时的媒体对象。
     */
    private MediaObject mediaObject;

    /**
     * Assigned and used only in single-video mode, when onPlayerPrepared fills it.
     */
    private VideoThumbNailAlterView thumbnailView;


    // endregion

    // region 工具方法

    public final void applyAllDuration() {
        if (allCheckBox.isChecked()) {
            // Uses the still-image mapping from bar progress to seconds, floored at 0.1 s, no
            // matter what type the selected item is.
            float timeDuration = Math.max(0.1f, (timeSeekBar.getProgress() / (timeSeekBar.getMax() + 0.f)) * imageDuration);
            for (MediaObject object : mediaObjects) {
                object.setIntrinsicDuration(timeDuration);
            }
            // Refreshes every row, since all durations changed, then rebuilds the preview.
            adapter.notifyDataSetChanged();
            reloadScenes();
        }
    }

    // endregion
}
