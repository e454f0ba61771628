/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which Maven Central does not serve: a plain
 * player on android.media.MediaPlayer with the members the app calls, written from its callers.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

/** Full-screen and small-window copies of a player, which take the shared playback over. */
public abstract class GSYBaseVideoPlayer extends GSYVideoView {
    private GSYBaseVideoPlayer fullPlayer;
    private GSYBaseVideoPlayer smallPlayer;
    private GSYBaseVideoPlayer origin;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The player that shows the video now: the full-screen copy while there is one. */
    public GSYBaseVideoPlayer getCurrentPlayer() {
        return fullPlayer != null ? fullPlayer : this;
    }

    /** Copies the set-up of one player to another. */
    public void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        to.mUrl = from.mUrl;
        to.mOriginUrl = from.mOriginUrl;
        to.mTitle = from.mTitle;
        to.mCache = from.mCache;
        to.mLooping = from.mLooping;
        to.mPlayTag = from.mPlayTag;
        to.mPlayPosition = from.mPlayPosition;
        to.mVideoAllCallBack = from.mVideoAllCallBack;
        to.mLockClickListener = from.mLockClickListener;
        to.mNeedLockFull = from.mNeedLockFull;
        to.mIsTouchWiget = from.mIsTouchWiget;
        to.mReleaseWhenLossAudio = from.mReleaseWhenLossAudio;
        to.mAutoFullWithSize = from.mAutoFullWithSize;
        to.mCurrentState = from.mCurrentState;
        if (to.mTitleTextView != null && from.mTitle != null) to.mTitleTextView.setText(from.mTitle);
    }

    private GSYBaseVideoPlayer newCopy(Context context, boolean full) {
        try {
            return getClass().getConstructor(Context.class, Boolean.class).newInstance(context, full);
        } catch (ReflectiveOperationException e) {
            try {
                return getClass().getConstructor(Context.class).newInstance(context);
            } catch (ReflectiveOperationException e2) {
                throw new IllegalStateException("a full-screen player needs a (Context) constructor", e2);
            }
        }
    }

    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The actionBar and statusBar flags are not used in this stub, while the library hides the
        // action bar and status bar as they ask before it adds the full-screen copy.
        Activity activity = CommonUtil.scanForActivity(context);
        ViewGroup content = activity.findViewById(android.R.id.content);
        GSYBaseVideoPlayer full = newCopy(activity, true);
        full.mIfCurrentIsFullscreen = true;
        full.setId(FULLSCREEN_ID);
        full.origin = this;
        cloneParams(this, full);
        content.addView(full, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        fullPlayer = full;
        getGSYVideoManager().setLastListener(this);
        getGSYVideoManager().setListener(full);
        full.addTextureView();
        full.checkoutState();
        if (mVideoAllCallBack != null) mVideoAllCallBack.onEnterFullscreen(mOriginUrl, mTitle, full);
        return full;
    }

    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        Activity activity = CommonUtil.scanForActivity(getContext());
        ViewGroup content = activity.findViewById(android.R.id.content);
        GSYBaseVideoPlayer small = newCopy(activity, false);
        small.setId(SMALL_ID);
        small.origin = this;
        cloneParams(this, small);
        content.addView(small, new FrameLayout.LayoutParams(size.x, size.y, Gravity.END | Gravity.BOTTOM));
        smallPlayer = small;
        getGSYVideoManager().setLastListener(this);
        getGSYVideoManager().setListener(small);
        small.addTextureView();
        small.checkoutState();
        return small;
    }

    public void hideSmallVideo() {
        if (smallPlayer == null) return;
        ((ViewGroup) smallPlayer.getParent()).removeView(smallPlayer);
        smallPlayer = null;
        getGSYVideoManager().setListener(this);
        getGSYVideoManager().setLastListener(null);
        addTextureView();
        checkoutState();
    }

    /** Leaves full screen: the player it was made from shows the video again. */
    @Override
    public void onBackFullscreen() {
        GSYBaseVideoPlayer owner = origin != null ? origin : this;
        GSYBaseVideoPlayer full = owner.fullPlayer;
        if (full == null) return;
        owner.mCurrentState = full.mCurrentState;
        if (full.getParent() instanceof ViewGroup) ((ViewGroup) full.getParent()).removeView(full);
        owner.fullPlayer = null;
        getGSYVideoManager().setListener(owner);
        getGSYVideoManager().setLastListener(null);
        owner.addTextureView();
        owner.checkoutState();
        if (owner.mVideoAllCallBack != null) owner.mVideoAllCallBack.onQuitFullscreen(owner.mOriginUrl, owner.mTitle, owner);
    }

    /** Follows a turn of the screen: landscape enters full screen, portrait leaves it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (fullPlayer == null) startWindowFullscreen(activity, hideActionBar, hideStatusBar);
        } else if (fullPlayer != null) {
            onBackFullscreen();
        }
    }
}
