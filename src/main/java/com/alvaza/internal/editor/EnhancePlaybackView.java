/*
 * Shows an editing preview on a GL surface by collecting media and audio objects and handing them
 * to an EnhanceVideoEditor built on demand. Items gathered by addDataSource stay local until
 * start, seekTo or pause find the view unprepared. Those calls then run openVideo, which creates a
 * fresh editor, wires the listeners, feeds it the sorted media and then the audio, and starts
 * prepareAsync. onPrepared replays whatever start, seek or pause was requested meanwhile. After
 * preparation, updatePreparedSource and updateAudioSource keep the local lists in step with the
 * live editor, and a self-reposting runnable reports progress while playing.
 */
package com.alvaza.internal.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.CustomFilter;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.TransitionObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.view.GL2ViewBase;

import java.util.ArrayList;

public class EnhancePlaybackView extends GL2ViewBase implements EnhanceEditorOrPlayerBase {
    /**
     * Codes passed to the OnInfoListener: 2 is sent by openVideo before preparing with a null
     * editor, and 3 and 4 are translated from the renderer's info codes 1 and 2 in initRenderer.
     */
    public static final int INFO_WHAT_PLAYBACK_FIRST_FRAME = 4;
    public static final int INFO_WHAT_PLAYBACK_FPS = 3;
    public static final int INFO_WHAT_PLAYBACK_PREPARING = 2;
    private static final String TAG = "AlvaZa(PlaybackView)";
    /**
     * Objects fed to each new editor in openVideo after sorting; addDataSource appends here only
     * while unprepared.
     */
    private final EnhanceVideoEditor.MediaObjectArrayList mAllMediaObjects = new EnhanceVideoEditor.MediaObjectArrayList();
    /**
     * A partial reset moves objects here without recycling them; cleanUp's full reset clears and
     * recycles both lists.
     */
    private final EnhanceVideoEditor.MediaObjectArrayList mRecyleMediaObjects = new EnhanceVideoEditor.MediaObjectArrayList();
    /**
     * Audio handed to the editor after all entries of mAllMediaObjects, so they are added last.
     */
    private final ArrayList<AudioObject> mAudioObjects = new ArrayList<>();
    private final AudioManager mAudioManager;
    /**
     * Set by the error listener and cleared by release; when set, onCompletion skips the final
     * position report.
     */
    protected boolean mGotError;
    protected EnhancePlaybackViewLisener mPlaybackViewListener;
    protected int mVideoHeight;
    protected int mVideoWidth;
    private EnhanceVideoEditor.AudioDataCallbackListener mAudioDataCallbackListener;
    private boolean mAutoRepeat;
    private boolean mExtraDrawEnabled;
    private EnhanceVideoEditor.FrameExtraDrawListener mFrameExtraDrawListener;
    private EnhanceVideoEditor.OnInfoListener mOnInfoListener;
    private EnhanceVideoEditor.OnSeekCompleteListener mOnSeekCompleteListener;
    private boolean mPendingPaused;
    private boolean mPendingStart;
    private EnhanceVideoEditor mPlaybackEditor;
    private boolean mPrepared;
    private boolean mPreparing;
    private boolean mReleasing;
    private SurfaceRenderer mRenderer;
    private SurfaceRenderer.SnapshotListener mRendererSnapshotListener;
    private SurfaceRenderer.RendererStateListener mRendererStateListener;
    private boolean mRequestAudioFocus;
    private EnhanceVideoEditor.EditorMStatusUpdatedListener mStatusUpdatedListener;
    private boolean mUseAudioManagerConfig;
    /**
     * A value of -1 means no seek is pending; onPrepared applies only values of 0 or more, then
     * resets this to -1.
     */
    private int mPendingSeekTo = -1;
    private int mPendingSeekOption = 0;
    /**
     * Passed to prepareAsync; 0 unless setFixedAspectRatio changed it.
     */
    private float mFixedAspectRatio = 0;
    /**
     * Kept inside 172..7680 by setMaximumWH; the editor receives it only when openVideo runs.
     */
    private int mMaxSide = 720;
    /**
     * 400 * 1024 = 409600; pushed to the live editor by setSWDecoderSize and to each new one in
     * openVideo.
     */
    private int mSWDecoderSize = 400 * 1024;
    private boolean m_bCalcSquare = true;
    /**
     * Values of 0 or below make getPreviewFrameRate fall back to 30.
     */
    private int mPreviewFrameRate = 0;
    /**
     * Milliseconds between progress callbacks; start also uses it as the delay before the first
     * one.
     */
    private int mGetProgressDelayTime = 30;
    private EnhanceVideoEditor.OnPreparedListener mOnPreparedListener = new EnhanceVideoEditor.OnPreparedListener() {
        @Override
        public void onPrepared(EnhanceVideoEditor mp) {
            EnhancePlaybackView.this.onPrepared(mp);
        }
    };
    /**
     * Stores the editor's reported size, which getEditorViewSize falls back on, and sets the
     * renderer aspect ratio, e.g. 1280x720 gives 1280 / 720 ≈ 1.78.
     */
    private EnhanceVideoEditor.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new EnhanceVideoEditor.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(EnhanceVideoEditor mp, int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
            if (null != mRenderer) {
                mRenderer.setAspectRatio((float) mVideoWidth / mVideoHeight);
            }


        }
    };
    private EnhanceVideoEditor.OnCompletionListener mOnCompletionListener = new EnhanceVideoEditor.OnCompletionListener() {
        @Override
        public void onCompletion(EnhanceVideoEditor mp) {
            EnhancePlaybackView.this.onCompletion(mp);
        }
    };
    /**
     * Clears the preparing flag so a later openVideo can run again, and stops progress polling;
     * the editor gets the playback listener's answer, or false when none is set.
     */
    private EnhanceVideoEditor.OnErrorListener mOnErrorListener = new EnhanceVideoEditor.OnErrorListener() {

        @Override
        public boolean onError(EnhanceVideoEditor mp, int what, int extra) {
            mPreparing = false;
            mGotError = true;
            removeCallbacks(m_getPlayProgressRunnable);

            if (null != mPlaybackViewListener) {
                return mPlaybackViewListener.onPlayerError(EnhancePlaybackView.this, what, extra);
            }
            return false;
        }
    };
    /**
     * Posts itself again only while isPlaying is true, so polling stops by itself after a pause,
     * completion or surface loss; with no playback listener it stops after one run.
     */
    private Runnable m_getPlayProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != mPlaybackViewListener) {
                mPlaybackViewListener.onGetCurrentPosition(EnhancePlaybackView.this, getCurrentPosition());
                if (isPlaying()) {
                    postDelayed(this, mGetProgressDelayTime);
                }
            }
        }
    };
    /**
     * Active only when setRequestAudioFocus(true) made requestAudioFocus register it: every loss
     * type pauses playback, and only a permanent loss also gives the focus up.
     */
    private final AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(final int focusChange) {
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        if (isPlaying()) {
                            pause();
                        }
                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        // focus regained: nothing to do
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        if (isPlaying()) {
                            pause();

                        }
                        abandonAudioFocus();
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                        if (isPlaying()) {
                            pause();
                        }
                    } else if (focusChange == AudioManager.AUDIOFOCUS_NONE) {
                        if (isPlaying()) {
                            pause();
                        }
                    }
                }
            };

    /**
     * Creates an opaque surface; the three-argument form lets callers ask for a translucent one.
     */
    public EnhancePlaybackView(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    public EnhancePlaybackView(Context context, AttributeSet attrs, boolean translucent) {
        super(context, attrs);
        // The layout editor preview skips renderer setup. initRenderer throws if AlvaZa is not
        // initialized.
        if (!isInEditMode()) {
            // Requests 16 depth bits and 8 stencil bits; in edit mode mRenderer stays null, so
            // every renderer-backed method returns null or false or does nothing.
            initRenderer(translucent, 16, 8);
        }
        // On Marshmallow and later the service is fetched by class; earlier releases use the
        // service-name lookup and a cast.
        if (EditorUtils.hasMarshmallow()) {
            mAudioManager = context.getSystemService(AudioManager.class);
        } else {
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

    }

    /**
     * Always clears pending start, pause and seek requests.
     */
    private void release(boolean cleartargetstate) {
        release(cleartargetstate, true);
    }

    /**
     * Tears down the current editor. cleartargetstate also drops the stored callbacks, and
     * bClearState drops pending requests. While mReleasing is set, openVideo returns at once.
     * Keep-screen-on and audio focus are given up even when no editor exists.
     */
    private void release(boolean cleartargetstate, boolean bClearState) {
        synchronized (this) {
            mReleasing = true;

            mGotError = false;

            // openVideo passes false here so that requests recorded before it was called survive
            // until onPrepared.
            if (bClearState) {
                mPendingPaused = false;
                mPendingStart = false;
                mPendingSeekTo = -1;
            }

            if (null != mPlaybackEditor) {
                // Stops only a playing editor, then resets and releases it and drops the
                // reference, so no call can reach a released editor.
                if (mPlaybackEditor.isPlaying()) {
                    mPlaybackEditor.stop();
                }
                mPlaybackEditor.reset();
                mPlaybackEditor.release();
                mPlaybackEditor = null;

                removeCallbacks(m_getPlayProgressRunnable);

                mPrepared = false;
                mPreparing = false;
            }

            // Only cleanUp passes true; reset passes false, so its listeners stay for the next
            // openVideo.
            if (cleartargetstate) {
                removeCallbacks(m_getPlayProgressRunnable);
                mPlaybackViewListener = null;
                mAudioDataCallbackListener = null;
                mFrameExtraDrawListener = null;
                mStatusUpdatedListener = null;
                mRendererStateListener = null;
                mRendererSnapshotListener = null;
                mOnInfoListener = null;
            }

            setKeepScreenOn(false);



            mReleasing = false;

            abandonAudioFocus();
        }
    }

    /**
     * When unprepared, records the request and opens the editor; onPrepared later calls start()
     * again. Only start() calls this method, with bConfig false, which also takes audio focus,
     * keeps the screen on and begins progress polling. Runtime exceptions are swallowed, so a
     * failed start is silent.
     */
    private void start(boolean bConfig) {
        try {
            if (!mPrepared || null == mPlaybackEditor) {
                mPendingStart = true;
                openVideo();
            } else {
                if (!bConfig) {
                    requestAudioFocus();
                    setKeepScreenOn(true);

                    // Removing before posting keeps at most one progress runnable queued, even
                    // after repeated start calls.
                    removeCallbacks(m_getPlayProgressRunnable);
                    postDelayed(m_getPlayProgressRunnable, mGetProgressDelayTime);

                    setVolumeControlStream(AudioManager.STREAM_MUSIC);


                }
                // Starts the editor only when it is not already playing.
                if (!isPlaying()) {
                    mPlaybackEditor.start();
                }


            }


        } catch (RuntimeException e) {
        }
    }

    /**
     * Adds or updates a top-level transition with no explicit parent; updatePreparedSource then
     * uses its out-source as parent.
     */
    public boolean addOrUpdateSource(TransitionObject transition, boolean rebuild) {
        return addOrUpdateSource(transition, null, false, rebuild);
    }

    /**
     * 移除已在 预览 准备好的数据，，相当于 移除{@link #addDataSource}
     *
     * @param transition 要移除的转场
     * @param rebuild
     * @return 是否成功
     */
    public boolean removePreparedSource(TransitionObject transition, boolean rebuild) {
        // A null target with this transition as origin asks the editor to drop it.
        return updatePreparedSource(transition, null, null, false, rebuild);
    }

    /**
     * 设置预览的位置和缩放，p 为 null 时重置
     *
     * @param p     位置
     * @param scale 缩放
     */
    public void setPositionAndScale(Point p, float scale) {
        // A null point resets both position and scale instead of moving.
        if (p != null) {
            this.setPositionAndScale(p.x, p.y, scale);
        } else {
            resetPositionAndScale();
        }
    }

    /**
     * 开始播放，，未准备好时先异步准备，准备完成后开始播放
     */
    @Override
    public void start() {
        start(false);
    }

    /**
     * Passes a null origin, so updatePreparedSource works out which object to replace.
     */
    public boolean addOrUpdateSource(TransitionObject transition, VisualM parent, boolean asTransitionAudioSource, boolean rebuild) {
        return updatePreparedSource(null, transition, parent, asTransitionAudioSource, rebuild);
    }

    public boolean removePreparedSource(VisualM vms, boolean rebuild) {
        return updatePreparedSource(vms, null, null, false, rebuild);
    }

    /**
     * 位置和范围设置，，仅 渲染对象有效
     */
    public boolean setPositionAndScale(int x, int y, float scale) {
        // Needs only a renderer, not a prepared editor; refresh redraws only when prepared, but
        // true is returned either way.
        if (null != mRenderer) {
            mRenderer.setPositionAndScale(x, y, scale);
            refresh();
            return true;
        }
        return false;
    }

    /**
     * Adds or updates a visual object under an optional parent; parents that belong to a group are
     * ignored.
     */
    public boolean addOrUpdateSource(VisualM vms, VisualM parent, boolean asTransitionAudioSource, boolean rebuild) {
        return updatePreparedSource(null, vms, parent, asTransitionAudioSource, rebuild);
    }

    public boolean addOrUpdateSource(VisualM vms, boolean rebuild) {
        return addOrUpdateSource(vms, null, false, rebuild);
    }

    /**
     * Mirrors requestAudioFocus: nothing happens unless focus requests are enabled.
     */
    private void abandonAudioFocus() {
        if (mRequestAudioFocus) mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
    }

    /**
     * includeAll recycles every object in both lists. Otherwise current objects move into the
     * recycle list unrecycled and the active list ends up empty. Audio objects are forgotten in
     * both cases.
     */
    private synchronized void doReset(boolean includeAll) {
        if (mAllMediaObjects != null) {
            mAllMediaObjects.resetSortWeight();
            if (includeAll) {
                mAllMediaObjects.clearAndRecycle();
                mRecyleMediaObjects.clearAndRecycle();
            } else {
                mRecyleMediaObjects.addAll(mAllMediaObjects);
                mAllMediaObjects.clear();
            }
        }

        if (mAudioObjects != null) {
            mAudioObjects.clear();
        }
    }

    /**
     * Returns early while preparing or releasing, or when no objects of type M were added. In that
     * last case a start() leaves mPendingStart set and nothing happens until objects are added and
     * another call retries.
     */
    private synchronized void openVideo() {
        if (mPreparing || mReleasing || mAllMediaObjects.isEmpty()) {
            return;
        }

        if (null != mOnInfoListener) {
            mOnInfoListener.onInfo(null, INFO_WHAT_PLAYBACK_PREPARING, 0, null);
        }

        // Keeps pending requests (bClearState false), since onPrepared still needs them.
        release(false, false);
        mPlaybackEditor = new EnhanceVideoEditor();

        // setOnInfoListener, setOnSeekCompleteListener, setMediaObjectStatusUpdatedListener,
        // setExtraDrawListener and enableExtraDraw only store fields, so they reach the editor
        // here at the next openVideo.
        mPlaybackEditor.setOnPreparedListener(mOnPreparedListener);
        mPlaybackEditor.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
        mPlaybackEditor.setOnCompletionListener(mOnCompletionListener);
        mPlaybackEditor.setOnErrorListener(mOnErrorListener);
        mPlaybackEditor.setOnInfoListener(mOnInfoListener);
        mPlaybackEditor.setOnSeekCompleteListener(mOnSeekCompleteListener);

        mPlaybackEditor.setMediaObjectStatusUpdatedListener(mStatusUpdatedListener);
        mPlaybackEditor.setExtraDrawListener(mFrameExtraDrawListener);
        mPlaybackEditor.enableExtraDraw(mExtraDrawEnabled);
        mPlaybackEditor.setAudioDataCallbackListener(mAudioDataCallbackListener);


        // Sorting before adding fixes the order in which the editor receives objects; audio
        // follows all of them.
        mAllMediaObjects.sort();
        for (int i = 0; i < mAllMediaObjects.size(); i++) {
            mPlaybackEditor.addDataSource(mAllMediaObjects.get(i));
        }
        for (AudioObject audio : mAudioObjects) {
            mPlaybackEditor.addDataSource(audio);
        }
        mPlaybackEditor.setDisplay(mRenderer);
        mPlaybackEditor.setMaximumWH(mMaxSide);
        // An unset frame rate becomes 30 here.
        int framerate = getPreviewFrameRate();
        mPlaybackEditor.setSWDecoderSize(mSWDecoderSize);

        mPlaybackEditor.prepareAsync(mAutoRepeat, mFixedAspectRatio, framerate, mUseAudioManagerConfig, isCalcSquare());
        // mPrepared stays false until onPrepared, so calls made meanwhile are recorded as pending
        // and do not reach the editor.
        mPreparing = true;
        mPrepared = false;
    }

    /**
     * Returns false when requests are disabled or the system refuses; start ignores the result and
     * plays anyway.
     */
    private boolean requestAudioFocus() {
        if (!mRequestAudioFocus) {
            return false;
        }
        boolean bSuccess = false;
        int ret = mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            bSuccess = true;
        }

        return bSuccess;
    }

    /**
     * Has effect only when the view's context is an Activity.
     */
    private void setVolumeControlStream(int streamType) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setVolumeControlStream(streamType);
        }
    }

    /**
     * Works only on a prepared editor; otherwise it returns false and changes nothing. A top-level
     * target is first added to mAllMediaObjects. Without an origin, the entry then found under the
     * target's id is passed as origin. The editor then does the actual change.
     */
    private synchronized boolean updatePreparedSource(M origin, M target, VisualM parent,
                                                      boolean asTransitionAudioSource, boolean rebuild
    ) {
        if (mPrepared && mPlaybackEditor != null) {

            boolean tempAdd = false;
            if (target != null
                    && (target instanceof TransitionObject || (target instanceof VisualM && ((VisualM) target).getParentGroup() == null))
            ) {

                if (parent != null) {
                    // A parent inside a group is dropped, so the target is added without one; a
                    // top-level parent gets its sort weight reset.
                    if (parent.getParentGroup() != null) {
                        parent = null;
                    } else {
                        parent.resetSortWeight();
                    }
                }

                // A transition with no usable parent hangs off its out-source and is always
                // treated as an audio source.
                if (null == parent && target instanceof TransitionObject) {
                    parent = ((TransitionObject) target).getTransitionOutSource();
                    asTransitionAudioSource = true;
                }

                mAllMediaObjects.add(target, parent, asTransitionAudioSource);
                tempAdd = true;
                // The lookup by the target's id can return the target itself or an earlier entry
                // with the same id.
                if (null == origin) {
                    origin = mAllMediaObjects.getById(target.getId());
                }

            }
            // An origin is kept when the target was just added, when either object is null, or
            // when the ids differ. Only an update of an existing object with the same id clears
            // it.
            if (tempAdd || null == origin || target == null || target.getId() != origin.getId()) {
            } else {
                // updating an object in place: no origin to replace
                origin = null;
            }

            // After the editor call, even a failing one, an origin with a different id is dropped
            // from the local list, so replacing A with B leaves only B there.
            try {
                return mPlaybackEditor.updatePreparedSource(origin, target, parent, asTransitionAudioSource, rebuild);
            } finally {
                if (tempAdd && origin != null && origin.getId() != target.getId()) {
                    mAllMediaObjects.remove(origin);
                }

            }
        }
        return false;
    }

    /**
     * Accepts objects only before preparation; later changes must go through addOrUpdateSource or
     * removePreparedSource.
     */
    @Override
    public synchronized boolean addDataSource(M media) {
        if (mPrepared || media == null) {
            return false;
        }
        return mAllMediaObjects.add(media);
    }

    /**
     * 停止播放并释放所有资源
     */
    public void cleanUp() {
        // Stops playback, recycles every collected object, releases the editor and clears all
        // listeners. It then drops the renderer, so renderer-backed calls do nothing afterwards.
        stop();
        doReset(true);
        release(true);
        mRenderer = null;
    }

    @Override
    public void enableExtraDraw(boolean enable) {
        // Stored only; openVideo passes it to the next editor.
        mExtraDrawEnabled = enable;
    }

    /**
     * 拖动预览图
     */
    public void enableViewZoom(boolean enable) {
        // Has no effect without a renderer, e.g. after cleanUp or in edit mode.
        if (null != mRenderer) {
            mRenderer.enableViewZoom(enable);
            refresh();
        }
    }

    @Override
    public void finalize() throws Throwable {
        // Runtime exceptions from cleanUp are ignored so that super.finalize always runs.
        try {
            cleanUp();
        } catch (RuntimeException e) {

        } finally {
            super.finalize();
        }
    }

    public boolean getAutoRepeat() {
        return mAutoRepeat;
    }

    /**
     * 显示 渲染时长 必须在 异步 准备完成后才能使用
     *
     * @return 播放的时长 MS
     */
    public int getCurrentPosition() {
        // Returns 0 until onPrepared has run.
        if (mPrepared && mPlaybackEditor != null) {
            return mPlaybackEditor.getCurrentPostion();
        }
        return 0;
    }

    /**
     * 源的总时长
     *
     * @return 源的总时长
     */
    public int getDuration() {
        // Unlike getCurrentPosition, this asks an editor that may still be preparing.
        if (mPlaybackEditor != null) {
            return mPlaybackEditor.getDuration();
        }
        return 0;
    }

    @Override
    public EnhanceVideoEditor getEditor() {
        return mPlaybackEditor;
    }

    /**
     * Uses the last size reported by the size-change listener when the renderer has none; that is
     * 0x0 before any report.
     */
    public EnhanceVideoEditor.Size getEditorViewSize() {
        if (null != mRenderer) {
            EnhanceVideoEditor.Size size = mRenderer.getEditorViewSize();
            if (null == size) {
                size = new EnhanceVideoEditor.Size(mVideoWidth, mVideoHeight);
            }

            return size;
        }
        return null;
    }

    /**
     * 获取 进度回调时间间隔
     */
    public int getGetProgressDelayTime() {
        return mGetProgressDelayTime;
    }

    public int getMaximumWH() {
        return mMaxSide;
    }

    /**
     * 获取播放器 宽高位置 点的信息，，仅 渲染对象有效
     */
    public Point getPosition() {
        if (null != mRenderer) {
            return mRenderer.getPosition();
        }
        return null;
    }

    /**
     * For example, 0 or -5 gives 30, while 25 stays 25.
     */
    public int getPreviewFrameRate() {
        return mPreviewFrameRate <= 0 ? 30 : mPreviewFrameRate;
    }

    /**
     * 获取 软解码 限制大小
     */
    public int getSWDecoderSize() {
        return mSWDecoderSize;
    }

    /**
     * 根据视频源的 时长{@link #getDuration } 截取 时间点的图片,需在openVideo 后使用
     *
     * @param time 视频的时间， ms
     * @param bmp  存储图片的 bitmap
     * @return 是否获取成功 true 失败 false
     */
    public boolean getSnapshot(int time, Bitmap bmp) {
        if (mPlaybackEditor != null) {
            return mPlaybackEditor.getSnapshot(time, bmp);
        }
        return false;
    }

    public EnhanceVideoEditor getVideoEditor() {
        return mPlaybackEditor;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    /**
     * Throws IllegalStateException when the editor library is not initialized. The GL context is
     * ES 3. Renderer info codes other than 1 and 2 are dropped, and the forwarded editor may be
     * null before openVideo.
     */
    @Override
    public void initRenderer(boolean translucent, int depth, int stencil) {
        if (!EnhanceVideoEditor.isInitialized()) {
            throw new IllegalStateException("AlvaZa not initialized!");
        }
        setEGLContextClientVersion(3);
        setEGLConfigChooser(translucent, depth, stencil);
        mRenderer = new SurfaceRenderer(this);
        mRenderer.setOnInfoListener(new SurfaceRenderer.OnInfoListener() {

            @Override
            public void onInfo(SurfaceRenderer renderer, int what, int extra, Object object) {
                if (null != mOnInfoListener) {
                    switch (what) {
                        case 1:
                            mOnInfoListener.onInfo(mPlaybackEditor, INFO_WHAT_PLAYBACK_FPS, extra, object);
                            break;
                        case 2:
                            mOnInfoListener.onInfo(mPlaybackEditor, INFO_WHAT_PLAYBACK_FIRST_FRAME, extra, object);
                            break;
                    }
                }
            }

        });
        // Listeners stored before the renderer existed are applied here.
        mRenderer.setStateListener(mRendererStateListener);
        mRenderer.setSnapshotListener(mRendererSnapshotListener);
        setRenderer(mRenderer);
    }

    public boolean isCalcSquare() {
        return m_bCalcSquare;
    }

    @Override
    public boolean isPlaying() {
        if (null != mPlaybackEditor) {
            return mPlaybackEditor.isPlaying();
        }
        return false;
    }

    public boolean isPrepared() {
        return mPrepared && null != mPlaybackEditor;
    }

    public boolean isRequestAudioFocus() {
        return mRequestAudioFocus;
    }

    /**
     * Unless an error occurred, reports the full duration as the last position before signalling
     * completion. It then stops polling and hands volume keys back to the default stream.
     */
    public void onCompletion(EnhanceVideoEditor mp) {
        if (null != mPlaybackViewListener) {

            if (!mGotError) {
                mPlaybackViewListener.onGetCurrentPosition(EnhancePlaybackView.this, getDuration());
            }

            mPlaybackViewListener.onPlayerCompletion(EnhancePlaybackView.this);
        }
        removeCallbacks(m_getPlayProgressRunnable);
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cleanUp();
    }

    /**
     * Empty, without calling super.
     */
    @Override
    public void onPause() {
    }

    /**
     * Handles pending requests in a fixed order. A pending seek wins and cancels a pending pause.
     * If nothing was requested, it seeks to 0 to show the first frame. A pending start then plays.
     * A pending pause seeks to 0 and pauses. The listener is told last. Example: seekTo(5000, 0)
     * before preparation seeks to 5000 without playing.
     */
    public void onPrepared(EnhanceVideoEditor mp) {
        synchronized (this) {
            mPrepared = true;
            mPreparing = false;

            if (mPendingSeekTo >= 0) {
                seekTo(mPendingSeekTo, mPendingSeekOption);
                mPendingSeekTo = -1;
                mPendingSeekOption = 0;
                mPendingPaused = false;
            } else if (!mPendingPaused && !mPendingStart) {
                seekTo(0, 0);
            }

            if (mPendingStart) {
                mPendingStart = false;
                start();
            }
            if (mPendingPaused) {
                seekTo(0, 0);
                pause();
            }

            if (mPlaybackViewListener != null) {
                mPlaybackViewListener.onPlayerPrepared(EnhancePlaybackView.this);
            }
        }
    }

    /**
     * Empty, without calling super.
     */
    @Override
    public void onResume() {
    }

    /**
     * 暂停播放
     */
    @Override
    public void pause() {
        // When unprepared, opens the editor and records a pending pause for onPrepared. When
        // prepared, pauses and stops polling; open is still false, so the screen may turn off.
        // With no editor it returns before touching the pending flag.
        boolean open = false;
        if (!mPrepared) {
            open = true;
            openVideo();
        } else if (mPlaybackEditor != null) {
            mPlaybackEditor.pause();
            removeCallbacks(m_getPlayProgressRunnable);
            setKeepScreenOn(open);
        } else {
            return;
        }
        mPendingPaused = open;
    }

    /**
     * Returns false before preparation without redrawing.
     */
    public boolean refresh() {
        if (mPrepared && mPlaybackEditor != null) {
            return mPlaybackEditor.refresh();
        }
        return false;
    }

    @Override
    public int registerCustomFilter(CustomFilter filter) {
        // Returns -4 when no prepared editor exists.
        if (isPrepared()) {
            return mPlaybackEditor.registerCustomFilter(filter);
        }
        return -4;
    }

    @Override
    public void reset() {
        doReset(false);
        removeCallbacks(m_getPlayProgressRunnable);
        release(false);
    }

    /**
     * 重置 宽高位置 点的信息，
     */
    public void resetPositionAndScale() {
        if (null != mRenderer) {
            mRenderer.resetPositionAndScale();
            refresh();
        }
    }

    /**
     * 预览渲染某一个时间点
     *
     * @param msec   ms
     * @param option seek 选项
     */
    @Override
    public void seekTo(int msec, int option) {
        // When unprepared, openVideo is tried and the position stored for onPrepared; a later
        // seekTo before preparation overwrites it.
        if (!mPrepared) {
            openVideo();
            mPendingSeekTo = msec;
            mPendingSeekOption = option;
        } else if (mPlaybackEditor != null) {
            mPlaybackEditor.seekTo(msec, option);
        }
    }

    /**
     * 设置 音频数据回调
     *
     * @param audioDataCallbackListener
     */
    public void setAudioDataCallbackListener(EnhanceVideoEditor.AudioDataCallbackListener audioDataCallbackListener) {
        // Also stored for the next editor built by openVideo.
        mAudioDataCallbackListener = audioDataCallbackListener;
        if (mPlaybackEditor != null) {
            mPlaybackEditor.setAudioDataCallbackListener(audioDataCallbackListener);
        }
    }

    /**
     * 设置 是否循环
     *
     * @param autoRepeat 是否循环播放
     */
    public void setAutoRepeat(boolean autoRepeat) {
        // Also passed to prepareAsync; a live editor is updated only once prepared.
        mAutoRepeat = autoRepeat;
        if (mPrepared && mPlaybackEditor != null) {
            mPlaybackEditor.setAutoRepeat(autoRepeat);
        }
    }

    /**
     * Empty, so background drawables are ignored.
     */
    @Override
    public void setBackground(Drawable drawable) {
    }

    /**
     * 设置 渲染 边框色
     *
     * @param color 0xAARRGGBB
     */
    @Override
    public void setBackgroundColor(final int color) {
        // Only the renderer's viewport color changes; setViewBackgroundColor also sets the view's
        // own background.
        if (null != mRenderer) {
            mRenderer.setViewportColor(color);
        }
    }


    /**
     * Passed as the last argument of prepareAsync.
     */
    public void setCalcSquare(boolean cuddled) {
        m_bCalcSquare = cuddled;
    }

    @Override
    public void setExtraDrawListener(EnhanceVideoEditor.FrameExtraDrawListener l) {
        mFrameExtraDrawListener = l;
    }

    /**
     * Takes effect at the next openVideo.
     */
    public void setFixedAspectRatio(float ratio) {
        mFixedAspectRatio = ratio;
    }

    /**
     * 设置 进度回调时间间隔
     *
     * @param delay 间隔 ms
     * @return this
     */
    public EnhancePlaybackView setGetProgressDelayTime(int delay) {
        // No range check; the new value applies from the next post of the progress runnable.
        mGetProgressDelayTime = delay;
        return this;
    }

    /**
     * 设置 渲染 缩放模式
     *
     * @param layout 缩放模式
     */
    public void setLayoutMode(int layout) {
        if (null != mRenderer) {
            mRenderer.setLayoutMode(layout);
        }
    }

    /**
     * 设置 拼接后的 最大分辨率 必须在 异步 准备完成前设置才能生效，默认为720
     *
     * @param maximumWH 限制在 172 到 7680 之间
     */
    public void setMaximumWH(int maximumWH) {
        // For example, 100 becomes 172, 8000 becomes 7680 and 1080 stays 1080.
        maximumWH = Math.max(172, Math.min(7680, maximumWH));
        mMaxSide = maximumWH;
        if (mRenderer != null) {
            mRenderer.setMaxSide(maximumWH);
        }
    }

    public void setMediaObjectStatusUpdatedListener(EnhanceVideoEditor.EditorMStatusUpdatedListener listener) {
        mStatusUpdatedListener = listener;
    }

    public void setOnInfoListener(EnhanceVideoEditor.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnPlaybackListener(EnhancePlaybackViewLisener listener) {
        mPlaybackViewListener = listener;
    }

    /**
     * 定位时的响应
     *
     * @param l
     */
    public void setOnSeekCompleteListener(EnhanceVideoEditor.OnSeekCompleteListener l) {
        // Stored only; reaches the editor at the next openVideo.
        mOnSeekCompleteListener = l;
    }

    /**
     * Read through getPreviewFrameRate at the next openVideo; returns this for chaining.
     */
    public EnhancePlaybackView setPreviewFrameRate(int previewFrameRate) {
        mPreviewFrameRate = previewFrameRate;
        return this;
    }

    /**
     * Stored so initRenderer can apply it later, and pushed at once when a renderer exists.
     */
    public void setRendererSnapshotListener(SurfaceRenderer.SnapshotListener l) {
        mRendererSnapshotListener = l;
        if (mRenderer != null) {
            mRenderer.setSnapshotListener(l);
        }
    }

    /**
     * Stored so initRenderer can apply it later, and pushed at once when a renderer exists.
     */
    public void setRendererStateListener(SurfaceRenderer.RendererStateListener l) {
        mRendererStateListener = l;
        if (mRenderer != null) {
            mRenderer.setStateListener(l);
        }
    }

    /***
     * 是否请求獲取焦點，默认为不请求
     *
     * @param request
     */
    public void setRequestAudioFocus(boolean request) {
        // Decides whether start requests focus and whether release and the focus listener give it
        // up.
        mRequestAudioFocus = request;
    }

    /**
     * 设置 软解码 限制大小
     *
     * @param max
     */
    public void setSWDecoderSize(int max) {
        // Also used by the next openVideo.
        mSWDecoderSize = max;
        if (mPlaybackEditor != null) {
            mPlaybackEditor.setSWDecoderSize(mSWDecoderSize);
        }
    }

    /**
     * 是否使用系统的 配置
     *
     * @param m_UseAudioManagerConfig true使用系统配置，false 使用默认配置
     */
    public EnhancePlaybackView setUseAudioManagerConfig(boolean m_UseAudioManagerConfig) {
        // Passed to prepareAsync, so it applies from the next preparation.
        mUseAudioManagerConfig = m_UseAudioManagerConfig;
        return this;
    }

    /**
     * 设置 视图背景色，并同步到渲染器
     *
     * @param color 0xAARRGGBB
     */
    public void setViewBackgroundColor(final int color) {
        // Sets the view's own background and the renderer's color together.
        super.setBackgroundColor(color);
        if (null != mRenderer) {
            mRenderer.setBackgrondColor(color);
        }
    }

    public void stop() {
        // The editor is stopped only when prepared, but polling, keep-screen-on and the volume
        // stream are reset in every case; audio focus is kept.
        if (mPrepared && mPlaybackEditor != null) {
            mPlaybackEditor.stop();
        }
        removeCallbacks(m_getPlayProgressRunnable);
        setKeepScreenOn(false);
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Redraws after the surface comes back, without checking preparation.
        super.surfaceCreated(holder);
        if (mPlaybackEditor != null) {
            mPlaybackEditor.refresh();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Pauses before the surface goes away; the progress runnable ends by itself since
        // isPlaying turns false.
        if (null != mPlaybackEditor && mPlaybackEditor.isPlaying()) {
            mPlaybackEditor.pause();
        }
        if (null != mRenderer) {
            // Set before super.surfaceDestroyed so the renderer is told while the surface still
            // exists.
            mRenderer.setSkipLastFrame(true);
        }
        super.surfaceDestroyed(holder);
    }

    /**
     * type: 0 添加, 1 清除全部音频, 2 移除
     */
    @Override
    public synchronized boolean updateAudioSource(AudioObject ado, int type) {
        // Updates the local lists first, then forwards the same call to any existing editor, even
        // an unprepared one; returns false when none exists. Type 0 adds only to mAudioObjects,
        // and other types change nothing locally.
        if (type == 1) {
            // Collecting first avoids removing from mAllMediaObjects while iterating over it.
            ArrayList<M> removes = new ArrayList<M>();
            for (M iter : mAllMediaObjects) {
                if (iter instanceof AudioObject) {
                    removes.add(iter);
                }
            }

            for (M iter : removes) {
                mAllMediaObjects.remove(iter);
            }
            if (mAudioObjects != null) {
                mAudioObjects.clear();
            }
        } else if (type == 2) {
            if (ado != null) {
                mAllMediaObjects.remove(ado);
                mAudioObjects.remove(ado);
            }
        } else if (type == 0) {
            if (ado != null && mAudioObjects != null) {
                mAudioObjects.add(ado);
            }
        }
        if (mPlaybackEditor != null) {
            return mPlaybackEditor.updateAudioSource(ado, type);
        }
        return false;
    }

    /**
     * onGetCurrentPosition fires at each polling interval and once with the duration at
     * completion; onPlayerError's result is returned to the editor's error callback.
     */
    public interface EnhancePlaybackViewLisener {
        void onGetCurrentPosition(EnhancePlaybackView playbackView, int position);

        void onPlayerCompletion(EnhancePlaybackView playbackView);

        boolean onPlayerError(EnhancePlaybackView playbackView, int what, int extra);

        void onPlayerPrepared(EnhancePlaybackView playbackView);

    }
}
