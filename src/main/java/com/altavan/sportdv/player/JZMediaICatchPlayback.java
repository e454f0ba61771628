/*
 * Plays a camera-stored video file through the camera SDK's playback client behind the
 * JZMediaInterface API that the Jzvd view drives. The constructor takes the playback, control,
 * state and event clients from the current IcatchProtocol and switches off SDK rendering, so
 * frames come from a stream provider instead. The first onSurfaceTextureAvailable calls prepare(),
 * which waits until the camera is neither recording nor busy, then registers event listeners,
 * starts the file, reads its video format and starts an MjpgDecoderThreadTexture that draws into
 * jzvd.textureView. Seek and resume requests go through a private HandlerThread, while callbacks
 * into jzvd are posted on the inherited handler. release() undoes all of it, and after it the
 * worker thread has quit, so the instance can't be reused.
 */
package com.altavan.sportdv.player;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import androidx.annotation.NonNull;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

import com.evsalor.control.customer.ICatchCameraControl;
import com.evsalor.control.customer.ICatchCameraState;
import com.evsalor.pancam.customer.ICatchIPancamControl;
import com.evsalor.pancam.customer.ICatchIPancamListener;
import com.evsalor.pancam.customer.ICatchIPancamVideoPlayback;
import com.evsalor.pancam.customer.stream.ICatchIStreamProvider;
import com.evsalor.pancam.customer.type.ICatchGLEvent;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchListenerExistsException;
import com.evsalor.reliant.customer.exception.IchListenerNotExistsException;
import com.evsalor.reliant.customer.exception.IchPauseFailedException;
import com.evsalor.reliant.customer.exception.IchPermissionDeniedException;
import com.evsalor.reliant.customer.exception.IchResumeFailedException;
import com.evsalor.reliant.customer.exception.IchSeekFailedException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.type.ICatchFile;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;
import com.altavan.commlib.LogUtil;
import com.altavan.icatch.MjpgDecoderThreadTexture;
import com.altavan.icatch.VideoFramePtsChangedListener;
import com.altavan.sportdv.exception.RetryException;
import com.altavan.sportdv.net.protocol.DeviceProtocolProvider;
import com.altavan.sportdv.net.protocol.icatch.IcatchProtocol;
import com.altavan.sportdv.rxjava.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

/**
 * Media interface that plays back camera files through the iCatch SDK.
 */
public class JZMediaICatchPlayback extends JZMediaInterface {
    String TAG = "JZMediaICatchPlayback";
    /**
     * Worker thread for playbackHandler, so seek and resume calls to the SDK, including the 200 ms
     * sleep before resume, stay off the caller's thread.
     */
    HandlerThread mHandlerThread = new HandlerThread("ICatchPlayBack");
    Handler playbackHandler;
    private ICatchFile mICatchFile;
    private MjpgDecoderThreadTexture mjpgDecoderThread;
    private ICatchIPancamVideoPlayback mVideoPlayBack;
    private ICatchCameraControl mControlClient;
    private final ICatchCameraState mStateClient;
    private ICatchIPancamControl iCatchIPancamControl;
    private ICatchIPancamListener mICatchWificamListener;
    private ICatchIStreamProvider mICatchIStreamProvider;

    Disposable mStopDispose;
    private Disposable mDisposable;
    private Disposable mLoadResDisposable;
    /**
     * Last playback position in seconds. Decoded frames write it, and a seek sets it straight to
     * the target; getCurrentPosition reads it.
     */
    private double mPts;
    /**
     * Time in milliseconds of the last seek. Frame positions that arrive within 500 ms of it are
     * ignored, so stale frames don't move mPts back from the seek target.
     */
    private long mTouchSeekTime;
    /**
     * Message codes for playbackHandler; SEEK carries the target time in milliseconds as a Long in
     * msg.obj.
     */
    private final int SEEK = 10010;
    private final int RESUME = 10086;
    /**
     * Event ids that initIcatchPlayer registers and release removes with the same listener;
     * eventNotify acts only on 69 and 71.
     */
    int[] mEventIdArr = {72, 71, 69, 66};

