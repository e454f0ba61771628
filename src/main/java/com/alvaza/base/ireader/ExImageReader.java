/*
 * Passes frames drawn into an ImageReader surface to native code, after first proving that the
 * chosen pixel format can actually deliver a frame on this device. The constructor picks a format
 * through ImageReaderChecker. The checker renders one GLES2 frame into a throwaway reader and
 * waits up to a second for it to arrive. If the device's preferred format fails, the constructor
 * falls back through a list of RGBA formats. Native code then asks for the reader's Surface and
 * requests release through postEventFromNative, while each frame's first plane goes to
 * native_encodedata on a dedicated handler thread. Frame delivery, surface lookup and release
 * share the instance monitor, so they never interleave.
 */
package com.alvaza.base.ireader;

import android.annotation.TargetApi;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.Surface;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.DeviceSupportUtils;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * Holds one ImageReader, its callback thread and a native context; native code reaches this object
 * only through the WeakReference given to native_setup.
 */
@TargetApi(19)
public final class ExImageReader implements ImageReader.OnImageAvailableListener {
    /**
     * Codes for native_error: this one when an exception message mentions "format", the next one
     * for any other failure in onImageAvailable.
     */
    public final static int ERROR_SURFACE_FORMAT = -201;
    public final static int ERROR_IMAGE_READER_OTHER = -401;
    private final static String TAG = "AlvaZa(ExImageReader)";
    /**
     * Values native code passes as 'what' to postEventFromNative.
     */
    private final static int EST_GET_SURFACE = 1;
    private final static int EST_RELEASE = 2;
    private final static int RGBA_8888 = PixelFormat.RGBA_8888;
    private final static int RGBX_8888 = PixelFormat.RGBX_8888;
    private final static int RGBA_1010102 = PixelFormat.RGBA_1010102;
    /**
     * Fallback order tried when the caller passes -1 and the device's preferred format fails the
     * check.
     */
    private final static int[] FORMATS_SEARCHING = {RGBA_8888, RGBX_8888, RGBA_1010102};
    private final static int SR_NOP = 0;
    /**
     * Zero means there is no native counterpart, so frames are skipped and native_release is not
     * called.
     */
    private long m_lNativeContext; // accessed by native methods
    private ImageReader mImageReader;
    private HandlerThread mImageReaderThread;

    /**
     * nFormat of -1 means choose automatically; throws UnsupportedOperationException when no
     * format passes the check.
     */
    public ExImageReader(int nWidth, int nHeight, int nFormat, int nOutFlag) {
        int realSettingFormat = nFormat;
        if (nFormat == -1){
            int imgReaderFormat = DeviceSupportUtils.getImageReaderFormat();
            realSettingFormat = new ImageReaderChecker().check(nWidth, nHeight, imgReaderFormat, nOutFlag);

            // The device's preferred format failed; try the remaining candidates
            if (realSettingFormat==-1){
                // Each candidate gets a fresh checker. The loop stops at the first candidate whose
                // check returns that same format; otherwise the last check's result stands, and -1
                // there leads to the exception below.
                for (int i = 0, looper = FORMATS_SEARCHING.length; i < looper; i++) {
                    int formatTrying = FORMATS_SEARCHING[i];
                    if (formatTrying ==imgReaderFormat)
                        continue;
                    realSettingFormat = new ImageReaderChecker().check(nWidth, nHeight, formatTrying, nOutFlag);
                    if (realSettingFormat ==formatTrying)
                        break;
                }


            }

        }else {
            realSettingFormat = new ImageReaderChecker().check(nWidth, nHeight, nFormat, nOutFlag);
        }

        if (realSettingFormat==-1){
            throw new UnsupportedOperationException("Image reader check failed.");
        }

        // The fourth argument of ImageReader.newInstance is maxImages, so nOutFlag bounds how many
        // images may be acquired at once; the checker probed with the same value.
        mImageReader = ImageReader.newInstance(nWidth, nHeight, realSettingFormat, nOutFlag);
        mImageReaderThread = new HandlerThread("HandlerThread");
        mImageReaderThread.start();
        // Frames arrive on this thread, concurrently with native calls into getSurface and
        // release, which is why those methods and onImageAvailable are synchronized.
        mImageReader.setOnImageAvailableListener(this, new Handler(mImageReaderThread.getLooper()));
        // The format passed is the one the check returned, which may differ from nFormat when that
        // was -1.
        native_setup(new WeakReference<ExImageReader>(this), realSettingFormat);
    }

    /**
     * Returns null once release has run.
     */
    private synchronized Surface getSurface() {
        return mImageReader != null ? mImageReader.getSurface() : null;
    }

    /**
     * Static entry point for native code. If the object has been collected, or 'what' is neither
     * event code, it does nothing and returns null.
     */
    private static Object postEventFromNative(Object ref, int what, int arg1,
                                              int arg2, Object obj) {
        ExImageReader imageReader = (ExImageReader) ((WeakReference<?>) ref)
                .get();
        if (imageReader == null) {
            return null;
        }
        switch (what) {
            case EST_GET_SURFACE:
                return imageReader.getSurface();
            case EST_RELEASE:
                imageReader.release();
                break;
        }
        return null;
    }

