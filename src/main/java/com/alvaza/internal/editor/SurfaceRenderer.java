/*
 * Drives a native video-editor renderer from a GL view's render callbacks through a staged state
 * machine held in mState. Surface creation sets RENDER_INIT, and each onDrawFrame call advances
 * one stage (start and colors, clip range, optional filter) until RENDING, where
 * native_renderFrame draws. Changes to size, aspect ratio, layout mode or zoom drop the state back
 * to the range stage and switch to continuous rendering, so the next frames redo the setup. Native
 * code calls back through postEventFromNative with a weak reference to request renders, force
 * filter or reset stages, create surface textures or forward info to the EventHandler.
 * mClippedRect doubles as the lock shared by the render thread and callers.
 */
package com.alvaza.internal.editor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import com.alvaza.graphics.Canvas;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.utils.Log;
import com.alvaza.internal.editor.utils.ParcelEx;
import com.alvaza.internal.view.GL2ViewBase;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Implements the GL view's Renderer callbacks. onSurfaceCreated must come before onSurfaceChanged
 * and onDrawFrame for the stages to start. After onSurfaceDestroyed or release the view reference
 * is null, so later draws only log and return false.
 */
public final class SurfaceRenderer implements GL2ViewBase.Renderer {
    /**
     * Upper bound for setMaxSide; a requested side is clamped into the range 172 to 7680.
     */
    public static final int RESOLUTION_MAX_SIDE = 7680;
    /**
     * @see #setOnInfoListener(OnInfoListener)
     */
    public static final int RENDERER_INFO_FIRST_FRAME = 0x2;
    /**
     * @see #setOnInfoListener(OnInfoListener)
     */
    public static final int RENDERER_INFO_FPS = 0x1;
    /**
     * Sub-event codes sent as the x argument of AF_RENDERER_EVENT, with the color as y.
     */
    private static final int RENDERER_EVENT_SET_BACKGROUND_COLOR = 3;
    private static final int RENDERER_EVENT_SET_VIEWPORT_COLOR = 4;
    /**
     * Render stages in the order onDrawFrame walks them. The numeric order matters: the code moves
     * back to an earlier stage only when the current value is greater, as in setInitRangeState.
     */
    private static final int RENDER_NONE = 0x0;
    private static final int RENDER_INIT = 0x1;
    private static final int RENDER_INIT_RANGE = 0x2;
    private static final int RENDER_INIT_FILTER = 0x3;
    private static final int RENDER_RESET = 0x4;
    private static final int RENDING = 0x5;
    /**
     * native_renderFrame result meaning a valid frame was drawn; only this value clears
     * mFirstFrame.
     */
    private static final long RENDER_OK_AND_VALID_FRAME = 0x2L;
    /**
     * Sub-operations passed as x together with AF_EXTRA_VIEW_ZOOM.
     */
    private static final int ZOOM_OP_INIT_RESET = 0x1;
    private static final int ZOOM_OP_SET_POSITION_SCALE = 0x2;
    private static final int ZOOM_OP_GET_VIEW_SIZE = 0x3;
    /**
     * Feature types given as the first argument of native_applyFeature.
     */
    private static final int AF_RENDERER_START = 0x0;
    private static final int AF_RENDERER_RANGE = 0x1;
    private static final int AF_RENDERER_FILTER = 0x2;
    private static final int AF_RENDERER_EVENT = 0x3;
    private static final int AF_EXTRA_DRAW_OP = 0x4;
    private static final int AF_EXTRA_VIEW_ZOOM = 0x5;
    /**
     * Render flags passed to native_renderFrame().
     */
    private static final int RENDER_FAG_SNAPSHOT = 0x1;
    /**
     * These flags are OR-ed together, so snapshot, first frame and force render together give 0x7.
     */
    private static final int RENDER_FAG_FIRST_FRAME = 0x2;
    private static final int RENDER_FAG_FORCE_RENDER = 0x4;
    /**
     * Message types that native code sends to postEventFromNative. SR_SNAPSHOT and
     * SR_CREATE_TEXTURE_SURFACE are served even when the native context is already zero.
     */
    private static final int SR_NOP = 0;
    private static final int SR_REQUEST_RENDER = 1;
    private static final int SR_CREATE_TEXTURE_SURFACE = 2;
    private static final int SR_INIT_FILTER = 3;
    private static final int SR_RESET_RENDER = 4;
    private static final int SR_RENDERER_EVENT = 5;
    private static final int SR_RENDERER_INFO = 6;
    private static final int SR_EXTRA_DRAW_RECORDER = 7;
    private static final int SR_SNAPSHOT = 8;
    static final String TAG = "AlvaZa(EditorRenderer)";
    private GL2ViewBase mGLSurfaceView;
    // Accessed by native methods
    @SuppressWarnings("unused")
    private long m_lNativeContext;