    public JZMediaICatchPlayback(Jzvd jzvd) {
        super(jzvd);
        IcatchProtocol protocol = (IcatchProtocol) DeviceProtocolProvider.getInstance().getProtocol();
        mVideoPlayBack = protocol.getVideoPlaybackClient();
        mControlClient = protocol.getControlClient();
        mStateClient = protocol.getStateClient();
        iCatchIPancamControl = protocol.getPancamControl();
        try {
            // The stream provider returned here is what the decoder thread reads frames and the
            // video format from. If this call throws, initIcatchPlayer asks for it again.
            mICatchIStreamProvider = mVideoPlayBack.disableRender();
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();
        } catch (IchPermissionDeniedException e) {
            e.printStackTrace();
        }
        // Built on the constructing thread's looper; every jzvd callback in this class is posted
        // through it.
        handler = new Handler();
        mHandlerThread.start();
        // The thread has to be started before initPlayHandler, because the Handler needs the
        // thread's looper.
        initPlayHandler();
    }

    private void initIcatchEventListener() {
        mICatchWificamListener = new ICatchIPancamListener() {
            @Override
            public void eventNotify(ICatchGLEvent iCatchEvent) {
                switch (iCatchEvent.getEventID()) {
                    // playback finished
                    case 69: {

                        // Stop the decoder first so it stops pulling frames from a stream that is
                        // about to be stopped; setting it to null stops release() from stopping it
                        // a second time.
                        if (mjpgDecoderThread != null) {
                            mjpgDecoderThread.stop();
                            mjpgDecoderThread = null;
                        }
                        try {
                            if (mVideoPlayBack.isStreamingOn()) {
                                mVideoPlayBack.stop();
                            }
                        } catch (IchTransportException e) {
                            e.printStackTrace();
                        } catch (IchInvalidSessionException e) {
                            e.printStackTrace();
                        } catch (IchStreamNotRunningException e) {
                            e.printStackTrace();
                        }
                        // Posted rather than called, so jzvd changes state on the handler's thread
                        // and not on the SDK's event thread.
                        handler.post(() -> jzvd.onStateAutoComplete());
                    }
                    break;
                    // playback position update
                    case 71:
                        try {
                            // Position events that come after the stream has stopped are dropped,
                            // so progress doesn't jump after completion or release.
                            if (mVideoPlayBack.isStreamingOn() == false) {
                                return;
                            }
                        } catch (IchInvalidSessionException e) {
                            e.printStackTrace();
                        } catch (IchTransportException e) {
                            e.printStackTrace();
                        }
                        double time = 0, duration = 0;
                        try {
                            time = iCatchEvent.getDoubleValue1();
                            duration = mVideoPlayBack.getLength();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Progress percent from event seconds over file length, e.g. 30 s of 120 s
                        // gives 25. If getLength threw, duration stays 0 and the quotient is
                        // infinite or NaN before the int cast.
                        int percent = (int) (time / duration * 100);
                        handler.post(() -> jzvd.setBufferProgress(percent));

                        break;
                }
            }
        };
    }

    private void initIcatchPlayer() {
        try {
            initIcatchEventListener();
            //add events
            for (int id : mEventIdArr) {
                // Listeners are added before play() so the completion and position events from
                // this file aren't missed.
                iCatchIPancamControl.addEventListener(id, mICatchWificamListener);
            }

        } catch (IchInvalidSessionException e) {
            e.printStackTrace();
        } catch (IchListenerExistsException e) {
            e.printStackTrace();
        }

        mLoadResDisposable = Observable.create((ObservableOnSubscribe<ICatchVideoFormat>) e ->
        {
            // The data source's current URL holds the ICatchFile itself, not a string.
            mICatchFile = (ICatchFile) jzvd.jzDataSource.getCurrentUrl();
            if (mICatchIStreamProvider == null) {
                mICatchIStreamProvider = mVideoPlayBack.disableRender();
            }
            LogUtil.logVerboseWithTag(TAG, "VideoPlayBack.play start");
            // play() loads the file and resume() starts the stream; the video format is only
            // queried after both.
            mVideoPlayBack.play(mICatchFile, false,true );
            mVideoPlayBack.resume();
            LogUtil.logVerboseWithTag(TAG, "VideoPlayBack.play end");
            ICatchVideoFormat iCatchVideoFormat = null;
            try {
                iCatchVideoFormat = mICatchIStreamProvider.getVideoFormat();
            } catch (Exception excp) {
                // An exception from the first format query is sent as a RetryException, so the
                // composeRetryException step can run the whole block again, including play().
                if (!e.isDisposed())
                    e.onError(new RetryException(1000));//retry
                return;
            }
            if (iCatchVideoFormat == null
                    || iCatchVideoFormat.getVideoW() == 0
                    || iCatchVideoFormat.getVideoH() == 0) {
                LogUtil.logVerboseWithTag(TAG, "宽高还没获取到，重试 ");

                //获取视频宽高
                int frmW = 0, frmH = 0;
                int count = 0;
                // Polls up to 31 times, with count running 0 through 30, sleeping 200 ms after
                // each try, so it waits about 6.2 s at most for a non-zero width and height.
                while ((frmW <= 0 || frmH <= 0) && count <= 30) {

                    iCatchVideoFormat = mICatchIStreamProvider.getVideoFormat();
                    if (iCatchVideoFormat != null) {
                        frmW = iCatchVideoFormat.getVideoW();
                        frmH = iCatchVideoFormat.getVideoH();
                    }
                    LogUtil.logVerboseWithTag(TAG, "getVideoFormat frmW=" + frmW + " frmH=" + frmH);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException excp) {
                        excp.printStackTrace();
                    }
                    count++;
                }
                // A non-null format is emitted even if its size is still zero. If the format is
                // null, the stream completes with no item, so the subscriber doesn't run and no
                // decoder is started.
                if (iCatchVideoFormat != null) {
                    e.onNext(iCatchVideoFormat);
                    e.onComplete();
                } else {
                    e.onComplete();
                }

            } else {
                e.onNext(iCatchVideoFormat);
                e.onComplete();
            }
        })
                .compose(RxUtils.composeRetryException(Schedulers.io()))
                .compose(RxUtils.composeIoScheduler())
                .subscribe(iCatchVideoFormat ->
                {


                    int width = iCatchVideoFormat.getVideoW();
                    int height = iCatchVideoFormat.getVideoH();
                    //得到视频的比例，视频的宽除以视频的高
                    int w = jzvd.getResources().getDisplayMetrics().widthPixels;
                    int h = jzvd.getResources().getDisplayMetrics().heightPixels;

                    float videoAsp = (float) width / height;
                    // Landscape video is scaled to the screen width while keeping its aspect
                    // ratio, e.g. 1920x1080 on a 1080 px wide screen gives 1080 x 607. Portrait
                    // and square video keep their own size.
                    if (width > height) {
                        height = (int) (w / videoAsp);
                        width = w;
                    }
                    jzvd.onVideoSizeChanged(width, height);

                    LogUtil.logVerbose("width" + width + " height " + height);
                    LogUtil.logVerboseWithTag(TAG, "prepare: initDecoderThread " + Thread.currentThread().getName());
                    // The decoder draws into jzvd.textureView and reports the time of each frame
                    // through the listener below; it is kept in mjpgDecoderThread so pause,
                    // resume, surface callbacks and release can reach it.
                    mjpgDecoderThread = new MjpgDecoderThreadTexture(null, mVideoPlayBack, jzvd.textureView, false, iCatchVideoFormat, new VideoFramePtsChangedListener() {
                        @Override
                        public void onFramePtsChanged(double Pts) {
                            // first frame arrived while preparing
                            if (jzvd.state == 1) {
                                // State 1 is what the comment above treats as preparing, so the
                                // first decoded frame completes preparation.
                                jzvd.onPrepared();
                            }
                            // ignore frame positions shortly after a user seek
                            if ((System.currentTimeMillis() - mTouchSeekTime) > 500) {
                                mPts = Pts;
                            }

                        }
                    }, mICatchIStreamProvider);
                    // The first flag tells the decoder whether the file has an audio stream.
                    mjpgDecoderThread.start(mICatchIStreamProvider.containsAudioStream(), true);
                }, throwable -> {
                    throwable.printStackTrace();
                    // Any error left after the retry step puts the view into its error state on
                    // the handler's thread.
                    handler.post(() -> jzvd.onStateError());
                });
    }

