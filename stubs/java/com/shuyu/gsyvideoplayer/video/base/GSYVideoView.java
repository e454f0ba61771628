/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which Maven Central does not serve: a plain
 * player on android.media.MediaPlayer with the members the app calls, written from its callers.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.render.GSYRenderView;
import com.shuyu.gsyvideoplayer.render.IGSYSurfaceListener;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

/**
 * State, views and playback of one player view. The layout comes from getLayoutId(); its views are
 * found by the library's id names (start, surface_container, thumb, layout_bottom, layout_top,
 * bottom_progressbar, loading, lock_screen, progress, current, total, title, back, fullscreen).
 */
public abstract class GSYVideoView extends FrameLayout implements GSYMediaPlayerListener, IGSYSurfaceListener,
        View.OnClickListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;
    /** View id of a full-screen copy in the activity's content view. */
    public static final int FULLSCREEN_ID = 0x00a1b2c3;
    public static final int SMALL_ID = 0x00a1b2c4;

    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected Context mContext;
    protected int mCurrentState = -1;
    protected String mUrl;
    protected String mOriginUrl;
    protected String mTitle;
    protected String mPlayTag = "";
    protected int mPlayPosition = -22;
    protected boolean mCache;
    protected boolean mLooping;
    protected long mSeekOnStart = -1;
    protected float mSpeed = 1f;
    protected boolean mReleaseWhenLossAudio = true;
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mShowFullAnimation = true;
    protected boolean mAutoFullWithSize;
    protected boolean mNeedLockFull;
    protected boolean mLockCurScreen;
    protected boolean mIsTouchWiget = true;
    protected boolean mRotateViewAuto = true;
    protected boolean mLockLand;
    protected boolean mNeedShowWifiTip = true;
    protected boolean mThumbPlay;
    protected int mDismissControlTime = 2500;
    protected int mRotate;
    protected Object mEffectFilter;
    protected float[] mMatrixGL;
    protected Object mRenderer;
    protected int mMode;
    protected Surface mSurface;

    protected GSYRenderView mTextureView;
    protected ViewGroup mTextureViewContainer;
    protected View mStartButton;
    protected View mThumbImageView;
    protected RelativeLayout mThumbImageViewLayout;
    protected ViewGroup mBottomContainer;
    protected ViewGroup mTopContainer;
    protected ProgressBar mBottomProgressBar;
    protected View mLoadingProgressBar;
    protected ImageView mLockScreen;
    protected SeekBar mProgressBar;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected TextView mTitleTextView;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;

    protected VideoAllCallBack mVideoAllCallBack;
    protected LockClickListener mLockClickListener;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
                long position = getGSYVideoManager().getCurrentPosition();
                long duration = getGSYVideoManager().getDuration();
                setProgressAndTime(position, duration);
                mHandler.postDelayed(this, 300);
            }
        }
    };

    public GSYVideoView(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoView(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag != null && fullFlag;
        init(context);
    }

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    protected void init(Context context) {
        mContext = context;
        if (getLayoutId() != 0) {
            LayoutInflater.from(context).inflate(getLayoutId(), this);
        }
        mTextureViewContainer = find("surface_container");
        mStartButton = find("start");
        mThumbImageViewLayout = find("thumb");
        mBottomContainer = find("layout_bottom");
        mTopContainer = find("layout_top");
        mBottomProgressBar = find("bottom_progressbar");
        mLoadingProgressBar = find("loading");
        mLockScreen = find("lock_screen");
        mProgressBar = find("progress");
        mCurrentTimeTextView = find("current");
        mTotalTimeTextView = find("total");
        mTitleTextView = find("title");
        mBackButton = find("back");
        mFullscreenButton = find("fullscreen");
        if (mTextureViewContainer == null) {
            mTextureViewContainer = new FrameLayout(context);
            addView(mTextureViewContainer, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (mStartButton != null) mStartButton.setOnClickListener(this);
        if (mThumbImageViewLayout != null) mThumbImageViewLayout.setOnClickListener(this);
        mTextureViewContainer.setOnClickListener(this);
        if (mLockScreen != null) {
            mLockScreen.setVisibility(GONE);
            mLockScreen.setOnClickListener(v -> {
                mLockCurScreen = !mLockCurScreen;
                if (mLockClickListener != null) mLockClickListener.onClick(v, mLockCurScreen);
            });
        }
        if (mProgressBar != null) {
            mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    long duration = getGSYVideoManager().getDuration();
                    if (isInPlayingState() && duration > 0) {
                        getGSYVideoManager().seekTo(duration * seekBar.getProgress() / 100);
                    }
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : (T) findViewById(id);
    }

    public GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    protected boolean isCurrentMediaListener() {
        return getGSYVideoManager().listener() == this;
    }

    // ------------------------------------------------------------------ set-up

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mCache = cacheWithPlay;
        mOriginUrl = url;
        mUrl = url;
        mTitle = title;
        if (mTitleTextView != null && title != null) mTitleTextView.setText(title);
        if (isCurrentMediaListener() && isInPlayingState()) return false;
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    /**
     * List items set up lazily: the source is recorded now and the player prepares it on start.
     * This stand-in plays the url directly, so the cache path and headers are not used.
     */
    public boolean setUpLazy(String url, boolean cacheWithPlay, java.io.File cachePath,
                             java.util.Map<String, String> mapHeadData, String title) {
        return setUp(url, cacheWithPlay, title);
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public boolean isLooping() {
        return mLooping;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public String getPlayTag() {
        return mPlayTag;
    }

    public void setPlayTag(String playTag) {
        mPlayTag = playTag;
    }

    public int getPlayPosition() {
        return mPlayPosition;
    }

    public void setPlayPosition(int playPosition) {
        mPlayPosition = playPosition;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public void setLockClickListener(LockClickListener lockClickListener) {
        mLockClickListener = lockClickListener;
    }

    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
        mReleaseWhenLossAudio = releaseWhenLossAudio;
    }

    public boolean isShowFullAnimation() {
        return mShowFullAnimation;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        mShowFullAnimation = showFullAnimation;
    }

    public boolean isAutoFullWithSize() {
        return mAutoFullWithSize;
    }

    public void setAutoFullWithSize(boolean autoFullWithSize) {
        mAutoFullWithSize = autoFullWithSize;
    }

    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
        mRotateViewAuto = rotateViewAuto;
    }

    public void setLockLand(boolean lockLand) {
        mLockLand = lockLand;
    }

    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        mNeedShowWifiTip = needShowWifiTip;
    }

    public void setThumbPlay(boolean thumbPlay) {
        mThumbPlay = thumbPlay;
    }

    public void setDismissControlTime(int dismissControlTime) {
        mDismissControlTime = dismissControlTime;
    }

    public void setThumbImageView(View view) {
        if (mThumbImageViewLayout != null) {
            mThumbImageView = view;
            mThumbImageViewLayout.removeAllViews();
            mThumbImageViewLayout.addView(view, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public View getThumbImageView() {
        return mThumbImageView;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public boolean isInPlayingState() {
        return mCurrentState >= 0 && mCurrentState != CURRENT_STATE_NORMAL
                && mCurrentState != CURRENT_STATE_AUTO_COMPLETE && mCurrentState != CURRENT_STATE_ERROR;
    }

    public int getCurrentPositionWhenPlaying() {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
            return (int) getGSYVideoManager().getCurrentPosition();
        }
        return 0;
    }

    public long getDuration() {
        return getGSYVideoManager().getDuration();
    }

    // ------------------------------------------------------------------ playback

    /** Prepares the URL on the shared player and plays it here. */
    public void startPlayLogic() {
        prepareVideo();
    }

    protected void prepareVideo() {
        if (getGSYVideoManager().listener() != null && getGSYVideoManager().listener() != this) {
            getGSYVideoManager().listener().onCompletion();
        }
        getGSYVideoManager().setListener(this);
        getGSYVideoManager().setPlayTag(mPlayTag);
        getGSYVideoManager().setPlayPosition(mPlayPosition);
        addTextureView();
        if (mVideoAllCallBack != null) mVideoAllCallBack.onStartPrepared(mOriginUrl, mTitle, this);
        // GSYVideoPlayer passes the cache flag, cache path and headers to its manager when
        // preparing. Here only url, looping and speed reach prepare, so setting mCache in setUp
        // never turns on caching.
        getGSYVideoManager().prepare(mUrl, mLooping, mSpeed);
        setStateAndUi(CURRENT_STATE_PREPAREING);
    }

    /** Puts a new render view into the surface container. */
    protected void addTextureView() {
        if (mTextureViewContainer.getChildCount() > 0) {
            mTextureViewContainer.removeAllViews();
        }
        mTextureView = new GSYRenderView();
        mTextureView.addView(getContext(), mTextureViewContainer, mRotate, this, null,
                mEffectFilter, mMatrixGL, mRenderer, mMode);
    }

    /** Brings the views in line with the shared player after this view took it over. */
    protected void checkoutState() {
        if (getGSYVideoManager().isPlaying()) {
            setStateAndUi(CURRENT_STATE_PLAYING);
        } else if (mCurrentState != CURRENT_STATE_NORMAL && mCurrentState != -1) {
            setStateAndUi(mCurrentState);
        }
    }

    @Override
    public void onVideoResume() {
        onVideoResume(true);
    }

    /**
     * The seek argument is ignored. GSYVideoPlayer seeks back to the position it saved at pause
     * when seek is true, while this stub just restarts the shared player from where it stopped.
     */
    @Override
    public void onVideoResume(boolean seek) {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            getGSYVideoManager().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    public void release() {
        if (isCurrentMediaListener()) {
            GSYVideoManager.releaseAllVideos();
        }
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    protected void releaseSurface(Surface surface) {
        getGSYVideoManager().releaseSurface(surface);
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        mHandler.removeCallbacks(progressTask);
        switch (state) {
            case CURRENT_STATE_NORMAL:
                resetProgressAndTime();
                break;
            case CURRENT_STATE_PLAYING:
            case CURRENT_STATE_PAUSE:
                mHandler.post(progressTask);
                break;
            default:
                break;
        }
        resolveUIState(state);
    }

    protected abstract void resolveUIState(int state);

    protected void setProgressAndTime(long position, long duration) {
        int progress = duration > 0 ? (int) (position * 100 / duration) : 0;
        if (mProgressBar != null) mProgressBar.setProgress(progress);
        if (mBottomProgressBar != null) mBottomProgressBar.setProgress(progress);
        if (mCurrentTimeTextView != null) mCurrentTimeTextView.setText(CommonUtil.stringForTime(position));
        if (mTotalTimeTextView != null && duration > 0) mTotalTimeTextView.setText(CommonUtil.stringForTime(duration));
    }

    protected void resetProgressAndTime() {
        if (mProgressBar != null) mProgressBar.setProgress(0);
        if (mBottomProgressBar != null) mBottomProgressBar.setProgress(0);
        if (mCurrentTimeTextView != null) mCurrentTimeTextView.setText(CommonUtil.stringForTime(0));
    }

    // ------------------------------------------------------------------ clicks

    @Override
    public void onClick(View v) {
        if (v == mStartButton) {
            clickStartIcon();
        } else if (v == mTextureViewContainer) {
            if (mCurrentState == CURRENT_STATE_ERROR) {
                prepareVideo();
                return;
            }
            if (mVideoAllCallBack != null && isCurrentMediaListener()) {
                mVideoAllCallBack.onClickBlank(mOriginUrl, mTitle, this);
            }
            onClickUiToggle(null);
        } else if (v == mThumbImageViewLayout) {
            if (mThumbPlay && (mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == -1
                    || mCurrentState == CURRENT_STATE_AUTO_COMPLETE)) {
                clickStartIcon();
            } else {
                onClickUiToggle(null);
            }
        }
    }

    protected void clickStartIcon() {
        switch (mCurrentState) {
            case -1:
            case CURRENT_STATE_NORMAL:
            case CURRENT_STATE_ERROR:
            case CURRENT_STATE_AUTO_COMPLETE:
                if (mVideoAllCallBack != null) mVideoAllCallBack.onClickStartIcon(mOriginUrl, mTitle, this);
                prepareVideo();
                break;
            case CURRENT_STATE_PLAYING:
                onVideoPause();
                break;
            case CURRENT_STATE_PAUSE:
                if (mVideoAllCallBack != null) mVideoAllCallBack.onClickResume(mOriginUrl, mTitle, this);
                onVideoResume(false);
                break;
            default:
                break;
        }
    }

    protected abstract void onClickUiToggle(MotionEvent e);

    // ------------------------------------------------------------------ GSYMediaPlayerListener

    @Override
    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) return;
        if (mSeekOnStart > 0) {
            getGSYVideoManager().seekTo(mSeekOnStart);
            mSeekOnStart = 0;
        }
        getGSYVideoManager().start();
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mOriginUrl, mTitle, this);
    }

    @Override
    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this);
    }

    @Override
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
        if (mTextureViewContainer.getChildCount() > 0) mTextureViewContainer.removeAllViews();
        if (mVideoAllCallBack != null) mVideoAllCallBack.onComplete(mOriginUrl, mTitle, this);
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (mBottomProgressBar != null && percent > 0) mBottomProgressBar.setSecondaryProgress(percent);
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onError(int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mOriginUrl, mTitle, this);
    }

    @Override
    public void onInfo(int what, int extra) {
    }

    @Override
    public void onVideoSizeChanged() {
    }

    @Override
    public void onVideoPause() {
        // GSYVideoPlayer remembers a pause asked for while preparing and stays paused once
        // prepared. This stub drops the request, so onPrepared still starts playback.
        if (mCurrentState == CURRENT_STATE_PREPAREING) return;
        if (getGSYVideoManager().isPlaying()) {
            getGSYVideoManager().pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    // ------------------------------------------------------------------ IGSYSurfaceListener

    @Override
    public void onSurfaceAvailable(Surface surface) {
        mSurface = surface;
        if (isCurrentMediaListener()) getGSYVideoManager().setDisplay(surface);
    }

    @Override
    public void onSurfaceSizeChanged(Surface surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceDestroyed(Surface surface) {
        releaseSurface(surface);
        return true;
    }

    @Override
    public void onSurfaceUpdated(Surface surface) {
    }
}
