/*
 * Shows a camera's live preview stream inside a Jzvd player by implementing the player's
 * media-interface contract. onSurfaceTextureAvailable keeps the first surface texture in the
 * shared SAVED_SURFACE and calls prepare. prepare registers a camera event listener, then posts a
 * task that reads the stream's video format, reports the frame size and signals prepared. start
 * then picks a decoder thread from the format's codec, which renders into the player's texture
 * view. release stops the decoders, removes the listener on a background thread, stops streaming
 * and detaches from the player. start and setRotatePreview do nothing until prepare's task has set
 * videoFormat.
 */
package com.altavan.sportdv.player;

import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

import com.evsalor.control.customer.ICatchCameraControl;
import com.evsalor.control.customer.ICatchCameraState;
import com.evsalor.pancam.customer.ICatchIPancamControl;
import com.evsalor.pancam.customer.ICatchIPancamListener;
import com.evsalor.pancam.customer.ICatchIPancamPreview;
import com.evsalor.pancam.customer.ICatchIPancamVideoPlayback;
import com.evsalor.pancam.customer.stream.ICatchIStreamProvider;
import com.evsalor.reliant.customer.exception.IchDeprecatedException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchListenerExistsException;
import com.evsalor.reliant.customer.exception.IchListenerNotExistsException;
import com.evsalor.reliant.customer.exception.IchPermissionDeniedException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;
import com.altavan.commlib.LogUtil;
import com.altavan.icatch.H264DecoderThread;
import com.altavan.icatch.MjpgDecoderThreadTexture;
import com.altavan.icatch.OnDecodeTimeListener;
import com.altavan.icatch.VideoFramePtsChangedListener;
import com.altavan.sportdv.R;
import com.altavan.sportdv.net.protocol.DeviceProtocolProvider;
import com.altavan.sportdv.net.protocol.icatch.IcatchProtocol;

public class JZMediaICatchPreview extends JZMediaInterface {
    private int frmH;
    /**
     * Event ids registered with the pancam control in initIcatchEventListener and removed again in
     * release.
     */
    int[] mEventIdArr = {66};

    private ICatchCameraControl mControlClient;
    private ICatchIPancamControl iCatchIPancamControl;
    private final ICatchIPancamPreview mPreviewClient;
    private final ICatchCameraState mStateClient;
    private ICatchIPancamListener mICatchWificamListener;
    private final ICatchIPancamVideoPlayback mVideoPlaybackClient;
    private VideoFramePtsChangedListener videoFramePtsChangedListener;
    private VideoFramePtsChangedListener videoPbUpdateBarLitener = null;
    private ICatchIStreamProvider streamProvider;

    /**
     * Null until prepare's posted task reads it from the stream provider; start and
     * setRotatePreview return early while it is null.
     */
    ICatchVideoFormat videoFormat = null;
    private int frmW;

    public JZMediaICatchPreview(Jzvd jzvd) {
        super(jzvd);
        // The cast requires the current device protocol to be an IcatchProtocol; any other
        // protocol makes the constructor throw ClassCastException.
        IcatchProtocol protocol = (IcatchProtocol) DeviceProtocolProvider.getInstance().getProtocol();
        this.mControlClient = protocol.getControlClient();
        this.mPreviewClient = protocol.getPreviewClient();
        this.mStateClient = protocol.getStateClient();
        this.mVideoPlaybackClient = protocol.getVideoPlaybackClient();
        this.streamProvider = protocol.getStreamProvider();
        iCatchIPancamControl = protocol.getPancamControl();
        // A no-argument Handler is bound to the constructing thread's looper, so prepare's format
        // probe and start's onStatePlaying run on that thread.
        handler = new Handler();
    }

    private OnDecodeTimeListener onDecodeTimeListener;
    String TAG = "JZMediaICatchPlayback";
    private long mTouchSeekTime;