    @Override
    public synchronized void onImageAvailable(ImageReader reader) {
        // Drops frames that arrive after release or before native setup has set the context.
        if (mImageReader == null || m_lNativeContext == 0 || mImageReaderThread == null)
            return;

        try {
            Image img = reader.acquireNextImage();
            if (img != null) {
                Image.Plane[] planes = img.getPlanes();
                int width = img.getWidth();
                // Only plane 0 is read; for the packed RGBA formats searched above it holds every
                // pixel.
                int pixelStride = planes[0].getPixelStride();


                // Bytes of padding at each row's end. For example, width 720 with 4-byte pixels
                // and a row stride of 3072 gives 3072 - 2880 = 192 bytes per row for native code
                // to skip.
                int rowPadding = planes[0].getRowStride() - pixelStride * width;
                ByteBuffer buffer = planes[0].getBuffer();
                native_encodedata(img.getTimestamp(), buffer, pixelStride, rowPadding);
                // Closing hands the buffer back to the reader; acquireNextImage fails once
                // maxImages images are held open.
                img.close();
            }
        } catch (Exception ex) {
            // A null or empty message counts as a non-format error.
            if (TextUtils.isEmpty(ex.getMessage()) || !ex.getMessage().contains("format")) {
                native_error(ERROR_IMAGE_READER_OTHER);
            } else {
                native_error(ERROR_SURFACE_FORMAT);
            }
        }
    }

    /**
     * Reached from native code through EST_RELEASE. The reader is closed first so no new frames
     * come, then the thread stops, then native state is freed; being synchronized, it waits for a
     * frame still being handled.
     */
    private synchronized void release() {
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        if (mImageReaderThread != null) {
            if (CoreUtils.hasJELLY_BEAN_MR2()) {
                // quitSafely, available from API 18, lets messages already due finish before the
                // looper stops; quit drops everything pending.
                mImageReaderThread.quitSafely();
            } else {
                mImageReaderThread.quit();
            }
            mImageReaderThread = null;
        }

        if (m_lNativeContext != 0)
            native_release();
    }

    private final native void native_setup(Object weakThis, int format);

    private native void native_encodedata(long timestamp, ByteBuffer btBuffer, int pixelStride, int rowPadding);

    private native void native_error(int errorCode);

    private native void native_release();

    public final static native void native_init();

    /**
     * Probes whether an ImageReader of the given size, format and maxImages receives a frame
     * rendered with GLES2 on the calling thread; check returns the format the reader reports, or
     * -1.
     */
    public static class ImageReaderChecker implements ImageReader.OnImageAvailableListener {
        private ByteBuffer mByteBuffer;
        private ImageReader mImageReader;
        private HandlerThread mImageReaderThread;

        private EGLDisplay mEGLDisplay;
        private EGLContext mEGLContext;
        private EGLConfig mEGLConfig;
        private EGLSurface mEGLSurface;

        /**
         * Stays -1 unless the listener acquires a frame; check returns this value.
         */
        private int mCheckedFormat = -1;

        private ImageReaderChecker() {
            mEGLDisplay = EGL14.EGL_NO_DISPLAY;
            mEGLContext = EGL14.EGL_NO_CONTEXT;
            mEGLConfig = null;
            mEGLSurface = EGL14.EGL_NO_SURFACE;
        }

        private void checkEglError(String msg) {
            int error;
            // eglGetError reports the last EGL call on this thread, so it must follow the call it
            // checks directly.
            if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
                throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
            }
        }