    /**
     * Surface textures created on native request, kept so onReleaseAllSurfaceTexture can release
     * them all when the surface is destroyed.
     */
    private ArrayList<ExSurfaceTexture> m_alSurfaceTextures;

    private EventHandler mEventHandler;
    /**
     * Current render stage. onDrawFrame advances it, and the setters and native events move it
     * back.
     */
    private int mState = RENDER_NONE;
    /**
     * Set when a filter init arrives before the range stage has finished, so the range stage
     * applies the filter too instead of a separate RENDER_INIT_FILTER pass.
     */
    private boolean mIncludeInitializeFilter;
    /**
     * Content aspect ratio; range setup waits while it is not positive.
     */
    private float mAspectRatio = 0.0F;
    /**
     * The rect is <code>final</code> to ensure thread safe.
     */
    private final Rect mClippedRect = new Rect();
    /**
     * 1 and 2 pick different clip computations in onDrawFrame; any other value uses the whole
     * view.
     */
    private int mLayoutMode = 1;
    private int mBackgroundColor = Color.BLACK;
    private int mViewportColor = Color.BLACK;

    /**
     * View size from onSurfaceChanged. onSurfaceCreated sets both to -1, so the next
     * onSurfaceChanged always counts as a change.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Longest side the native range is scaled to; 0 means no scaling.
     */
    private int mMaxSide;

    /**
     * True until native_renderFrame reports a valid frame; while it is true, each frame carries
     * RENDER_FAG_FIRST_FRAME.
     */
    private boolean mFirstFrame;

    /**
     * When enabled, the clip rect always uses the destination clip and the zoom get/set methods
     * talk to native code; otherwise those methods do nothing or return null.
     */
    private boolean mViewZoomEnabled;
    /* The point is <code>final</code> to ensure thread safe. */
    private final Point mSetPosition = new Point();
    /**
     * skip the next rendering flag
     */
    private boolean mSkipLastFrame;
    /**
     * render once flag
     */
    private boolean mRenderOnce;

    /**
     * Listeners are plain fields read on whichever thread invokes them; release clears them all.
     */
    private OnInfoListener mOnInfoListener;
    private RendererStateListener mStateListener;
    private SnapshotListener mSnapshotListener;
    private ExtraDrawListener mExtraDrawListener;

    /**
     * Requires a non-null view and an initialized editor. It registers with native code and starts
     * with mMaxSide 0, so range sizes are passed unscaled until setMaxSide is called.
     */
    public SurfaceRenderer(GL2ViewBase glView) {
        if (glView == null)
            throw new NullPointerException("GL2View is null");
        if (!EnhanceVideoEditor.isInitialized())
            throw new IllegalStateException("AlvaZa not initialized!");
        mGLSurfaceView = glView;
        setup();
        setMaxSide(0);
    }

    /**
     * Initializes the native side of Canvas, this class and ExSurfaceTexture, in that order.
     */
    public static void initializeNative() {
        Canvas.nativeInit();
        native_init();
        ExSurfaceTexture.native_init();
    }