    private void initIcatchEventListener() {
        // On event 66 the listener releases the whole preview; every other event is only logged.
        mICatchWificamListener = iCatchGLEvent -> {
            LogUtil.logDebugWithTag("IcatchPreview", iCatchGLEvent.toString());
            switch (iCatchGLEvent.getEventID()) {
                case 66:
                    release();
                    break;
                default:
                    break;
            }
        };
        // The catch sits outside the loop, so the first id that fails to register stops
        // registration of any later ids; the failure is only logged.
        try {
            for (int i : mEventIdArr) {
                iCatchIPancamControl.addEventListener(i, mICatchWificamListener);
            }
        } catch (IchListenerExistsException | IchInvalidSessionException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void prepare() {
        LogUtil.logVerboseWithTag(TAG, "prepare: ");
        // The listener is registered at once, before the format probe is queued on the handler.
        initIcatchEventListener();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The format may not be available yet, so it is read once more after 100
                        // ms; if it is still null, no size is reported and a later start returns
                        // without decoding.
                        videoFormat = getStreamProvider(JZMediaICatchPreview.this).getVideoFormat();
                        if (videoFormat == null) {
                            Thread.sleep(100);
                            videoFormat = getStreamProvider(JZMediaICatchPreview.this).getVideoFormat();
                        }
                        if (videoFormat != null) {
                            // A 1920x1080 format, for example, stores frmW 1920 and frmH 1080 and
                            // reports onVideoSizeChanged(1920, 1080).
                            setFrmW(JZMediaICatchPreview.this, videoFormat.getVideoW());
                            setFrmH(JZMediaICatchPreview.this, videoFormat.getVideoH());
                            jzvd.onVideoSizeChanged(getFrmW(JZMediaICatchPreview.this), getFrmH(JZMediaICatchPreview.this));
                        }

                        // onPrepared is sent only while the player is still in the preparing
                        // state, so a probe that finishes after a state change does not re-prepare
                        // it.
                        if (jzvd.state == Jzvd.STATE_PREPARING && jzvd != null) {
                            jzvd.onPrepared();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void setSurface(Surface surface) {
        LogUtil.logVerboseWithTag(TAG, "setSurface: ");
    }

    @Override
    public void start() {
        LogUtil.logVerboseWithTag(TAG, "start ");
        if (videoFormat == null) {
            LogUtil.logErrorWithTag(TAG, "start startDecoderThread videoFormat=" + videoFormat);
            return;
        }
        int previewCodec = videoFormat.getCodec();
        // Audio stays enabled when the stream query below throws.
        boolean enableAudio = true;
        try {
            enableAudio = mVideoPlaybackClient.disableRender().containsAudioStream();
        } catch (IchTransportException | IchPermissionDeniedException | IchStreamNotRunningException | IchInvalidSessionException | IchDeprecatedException e) {
            e.printStackTrace();
        }
        LogUtil.logErrorWithTag(TAG, "start startDecoderThread previewCodec=" + previewCodec + " enableAudio=" +
                enableAudio);
        // A codec other than the two handled returns before any decoder starts, so the player is
        // never told it is playing.
        switch (previewCodec) {
            // MJPEG stream
            case 149:
                // The MJPEG decoder is given the texture view itself.
                mjpgDecoderThread = new MjpgDecoderThreadTexture(mPreviewClient, mVideoPlaybackClient, jzvd.textureView, true, videoFormat, videoPbUpdateBarLitener, streamProvider);
                mjpgDecoderThread.setPtsChangedListener(videoFramePtsChangedListener);
                mjpgDecoderThread.start(enableAudio, true);
                break;
            // H.264 stream
            case 41:
                // The H.264 decoder needs a Surface that wraps the texture view's current
                // SurfaceTexture.
                Surface surface = new Surface(jzvd.textureView.getSurfaceTexture());

                h264DecoderThread = new H264DecoderThread(mPreviewClient, mVideoPlaybackClient, surface, true, videoFormat, videoPbUpdateBarLitener, streamProvider);
                h264DecoderThread.setPtsChangedListener(videoFramePtsChangedListener);
                h264DecoderThread.start(enableAudio, true);
                break;
            default:
                return;
        }
        // onStatePlaying is posted to the handler's thread instead of being called on the caller's
        // thread.
        handler.post(() -> jzvd.onStatePlaying());

    }

    /**
     * Pausing and seeking do nothing for this preview.
     */
    @Override
    public void pause() {

    }

    @Override
    public void seekTo(long time) {

    }

    @Override
    public void release() {

        // Dropping queued callbacks keeps a pending format probe from calling onPrepared after
        // release.
        handler.removeCallbacksAndMessages(null);
        // A decoder is stopped and cleared only if it is running; one that is not running keeps
        // its reference.
        if (mjpgDecoderThread != null) {
            if (mjpgDecoderThread.isRunning()) {
                mjpgDecoderThread.stop();
                mjpgDecoderThread = null;
            }
        }
        if (h264DecoderThread != null) {
            if (h264DecoderThread.isRunning()) {
                h264DecoderThread.stop();
                h264DecoderThread = null;
            }
        }

        // Listener removal runs on its own thread so release does not wait on the camera calls;
        // the field is cleared there once every id has been tried.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mICatchWificamListener != null) {
                    for (int i : mEventIdArr) {
                        try {
                            iCatchIPancamControl.removeEventListener(i, mICatchWificamListener);
                        } catch (IchListenerNotExistsException | IchInvalidSessionException e) {
                            e.printStackTrace();
                        }
                    }
                    mICatchWificamListener = null;
                }
            }
        }).start();
        // If streaming was off, or the first stop returned false, the check is repeated once after
        // 100 ms. For example, streaming already off gives false twice and logs "release: false".
        boolean result = false;
        try {
            if (mPreviewClient.isStreamingOn()) {
                result = mPreviewClient.stop();
            }
            if (!result) {
                // retry once after a short delay
                Thread.sleep(100);
                if (mPreviewClient.isStreamingOn()) {
                    result = mPreviewClient.stop();
                }
            }

            LogUtil.logVerboseWithTag(TAG, "release: " + result);

        } catch (IchInvalidSessionException | IchStreamNotRunningException | IchTransportException | InterruptedException e) {
            e.printStackTrace();
        }

        // Clearing the shared SAVED_SURFACE makes the next onSurfaceTextureAvailable call prepare
        // again instead of reattaching the old texture.
        jzvd.mediaInterface = null;
        JZMediaInterface.SAVED_SURFACE = null;

    }

