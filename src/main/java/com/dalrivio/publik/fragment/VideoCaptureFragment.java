/*
 * Lets the user grab still frames from the video being edited, review them in a horizontal strip,
 * and save them to the album one by one or stitched into a single tall image, with a bundled
 * watermark in some configurations. A zoomable thumbnail timeline drives seeking on the host
 * editor, and a drag view over the editor's container edits the show rectangle of the first media
 * of the first scene. Captures are made on a background pool and then handed to the main-thread
 * handler, which appends to two index-aligned lists and refreshes the adapter. The host activity
 * supplies the scene list, the player and the preview container, so it must be attached before
 * onCreateView runs.
 */
package com.dalrivio.publik.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.IVideoEditorHandler;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.VideoScreenshotAdapter;
import com.dalrivio.publik.listener.IPlayerCallBack;
import com.dalrivio.publik.listener.PreviewPositionListener;
import com.dalrivio.publik.listener.RecycItemTouchHelperCallback;
import com.dalrivio.publik.listener.VideoHandleListener;
import com.dalrivio.publik.ui.DragMediaView;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import com.dalrivio.publik.ui.editNew.EditThreadPoolUtils;
import com.dalrivio.publik.ui.editNew.ThumbHorizontalScrollView;
import com.dalrivio.publik.ui.editNew.ThumbNailLineGroupNew;
import com.dalrivio.publik.ui.editNew.TimelineViewNew;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.handler.MediaAnimHandler;
import com.dalrivio.publik.utils.PathUtils;
import com.dalrivio.publik.utils.Utils;
import com.pelvovik.utils.cache.ThumbNailCache;
import com.dalrivio.publik.widgets.IViewTouchListener;
import com.pelvovik.listener.ScrollViewListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频截图和拼接
 *
 */
public class VideoCaptureFragment extends BaseFragment implements IPlayerCallBack {
    /**
     * Temp PNG files of the captures; kept index-aligned with screenshotBitmaps, since every add
     * and remove touches both lists at the same position.
     */
    private ArrayList screenshotPaths = new ArrayList();  //截图路径
    private ArrayList screenshotBitmaps = new ArrayList();  //截图Bitmap
    private TextView splicingText;
    private TextView interceptText;
    /**
     * Handler message codes; refresh pushes both lists to the adapter, clear empties them and
     * confirms to the editor.
     */
    private static int msgRefresh = 0x01;
    private static int msgClear = 0x02;
    private RecyclerView recyclerView;
    private VideoScreenshotAdapter screenshotAdapter;
    /**
     * Total editor duration in ms, read once in initViews and used as the timeline length and the
     * seek clamp.
     */
    private int duration;
    private TimelineViewNew timelineView; // 时间轴
    private ThumbHorizontalScrollView thumbScrollView; // 缩略图
    private ThumbNailLineGroupNew thumbLineGroup; //缩略图
    /**
     * Container size captured in addDragView, used to convert normalized rectangles to pixels.
     */
    private int viewWidth;
    private int viewHeight;
    private DragMediaView dragMediaView; // 拖拽View
    private LinearLayout timelineLayout;

    public VideoCaptureFragment() {
        // Required empty public constructor
    }
    private IVideoEditorHandler editorHandler;
    private VideoHandleListener handleListener;

