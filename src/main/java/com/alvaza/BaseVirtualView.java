/*
 * Hosts a playback surface and a caption overlay inside one frame layout, forwarding most editing,
 * layout and rendering calls to the embedded EnhancePlaybackView and to the extension object in
 * extVirtualView. The constructor reads transparency and background from XML. It builds the view
 * tree: the playback view fills the frame, and a centered preview layout holding the caption layer
 * sits above it. It also subscribes a receiver on BroadcastHub so that custom filters broadcast
 * elsewhere get registered on the playback view. Snapshots use a lock-guarded pending flag that
 * the renderer polls each frame, and captured bitmaps reach onFrameShot on a pool thread.
 * extVirtualView is not assigned in this class, so a subclass must set it before build3, cleanUp,
 * reset, addVisual or swapVisuals run.
 */
package com.alvaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InitializeException;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.Refreshable;
import com.alvaza.pkt.R;
import com.alvaza.utils.Log;

import extension.DataSink;

import timeline.BroadcastHub;
import timeline.CoreConfigStore;

/**
 * T is the extension type that receives the build, reset, addVisual and swapVisuals calls
 * forwarded by this view.
 */
@SuppressWarnings("unused")
public abstract class BaseVirtualView<T extends DataSink> extends FrameLayout implements Refreshable {

    /**
     * 解析的I帧离 seekTo的时间时间最近的前一个
     */
    public static final int SEEK_OPTION_CLOSEST_SYNC = 0;
    /**
     * 解析离 seekTo的时间时间 最近
     */
    public static final int SEEK_OPTION_CLOSEST = 1;
    /**
     * 非快速定位,若跟上一次定位帧相同则不显示
     */
    public static final int SEEK_OPTION_NONE_CHECK_DUPLICATE = 4;


    /**
     * Used to read android:background straight from the raw AttributeSet, because the styleable
     * only carries the transparency flag.
     */
    private final String androidNamespace = "http://schemas.android.com/apk/res/android";
    /**
     * Stays 0 until setPreviewAspectRatio runs and only records the last value passed; the
     * playback view keeps its own copy.
     */
    private float previewAspectRatio = 0f;
    protected final EnhancePlaybackView playbackView;
    protected T extVirtualView;