        /**
         * Any failure throws RuntimeException, which check turns into -1.
         */
        private void createEgl() {
            if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
                throw new RuntimeException("EGL already set up");
            }
            mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
                throw new RuntimeException("unable to get EGL14 display");
            }
            int[] version = new int[2];
            // Major version goes to version[0], minor to version[1].
            if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
                // Set to null rather than EGL_NO_DISPLAY; releaseEGL treats both as nothing to
                // tear down.
                mEGLDisplay = null;
                throw new RuntimeException("unable to initialize EGL14");
            }
            if (mEGLContext == EGL14.EGL_NO_CONTEXT) {
                // Version 2 requests only the ES2 renderable bit; getConfig ignores the flags
                // argument.
                EGLConfig config = getConfig(0, 2);
                if (config == null) {
                    throw new RuntimeException("Unable to find a suitable EGLConfig");
                }
                int[] attrib2_list = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
                EGLContext context = EGL14.eglCreateContext(mEGLDisplay, config, EGL14.EGL_NO_CONTEXT, attrib2_list, 0);
                checkEglError("eglCreateContext");
                mEGLConfig = config;
                mEGLContext = context;
            }
        }

        /**
         * eglCreateWindowSurface takes only a Surface or SurfaceTexture; here it wraps the probe
         * reader's Surface so buffer swaps go to that reader.
         */
        private void createWindowSurface(Object surface) {
            if (!(surface instanceof Surface) && !(surface instanceof SurfaceTexture)) {
                throw new RuntimeException("invalid surface: " + surface);
            }
            int[] surfaceAttribs = {
                    EGL14.EGL_NONE
            };
            mEGLSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, surface,
                    surfaceAttribs, 0);
            checkEglError("eglCreateWindowSurface");
            if (mEGLSurface == null) {
                throw new RuntimeException("surface was null");
            }
        }

        private void release() {
            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }
            releaseEGL();

            if (mImageReaderThread != null) {
                if (CoreUtils.hasJELLY_BEAN_MR2()) {
                    mImageReaderThread.quitSafely();
                } else {
                    mImageReaderThread.quit();
                }
                mImageReaderThread = null;
            }
        }

        private void releaseEGL() {
            if (mEGLDisplay != null && mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglDestroySurface(mEGLDisplay, mEGLSurface);
                EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
                // Frees the calling thread's EGL state, which is the thread check ran on.
                EGL14.eglReleaseThread();
                EGL14.eglTerminate(mEGLDisplay);
            }
            mEGLDisplay = EGL14.EGL_NO_DISPLAY;
            mEGLContext = EGL14.EGL_NO_CONTEXT;
            mEGLConfig = null;
        }

        /**
         * Asks for at least 8 bits of red, green and blue and at least 0 of alpha, so configs with
         * or without alpha match. Only one config is fetched; if the call succeeds but nothing
         * matches, configs[0] stays null, so every failure yields null.
         */
        private EGLConfig getConfig(int flags, int version) {
            int renderableType = EGL14.EGL_OPENGL_ES2_BIT;
            if (version >= 3) {
                renderableType |= EGLExt.EGL_OPENGL_ES3_BIT_KHR;
            }
            int[] attribList = {
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 0,
                    EGL14.EGL_RENDERABLE_TYPE, renderableType,
                    EGL14.EGL_NONE
            };

            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            if (!EGL14.eglChooseConfig(mEGLDisplay, attribList, 0, configs, 0, configs.length,
                    numConfigs, 0)) {
                return null;
            }
            return configs[0];
        }

        private void makeCurrent() {
            if (!EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext)) {
                throw new RuntimeException("eglMakeCurrent failed");
            }
        }

        private void makeNothingCurrent() {
            if (!EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {
                throw new RuntimeException("eglMakeCurrent failed");
            }
        }

        // Swap the color buffers.  Returns true on success.
        private boolean swapBuffers() {
            return EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface);
        }

        /**
         * Blocks the calling thread for up to about one second. Returns -1 if EGL setup fails, no
         * frame arrives in time, or acquiring the frame throws.
         */
        public int check(int nWidth, int nHeight, int nFormat, int nOutFlag) {
            synchronized (this) {
                // Assume failure; the listener sets the format once a frame can be acquired.
                mCheckedFormat = -1;
                mImageReader = ImageReader.newInstance(nWidth, nHeight, nFormat, nOutFlag);
                mImageReaderThread = new HandlerThread("HandlerThread");
                mImageReaderThread.start();

                mImageReader.setOnImageAvailableListener(this, new Handler(mImageReaderThread.getLooper()));
                try {
                    createEgl();
                    Surface readSurface = mImageReader.getSurface();
                    createWindowSurface(readSurface);
                    makeCurrent();
                } catch (RuntimeException e) {
                    release();
                    return -1;
                }


                // The frame's content does not matter; any frame reaching the reader triggers the
                // listener.
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
                GLES20.glClearColor(0f, 0f, 0f, 1f);


                // Swapping queues the buffer into the reader's surface, which posts
                // onImageAvailable on the handler thread.
                swapBuffers();

                // Wait until the reader reports whether a frame could be acquired, for at most one
                // second: a frame that never arrives leaves the format failed.
                try {
                    // wait gives up the monitor that check has held since the synchronized block
                    // began. The listener needs that monitor to notify, so a frame that arrives
                    // before wait starts cannot be missed.
                    wait(1000);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early; teardown still runs and the result is
                    // whatever the listener has set by then.
                    e.printStackTrace();
                }

                // Detaches the context before release destroys the surface and context.
                makeNothingCurrent();
                release();
            }

            return mCheckedFormat;
        }

        @Override
        public void onImageAvailable(ImageReader reader) {
            // Runs on the checker's handler thread. Acquiring and closing one image shows the
            // format can be delivered; an exception or an already released checker leaves -1.
            boolean checkSuccess = false;
            if (!(mImageReader == null || mImageReaderThread == null)) {
                try {
                    Image img = reader.acquireNextImage();
                    if (img != null) {
                        img.close();
                    }
                    checkSuccess = true;
                } catch (Exception ex) {
                    // acquiring failed: the format is not usable
                }
            }
            if (checkSuccess) {
                // Records the format the reader reports, not the requested one. If this runs after
                // the one-second wait has expired, check has already returned -1.
                mCheckedFormat = reader.getImageFormat();
            }
            synchronized (this) {
                notifyAll();
            }
        }
    }

}