    public static VideoCaptureFragment newInstance() {
        Bundle args = new Bundle();
        VideoCaptureFragment fragment = new VideoCaptureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void pausePlayer() {
        editorHandler.pause();
    }

    /**
     * Scales a normalized 0..1 rectangle to pixels and truncates each edge, e.g. (0.1, 0.1, 0.9,
     * 0.9) on 1000x500 gives Rect(100, 50, 900, 450).
     */
    private Rect toPixelRect(RectF sourceRect, int videoWidth, int videoHeight) {
        int left = (int) (sourceRect.left * videoWidth);
        int top = (int) (sourceRect.top * videoHeight);
        int right = (int) (sourceRect.right * videoWidth);
        int bottom = (int) (sourceRect.bottom * videoHeight);
        return new Rect(left, top, right, bottom);
    }

    /**
     * The editor gets the raw position, while only the scroll move is clamped to 0..duration; with
     * duration 5000 a request for 6000 scrolls the strip to the pixel for 5000.
     */
    private void seekToPosition(int position) {
        editorHandler.seekTo(position);
        position = Math.max(0, Math.min(position, duration));
        thumbScrollView.moveTo(thumbScrollView.toPixel(position), true);
    }

    /**
     * Any existing drag view is removed from the container and recycled first, so at most one is
     * attached at a time.
     */
    private void addDragView(MediaObject mediaObject) {
        if (dragMediaView != null) {
            editorHandler.getContainer().removeView(dragMediaView);
            dragMediaView.recycle();
            dragMediaView = null;
        }
        // Sizes must be read before createDragMediaView, which converts the show rectangle with
        // them.
        viewWidth = editorHandler.getContainer().getWidth();
        viewHeight = editorHandler.getContainer().getHeight();
        createDragMediaView(mediaObject, new int[]{editorHandler.getContainer().getWidth(), editorHandler.getContainer().getHeight()});
        dragMediaView.setControl(true);
        dragMediaView.setDrawLine(false);
        dragMediaView.setTouchListener(new DragMediaView.OnTouchListener() {
            // Center and time of the last vibration, kept across touch callbacks to rate-limit the
            // center-line hint.
            int lastCenterX = 0;
            int lastCenterY = 0;
            long lastVibrateTime = 0;
            int touchSlop = CoreUtils.dpToPixel(20);

            @Override
            public void onTouchUp() {
            }

            // Called as the user drags, scales or rotates; writes the view's source rectangle back
            // to the media and refreshes the editor so the preview follows live.
            @Override
            public void onRectChange() {
                if (dragMediaView == null) {
                    return;
                }
                RectF bound = dragMediaView.getSrcRectF();
                int width = editorHandler.getContainer().getWidth();
                Point point = dragMediaView.getCenter();
                // Snaps only as a hint: with a 1080 px wide container a center at x = 545 is 5 px
                // from 540, inside the slop, so x is true.
                boolean x = Math.abs(point.x - width / 2) < touchSlop;
                boolean y = Math.abs(point.y - editorHandler.getContainer().getHeight() / 2) < touchSlop;
                /* 靠近中心线时震动提示
                 * 需要达到条件：
                 * 1. 拖动到中心线处
                 * 2. 距上次震动 大于 1000ms
                 * 3. 任一方向距离上次震动点 大于 touchSlop
                 * */
                if ((x || y) && System.currentTimeMillis() - lastVibrateTime > 1000) {
                    // Only vibrates again after the center has moved more than touchSlop from
                    // where it last vibrated, so resting on the line does not buzz repeatedly.
                    if (Math.abs(lastCenterX - point.x) > touchSlop || Math.abs(lastCenterY - point.y) > touchSlop) {
                        lastVibrateTime = System.currentTimeMillis();
                        lastCenterX = point.x;
                        lastCenterY = point.y;
                        Utils.vibrate(context);
                    }
                }
                float showAngle = dragMediaView.getRotateAngle();
                mediaObject.setShowRectF(bound);
                mediaObject.refresh();
                editorHandler.getEditor().refresh();
            }
        });
        editorHandler.getContainer().addView(dragMediaView);
    }

    /**
     * An empty computed rectangle, or one that is exactly 1x1 (the whole frame), is replaced by
     * the full frame scaled by 0.8 and stored back on the media; otherwise a non-empty rectangle
     * already on the media wins over the computed one.
     */
    private void createDragMediaView(MediaObject mediaObject, int[] showSize) {
        RectF showRectF = MediaAnimHandler.computeShowRectF(mediaObject, viewWidth, viewHeight);
        if (showRectF.isEmpty() || (showRectF.width() == showRectF.height() && showRectF.width() == 1)) {
            RectF srcRect = new RectF(0, 0, 1, 1);
            showRectF = MiscUtils.zoomRectF(srcRect, 0.8f, 0.8f);
            mediaObject.setShowRectF(showRectF);
            mediaObject.refresh();
        } else {
            RectF showRect = mediaObject.getShowRectF();
            if (showRect != null && !showRect.isEmpty()) {
                showRectF = showRect;
            }
        }

        Rect bound = toPixelRect(showRectF, viewWidth, viewHeight);
        // The angle is negated when handing it to the view, and no flip is applied.
        dragMediaView = new DragMediaView(editorHandler.getContainer().getContext(), -mediaObject.getShowAngle(), showSize, bound, FlipType.FLIP_TYPE_NONE);
    }

    @Override
    public int getPlaybackPosition() {
        return editorHandler.getCurrentPosition();
    }

    /**
     * The host must implement VideoHandleListener or the cast throws; IVideoEditorHandler is taken
     * only when implemented, and every player call below needs it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getContext();
        handleListener = (VideoHandleListener) getActivity();
        if (getActivity() instanceof IVideoEditorHandler) {
            editorHandler = (IVideoEditorHandler) getActivity();
        }
    }

    /**
     * 生成截图临时文件路径
     */
    public String newTempScreenshotPath() {
        String outPath = PathUtils.getTempFileNameForSdcard("Temp_virtual_screenshot", "png");
        return outPath;
    }

    /**
     * 保存截图
     */
    public void saveScreenshots() {
        if (screenshotPaths.size() > 0) {
            boolean nullWatermark = TextUtils.isEmpty(BaseSdkEntry.getSdkService().getExportConfig().getWatermarkPath());
            if (BaseSdkEntry.getSdkService().getUIConfig().isAloneApp() && !nullWatermark) {
                boolean allSaved = saveEachWithWatermark();
                // In the watermark path the plain toast appears only when not stitching and every
                // single image saved.
                if (splicingText.isSelected()) {
                    saveStitchedWithWatermark(screenshotAdapter.getTimestamps());
                } else if (allSaved) {
                    showToast(getResources().getString(R.string.vepub_splicing_Save_to_album));
                }
                return;
            }
            for (int i = 0; i < screenshotPaths.size(); i++) {
                // 保存到相册
                Utils.saveToAlbum(context,(String) screenshotPaths.get(i));
            }
            if (splicingText.isSelected()) {
                saveStitchedImage(screenshotAdapter.getTimestamps());
            } else {
                showToast(getResources().getString(R.string.vepub_splicing_Save_to_album));
            }
        }
    }

    /**
     * 截取当前帧并写入
     */
    private void captureScreenshot() {
        ThreadPoolUtils.executeEx(() -> {
            VirtualVideo virtualVideo = new VirtualVideo();
            Scene clipScens = ((Scene) handleListener.getSceneList().get(0)).copy();
            virtualVideo.addScene(clipScens);
            Bitmap bitmap = Bitmap.createBitmap(editorHandler.getEditor().getVideoWidth(), editorHandler.getEditor().getVideoHeight(), Bitmap.Config.ARGB_8888);
            int time = editorHandler.getCurrentPosition();
            // When the snapshot reports failure, or the file save throws, nothing is added and no
            // refresh is sent.
            if (virtualVideo.getSnapshot(context, Utils.ms2s(time), bitmap, true)) {
                String path = newTempScreenshotPath();
                try {
                    BitmapUtils.saveBitmapToFile(bitmap, 100, path);
                    // List changes are posted to the main thread so the lists and adapter are only
                    // touched there; removing a pending refresh before sending coalesces bursts
                    // into one refresh.
                    handler.post(() -> {
                        screenshotPaths.add(path);
                        screenshotBitmaps.add(bitmap);
                        handler.removeMessages(msgRefresh);
                        handler.sendEmptyMessage(msgRefresh);
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes every temp capture file and clears the thumbnail cache, resets the shared timeline
     * scale to 1, and empties both lists, so later saves find nothing.
     */
    @Override
    public void onViewReady() {
        // 删除截图临时文件
        for (int i = 0; i < screenshotPaths.size(); i++) {
            PathUtils.deleteFile((String) screenshotPaths.get(i));
        }
        if (thumbLineGroup != null) {
            thumbLineGroup = null;
        }
        ThumbNailCache.getInstance().clearCache();
        EditValueUtils.setScale(1.0f);
        screenshotPaths.clear();
        screenshotBitmaps.clear();
    }

    /**
     * 逐张截图加水印保存
     *
     * @return false if any image failed to save
     */
    private boolean saveEachWithWatermark() {
        boolean allSaved = true;
        Bitmap watermarkBitmap = loadAssetBitmap(context, "watermark.png");
        ArrayList<Bitmap> timestamp = screenshotAdapter.getTimestamps();
        // Assumes at least one capture; get(0) throws on an empty list.
        int width = timestamp.get(0).getWidth();  // bitmap的宽度
        int height = timestamp.get(0).getHeight();  // bitmap的高度
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < timestamp.size(); i++) {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(timestamp.get(i), 0, 0, null);
            canvas.drawBitmap(watermarkBitmap, width - watermarkBitmap.getWidth(), height - watermarkBitmap.getHeight(), null);
            String path = newTempScreenshotPath();
            try {
                BitmapUtils.saveBitmapToFile(bitmap, 100, path);
                Utils.saveToAlbum(context, path);
                PathUtils.deleteFile(path);
            } catch (Exception ex) {
                allSaved = false;
                ex.printStackTrace();
            }
        }
        return allSaved;
    }

    /**
     * 拼图保存
     */
    private void saveStitchedImage(ArrayList<Bitmap> timestamp) {
        int height = 0;
        int width = timestamp.get(0).getWidth();  // bitmap的宽度
        height = timestamp.get(0).getHeight();  // bitmap的高度
        for (int i = 1; i < timestamp.size(); i++) {
            if (width < timestamp.get(i).getWidth()) {
                width = timestamp.get(i).getWidth();
            }
            height += timestamp.get(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // 拼图
        int y = 0;
        canvas.drawBitmap(timestamp.get(0), 0, y, null);
        // Each later image is drawn after advancing y by that image's own height.
        for (int i = 1; i < timestamp.size(); i++) {
            y += timestamp.get(i).getHeight();
            canvas.drawBitmap(timestamp.get(i), 0, y, null);
        }
        // Only the album copy is kept; the temp file is deleted after saving, and the toast shows
        // only on success.
        String path = newTempScreenshotPath();
        try {
            BitmapUtils.saveBitmapToFile(bitmap, 100, path);
            Utils.saveToAlbum(context, path);
            PathUtils.deleteFile(path);
            showToast(getResources().getString(R.string.vepub_splicing_Save_to_album));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Decodes a bitmap from the app's assets; returns null when opening the asset throws
     * IOException.
     */
    public static Bitmap loadAssetBitmap(Context context, String fileName) {
        Bitmap image = null;
        AssetManager am = context.getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * 拼图加水印
     */
    private void saveStitchedWithWatermark(ArrayList<Bitmap> timestamp) {
        Bitmap watermarkBitmap = loadAssetBitmap(context, "watermark.png");
        int height = 0;
        int width = timestamp.get(0).getWidth();  // bitmap的宽度
        height = timestamp.get(0).getHeight();  // bitmap的高度
        for (int i = 1; i < timestamp.size(); i++) {
            if (width < timestamp.get(i).getWidth()) {
                width = timestamp.get(i).getWidth();
            }
            height += timestamp.get(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // 拼图
        int y = 0;
        canvas.drawBitmap(timestamp.get(0), 0, y, null);
        for (int i = 1; i < timestamp.size(); i++) {
            y += timestamp.get(i).getHeight();
            canvas.drawBitmap(timestamp.get(i), 0, y, null);
        }
        canvas.drawBitmap(watermarkBitmap, width - watermarkBitmap.getWidth(), height - watermarkBitmap.getHeight(), null);
        String path = newTempScreenshotPath();
        try {
            BitmapUtils.saveBitmapToFile(bitmap, 100, path);
            Utils.saveToAlbum(context, path);
            PathUtils.deleteFile(path);
            showToast(getResources().getString(R.string.vepub_splicing_Save_to_album));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void invalidateThumbLine() {
        thumbLineGroup.invalidate();
    }

    /**
     * Strip width is duration divided by thumb duration at the current scale, times thumb width,
     * rounded up to whole pixels; if getThumbDuration gives 1000 and thumbWidth is 100, a 10000 ms
     * video needs 1000 px. One screen width is added to the total.
     */
    private void resizeTimeline(int newDuration) {
        int width = CoreUtils.getMetrics().widthPixels;
        float widthFloat = (float) newDuration * 1.0f / Utils.getThumbDuration(EditValueUtils.scale) * EditValueUtils.thumbWidth;
        //需要是整数
        int lineWidth = (int) Math.ceil(widthFloat);
        int totalWidth = width + lineWidth;
        // The scroll view, the outer layout, the timeline and the thumbnail group all get the same
        // total width so they stay in pixel step.
        thumbScrollView.setDuration(newDuration);
        thumbScrollView.setLineWidth(lineWidth);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) timelineLayout.getLayoutParams();
        lp.width = totalWidth;
        timelineLayout.setLayoutParams(lp);

        LinearLayout.LayoutParams timelineLp = (LinearLayout.LayoutParams) timelineView.getLayoutParams();
        timelineLp.width = totalWidth;
        timelineView.setLayoutParams(timelineLp);

        LinearLayout.LayoutParams thumbLp = (LinearLayout.LayoutParams) thumbLineGroup.getLayoutParams();
        thumbLp.width = totalWidth;
        thumbLineGroup.setLayoutParams(thumbLp);
    }

    private void bindSceneList() {
        thumbLineGroup.setSceneList(handleListener.getSceneList());
    }

    /**
     * Scrolls flagged as control get only a thumbnail load pass; user scrolls trigger
     * updateTimeline(2).
     */
    private void updateThumbScroll(boolean isControlScroll) {
        if (isControlScroll) {
            thumbLineGroup.onThumbnailLoaded();
        } else {
            thumbLineGroup.updateTimeline(2);
        }
    }

    /**
     * Reads duration first because resizeTimeline and the zoom handler depend on it; the scene
     * list must be bound before thumbnails can be drawn.
     */
    private void initViews() {
        duration = editorHandler.getDuration();
        timelineLayout = (LinearLayout) getChildView(R.id.rl_timeline);
        timelineView = (TimelineViewNew) getChildView(R.id.timeline);
        thumbScrollView = (ThumbHorizontalScrollView) getChildView(R.id.hsv_timeline);
        thumbLineGroup = (ThumbNailLineGroupNew) getChildView(R.id.thumbnail);
        resizeTimeline(duration);
        bindSceneList();
        // Only user-driven scrolls are turned into seeks; control scrolls (such as those from
        // seekToPosition) only update the thumbnails and progress.
        thumbScrollView.setScrollViewListener((scrollX, changed, isControl) -> {
            if (!isControl) {
                editorHandler.seekTo(thumbScrollView.getProgress());
            }
            updateThumbScroll(isControl);
            thumbLineGroup.setProgress(thumbScrollView.getProgress());
        });
        thumbScrollView.setGestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed tap on the strip calls this fragment's own onPause directly.
                VideoCaptureFragment.this.onPause();
                return false;
            }
        });
        EditZoomRelativeLayout edTimelineLayout = (EditZoomRelativeLayout) getChildView(R.id.ed_thumbnail);
        edTimelineLayout.setListener(new EditZoomRelativeLayout.OnZoomListener() {
            // 记录初始位置
            int startPosition = 0;
            // 单独记录两指操作的start
            float baseScale = 1f;

            @Override
            public void onDown() {
                pausePlayer();
                baseScale = EditValueUtils.scale;
                startPosition = handleListener.getCurrentPosition();
            }

            @Override
            public void onUp() {
            }

            @Override
            public void onZoom(double scaleChange) {
                // The new scale is clamped to 0.1..10, e.g. a base of 1 with a change of 20
                // becomes 10. After a change the strip is resized and re-scrolled to the start
                // position so the same moment stays under the cursor; a step equal to the last
                // applied scale instead resets zoomScale to -1 and zooming to false.
                float newStartScale = (float) (baseScale * scaleChange);
                if (zoomScale != newStartScale) {
                    newStartScale = Math.max(0.1f, Math.min(10, newStartScale));
                    EditValueUtils.setScale(newStartScale);
                    thumbLineGroup.hideAll();
                    resizeTimeline(duration);
                    seekToPosition(startPosition);
                    invalidateThumbLine();
                    zoomScale = newStartScale;
                    zooming = true;
                } else {
                    zooming = false;
                    zoomScale = -1;
                }
            }
        });

        // Only seeking, scroll access and the scene list are wired up; every other callback is a
        // no-op or returns false, 0 or null.
        thumbLineGroup.setListener(new ThumbNailLineGroupNew.OnThumbNailListener() {

            @Override
            public boolean isShowMenu() {
                return false;
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return thumbScrollView;
            }

            @Override
            public void onSeekTo(int time) {
                seekToPosition(time);
            }

            @Override
            public List getSceneList() {
                return handleListener.getSceneList();
            }

            @Override
            public void attach(PreviewPositionListener listener) {
            }

            @Override
            public void onClickCover() {
            }

            @Override
            public ArrayList getTimeList() {
                return null;
            }

            @Override
            public MediaObject getEnding() {
                return null;
            }

            @Override
            public boolean onLongBegin(int index) {
                return false;
            }

            @Override
            public void onLongSort(int from, int to) {
            }

            @Override
            public void onLongUp(boolean moved, int index) {
            }

            @Override
            public void onTransition(int index) {
            }

            @Override
            public void onLoad(int number, boolean hasCompress) {
            }

            @Override
            public void onEnding() {
            }

            @Override
            public void onMute(boolean isMute) {
            }

            @Override
            public int getIndexStartTime(int index) {
                return 0;
            }

            @Override
            public void onScene(int time) {
            }
        });

        splicingText = (TextView) getChildView(R.id.tv_splicing);
        interceptText = (TextView) getChildView(R.id.tv_intercept);
        // 拼图
        splicingText.setOnClickListener(v -> {
            // Splicing needs at least two captures; with fewer the button stays unselected and a
            // hint is shown.
            if (screenshotPaths.size() < 2) {
                showToast(getResources().getString(R.string.vepub_two_pictures));
                return;
            }
            if (splicingText.isSelected()) {
                splicingText.setSelected(false);
            } else {
                splicingText.setSelected(true);
            }
        });
        // 截图
        interceptText.setOnClickListener(v -> {
            this.captureScreenshot();
        });
        recyclerView = (RecyclerView) getChildView(R.id.rvData);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        screenshotAdapter = new VideoScreenshotAdapter(Glide.with(context));
        // Enables drag reordering of the strip through the adapter's touch-helper callback.
        ItemTouchHelper itemHelper = new ItemTouchHelper(new RecycItemTouchHelperCallback(screenshotAdapter, false));  // 设置拖拽
        // 将拖拽事件绑定到RecyclerView
        itemHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(screenshotAdapter);
        screenshotAdapter.setOnItemListener(new VideoScreenshotAdapter.OnItemListener() {
            // A tap on an item deletes that capture from both lists at the same index, then
            // refreshes; the temp file stays on disk until onViewReady.
            @Override
            public void onItemClick(int position) {
                screenshotPaths.remove(position);
                screenshotBitmaps.remove(position);
                handler.removeMessages(msgRefresh);
                handler.sendEmptyMessage(msgRefresh);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_video_capture, container, false);
        // The thumbnail cache and executor are set up before initViews, whose timeline starts
        // loading thumbnails.
        ThumbNailCache.getInstance().init(PathUtils.getRdThumbNail());
        EditThreadPoolUtils.getInstance().initExecutor();
        initViews();
        // Deferred with post so the editor's container has a measured size by the time addDragView
        // reads it.
        thumbLineGroup.post(new Runnable() {
            @Override
            public void run() {
                addDragView(((Scene) handleListener.getSceneList().get(0)).getAllMedia().get(0));
            }
        });
        return rootView;
    }

    private float zoomScale = -1;
    private boolean zooming = false;
    private ScrollViewListener scrollListener = new ScrollViewListener() {
        @Override
        public void onScrollBegin(View scrollView, int x, int y, boolean isControl) {
            if (!isControl) {
                editorHandler.seekTo(thumbScrollView.getProgress());
            }
        }

        @Override
        public void onScrollProgress(View scrollView, int x, int y, boolean isControl) {
            if (!isControl) {
                editorHandler.seekTo(thumbScrollView.getProgress());
            }
        }

        @Override
        public void onScrollEnd(View scrollView, int x, int y, boolean isControl) {
            if (!isControl) {
                editorHandler.seekTo(thumbScrollView.getProgress());
            }
        }
    };
    private IViewTouchListener touchListener = new IViewTouchListener() {
        @Override
        public void onActionDown() {
            pausePlayer();
        }

        @Override
        public void onActionMove() {
            editorHandler.seekTo(thumbScrollView.getProgress());
        }

        @Override
        public void onActionUp() {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int id = msg.what;
            if (id == msgRefresh) {
                screenshotAdapter.setPaths(screenshotPaths);
                screenshotAdapter.setTimestamps(screenshotBitmaps);
                if (screenshotPaths.size() > 0) {
                    splicingText.setVisibility(View.VISIBLE);
                } else {
                    splicingText.setVisibility(View.GONE);
                }
                if (screenshotPaths.size() < 2) {
                    splicingText.setSelected(false);
                }
            } else if (id == msgClear) {
                screenshotBitmaps.clear();
                screenshotPaths.clear();
                editorHandler.onSure();
            }
        }
    };
    @SuppressWarnings("unused")
    private OnVideoCaptureListener listener;

    public void setListener(OnVideoCaptureListener listener) {
        this.listener = listener;
    }

    /**
     * 画面捕捉
     */
    public interface OnVideoCaptureListener {
    }
}