    private void initPlayHandler() {
        playbackHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message message) {
                if (message.what == SEEK) {
                    {
                        try {
                            mTouchSeekTime = System.currentTimeMillis();
                            // The target arrives in milliseconds and mPts is kept in seconds, e.g.
                            // 12500 becomes 12.5. It is set before the seek so getCurrentPosition
                            // shows the target right away.
                            mPts = (double) ((long) (message.obj)) / 1000;
                            mVideoPlayBack.seek(mPts);
                        } catch (IchSeekFailedException | IchTransportException | IchStreamNotRunningException | IchInvalidSessionException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (message.what == RESUME) {
//                    如果重复状态 取消重复操作
                    if (mjpgDecoderThread != null && mjpgDecoderThread.isRunning()) {
                        // Only resumes the SDK while the decoder runs and jzvd.state isn't 3, then
                        // returns without reporting playing. If the decoder isn't running or the
                        // state is 3, it just posts onStatePlaying.
                        if (jzvd.state != 3) {
                            try {
                                LogUtil.logVerboseWithTag(TAG, "resume: ");
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                mVideoPlayBack.resume();
                            } catch (IchTransportException | IchStreamNotRunningException | IchInvalidSessionException | IchResumeFailedException e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                    }
                    LogUtil.logVerboseWithTag(TAG, "start: ");
                    handler.post(() -> jzvd.onStatePlaying());
                }
            }
        };
    }

    @Override
    public void start() {
        // Only queues the request; the checks and the SDK resume run on the worker thread.
        playbackHandler.sendEmptyMessage(RESUME);
    }

    @Override
    public void prepare() {

        // Runs the readiness checks again until the camera is neither recording nor busy; while
        // recording it also stops the playback stream first.
        mDisposable = Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                LogUtil.logVerboseWithTag(TAG, "检查播放器资源是否释放完 " + Thread.currentThread().getName());
                if (mStateClient.isMovieRecording()) {
                    LogUtil.logVerboseWithTag(TAG, "回放中 重试: ");
                    mVideoPlayBack.stop();
                    throw new RetryException(1000);
                }
                if (mStateClient.isCameraBusy()) {
                    LogUtil.logVerboseWithTag(TAG, "isCameraBusy 重试: ");
                    throw new RetryException(1000);
                }

                return new Object();
            }
        })
                .compose(RxUtils.composeRetryException())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((o) -> {
                            // After the checks pass, the player setup runs on the main thread, and
                            // the setup then moves its own blocking SDK calls to the io scheduler.
                            initIcatchPlayer();

                        }
                        , Throwable::printStackTrace);

    }

