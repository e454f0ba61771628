/*
 * Shows a camera's live preview through RPVideoViewHelper instead of decoding into Jzvd's texture.
 * The constructor adds a full-size RelativeLayout to jzvd's texture container, hands it to the
 * helper and asks RPToolUtil to start the stream. When the helper reports its view shown, jzvd
 * moves to the playing state on its own thread. Jzvd's TextureView is hidden once its surface
 * appears, and most playback controls do nothing. release() uses the Wi-Fi name recorded at
 * construction to choose between telling the device to stop and releasing the helper.
 */
package com.altavan.sportdv.player;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

import com.rp.api.RPToolUtil;
import com.rp.rptool.util.RPVideoViewHelper;
import com.altavan.commlib.LogUtil;
import com.altavan.sportdv.SportApplication;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.utils.WifiUtils;

import io.reactivex.Observable;

/**
 * description: XDV 相机预览播放器
 */
public class JZMediaXdvPreview extends JZMediaInterface {
    private RPVideoViewHelper videoViewHelper;
    private String TAG = "JZMediaXdvPreview";
    /**
     * SSID read once when the player is created; release() compares the current SSID against it.
     */
    private final String mWifissid = WifiUtils.getSsid(SportApplication.getInstance());

    public JZMediaXdvPreview(Jzvd jzvd) {
        super(jzvd);
        LogUtil.logVerboseWithTag(TAG, "初始化播放器");
        // The helper draws into this layout, so the layout is placed in textureViewContainer
        // before the helper is built; MATCH_PARENT makes it fill the player area.
        RelativeLayout videoView = new RelativeLayout(jzvd.getContext());
        jzvd.textureViewContainer.addView(videoView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        videoViewHelper = new RPVideoViewHelper(jzvd.getContext(), videoView);
        videoViewHelper.setVideoViewListener(new RPVideoViewHelper.UNVideoViewListener() {
            @Override
            public void videoViewShow() {
                LogUtil.logVerboseWithTag(TAG, "videoViewShow");
                if (jzvd != null) {
                    // Posting to jzvd runs onStatePlaying on the view's thread, whatever thread
                    // the helper calls from.
                    jzvd.post(new Runnable() {
                        @Override
                        public void run() {
                            jzvd.onStatePlaying();
                        }
                    });
                }
            }

            @Override
            public void videoViewEnd() {
                LogUtil.logVerboseWithTag(TAG, "videoViewEnd");
            }

            @Override
            public void videoViewShowing() {

            }

            @Override
            public void videoViewShotCutEnd() {
                LogUtil.logVerboseWithTag(TAG, "videoViewShotCutEnd");
            }
        });
        // The start request is sent during construction, so no prepare() or start() call is needed
        // to get a picture.
        RPToolUtil.getInstance().sendStartVideo(videoViewHelper);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {

    }

    @Override
    public void setSpeed(float speed) {
        // 这里用不着
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void prepare() {

    }

    @Override
    public void start() {
    }

    @Override
    public void pause() {

    }

    @Override
    public boolean isPlaying() {
        if (videoViewHelper == null) {
            return false;
        }
        // "Playing" here means the helper reports its view shown; position and duration stay 0
        // regardless.
        return videoViewHelper.isVideoViewShow();
    }


    /**
     * This is not an override, so the owner must call it on configuration changes for the helper
     * to follow the new orientation.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        videoViewHelper.onOrientationChange(newConfig.orientation);
    }

    @Override
    public void seekTo(long time) {
    }

    @Override
    @SuppressLint("CheckResult")
    public void release() {
        // 仍连接同一WiFi时通知设备停止推流，否则释放本地视图
        if (WifiUtils.getSsid(SportApplication.getInstance()).equals(mWifissid)) {
            // The stop command runs inside an Observable composed with RxUtils.composeIoScheduler.
            // The success log runs only if sendStopVideo returns without throwing, and the
            // subscription is not kept.
            Observable.create(e -> {
                RPToolUtil.getInstance().sendStopVideo();
                e.onNext(true);
            }).compose(RxUtils.composeIoScheduler()).subscribe(o -> {
                LogUtil.logVerbose("XDV== 发送停止成功");
            });
        } else {
            // On a different network the device is not contacted; only the local helper is
            // released.
            videoViewHelper.release();
        }
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LogUtil.logDebugWithTag(TAG, "创建 onSurfaceTextureAvailable");
        // Hiding jzvd's TextureView leaves the helper's layout as the visible picture; the texture
        // itself is never drawn into.
        jzvd.textureView.setVisibility(View.GONE);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        LogUtil.logDebugWithTag(TAG, "onSurfaceTextureSizeChanged " + " width " + width + "  height " + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogUtil.logDebugWithTag(TAG, "销毁 onSurfaceTextureDestroyed");
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        LogUtil.logDebugWithTag(TAG, " onSurfaceTextureUpdated");
    }
}
