/*
 * Wraps an Android SurfaceTexture for native code, which drives it through postEventFromNative
 * with an event code and two int arguments. Frames arriving on the SurfaceTexture set a pending
 * flag under m_objFrameSyncObject; updateTexImage waits on that lock for the flag, clears it,
 * latches the frame and passes the texture transform to native code. A Surface over the texture is
 * made on first request and reused until released. release() frees the Surface, then the
 * SurfaceTexture, then the native context.
 */
package com.alvaza.internal.editor;

import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.view.Surface;

import com.alvaza.internal.editor.utils.Log;

import java.lang.ref.WeakReference;

final class ExSurfaceTexture implements SurfaceTexture.OnFrameAvailableListener, ExSurfaceTextureWarper {
    private static final String TAG = "AlvaZa(RendererTex)";

    /**
     * Event codes that postEventFromNative receives in its what argument.
     */
    private static final int EST_UPDATE_TEXTURE = 1;
    private static final int EST_GET_SURFACE = 2;
    private static final int EST_RELEASE_SURFACE = 3;
    private static final int EST_RELEASE_SURFACE_AND_TEXTURE = 4;
    private static final int EST_SET_DEFAULT_BUFFER = 5;
    private static final int EST_GET_SURFACE_TEXTURE = 6;

    private static final int SR_NOP = 0;

    /**
     * Set and read by native code; release() calls native_release only while it is non-zero.
     */
    @SuppressWarnings({"unused"})
    private long m_lNativeContext;

    private SurfaceTexture m_stMain;
    private final Object m_objFrameSyncObject = new Object();
    /**
     * True from onFrameAvailable until updateTexImage consumes the frame; read and written only
     * under m_objFrameSyncObject.
     */
    private boolean m_bAvaliable;

    private SurfaceTexture.OnFrameAvailableListener mListener;

    private Surface mSurface;
    private int m_nBufferWidth;
    private int m_nBufferHeight;
    private float[] mTransformMatrix;
    private boolean mDefaultTransformMatrix = false;
    private int mTexName;

    /**
     * 依懒于当前GLES Context
     */
    public ExSurfaceTexture(int texName) {
        // Native setup requires a weak reference to our object.
        setup();

        // Stays the identity matrix until the first latched frame replaces it.
        mTransformMatrix = new float[16];
        Matrix.setIdentityM(mTransformMatrix, 0);
        mTexName = texName;

        m_stMain = new SurfaceTexture(texName);
        // Frame callbacks are delivered through the handler from SurfaceTextureHandler, so
        // onFrameAvailable and updateTexImage can run on different threads and share state only
        // under m_objFrameSyncObject.
        m_stMain.setOnFrameAvailableListener(this, SurfaceTextureHandler.getInstance().get());
    }

    public void release() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }

        if (m_stMain != null) {
            m_stMain.setOnFrameAvailableListener(null);
            m_stMain.release();
            m_stMain = null;
        }

        if (0 != m_lNativeContext)
            native_release();

        mTransformMatrix = null;
        mListener = null;
    }

    public static native void native_init();

    /**
     * Invoke native ExSurfaceTexture constructor.
     */
    private native void native_setup(Object ExSurfaceTexture_this);

    /**
     * Returns Boolean true for a successful texture update, the Surface or SurfaceTexture for the
     * two query events, and null for everything else, including when the weak reference has
     * already been cleared.
     */
    private static Object postEventFromNative(Object weakExSurfaceTexture, int what, int arg1, int arg2, Object obj) {
        @SuppressWarnings("unchecked")
        WeakReference<ExSurfaceTexture> weakThiz = (WeakReference<ExSurfaceTexture>) weakExSurfaceTexture;
        ExSurfaceTexture est = weakThiz.get();
        if (est == null)
            return null;

        if (EST_UPDATE_TEXTURE == what) {
            if (est.updateTexImage(arg1)) {
                return true;
            }
            return null;
        } else if (EST_GET_SURFACE == what) {
            return est.getSurface();
        } else if (EST_RELEASE_SURFACE == what) {
            if (est.mSurface != null) {
                est.mSurface.release();
                est.mSurface = null;
            }
        } else if (EST_RELEASE_SURFACE_AND_TEXTURE == what) {
            est.release();
        } else if (EST_SET_DEFAULT_BUFFER == what) {
            // Sizes of zero or less are ignored.
            if (arg1 > 0 && arg2 > 0) {
                est.setDefaultBufferSize(arg1, arg2);
            }
        } else if (EST_GET_SURFACE_TEXTURE == what) {
            return est.getSurfaceTexture();
        }

        return null;
    }

    private void setDefaultBufferSize(int width, int height) {
        // Skips the call when the size matches the last one set; for example, asking again for
        // 1280x720 does nothing.
        if (m_nBufferWidth == width && m_nBufferHeight == height) {
            return;
        }

        m_stMain.setDefaultBufferSize(width, height);
        m_nBufferWidth = width;
        m_nBufferHeight = height;
    }

    private native void native_release();

    private native void native_setTransformMatrix(float[] invertMatrix);

    private native void native_finalize();

    private void setup() {
        native_setup(new WeakReference<ExSurfaceTexture>(this));
    }

    @SuppressWarnings("unused")
    private boolean updateTexImage(int timeOutMs) {
        long startTime = System.currentTimeMillis();
        synchronized (m_objFrameSyncObject) {
            // With timeOutMs of zero or less no wait happens, so the call returns false unless a
            // frame is already pending; a wait that ends without a frame also returns false.
            while (!m_bAvaliable) {
                try {
                    // Wait for onFrameAvailable() to signal us, with a timeout.
                    if (timeOutMs > 0) {
                        m_objFrameSyncObject.wait(timeOutMs);
                    }

                    if (!m_bAvaliable) {
                        // TODO: if "spurious wakeup", continue while loop
                        return false;
                    }
                } catch (InterruptedException ie) {
                    Log.d(TAG, "updateTexImage called," + ie.toString());
                    return false;
                }
            }
            // Cleared inside the lock, so a frame that arrives during the latch below sets the
            // flag again and is picked up by the next call.
            m_bAvaliable = false;
        }

        try {
            // Latch the data.
            m_stMain.updateTexImage();
            // When mDefaultTransformMatrix is true, no new matrix is read and native code keeps
            // the last one it was given.
            if (!mDefaultTransformMatrix) {
                m_stMain.getTransformMatrix(mTransformMatrix);
                native_setTransformMatrix(mTransformMatrix);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "updateTexImage failed," + e.toString());
            return false;
        }

        return true;
    }

    public Surface getSurface() {
        if (mSurface == null) {
            mSurface = new Surface(m_stMain);
        }

        return mSurface;
    }

    public SurfaceTexture getSurfaceTexture() {
        return m_stMain;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (m_objFrameSyncObject) {
            // The outside listener is called while the lock is held, before the flag is set.
            if (mListener != null) {
                mListener.onFrameAvailable(surfaceTexture);
            }

            // A flag that is still set means updateTexImage did not consume the previous frame
            // before this one arrived.
            if (m_bAvaliable) {
                Log.w(TAG, " frame could be dropped");
            }

            m_bAvaliable = true;
            m_objFrameSyncObject.notifyAll();
        }
    }

    @Override
    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener) {
        mListener = listener;
    }

    public void setDefaultTransformMatrix(boolean bDefault) {
        mDefaultTransformMatrix = bDefault;
    }
}