    @Override
    public boolean isPlaying() {

        // Reports the camera's streaming flag, not the decoder state; a session or transport error
        // is logged and reported as not playing.
        if (mPreviewClient != null) {
            try {

                boolean on = mPreviewClient.isStreamingOn();
                LogUtil.logVerboseWithTag(TAG, "isPlaying: " + on);
                return on;
            } catch (IchInvalidSessionException | IchTransportException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void setSpeed(float speed) {
        LogUtil.logVerboseWithTag(TAG, "setSpeed: ");
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        LogUtil.logVerboseWithTag(TAG, "setVolume: ");
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LogUtil.logVerboseWithTag(TAG, "onSurfaceTextureAvailable: ");

        // The first texture is saved and starts preparation. When the view is recreated, the saved
        // texture is reattached so the decoders keep drawing into the same one.
        if (SAVED_SURFACE == null) {
            SAVED_SURFACE = surface;
            prepare();
        } else {
            jzvd.textureView.setSurfaceTexture(SAVED_SURFACE);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        LogUtil.logVerboseWithTag(TAG, "onSurfaceTextureDestroyed: d");
        // Returning false tells TextureView not to release the SurfaceTexture itself, so the saved
        // one remains usable for reattachment.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public long getCurrentPosition() {
        // Treats mPts as seconds and returns milliseconds; 2.5 becomes 2500.
        return (long) (mPts * 1000);
    }

    @Override
    public long getDuration() {
        // A live preview reports no duration.
        return 0;
    }

    private H264DecoderThread h264DecoderThread;
    private MjpgDecoderThreadTexture mjpgDecoderThread;
    private double mPts;
    private double mLastPst;

    /**
     * In portrait, a 90 or 270 rotation pins the player's parent to the top and bottom of its own
     * parent. Any other rotation places it between the back button and the settings list. In
     * landscape, or with non-constraint layout params, the layout is left alone.
     */
    public void setRotatePreview(int rotation) {
        if (videoFormat == null) {
            return;
        }
        // Assumes the player's parent is a ViewGroup; another parent type throws
        // ClassCastException here.
        View parent = (ViewGroup) jzvd.getParent();
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) layoutParams;
            if (jzvd.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (rotation == 90 || rotation == 270) {
                    constraintParams.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                    constraintParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
                    constraintParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                    constraintParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                } else {
                    constraintParams.topToBottom = R.id.btn_back;
                    constraintParams.bottomToTop = R.id.rv_setting_params;
                    constraintParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
                    constraintParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                }
                parent.setLayoutParams(constraintParams);
            }
        }

        // The unrotated stream size is reported together with videoRotation, so the player can fit
        // the rotated frame before the texture view is turned.
        int width = videoFormat.getVideoW();
        int height = videoFormat.getVideoH();
        jzvd.videoRotation = rotation;
        jzvd.onVideoSizeChanged(width, height);
        jzvd.textureView.setRotation(rotation);
    }

    /**
     * Static accessors take the instance explicitly; prepare's anonymous Runnable reaches the
     * frame size and stream provider through them.
     */
    public static void setFrmW(JZMediaICatchPreview jzMediaICatchPreview, int frmW) {
        jzMediaICatchPreview.frmW = frmW;
    }

    public static void setFrmH(JZMediaICatchPreview jzMediaICatchPreview, int frmH) {
        jzMediaICatchPreview.frmH = frmH;
    }

    public static int getFrmW(JZMediaICatchPreview jzMediaICatchPreview) {
        return jzMediaICatchPreview.frmW;
    }

    public static int getFrmH(JZMediaICatchPreview jzMediaICatchPreview) {
        return jzMediaICatchPreview.frmH;
    }

    public static ICatchIStreamProvider getStreamProvider(JZMediaICatchPreview jzMediaICatchPreview) {
        return jzMediaICatchPreview.streamProvider;
    }

    public static ICatchIPancamListener getICatchWificamListener(JZMediaICatchPreview jzMediaICatchPreview) {
        return jzMediaICatchPreview.mICatchWificamListener;
    }

    public static ICatchIPancamControl getICatchIPancamControl(JZMediaICatchPreview jzMediaICatchPreview) {
        return jzMediaICatchPreview.iCatchIPancamControl;
    }

    public static void setICatchWificamListener(JZMediaICatchPreview jzMediaICatchPreview, ICatchIPancamListener iCatchWificamListener) {
        jzMediaICatchPreview.mICatchWificamListener = iCatchWificamListener;
    }
}