    @Override
    public void pause() {
        LogUtil.logVerboseWithTag(TAG, "pause: ");
        try {
            // Pauses the SDK stream directly on the calling thread and doesn't go through
            // playbackHandler; a queued RESUME can still run after it.
            mVideoPlayBack.pause();
        } catch (IchTransportException | IchPauseFailedException | IchStreamNotRunningException | IchInvalidSessionException e) {

            e.printStackTrace();
        }
    }

    @Override
    public boolean isPlaying() {

        LogUtil.logVerboseWithTag(TAG, "isPlaying: ");
        // True whenever the playback client hasn't been cleared, even when no decoder is running.
        return (mjpgDecoderThread != null && mjpgDecoderThread.isRunning()) || mVideoPlayBack != null;
    }

    @Override
    public void seekTo(long time) {
        // After release has cleared the playback client, seeks are ignored.
        if (mVideoPlayBack == null) {
            return;
        }
        LogUtil.logVerboseWithTag(TAG, "seekTo: ");
        Message msg = Message.obtain();
        msg.obj = time;
        msg.what = SEEK;
        playbackHandler.sendMessage(msg);
    }

    @Override
    public void release() {
        LogUtil.logVerboseWithTag(TAG, "start release: ");
        // The check is repeated inside the lock so two release calls at once can't both run the
        // teardown.
        if (mVideoPlayBack == null && mStopDispose != null) {
            return;
        }
        synchronized (this) {
            if (mVideoPlayBack == null && mStopDispose != null) {
                return;
            }
            // Cancel pending prepare and load chains first so they can't start a decoder or stream
            // after the teardown.
            if (mDisposable != null && !mDisposable.isDisposed())
                mDisposable.dispose();
            if (mLoadResDisposable != null && !mLoadResDisposable.isDisposed())
                mLoadResDisposable.dispose();


            if (mjpgDecoderThread != null && mjpgDecoderThread.isRunning()) {
                mjpgDecoderThread.stop();
                mjpgDecoderThread = null;
            }

            // Clearing the shared saved surface makes the next instance's first
            // onSurfaceTextureAvailable call prepare() again instead of reusing this surface.
            JZMediaInterface.SAVED_SURFACE = null;
            jzvd.mediaInterface = null;
            try {
                // The client is set to null only when a running stream was stopped, so after an
                // early stop on completion the client stays set.
                if (mVideoPlayBack != null && mVideoPlayBack.isStreamingOn()) {
                    LogUtil.logVerboseWithTag(TAG, " 准备停止 mVideoPlayBack.stop()   ");
                    mVideoPlayBack.stop();
                    LogUtil.logVerboseWithTag(TAG, "mVideoPlayBack.stop()  end ");
                    mVideoPlayBack = null;
                }
            } catch (IchInvalidSessionException | IchTransportException | IchStreamNotRunningException e) {
                e.printStackTrace();
            }
                if (mICatchWificamListener != null) {
                    for (int id : mEventIdArr) {
                        try {
                            // Listeners are removed by the same id list and instance that were
                            // registered, so each id gets the listener removed.
                            iCatchIPancamControl.removeEventListener(id, mICatchWificamListener);
                        } catch (IchListenerNotExistsException e) {
                            e.printStackTrace();
                        } catch (IchInvalidSessionException e) {
                            e.printStackTrace();
                        }
                    }
                    mICatchWificamListener = null;
                }

            handler.removeCallbacksAndMessages(null);
            // After quit, messages to playbackHandler are no longer handled, so seek and start do
            // nothing from here on.
            mHandlerThread.quit();
            playbackHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public long getCurrentPosition() {
        // The cast applies to mPts before the multiply, so the position is rounded down to whole
        // seconds, e.g. 12.7 s gives 12000 ms.
        return (long) mPts * 1000;
    }

    @Override
    public long getDuration() {
        if (mVideoPlayBack == null) {
            return 0;
        }
        double length = 0;
        try {
            // Failures leave length at 0, so the duration reads as 0.
            length = mVideoPlayBack.getLength();
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();
        } catch (IchTransportException e) {
            e.printStackTrace();
        } catch (IchStreamNotRunningException e) {
            e.printStackTrace();
        }
        // Same order as above: the length is truncated to whole seconds before it becomes
        // milliseconds, e.g. 95.4 gives 95000.
        return ((long) length) * 1000;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {

        // Volume and speed are only logged; playback doesn't change.
        LogUtil.logVerboseWithTag(TAG, "setVolume: ");
    }

    @Override
    public void setSpeed(float speed) {
        LogUtil.logVerboseWithTag(TAG, "setSpeed: ");
    }

    @Override
    public void setSurface(Surface surface) {
        // The decoder draws into the TextureView itself, so the surface given here isn't used.
        LogUtil.logVerboseWithTag(TAG, "setSurface: ");
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        LogUtil.logVerbose("onSurfaceTextureAvailable: ");
        // A null saved surface means a fresh start, so this surface is kept and playback is
        // prepared. Otherwise the view is attached to the kept surface again and a running decoder
        // is told it can draw.
        if (JZMediaInterface.SAVED_SURFACE == null) {
            JZMediaInterface.SAVED_SURFACE = surfaceTexture;
            prepare();
        } else {
            jzvd.textureView.setSurfaceTexture(SAVED_SURFACE);
            if (mjpgDecoderThread != null && mjpgDecoderThread.isRunning())
                mjpgDecoderThread.onSurfaceAvailable();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        LogUtil.logVerbose("onSurfaceTexture Destroyed: d");
        // The decoder is told to stop drawing. Returning false tells the TextureView not to
        // release the SurfaceTexture, which keeps SAVED_SURFACE usable when the view returns.
        if (mjpgDecoderThread != null && mjpgDecoderThread.isRunning())
            mjpgDecoderThread.onSurfaceDestroyed();
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    /**
     * Empty because the decoder thread handles frame updates itself.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
