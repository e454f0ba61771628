/*
 * Exposes a playback view as a player control: the constructor wires seek-complete forwarding and
 * audio-focus requests, and build() resets playback before asking the attached VirtualVideo to
 * build into this view. Playback callbacks arrive in milliseconds and are converted to seconds
 * before being forwarded to the registered PlayerListener, and caption views outside the current
 * time are removed along the way. AE fragments of the VirtualVideo are synced after every seek
 * with a non-negative time and on completion, and pushed after stop. The listener fields and
 * virtualVideo are shared between the public calls and the anonymous callbacks, which re-check
 * them for null on each event.
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.utils.Log;

import playback.DrawHandle;
import playback.ExtVirtualView;

import java.util.Locale;

import timeline.VideoCoreUtils;

public final class VirtualVideoView extends BaseVirtualView<ExtVirtualView> implements PlayerControl {

    private static final String LOG_TAG = "AlvaZa(VirtualVideoView)";

    private PlayerListener playerListener;
    private VirtualVideo virtualVideo;

    public VirtualVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSeekCompleteListener();
        // Built after the seek forwarder is installed; playbackView comes from the base class
        // constructor.
        extVirtualView = new ExtVirtualView(this, playbackView);
        playbackView.setUseAudioManagerConfig(true);
        setRequestAudioFocus(true);
    }

    @Override
    public void build() {
        // Playback is reset before building so content from an earlier build does not linger; with
        // no VirtualVideo set, build only resets.
        playbackView.reset();
        try {
            if (virtualVideo != null) {
                virtualVideo.build(VirtualVideoView.this);
            }
        } catch (InvalidStateException e) {
            if (playerListener != null) {
                // A build that fails with InvalidStateException is reported as error -11 with
                // extra 0 and the exception message, and only when a listener is registered.
                playerListener.onPlayerError(-11, 0, e.getMessage());
            }
        }
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        // The installed callbacks check playerListener for null on every event, so events arriving
        // after cleanUp are dropped rather than delivered to a stale listener.
        playerListener = null;
        virtualVideo = null;
    }

    /**
     * 根据即将要显示的帧率，自动微调显示的时间戳。
     *
     * @return 返回远 time 比最接近的 时间戳 ( 毫秒)。
     */
    public int getCorrectTimeStamp(int time) { // 取整
        // Rounds to the nearest whole frame and converts back, with integer division truncating:
        // at 30 fps, 1017 ms gives 30.51 + 0.5 = 31 frames, and 31 * 1000 / 30 = 1033 ms.
        int frames = (int) ((time * playbackView.getPreviewFrameRate()) / 1000f + 0.5f);
        return frames * 1000 / playbackView.getPreviewFrameRate();
    }


    /**
     * 根据即将要显示的帧率，自动微调显示的时间戳。
     *
     * @return 返回远 time 比最接近的 时间戳 （秒)。
     */
    public float getCorrectTimeStampS(float time) {
        // Seconds are truncated to whole milliseconds before rounding, so 1.0179 s becomes 1017
        // ms, then 1033 ms, then 1.033 s.
        return getCorrectTimeStamp((int) (time * 1000)) / 1000f;
    }


    @Override
    public float getCurrentPosition() {
        return playbackView.getCurrentPosition() / 1000f;
    }


    @Override
    public float getDuration() {
        return playbackView.getDuration() / 1000f;
    }

    /**
     * {@hide}
     */
    @Deprecated
    public boolean isReleasePlaybackOnPause() {
        // Always reports false; the matching setter ignores its argument.
        return false;
    }

    /**
     * {@hide}
     */
    @Deprecated
    public void setReleasePlaybackOnPause(boolean isRelease) {
    }

    /**
     * @return 返回视频高
     */
    public int getVideoHeight() {
        return getPreviewHeight();
    }

    public int getVideoWidth() {
        return getPreviewWidth();
    }

    @Override
    public boolean isPlaying() {
        return playbackView.isPlaying();
    }

    @Override
    public void onFrameShot(Bitmap bitmap) {
        if (playerListener != null)
            playerListener.onFrame(bitmap);
    }

    @Override
    public void pause() {
        Log.i(LOG_TAG, "pause");
        playbackView.pause();
    }

    /**
     * 注册滤镜效果
     *
     * @param filter 自定义滤镜
     * @return 返回设置滤镜结果<br>
     */
    @Override
    public int registerCustomFilter(VisualCustomFilter filter) {
        // Hands the playback view the filter's internal form and returns the playback view's
        // result code unchanged.
        return playbackView.registerCustomFilter(filter.getFilterInternl());
    }

    @Override
    public void reset() {
        super.reset();
        virtualVideo = null;
    }

    /**
     * 将播放器播放位置指向 time 所在的 时间戳
     *
     * @param timestampS 外部以秒为单位传递进来的 时间戳
     */
    @Override
    public void seekTo(float timestampS) {
        // Uses flag 5, which the two-argument seekTo ORs with 2 before passing it to the playback
        // view.
        seekTo(timestampS, 5);
    }

    /**
     * 是否自动重播放
     *
     * @param auto 自动重播放 Flag: true:自动播放, false: 播放一次
     */
    public void setAutoRepeat(boolean auto) {
        Log.i(LOG_TAG, "setAutoRepeat :" + auto);
        playbackView.setAutoRepeat(auto);
    }

    public void setBuildVirtualVideo(VirtualVideo mVirtualVideo) {
        virtualVideo = mVirtualVideo;
        extVirtualView.setVirtualVideo(mVirtualVideo);
    }

    @Override
    public void setOnPlaybackListener(final PlayerListener listener) {
        if (listener == null) {
            playerListener = null;
            playbackView.setOnPlaybackListener(null);
            return;
        }

        playerListener = listener;
        playbackView.setOnPlaybackListener(new EnhancePlaybackView.EnhancePlaybackViewLisener() {

            @Override
            public void onGetCurrentPosition(EnhancePlaybackView enhancePlaybackView, int ms) {
                // Milliseconds become seconds so that caption pruning and the listener use the
                // same unit as seekTo.
                float time = ms / 1000F;
                removeCaptionViewsOutside(time);
                if (playerListener != null) {
                    playerListener.onGetCurrentPosition(time);
                }
            }

            @Override
            public void onPlayerCompletion(EnhancePlaybackView enhancePlaybackView) {
                // Completion syncs AE fragments, as a seek does, before notifying the listener.
                if (virtualVideo != null) {
                    virtualVideo.syncAEFragments();
                }
                if (playerListener != null)
                    playerListener.onPlayerCompletion();
            }

            @Override
            public boolean onPlayerError(EnhancePlaybackView enhancePlaybackView, int what, int extra) {
                return handleError(what, extra, null);
            }

            @Override
            public void onPlayerPrepared(EnhancePlaybackView enhancePlaybackView) {
                // In expanding mode the ratio comes from the playback view's own size; otherwise
                // it comes from the video's size. Adding 0.0f forces float division, so 1920 and
                // 1080 give 1.777… instead of 1.
                if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    if (previewLayout != null) {
                        previewLayout.setAspectRatio(playbackView.getWidth() / (playbackView.getHeight() + 0.0f));
                    }
                } else {
                    if (previewLayout != null)
                        previewLayout.setAspectRatio(playbackView.getVideoWidth() / (playbackView.getVideoHeight() + 0.0f));
                }
                if (playerListener != null)
                    playerListener.onPlayerPrepared();
            }
        });
    }


    /**
     * Read by the forwarder only when a seek completes, so replacing this listener takes effect
     * without registering again.
     */
    private PlayerControl.OnSeekCompleteListener seekCompleteListener;

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        if (listener != null) {
            seekCompleteListener = listener;
            // Re-installs the forwarder, which a previous null call may have detached; a null call
            // leaves the stored listener in place.
            initSeekCompleteListener();
        } else {
            // A null argument detaches the forwarding listener installed by the constructor, and a
            // later non-null call installs it again.
            playbackView.setOnSeekCompleteListener(null);
        }
    }

    private void initSeekCompleteListener() {
        playbackView.setOnSeekCompleteListener(new EnhanceVideoEditor.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(EnhanceVideoEditor mp, int ms) {
                // The milliseconds reported by the editor are converted to seconds for the public
                // listener.
                if (seekCompleteListener != null) seekCompleteListener.onSeekComplete(ms / 1000f);
            }
        });
    }

    /**
     * 设置预览帧率
     *
     * @param maxPreviewFrameRate 预览帧率，范围是[0,30]
     */
    @Override
    public void setPreviewFrameRate(int maxPreviewFrameRate) {
        // Clamps into [0, 30], so 45 becomes 30 and -5 becomes 0.
        maxPreviewFrameRate = Math.min(30, Math.max(0, maxPreviewFrameRate));
        playbackView.setPreviewFrameRate(maxPreviewFrameRate);

    }

    /**
     * 设置申请播放音频焦点。
     *
     * @param requestAudioFocus true：申请，false：不申请。
     */
    public void setRequestAudioFocus(boolean requestAudioFocus) {
        playbackView.setRequestAudioFocus(requestAudioFocus);
    }


    /**
     * {@hide}
     */
    @Deprecated
    public void setSWDecoderSize(int swSize) {
        playbackView.setSWDecoderSize(swSize);

    }

    /**
     * 快照当前帧画面。异步调用。<br>
     * 结果在 onFrame 中回调<br>
     *
     * @see VirtualVideoView#onFrameShot(Bitmap bitmap)
     */
    public void shotFrame() {
        // Sets the base-class pending flag before refreshing, so the redraw triggered by refresh
        // can deliver the frame through onFrameShot.
        snapshotPending = true;
        playbackView.refresh();
    }

    @Override
    public void start() {
        Log.i(LOG_TAG, "start ");
        playbackView.start();
    }

    @Override
    public void start(float time) {
        // Seeks with flag 1 (sent as 3) before starting, so playback begins at the requested time.
        seekTo(time, 1);
        Log.i(LOG_TAG, "start ");
        playbackView.start();
    }

    @Override
    public void stop() {
        Log.i(LOG_TAG, "stop");
        playbackView.stop();
        // Stopping pushes AE fragments, while seek and completion only sync them.
        if (virtualVideo != null) {
            virtualVideo.pushAEFragments();
        }
    }

    public void seekTo(float v, int flag) {
        Log.d(LOG_TAG, String.format(Locale.getDefault(), "seekTo:%.4f", v));
        // Captions are pruned even for a negative time, but the seek and AE sync run only for v >=
        // 0.
        removeCaptionViewsOutside(v);
        if (v >= 0) {
            // Seconds become whole milliseconds and the flag is ORed with 2: v = 1.5 with flag 5
            // seeks to 1500 ms with flag 7.
            playbackView.seekTo((int) (v * 1000), 2 | flag);
            if (virtualVideo != null) {
                virtualVideo.syncAEFragments();
            }
        }
    }


    public boolean handleError(int what, int extra, String errorMsg) {
        StringBuffer logBuffer = new StringBuffer()
                .append("onVideoViewError: ")
                .append(what)
                .append(",")
                .append(extra)
                .append(",")
                .append(errorMsg);

        if (LogUtil.isDebug()) {
            // Device details are appended only when debug logging is on.
            logBuffer.append(", device:" + VideoCoreUtils.getDeviceInfo());
        }

        Log.e(LOG_TAG, logBuffer.toString());

        if (playerListener != null) {
            // Failure codes pass through as they are; any other code is reported as -101, with the
            // original code moved into extra and the original extra dropped. The listener's return
            // value is passed back, and false is returned when no listener is registered.
            if (VideoCoreUtils.isFailureCode(what)) {
                return playerListener.onPlayerError(what, extra, errorMsg);
            } else {
                return playerListener.onPlayerError(-101, what, errorMsg);
            }
        }
        return false;
    }

    // 将本视图及其播放视图交给绘制句柄
    public void attachTo(DrawHandle handle) {
        handle.attach(this, playbackView);
    }
}