    /**
     * Called from native code when an event happens. The cookie is a weak
     * reference to this renderer, passed to native_setup(), so the native
     * code is safe from the object disappearing from underneath it.
     * It may be called on native render thread.
     */
    @SuppressWarnings("unused")
    private static Object postEventFromNative(Object weakRefRenderer, int msgType,
            int arg0, int arg1, Object obj) {

        // A cleared weak reference means the renderer was collected, so the event is dropped.
        final SurfaceRenderer renderer = (SurfaceRenderer) ((WeakReference) weakRefRenderer)
                .get();
        if (renderer == null) {
            return null;
        }

        switch (msgType) {
            case SR_SNAPSHOT:
                if (null != renderer.mSnapshotListener
                        && obj instanceof ByteBuffer) {
                    final ByteBuffer buffer = (ByteBuffer) obj;
                    // copyPixelsFromBuffer reads from the buffer's current position, so the rewind
                    // lets the whole frame be copied. arg0 and arg1 are the width and height, and
                    // the buffer needs at least width*height*4 bytes for ARGB_8888.
                    buffer.rewind();
                    final Bitmap bitmap = Bitmap.createBitmap(arg0, arg1,
                            Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    renderer.mSnapshotListener.onSnapshot(renderer, bitmap);
                }
                return null;
            case SR_CREATE_TEXTURE_SURFACE:
                return renderer.onCreateSurfaceTexture(arg0);
        }

        // The remaining events need a live native context; zero means the native state is gone.
        if (0 == renderer.m_lNativeContext) {
            Log.w(TAG,
                    "Surface renderer went away with unhandled events");
            return null;
        }
        switch (msgType) {
            case SR_REQUEST_RENDER:
                // When already rendering, ask the view directly. Otherwise queue the check onto
                // the GL thread, so a render is requested only if the stage has reached RENDING by
                // the time the task runs.
                if (renderer.mState == RENDING) {
                    renderer.requestRender();
                    break;
                }
                renderer.mGLSurfaceView.queueEvent(new Runnable() {
                    public void run() {
                        if (renderer.mState == RENDING) {
                            renderer.requestRender();
                        }
                    }
                });
                break;

            case SR_INIT_FILTER:
                synchronized (renderer.mClippedRect) {
                    // From RENDER_RESET or RENDING, go back to the filter stage and render
                    // continuously so onDrawFrame reaches it. From earlier stages, the flag makes
                    // the range stage include the filter.
                    if (renderer.mState > RENDER_INIT_FILTER) {
                        renderer.mState = RENDER_INIT_FILTER;
                        renderer.mGLSurfaceView.setRenderMode(GL2ViewBase.RENDERMODE_CONTINUOUSLY);
                    } else {
                        // Included in RENDER_INIT_RANGE
                        renderer.mIncludeInitializeFilter = true;
                    }
                }
                break;

            case SR_RESET_RENDER:
                synchronized (renderer.mClippedRect) {
                    // Only RENDING is above RENDER_RESET, so earlier stages are kept as they are,
                    // but continuous mode is forced either way so onDrawFrame runs.
                    if (renderer.mState > RENDER_RESET) {
                        renderer.mState = RENDER_RESET;
                    }
                    renderer.mGLSurfaceView.setRenderMode(GL2ViewBase.RENDERMODE_CONTINUOUSLY);
                }
                break;

            case SR_RENDERER_INFO:
                // Hands the info to the EventHandler, so mOnInfoListener runs on that handler's
                // looper thread rather than the calling thread.
                if (renderer.mEventHandler != null) {
                    Message m = renderer.mEventHandler.obtainMessage(
                            SR_RENDERER_INFO, arg0, arg1);
                    renderer.mEventHandler.sendMessage(m);
                }
                break;

            case SR_RENDERER_EVENT:
                // The feature call is queued to run on the GL thread.
                renderer.mGLSurfaceView.queueEvent(new Runnable() {
                    public void run() {
                        renderer.applyFeature(AF_RENDERER_EVENT, arg0, arg1);
                    }
                });
                break;

            case SR_EXTRA_DRAW_RECORDER:
                // The listener's long result is boxed and returned to native code; with no
                // listener, native code gets null.
                if (renderer.mExtraDrawListener != null)
                    return renderer.mExtraDrawListener.onDrawFrame(renderer,
                            arg0, arg1, obj);
                else
                    return null;

            default:
                Log.e(TAG, "Unknown message type " + msgType);
        }

        return null;
    }

    /**
     * Does the same cleanup as release but calls native_finalize for the native side;
     * super.finalize runs even if the cleanup throws.
     */
    public void finalize() throws Throwable {
        try {
            if (m_lNativeContext != 0L) {
                native_finalize();
            }

            if (null != mEventHandler) {
                mEventHandler.removeCallbacksAndMessages(null);
                mEventHandler = null;
            }

            mGLSurfaceView = null;
            mOnInfoListener = null;
            mStateListener = null;
            mSnapshotListener = null;
            mExtraDrawListener = null;
        } finally {
            super.finalize();
        }
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * Size of the clip rect computed in the range stage; it is zero until that stage has run.
     */
    public int getClippedHeight() {
        return mClippedRect.height();
    }

    public int getClippedWidth() {
        return mClippedRect.width();
    }

    /**
     * @hide
     */
    public EnhanceVideoEditor.Size getEditorViewSize() {
        // Asks native code for the view size as an int array of width then height. If another type
        // comes back, the Size is returned as constructed. Returns null when zoom is off.
        if (mViewZoomEnabled) {
            final EnhanceVideoEditor.Size s = new EnhanceVideoEditor.Size();
            Object o = native_applyFeature(AF_EXTRA_VIEW_ZOOM,
                    ZOOM_OP_GET_VIEW_SIZE, 0, null);
            if (o instanceof int[]) {
                int[] ia = (int[]) o;
                s.width = ia[0];
                s.height = ia[1];
            }

            return s;
        }

        return null;
    }

    public GL2ViewBase getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public int getLayoutMode() {
        return mLayoutMode;
    }

    /**
     * @hide
     */
    public Point getPosition() {
        if (mViewZoomEnabled) {
            // Returns a copy of the last position given to setPositionAndScale, so callers cannot
            // change the stored point.
            return new Point(mSetPosition);
        }
        return null;
    }

    /**
     * Returns true only when the range stage is waiting for a size, or when native_renderFrame
     * returns a non-negative value. Every other stage advances one step and returns false, relying
     * on continuous render mode for the next call.
     */
    public boolean onDrawFrame() {
        synchronized (mClippedRect) {
            // A skip request consumes itself: the flag is cleared and one frame is dropped.
            if (null == mGLSurfaceView || mSkipLastFrame) {
                if (null == mGLSurfaceView)
                    Log.e(TAG, "Has be released.");
                mSkipLastFrame = false;
                return false;
            }
            switch (mState) {
                case RENDER_INIT:
                    // Starts the native renderer and reapplies the stored colors, which covers
                    // colors set before the surface existed.
                    applyFeature(AF_RENDERER_START, 0, 0);
                    applyFeature(AF_RENDERER_EVENT, RENDERER_EVENT_SET_BACKGROUND_COLOR,
                            mBackgroundColor);
                    applyFeature(AF_RENDERER_EVENT, RENDERER_EVENT_SET_VIEWPORT_COLOR,
                            mViewportColor);
                    mState = RENDER_INIT_RANGE;
                    break;
                case RENDER_INIT_RANGE: {
                    /*
                     * Viewport is the range this View displays.
                     */
                    if (mWidth != 0 && mHeight != 0 && mAspectRatio > 0.0F) {
                        if (!mViewZoomEnabled) {
                            switch (mLayoutMode) {
                                case 2:
                                    M.getClipDstRect(mAspectRatio,
                                            mWidth, mHeight, mClippedRect);
                                    break;
                                case 1:
                                    M.getClipSrcRect(mWidth, mHeight,
                                            mAspectRatio, mClippedRect);
                                    break;
                                default:
                                    mClippedRect.set(0, 0, mWidth, mHeight);
                                    break;
                            }
                        } else {
                            M.getClipDstRect(mAspectRatio, mWidth,
                                    mHeight, mClippedRect);
                        }
                        /* Initialize position and scale, which is also a way to
                         * reset.
                         */
                        resetPositionAndScale();
                        // Sets the GL viewport to the new clip rect, then passes the clip size to
                        // native code; applyFeature may first scale that size to mMaxSide.
                        confirmViewport();
                        applyFeature(AF_RENDERER_RANGE,
                                mClippedRect.width(), mClippedRect.height());
                        // Runs the filter setup deferred by SR_INIT_FILTER or setInitRangeState,
                        // using the same clip size.
                        if (mIncludeInitializeFilter) {
                            applyFeature(AF_RENDERER_FILTER,
                                    mClippedRect.width(), mClippedRect.height());
                            mIncludeInitializeFilter = false;
                        }
                        mState = RENDING;
                        if (mRenderOnce) {
                            /*
                             * This is a special case, which needs an extra call
                             * to onDrawFrame
                             */
                            mGLSurfaceView.setRenderMode(GL2ViewBase.RENDERMODE_CONTINUOUSLY);
                        } else {
                            mGLSurfaceView.setRenderMode(GL2ViewBase.RENDERMODE_WHEN_DIRTY);
                        }
                    } else {
                        clearColor(mBackgroundColor);
                        // While waiting for a size or aspect ratio, continuous drawing stops until
                        // a setter or a render request wakes the view.
                        mGLSurfaceView.setRenderMode(GL2ViewBase.RENDERMODE_WHEN_DIRTY);

                        /* Has to return early, state has not changed. */
                        return true;
                    }
                }
                break;
                case RENDER_INIT_FILTER: {
                    // Re-initializes the filter for the current clip size without recomputing the
                    // range.
                    applyFeature(AF_RENDERER_FILTER, mClippedRect.width(),
                            mClippedRect.height());
                    mIncludeInitializeFilter = false;
                    mState = RENDING;
                    mGLSurfaceView.setRenderMode(GL2ViewBase.RENDERMODE_WHEN_DIRTY);
                    break;
                }
                case RENDER_RESET:
                    // native_reset is called without recomputing the clip range or filter.
                    native_reset();
                    mState = RENDING;
                    /* Do not set to render-when-dirty mode,
                     * need next call.
                     */
                    break;

                case RENDING:
                    confirmViewport();
                    mGLSurfaceView.setRenderMode(GL2ViewBase.RENDERMODE_WHEN_DIRTY);
                    /*
                     * Call before the following renderer callback.
                     */
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

                    // 0 means a normal draw. BEGIN_RESULT_SNAPSHOT adds the snapshot flag, and
                    // BEGIN_RESULT_SKIP_DRAW returns before drawing.
                    int nOpFlag = 0;
                    if (mStateListener != null) {
                        nOpFlag = mStateListener.onDrawFrameBegin(this);
                        if (-1 == nOpFlag)
                            return false;
                    }
                    int nRenderFlag = RendererStateListener.BEGIN_RESULT_SNAPSHOT == nOpFlag ? RENDER_FAG_SNAPSHOT
                            : 0;
                    if (mFirstFrame) {
                        nRenderFlag |= RENDER_FAG_FIRST_FRAME;
                    }
                    // mRenderOnce is set by onSurfaceChanged; it forces one render after a resize
                    // and is then cleared.
                    if (mRenderOnce) {
                        nRenderFlag |= RENDER_FAG_FORCE_RENDER;
                        mRenderOnce = false;
                    }
                    // Example: a first frame with a snapshot requested gives flags 0x1 | 0x2 = 3,
                    // and a return of 2 then clears mFirstFrame.
                    long rv = native_renderFrame(nRenderFlag);
                    //maybe rv value < 0
                    boolean needRender = rv >= 0;
                    if (RENDER_OK_AND_VALID_FRAME == rv) {
                        // record the first frame.
                        mFirstFrame = false;
                    }
                    if (mStateListener != null) {
                        mStateListener.onDrawFrameEnd(this, rv);
                    }
                    return needRender;
            }
            return false;
        }
    }

    /**
     * Only a real size change restarts range setup; mRenderOnce makes the first RENDING frame
     * after it force a render.
     */
    public void onSurfaceChanged(int width, int height) {
        if (mWidth != width || mHeight != height) {
            mWidth = width;
            mHeight = height;
            setInitRangeState();
            mRenderOnce = true;
        }
    }

    /**
     * {@inheritDoc} Must be called on native render thread.
     */
    public void onSurfaceCreated() {
        // Each new surface restarts the stages from RENDER_INIT with continuous drawing.
        mState = RENDER_INIT;
        mGLSurfaceView.setRenderMode(GL2ViewBase.RENDERMODE_CONTINUOUSLY);
        final int[] ia = new int[1];
        // Caps mMaxSide at the GL maximum texture size. With mMaxSide 0 the minimum stays 0, so
        // scaling stays off.
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, ia, 0);
        if (ia[0] > 0) {
            mMaxSide = Math.min(mMaxSide, ia[0]);
        }
        /*
         * Initialize when the View's parameter is known, it may be after
         * native call the callback.
         */
        resetSize();
        resetFirstFrame();
    }

    /**
     * Tracked textures are released first, then native code is told the view is gone and the
     * listener is notified. The renderer is released last, which leaves it unusable.
     */
    public void onSurfaceDestroyed() {
        onReleaseAllSurfaceTexture();

        native_viewDestroyed();
        if (mStateListener != null) {
            mStateListener.onDestroyed(this);
        }
        release();
    }

    /**
     * native_release runs only while a native context exists. Pending handler messages are
     * removed, so no info is delivered after release.
     */
    public void release() {
        if (m_lNativeContext != 0L) {
            native_release();
        }

        if (null != mEventHandler) {
            mEventHandler.removeCallbacksAndMessages(null);
            mEventHandler = null;
        }

        mGLSurfaceView = null;
        mOnInfoListener = null;
        mStateListener = null;
        mSnapshotListener = null;
        mExtraDrawListener = null;
    }

    public void resetFirstFrame() {
        synchronized (mClippedRect) {
            mFirstFrame = true;
        }
    }

    /**
     * Sends native zoom code the zoom flag, the layout mode and the view aspect, such as 1080 /
     * 1920 = 0.5625, to initialize position and scale.
     */
    public void resetPositionAndScale() {
        synchronized (mClippedRect) {
            ParcelEx p = ParcelEx.obtain();
            p.writeBoolean(mViewZoomEnabled);
            p.writeInt(mLayoutMode);
            p.writeFloat(mWidth / (float) mHeight);
            native_applyFeature(AF_EXTRA_VIEW_ZOOM, ZOOM_OP_INIT_RESET, 0,
                    p.marshall());
            p.recycle();
        }
    }

    public void resetSize() {
        mWidth = -1;
        mHeight = -1;
    }

    /**
     * Only a different ratio restarts range setup; setting the same value again does nothing.
     */
    public void setAspectRatio(float aspectRatio) {
        synchronized (mClippedRect) {
            if (mAspectRatio != aspectRatio) {
                mAspectRatio = aspectRatio;
                setInitRangeState();
            }
        }
    }

    /**
     * The value is stored first so RENDER_INIT can reapply it. The queued task reads the field
     * when it runs, so the latest color wins. Type 3 is AF_RENDERER_EVENT.
     */
    public void setBackgrondColor(final int color) {
        mBackgroundColor = color;
        if (null != mGLSurfaceView) {
            mGLSurfaceView.queueEvent(new Runnable() {

                public void run() {
                    applyFeature(3, RENDERER_EVENT_SET_BACKGROUND_COLOR,
                            mBackgroundColor);
                }
            });
        } else {
            Log.e(TAG, "Has be released.");
        }

    }

    public void setExtraDrawListener(ExtraDrawListener l) {
        mExtraDrawListener = l;
    }

    /**
     * A changed mode restarts range setup so the clip rect is recomputed.
     */
    public void setLayoutMode(int layoutMode) {
        synchronized (mClippedRect) {
            if (mLayoutMode != layoutMode) {
                mLayoutMode = layoutMode;
                setInitRangeState();
            }
        }
    }

    /**
     * Example: on a 1080x1920 display, a request of 100 becomes 172 and 9000 becomes 7680. On a
     * 720x1280 display, 2000 is limited to the long side, 1280. Zero or a negative value turns
     * scaling off.
     */
    public SurfaceRenderer setMaxSide(int maxSide) {
        if (maxSide > 0) {
            final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            final int widthPixels = Math
                    .min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            final int heightPixels = Math
                    .max(displayMetrics.widthPixels, displayMetrics.heightPixels);
            maxSide = Math.max(172, maxSide);
            int max = Math.min(RESOLUTION_MAX_SIDE, maxSide);
            mMaxSide = max; // force set.
            if (widthPixels > 720) {
                return this;
            }
            mMaxSide = Math.max(172, Math.min(heightPixels, maxSide));
        } else
            mMaxSide = 0;

        return this;
    }

    /**
     * Register a callback to be invoked when an info/warning is available.
     *
     * @param l the callback that will be run
     */
    public SurfaceRenderer setOnInfoListener(OnInfoListener l) {
        mOnInfoListener = l;
        return this;
    }

    /**
     * @hide
     */
    public void setPositionAndScale(int x, int y, float scale) {
        // Stores the position for getPosition and sends x, y and scale to native zoom code; the
        // call is ignored while zoom is off.
        if (mViewZoomEnabled) {
            mSetPosition.set(x, y);
            ParcelEx p = ParcelEx.obtain();
            p.writeInt(x);
            p.writeInt(y);
            p.writeFloat(scale);
            native_applyFeature(AF_EXTRA_VIEW_ZOOM,
                    ZOOM_OP_SET_POSITION_SCALE, 0, p.marshall());
            p.recycle();
        }
    }

    public void setSkipLastFrame(boolean skipLastFrame) {
        synchronized (mClippedRect) {
            mSkipLastFrame = skipLastFrame;
        }
    }

    public void setSnapshotListener(SnapshotListener l) {
        mSnapshotListener = l;
    }

    public void setStateListener(RendererStateListener l) {
        mStateListener = l;
    }

    /**
     * Set the color of the area that is not covered by the video image.
     *
     * @param color a 32-bit color for the area that is not covered by the video
     * Image.  See {@link Color}.
     */
    public void setViewportColor(final int color) {
        // Stored so RENDER_INIT can reapply it; the queued task reads the field when it runs on
        // the GL thread.
        mViewportColor = color;
        if (null != mGLSurfaceView) {
            mGLSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    applyFeature(3, RENDERER_EVENT_SET_VIEWPORT_COLOR, mViewportColor);
                }
            });
        } else {
            Log.e(TAG, "Has be released.");
        }
    }

    private void applyFeature(int type, int x, int y) {
        // When mMaxSide is set, the clip size is scaled so its longer side equals mMaxSide, and the
        // derived side is made even with (v + 1) & ~1. With 1080x1920 and maxSide 1280: y = 1280
        // and x = 720. With 1000x600: x = 1280 and y = 769 & ~1 = 768.
        if (type == AF_RENDERER_RANGE && x > 0 && y > 0 && mMaxSide > 0) {
            final int maxSide = mMaxSide;
            final float widthF = (float) x;
            final float heightF = (float) y;
            float ratio = widthF / heightF;
            if (1.0f == ratio) {
                // round up to an even size
                y = x = (maxSide + 1) & ~1;
            } else if (x >= y) {
                x = maxSide;
                y = ((int) (maxSide * heightF / widthF) + 1) & ~1;
            } else {
                y = maxSide;
                x = ((int) (maxSide * widthF / heightF) + 1) & ~1;
            }
        }

        // With a state listener, range changes are bracketed: onInitializing gets the possibly
        // scaled size before the native call, and onInitialized follows it.
        if (type == AF_RENDERER_RANGE && null != mStateListener) {
            mStateListener.onInitializing(this, x, y);
        }

        native_applyFeature(type, x, y, null);

        if (type == AF_RENDERER_RANGE && null != mStateListener) {
            mStateListener.onInitialized(this);
        }

    }

    /* Called on render thread */
    private void clearColor(int bgColor) {
        // Color channels from 0 to 255 are scaled to the 0 to 1 range GL expects, so 255 becomes
        // 1.0.
        GLES20.glClearColor(Color.red(bgColor) / 255F,
                Color.green(bgColor) / 255F,
                Color.blue(bgColor) / 255F,
                Color.alpha(bgColor) / 255F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT
                | GLES20.GL_STENCIL_BUFFER_BIT);
    }

    /**
     * Used at range setup and at the start of each RENDING frame, so drawing is limited to the
     * clip rect.
     */
    private void confirmViewport() {
        GLES20.glViewport(mClippedRect.left, mClippedRect.top,
                mClippedRect.width(), mClippedRect.height());
    }

    private native Object native_applyFeature(int type, int x, int y, Object obj);

    private native void native_finalize();

    private static native void native_init();

    private native void native_release();

    private native long native_renderFrame(int renderFlag);

    private native void native_reset();

    private native void native_setup(Object weakRef);

    private native void native_viewDestroyed();

    /* Called on render thread */
    private ExSurfaceTextureWarper onCreateSurfaceTexture(int textureName) {
        // The list is created on the first request, and every created texture is tracked for
        // release when the surface is destroyed.
        ExSurfaceTexture surfaceTexture = new ExSurfaceTexture(textureName);
        if (m_alSurfaceTextures == null) {
            m_alSurfaceTextures = new ArrayList<ExSurfaceTexture>();
        }
        m_alSurfaceTextures.add(surfaceTexture);
        return surfaceTexture;
    }

    /**
     * Releases each tracked texture and drops the list, so a later request starts a new one.
     */
    private void onReleaseAllSurfaceTexture() {
        if (null == m_alSurfaceTextures)
            return;
        for (ExSurfaceTexture surfaceTexture : m_alSurfaceTextures) {
            surfaceTexture.release();
        }
        m_alSurfaceTextures.clear();
        m_alSurfaceTextures = null;
    }

    private void requestRender() {
        mGLSurfaceView.requestRender();
    }

    /**
     * Moves only backward, from filter, reset or rendering to RENDER_INIT_RANGE, and keeps a
     * pending filter stage through mIncludeInitializeFilter. Earlier stages are left as they are,
     * and continuous mode makes onDrawFrame run the range stage.
     */
    private void setInitRangeState() {
        if (mState > RENDER_INIT_RANGE) {
            if (mState == RENDER_INIT_FILTER) {
                mIncludeInitializeFilter = true;
            }

            mState = RENDER_INIT_RANGE;
        }

        if (null != mGLSurfaceView) {
            mGLSurfaceView.setRenderMode(GL2ViewBase.RENDERMODE_CONTINUOUSLY);
        } else {
            Log.e(TAG, "Has be released.");
        }
    }

    /**
     * Events are handled on the constructing thread's looper, or on the main looper when that
     * thread has none. Native code gets only a weak reference, which postEventFromNative resolves.
     */
    private void setup() {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

        native_setup(new WeakReference<SurfaceRenderer>(this));
    }

    /**
     * A toggle changes both the clip computation and the zoom behavior, so range setup is
     * restarted.
     */
    public void enableViewZoom(boolean enable) {
        synchronized (mClippedRect) {
            if (mViewZoomEnabled != enable) {
                mViewZoomEnabled = enable;
                setInitRangeState();
            }
        }
    }

    /**
     * Runs an extra draw operation on the native renderer.
     */
    public Object extraDrawOp(int op, Object args) {
        // op and args pass straight to native code, and the result comes back unchanged.
        return native_applyFeature(AF_EXTRA_DRAW_OP, op, 0, args);
    }

    /**
     * Interface definition of a callback to be invoked to communicate some
     * info and warnings about the Renderer.
     */
    public static interface OnInfoListener {
        void onInfo(SurfaceRenderer r, int what, int extra, Object obj);
    }

    /**
     * It may be called on native render thread.
     */
    public static interface RendererStateListener {
        int BEGIN_RESULT_SKIP_DRAW = -1;

        int BEGIN_RESULT_SNAPSHOT = 1;

        /**
         * It may be called on native render thread.
         */
        void onDestroyed(SurfaceRenderer r);

        /**
         * @see #BEGIN_RESULT_SKIP_DRAW
         * @see #BEGIN_RESULT_SNAPSHOT
         */
        int onDrawFrameBegin(SurfaceRenderer r);

        void onDrawFrameEnd(SurfaceRenderer r, long rv);

        void onInitialized(SurfaceRenderer r);

        void onInitializing(SurfaceRenderer r, int pw, int ph);

    }

    /**
     * The listener interface of {@link SurfaceRenderer}.
     *
     * @hide
     */
    public static interface SnapshotListener {
        /**
         * It may be called on native render thread.
         */
        void onSnapshot(SurfaceRenderer r, Bitmap bm);
    }

    /**
     * The listener interface of {@link SurfaceRenderer}.
     * extra custom renderer here
     *
     * @hide
     */
    public static interface ExtraDrawListener {
        long onDrawFrame(SurfaceRenderer r, int x, int y, Object obj);
    }

    /**
     * Holds the renderer weakly so queued messages do not keep it alive.
     */
    public static class EventHandler extends Handler {
        private WeakReference<SurfaceRenderer> mRenderer;

        /**
         * @param looper Messages will be dispatched to the message
         *               queue of the given looper.
         */
        public EventHandler(SurfaceRenderer r, Looper looper) {
            super(looper);
            mRenderer = new WeakReference<SurfaceRenderer>(r);
        }

        public void handleMessage(Message msg) {

            // Only SR_RENDERER_INFO is handled, and its object is not forwarded, so onInfo always
            // gets null.
            if (null == mRenderer || null == mRenderer.get()) {
                Log.w(TAG, "Renderer went away with unhandled events");
                return;
            }
            SurfaceRenderer r = mRenderer.get();
            if (null == r)
                return;

            switch (msg.what) {
                case SR_RENDERER_INFO:
                    if (r.mOnInfoListener != null) {
                        r.mOnInfoListener.onInfo(r, msg.arg1, msg.arg2, null);
                    }
                    return;
            }
        }
    }

}