    @SuppressWarnings("SpellCheckingInspection")
    protected boolean viewBGHolderEnabled = false;
    /**
     * Mirrors the last scale sent through setPositionAndScale and is reset to 1 by
     * resetPositionAndScale; it is not read back from the playback view.
     */
    private float scale = 1.0f;
    private boolean viewZoomEnabled = false;
    private IntentFilter customFilterIntent = new IntentFilter("action_register_custom_filter");
    /**
     * Registered in the constructor and on attach, unregistered on detach and in cleanUp; broadcasts
     * with another action or without a "_custom_filter" extra are ignored.
     */
    private BroadcastReceiver customFilterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "action_register_custom_filter")) {
                // The extra must be a VisualCustomFilter; any other Serializable stored under this
                // key makes the cast throw.
                VisualCustomFilter filter = (VisualCustomFilter) intent.getSerializableExtra("_custom_filter");
                if (filter != null) {
                    registerCustomFilter(filter);
                }
            }
        }
    };
    /**
     * Sentinel used both for the background resource id lookup and for the literal color lookup,
     * meaning no background was given.
     */
    private final int unsetValue = Integer.MIN_VALUE;
    protected AspectRatioFitMode aspectRatioFitMode;
    /**
     * Updated only by the setBackgroundColor override; setViewBackgroundColor leaves it untouched.
     */
    private int backgroundColor;
    protected PreviewFrameLayout previewLayout;

    @Deprecated
    private FrameLayout wordLayout;
    /**
     * 0 or less means unset, and getPreviewMaxWH then falls back to 1280.
     */
    private int previewMaxWH = 0;

    /**
     * Guards snapshotPending between the renderer's per-frame poll in onDrawFrameBegin and the
     * snapshot callback.
     */
    private final Object lock = new Object();

    /**
     * No code in this class sets it to true; onDrawFrameBegin reports it to the renderer as 1 or
     * 0, and onSnapshot clears it.
     */
    boolean snapshotPending;
    private SurfaceRenderer.SnapshotListener snapshotListener = new SurfaceRenderer.SnapshotListener() {
        @Override
        public void onSnapshot(SurfaceRenderer gl10, final Bitmap frameshot) {
            // Clearing the flag first makes the next onDrawFrameBegin return 0, so one request
            // yields one snapshot callback.
            synchronized (lock) {
                snapshotPending = false;
            }
            // The bitmap is handed to a pool thread so the renderer callback returns without
            // running onFrameShot itself.
            ThreadPoolUtils.executeEx(new Runnable() {
                @Override
                public void run() {
                    deliverSnapshot(frameshot);
                }
            });
        }

        private void deliverSnapshot(Bitmap frameshot) {
            onFrameShot(frameshot);
        }
    };

    public BaseVirtualView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;
        // When the core is not initialized, this tries to restore it from the stored config; a
        // failure is only printed, so the view is still built.
        if (!CoreHelper.isInitialized()) {
            try {
                CoreConfigStore.initializeAfterCrash(context);
            } catch (InitializeException e) {
                e.printStackTrace();
            }
        }
        boolean transparent = false;
        int color = unsetValue;
        if (attrs != null) {
            try {
                // The TypedArray is recycled before the raw attribute reads, which do not need it.
                TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VEVirtualView);
                transparent = ta.getBoolean(R.styleable.VEVirtualView_transparent, false);
                ta.recycle();
                // android:background may be a resource reference or a literal color. The resource
                // id is tried first, then the integer value. If getColor throws because the
                // reference is not a color, the catch below leaves color at unsetValue.
                int resId = attrs.getAttributeResourceValue(androidNamespace, "background", unsetValue);
                if (resId != unsetValue) {
                    color = getResources().getColor(resId);
                } else {
                    color = attrs.getAttributeIntValue(androidNamespace, "background", unsetValue);
                }
            } catch (RuntimeException e) {
                //ignored
            }
        }
        // Created before any background call, because setBackgroundColor and
        // setViewBackgroundColor both forward to this view.
        playbackView = new EnhancePlaybackView(context, attrs, transparent);
        // Transparent mode puts the surface on top, makes the outer background transparent, and
        // defaults the view background to transparent instead of black.
        if (transparent) {
            playbackView.setZOrderOnTop(true);
            setBackgroundColor(Color.TRANSPARENT);
            setViewBackgroundColor(color == unsetValue ? Color.TRANSPARENT : color);
        } else {
            int bgColor = color == unsetValue ? Color.BLACK : color;
            setViewBackgroundColor(bgColor);
        }
        // First registration; onAttachedToWindow removes it and adds it again, and
        // onDetachedFromWindow and cleanUp remove it.
        BroadcastHub.getInstance().register(customFilterReceiver, customFilterIntent);
        // Only VirtualVideoView instances get the renderer listener, so other subclasses never
        // receive snapshot callbacks.
        if (this instanceof VirtualVideoView) {
            registerRendererListener();
        }
        // The playback view is added first, so the preview layout and its caption layer draw above
        // it. The preview layout spans the width with wrapped height and is centered, and the
        // caption layer fills it.
        addView(playbackView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        previewLayout = new PreviewFrameLayout(context, null);
        wordLayout = new FrameLayout(context);
        LayoutParams frameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.CENTER;
        LayoutParams panelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        previewLayout.addView(wordLayout, panelParams);
        addView(previewLayout, frameParams);
        // Reads the decoder area at construction, so a later CoreHelper.setSWDecoderArea does not
        // reach views that already exist.
        playbackView.setSWDecoderSize(CoreHelper.getSWDecoderArea());
    }

    public void build3() {
        extVirtualView.build();
    }

    /**
     * Resets only the fit mode field; the playback view's layout mode is not set back here.
     */
    public void cleanUp() {
        Log.i("AlvaZa(BaseVirtualView)", "cleanUp ");
        BroadcastHub.getInstance().unregister(customFilterReceiver);
        extVirtualView.reset();
        playbackView.cleanUp();
        this.aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding restores the receiver after a detach without relying on whether
        // the constructor's registration is still present.
        BroadcastHub.getInstance().unregister(customFilterReceiver);
        BroadcastHub.getInstance().register(customFilterReceiver, customFilterIntent);
    }

    @Override
    protected void onDetachedFromWindow() {
        BroadcastHub.getInstance().unregister(customFilterReceiver);
        super.onDetachedFromWindow();
    }

    public boolean addVisual(VisualM visualM, boolean fromAudioLock2) {
        return extVirtualView.addVisual(visualM, fromAudioLock2);
    }

    public boolean swapVisuals(VisualM visualM1, VisualM visualM2, boolean fromAudioLock, boolean applyImmediately) {
        return extVirtualView.swapVisuals(visualM1, visualM2, fromAudioLock, applyImmediately);
    }

    public void enableViewBGHolder(boolean viewBGHolderEnabled) {
        this.viewBGHolderEnabled = viewBGHolderEnabled;
    }

    public void enableViewZoom(boolean viewZoomEnabled) {
        this.viewZoomEnabled = viewZoomEnabled;
        playbackView.enableViewZoom(viewZoomEnabled);
    }

    /**
     * Runs cleanUp on collection as well, so an explicit cleanUp earlier means the same steps run
     * twice.
     */
    @Override
    public void finalize() throws Throwable {
        try {
            cleanUp();
        } finally {
            super.finalize();
        }
    }

    public AspectRatioFitMode getAspectRatioFitMode() {
        return aspectRatioFitMode;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @SuppressWarnings("unused")
    public T getExtVirtualView() {
        return extVirtualView;
    }

    @SuppressWarnings("WeakerAccess")
    public final EnhancePlaybackView getInternalView() {
        return playbackView;
    }

    public Point getPosition() {
        return playbackView.getPosition();
    }

    public float getPreviewAspectRatio() {
        return previewAspectRatio;
    }

    public int getPreviewHeight() {
        return playbackView.getVideoHeight();
    }

    public int getPreviewMaxWH() {
        if (previewMaxWH > 0) {
            return previewMaxWH;
        }
        return 1280;
    }

    public int getPreviewWidth() {
        return playbackView.getVideoWidth();
    }

    public float getScale() {
        return scale;
    }

    /**
     * Wraps the playback view's current editor size in a new Size on each call.
     */
    public BaseVirtual.Size getVirtualViewSize() {
        return new BaseVirtual.Size(playbackView.getEditorViewSize());
    }

    @Deprecated
    public FrameLayout getWordLayout() {
        return wordLayout;
    }

    /**
     * Snapshot hook with an empty default; it is called on a pool thread, not the renderer or UI
     * thread.
     */
    public void onFrameShot(Bitmap frameshot) {
    }

    /**
     * Reports the playback view's prepared state, not whether build3 was called.
     */
    public boolean isBuilt() {
        return playbackView.isPrepared();
    }

    public boolean isEnableViewBGHolder() {
        return viewBGHolderEnabled;
    }

    public boolean isViewZoomEnabled() {
        return viewZoomEnabled;
    }

    @Override
    public void refresh() {
        playbackView.refresh();
    }

    public int registerCustomFilter(VisualCustomFilter filter) {
        return playbackView.registerCustomFilter(filter.getFilterInternl());
    }

    public void reset() {
        playbackView.reset();
        extVirtualView.reset();
    }

    public void resetPositionAndScale() {
        scale = 1.0f;
        playbackView.resetPositionAndScale();
    }

    /**
     * Maps the three known modes to layout modes 0, 1 and 2. null or any other value is stored and
     * logged but leaves the playback view's layout mode unchanged.
     */
    public void setAspectRatioFitMode(AspectRatioFitMode aspectRatioFitMode) {
        Log.i("AlvaZa(BaseVirtualView)", "AspectRatioFitMode :" + (aspectRatioFitMode != null ? aspectRatioFitMode : "null"));
        this.aspectRatioFitMode = aspectRatioFitMode;
        if (aspectRatioFitMode == AspectRatioFitMode.IGNORE_ASPECTRATIO) {
            playbackView.setLayoutMode(0);
        } else if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO) {
            playbackView.setLayoutMode(1);
        } else if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
            playbackView.setLayoutMode(2);
        }
    }

    /**
     * Adapts the playback view's four-argument callback to the three-argument listener by dropping
     * the editor argument; null clears the callback.
     */
    public void setOnInfoListener(final PlayerControl.OnInfoListener listener) {
        if (listener == null) {
            playbackView.setOnInfoListener(null);
        } else {
            playbackView.setOnInfoListener((editor, what, extra, obj) -> listener.onInfo(what, extra, obj));
        }
    }

    public void setPositionAndScale(int x, int y, float scale) {
        this.scale = scale;
        playbackView.setPositionAndScale(x, y, scale);
    }

    /**
     * Passes width 0, so previewMaxWH becomes 0, setMaximumWH is skipped, and getPreviewMaxWH then
     * returns 1280.
     */
    public void setPreviewAspectRatio(float aspectRatio) {
        setPreviewAspectRatio(0, aspectRatio);
    }

    public void setPreviewFrameRate(int frameRate) {
        // Clamps to [0, 30]: 60 becomes 30 and -5 becomes 0.
        playbackView.setPreviewFrameRate(Math.min(30, Math.max(0, frameRate)));
    }

    /**
     * Overrides View's method without calling super, so the frame's own background is not changed.
     * The color goes to the playback view and is kept for getBackgroundColor.
     */
    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        playbackView.setBackgroundColor(color);
    }

    /**
     * Goes only to the playback view; backgroundColor keeps its previous value.
     */
    public void setViewBackgroundColor(int backgroundColor) {
        playbackView.setViewBackgroundColor(backgroundColor);
    }

    public void setZOrder(boolean onTop, boolean mediaOverlay) {
        setZOrderOnTop(onTop);
        setZOrderMediaOverlay(mediaOverlay);
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        playbackView.setZOrderMediaOverlay(isMediaOverlay);
    }

    public void setZOrderOnTop(boolean onTop) {
        playbackView.setZOrderOnTop(onTop);
    }


    /**
     * onInitialized attaches the snapshot listener to every renderer that finishes initializing,
     * and onDrawFrameBegin tells the renderer whether a snapshot is pending; the other callbacks
     * do nothing.
     */
    private void registerRendererListener() {
        playbackView.setRendererStateListener(new SurfaceRenderer.RendererStateListener() {
            @Override
            public void onInitializing(SurfaceRenderer renderer, int width, int height) {

            }

            @Override
            public void onInitialized(SurfaceRenderer renderer) {
                renderer.setSnapshotListener(snapshotListener);
            }

            @Override
            public void onDestroyed(SurfaceRenderer renderer) {

            }

            @Override
            public int onDrawFrameBegin(SurfaceRenderer renderer) {
                synchronized (lock) {
                    return snapshotPending ? 1 : 0;
                }
            }

            @Override
            public void onDrawFrameEnd(SurfaceRenderer renderer, long pos) {

            }
        });
    }

    /**
     * awidth is capped at 4096, so 5000 stores 4096 and 1080 stores 1080, and either one is
     * applied as the maximum. With 0 or a negative width, the value is stored but setMaximumWH is
     * skipped, and getPreviewMaxWH reports 1280.
     */
    public void setPreviewAspectRatio(int awidth, float aspectRatio) {
        LogUtil.i("AlvaZa(BaseVirtualView)", "setPreviewAspectRatio:" + aspectRatio + " " + awidth);

        this.previewMaxWH = Math.min(awidth, 4096);
        playbackView.setFixedAspectRatio(aspectRatio);
        if (previewMaxWH > 0) {
            playbackView.setMaximumWH(previewMaxWH);
        }
        this.previewAspectRatio = aspectRatio;
    }

    /**
     * Only children tagged with a CaptionObject survive. A caption whose [start, end] excludes
     * time leaves edit mode but stays attached: at time 5, a caption spanning 2 to 4 quits while
     * one spanning 3 to 6 is left alone. Every child with another tag or none is removed. Null
     * children are skipped.
     */
    @SuppressWarnings("WeakerAccess")
    public void removeCaptionViewsOutside(float time) {
        int count = wordLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = wordLayout.getChildAt(i);
            if (v != null) {
                Object o = v.getTag();
                if (o instanceof CaptionObject) {
                    CaptionObject co = (CaptionObject) o;
                    // The comparisons are written negated, so a NaN time fails both and quits
                    // every tagged caption.
                    if (!(co.getTimelineStart() <= time) || !(time <= co.getTimelineEnd())) {
                        co.quitEditCaptionMode(false, false);
                    }
                } else {
                    wordLayout.removeView(v);
                    // 移除后后续子View的下标前移
                    i--;
                    // The loop bound was captured before the loop, so it must shrink along with
                    // the index.
                    count--;
                }
            }
        }
    }

    /**
     * Sets the three limits on the playback view directly, without updating previewMaxWH or
     * previewAspectRatio, so their getters do not reflect these values.
     */
    public void setLayoutLimits(int maxWH, float fixedAspectRatio, boolean calcSquare) {
        playbackView.setMaximumWH(maxWH);
        playbackView.setFixedAspectRatio(fixedAspectRatio);
        playbackView.setCalcSquare(calcSquare);
    }
}
