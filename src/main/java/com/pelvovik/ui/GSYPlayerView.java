/*
 * Video player view built on StandardGSYVideoPlayer with its own layout and a Glide-loaded cover
 * image. The static block picks the system player manager through the library's global
 * PlayerFactory. The thumbnail layout is shown at init when the player is idle or in error.
 * setViewShowState ignores every request to hide it, so it disappears only through the direct
 * setVisibility calls made once the surface is ready. customDetail turns the view into a
 * control-free looping preview. Fullscreen and small-window copies made by the library are
 * adjusted after super creates them.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class GSYPlayerView extends StandardGSYVideoPlayer {

    static {
        // Runs once when the class loads and sets the manager for every GSY player created
        // afterwards.
        PlayerFactory.setPlayManager(SystemPlayerManager.class);
    }

    public RelativeLayout controlLayout;
    public ImageView coverImage;
    public String coverImageUrl;

    public GSYPlayerView(Context context) {
        this(context, null);
    }

    public GSYPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.gsy_player_view;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        coverImage = findViewById(R.id.thumbImage);
        controlLayout = findViewById(R.id.rl_control);
        // Shows the cover when the state is -1, normal or error.
        if (mThumbImageViewLayout != null && (mCurrentState == -1 || mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR)) {
            mThumbImageViewLayout.setVisibility(VISIBLE);
        }
    }

    public void loadCoverImage(String url) {
        // The URL is kept so a fullscreen copy can load the same cover.
        coverImageUrl = url;
        Glide.with(mContext).load(coverImageUrl).into(coverImage);
    }

    /**
     * 隐藏UI部分view
     */
    public void customDetail() {
        //没UI
        setViewShowState(mTitleTextView, GONE);
        setViewShowState(mBackButton, GONE);
        setViewShowState(mFullscreenButton, GONE);

        // rl_control is looked up in init, which must have run before this call.
        controlLayout.setVisibility(GONE);
        mAutoFullWithSize = false;
        mReleaseWhenLossAudio = false;
        setThumbPlay(true); //封面
        setIsTouchWiget(false);

        // Controls hide after 1000 ms.
        setDismissControlTime(1000); //1秒自动隐藏
        setLooping(true);  //循环播放
    }


    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        // Hides the start button whenever the playing UI is shown.
        setViewShowState(mStartButton, GONE);
    }

    @Override
    public void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.cloneParams(from, to);
        GSYPlayerView sf = (GSYPlayerView) from;
        GSYPlayerView st = (GSYPlayerView) to;
        // super copies the other settings; this flag is copied here so fullscreen and small copies
        // keep the same full-animation setting.
        st.mShowFullAnimation = sf.mShowFullAnimation;
    }

    @Override
    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        GSYPlayerView gsyPlayerView = (GSYPlayerView) super.showSmallVideo(size, actionBar, statusBar);
        // The small-window copy gets no start button, and its reference is dropped.
        gsyPlayerView.mStartButton.setVisibility(GONE);
        gsyPlayerView.mStartButton = null;
        return gsyPlayerView;
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        GSYBaseVideoPlayer baseVideoPlayer = super.startWindowFullscreen(context, actionBar, statusBar);
        GSYPlayerView gsyPlayerView = (GSYPlayerView) baseVideoPlayer;
        // The fullscreen player is a separate view, so the cover is reloaded from the saved URL,
        // but only if one was loaded.
        if (!TextUtils.isEmpty(coverImageUrl)) gsyPlayerView.loadCoverImage(coverImageUrl);
        return baseVideoPlayer;
    }

    @Override
    public void setViewShowState(View view, int visibility) {
        // the thumbnail layout may only be shown, never hidden, through this path
        if (view == mThumbImageViewLayout && visibility != VISIBLE) {
            return;
        }
        super.setViewShowState(view, visibility);
    }

    @Override
    public void onSurfaceUpdated(Surface surface) {
        super.onSurfaceUpdated(surface);
        // Once frames are drawn, the cover is hidden directly with setVisibility, which bypasses
        // the setViewShowState guard.
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
            mThumbImageViewLayout.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
        // For render types other than 0, the cover is hidden as soon as the surface exists; for
        // type 0 it waits for onSurfaceUpdated.
        if (GSYVideoType.getRenderType() != 0) {
            if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
                mThumbImageViewLayout.setVisibility(INVISIBLE);
            }
        }
    }
}
