/*
 * Holds a set of audio tracks for preview playback, filtering and export to a file. Tracks come in
 * through the addMusic overloads, which all reach attachMusic. It builds an AudioObject for each
 * Music and files it in the original list or the music list, keeping the musics list in step.
 * Filter and mix setters walk those lists and push settings to both the audio objects and the
 * Music entries. build() must run before start, seekTo, pause or stop do anything; it feeds both
 * lists into a fresh playback editor, while export() feeds clones of them into a separate export
 * editor, and reset() recycles everything.
 */
package com.alvaza;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InitializeException;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.AudioWavePointInfo;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.internal.MusicFilterParams;
import com.alvaza.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timeline.AudioFilterUtils;
import timeline.CoreConfigStore;
import timeline.VideoCoreUtils;

public final class VirtualAudio implements PlayerControl {

    /**
     * Every Music that attachMusic accepted, in insertion order; used for duplicate checks and to
     * mirror filter and mix settings onto the Music side.
     */
    private List<Music> musics;
    /**
     * Audio objects of tracks attached with attachMusic's original flag set; build() and export()
     * add these as data sources before the music objects.
     */
    private List<AudioObject> originalObjects;
    /**
     * Audio objects of tracks attached with the original flag cleared.
     */
    private List<AudioObject> musicObjects;
    /**
     * Playback editor created by build() and released by reset(); while it is null the control
     * methods only log.
     */
    private EnhanceVideoEditor audioEditor;
    /**
     * Non-null only while an export is running; export() uses this to turn away a second
     * concurrent export.
     */
    private EnhanceVideoEditor exportEditor;
    private boolean autoRepeat;// 是否循环播放

    /**
     * Bound to the main looper, so the position poller runs and reports on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * These listeners are read each time a callback fires rather than captured by build(), so
     * setting them after build() still takes effect.
     */
    private PlayerListener playerListener;
    private OnInfoListener infoListener;
    private OnSeekCompleteListener seekCompleteListener;

    /**
     * collectCadenceTimes delivers the beats of every track merged into one list sorted ascending.
     */
    public interface CadenceTimeCallback {
        /**
         * 获取音乐节拍点时间
         *
         * @param cadenceTime 节拍点时间列表，单位：秒
         */
        void onGetCadenceTime(List<Float> cadenceTime);
    }

    /**
     * If the core is not initialized, one recovery attempt is made; a failure is only logged and
     * the object is still constructed with empty lists.
     */
    public VirtualAudio(Context context) {
        if (!CoreHelper.isInitialized()){
            try {
                CoreConfigStore.initializeAfterCrash(context);
            } catch (InitializeException e) {
                 e.printStackTrace();
                Log.e("VirtualAudio","VirtualAudio : AlvaZa  not be initialized....");
            }
        }
        musics = new ArrayList<>();
        originalObjects = new ArrayList<>();
        musicObjects = new ArrayList<>();
        // filterParams is declared further down but must exist before any setMusicFilter or reset
        // call, so it is created here.
        filterParams = new MusicFilterParams();
    }

    /**
     * Returns the duration that VideoCoreUtils.getMediaDuration reports, probing the file into a
     * throwaway VideoConfig.
     */
    public static float getMediaInfo(String path, AudioConfig audioConfig) {
        VideoConfig mediaInfo = new VideoConfig();
        try {
            return VideoCoreUtils.getMediaDuration(path, mediaInfo, true, false);
        } finally {
            if (audioConfig != null) {
                audioConfig.setAudioEncodingParameters(mediaInfo.getAudioNumChannels(),
                        mediaInfo.getAudioSampleRate(), mediaInfo.getAudioBitrate());
            }
        }
    }

    /**
     * 创建音乐
     *
     * @param musicPath 音乐路径
     * @return 音乐对象
     */
    public Music createMusic(String musicPath) {
        // The returned Music is not attached; it takes part in playback and export only after
        // addMusic(Music).
        return new Music(musicPath);
    }

    /**
     * 添加背景音乐,音乐使用原始时长
     *
     * @param musicPath 音乐路径
     */
    public Music addMusic(String musicPath) throws InvalidArgumentException {
        // Uses mix factor 100, no timeline range, speed 1 and the normal filter.
        return addMusic(musicPath, 0, 0, 100);
    }

    /**
     * 添加背景音乐
     */
    public Music addMusic(String musicPath, float originalStart, float originalEnd, int mixFactor) throws InvalidArgumentException {
        return addMusic(musicPath, originalStart, originalEnd, mixFactor,
                MusicFilterType.MUSIC_FILTER_NORMAL);
    }

    /**
     * 添加背景音乐
     *
     * @param musicPath       音乐路径
     * @param originalStart   音乐时间范围开始
     * @param originalEnd     音乐时间范围结束
     * @param mixFactor       混合比
     * @param musicFilterType 音乐滤镜类型
     * @return Music 返回音乐对象
     */
    public Music addMusic(String musicPath, float originalStart, float originalEnd, int mixFactor,
                          MusicFilterType musicFilterType) throws InvalidArgumentException {
        // Timeline start and end stay zero and speed is 1; the final false puts the track in the
        // music list.
        return createAndAddMusic(musicPath, originalStart, originalEnd, 0, 0, mixFactor, 1,
                musicFilterType, 0, false);
    }

    /**
     * 添加背景音乐
     *
     * @param musicPath         音乐路径
     * @param originalStart     音乐时间范围开始
     * @param originalEnd       音乐时间范围结束
     * @param mixFactor         混合比
     * @param musicFilterType   音乐滤镜类型
     * @param musicFilterParams 滤镜参数
     * @return Music 返回音乐对象
     */
    public Music addMusic(String musicPath, float originalStart, float originalEnd, int mixFactor,
                          MusicFilterType musicFilterType, float musicFilterParams) throws InvalidArgumentException {
        return createAndAddMusic(musicPath, originalStart, originalEnd, 0, 0, mixFactor, 1,
                musicFilterType, musicFilterParams, false);
    }

    /**
     * 添加背景音乐
     *
     * @param musicPath     音乐路径
     * @param timelineStart 时间线开始
     * @param timelineEnd   时间线结束
     * @param mixFactor     混合比
     * @param timelineSpeed 倍速
     * @return Music 返回音乐对象
     */
    public Music addMusic(String musicPath, float timelineStart, float timelineEnd, int mixFactor,
                          float timelineSpeed, boolean autoRepeat) throws InvalidArgumentException {
        return addMusic(musicPath, timelineStart, timelineEnd, mixFactor, timelineSpeed,
                MusicFilterType.MUSIC_FILTER_NORMAL, autoRepeat);
    }

    /**
     * The boolean reaches attachMusic as its original argument, so true files this track in the
     * original list.
     */
    public Music addMusic(String musicPath, boolean autoRepeat) throws InvalidArgumentException {
        return addMusic(musicPath, 0, 0, 100,
                1, MusicFilterType.MUSIC_FILTER_NORMAL, autoRepeat);
    }

    public Music addMusic(String musicPath, float originalStart, float originalEnd,
                          float timelineStart, float timelineEnd, int mixFactor,
                          float timelineSpeed, boolean autoRepeat) throws InvalidArgumentException {
        return createAndAddMusic(musicPath, originalStart, originalEnd, timelineStart, timelineEnd,
                mixFactor, timelineSpeed, MusicFilterType.MUSIC_FILTER_NORMAL, 0, autoRepeat);
    }

    /**
     * @param musicPath       音乐路径
     * @param timelineStart   时间线开始
     * @param timelineEnd     时间线结束
     * @param mixFactor       混合比
     * @param timelineSpeed   倍速
     * @param musicFilterType 音乐滤镜类型
     */
    public Music addMusic(String musicPath, float timelineStart, float timelineEnd,
                          int mixFactor, float timelineSpeed, MusicFilterType musicFilterType, boolean autoRepeat)
            throws InvalidArgumentException {
        return createAndAddMusic(musicPath, 0, 0, timelineStart, timelineEnd, mixFactor, timelineSpeed,
                musicFilterType, 0, autoRepeat);
    }

    /**
     * 添加音乐
     */
    public VirtualAudio addMusic(Music music) throws InvalidArgumentException {
        // False here places the track in the music list.
        return addMusic(music, false);
    }

    /**
     * 添加音乐
     *
     * @param music      音乐
     */
    public VirtualAudio addMusic(Music music, boolean autoRepeat) throws InvalidArgumentException {
        // The autoRepeat argument is passed as attachMusic's original parameter: it chooses the
        // list and does not touch the autoRepeat field.
        attachMusic(music, autoRepeat, originalObjects, musicObjects, musics, "VirtualAudio");
        return this;
    }

    /**
     * 为音乐创建音频对象，并按 original 加入原声列表或音乐列表
     */
    public static void attachMusic(Music music, boolean original, List<AudioObject> originalObjects,
                                   List<AudioObject> musicObjects, List<Music> musics, String tag)
            throws InvalidArgumentException {
        // Null is rejected with an exception, while a duplicate or a track whose audio object
        // cannot be built only logs and returns normally.
        if (music == null) {
            throw new InvalidArgumentException("Invalid Music object.");
        }
        // contains() compares with equals, so adding the same Music again leaves all three lists
        // unchanged.
        if (musics.contains(music)) {
            Log.w(tag, "Duplicate add music,path:" + music.getMusicPath());
            return;
        }
        // A null result is logged as an invalid timeline; the Music then stays unbound and is
        // added to no list.
        AudioObject audioObject = AudioFilterUtils.toAudioObject(music);
        if (audioObject != null) {
            // Binding links the Music to its object; reset() later unbinds it by passing null.
            music.bindAudioObject(audioObject);
            if (original) {
                originalObjects.add(audioObject);
            } else {
                musicObjects.add(audioObject);
            }
            // musics grows only on success, so it grows in step with the two object lists.
            musics.add(music);
            return;
        }
        Log.e(tag, "addMusic invalid timeline: " + music.getTimelineStart() + "," + music.getTimelineEnd());
    }

    /**
     * 获取节拍点信息，在后台线程计算，结果通过回调返回
     */
    public void getCadenceTime(CadenceTimeCallback listener) {
        // Uses the default sensitivity of 0.5.
        getCadenceTime(.5f, listener);
    }

    /**
     * 获取节拍点信息，在后台线程计算，结果通过回调返回
     *
     * @param sensitivity 算法的灵敏度系数，默认值为0.5
     */
    public void getCadenceTime(float sensitivity, CadenceTimeCallback listener) {
        // Passes the live list; collectCadenceTimes copies it before going to the background, so a
        // later add or reset() does not change the tracks this run reads.
        collectCadenceTimes(musics, sensitivity,listener);
    }

    /**
     * 设置混合
     *
     * @param musicFilterType 音乐滤镜类型
     */
    public VirtualAudio setMusicFilter(MusicFilterType musicFilterType) {
        // Passes a filter parameter of 0, which only the CUSTOM type uses.
        setMusicFilter(musicFilterType, 0);
        return this;
    }

    /**
     * 设置混合
     *
     * @param musicFilterType   音乐滤镜类型
     * @param musicFilterParams [0-1]
     */
    public VirtualAudio setMusicFilter(MusicFilterType musicFilterType, float musicFilterParams) {
        // No reverb option arrays are given.
        return setMusicFilter(musicFilterType, musicFilterParams, null, null);
    }

    /**
     * 设置混合
     *
     * @param musicFilterType            音乐滤镜类型
     * @param musicFilterParams          [0-1]
     * @param originalMusicReverbOptions 音乐内置滤镜选项列表；仅当musicFilterType == MUSIC_FILTER_CUSTOM时使用
     * @param addMusicReverbOptions      新增音乐内置滤镜选项列表；仅当musicFilterType == MUSIC_FILTER_CUSTOM时使用
     */
    public VirtualAudio setMusicFilter(MusicFilterType musicFilterType, float musicFilterParams,
                                       MusicFilterType.MusicReverbOption[] originalMusicReverbOptions,
                                       MusicFilterType.MusicReverbOption[] addMusicReverbOptions) {
        setMusicFilter(musicFilterType, musicFilterParams,
                originalMusicReverbOptions,
                addMusicReverbOptions, null, null);

        return this;
    }

    /**
     * 设置混合，作用于全部音频
     *
     * @param musicFilterType            音乐滤镜类型
     * @param musicFilterParams          [0-1]，仅当musicFilterType == MUSIC_FILTER_CUSTOM时使用
     * @param originalMusicReverbOptions 音乐内置滤镜选项列表
     * @param addMusicReverbOptions      新增音乐内置滤镜选项列表
     */
    public VirtualAudio setMusicFilter(MusicFilterType musicFilterType, float musicFilterParams,
                                       MusicFilterType.MusicReverbOption[] originalMusicReverbOptions,
                                       MusicFilterType.MusicReverbOption[] addMusicReverbOptions,
                                       int[] customIntParams, float[] customFloatParams) {
        // A null type falls back to normal, so the ordinal() calls below never see null.
        if (musicFilterType == null)
            musicFilterType = MusicFilterType.MUSIC_FILTER_NORMAL;
        filterParams.setFilterType(musicFilterType);
        // Only CUSTOM updates the reverb settings; for any other type filterParams keeps the
        // reverb settings it already held and only its type changes.
        if (musicFilterType == MusicFilterType.MUSIC_FILTER_CUSTOM) {
            // Clamps the mix to [0,1]: 1.5 becomes 1 and -0.2 becomes 0.
            float mix = Math.min(1f, Math.max(0f, musicFilterParams));
            filterParams.setReverbParams(mix, originalMusicReverbOptions, addMusicReverbOptions,
                    customIntParams, customFloatParams);
        }
        // createFilter runs once per object, so each audio object receives its own filter
        // parameter built from the same settings.
        for (int i = 0; i < originalObjects.size(); i++) {
            originalObjects.get(i).setAudioFilterType(musicFilterType.ordinal(),
                    AudioFilterUtils.createFilter(filterParams));
        }
        for (int i = 0; i < musicObjects.size(); i++) {
            musicObjects.get(i).setAudioFilterType(musicFilterType.ordinal(),
                    AudioFilterUtils.createFilter(filterParams));
        }
        // The Music side reads values back from filterParams, so it sees the clamped mix and the
        // stored gain rather than the raw arguments.
        for (int i = 0; i < musics.size(); i++) {
            Music music = musics.get(i);
            music.setMusicFilter(musicFilterType, filterParams.getMix(),
                    filterParams.getPrimaryOptions(), filterParams.getSecondaryOptions());
            music.setApulsatorDB(filterParams.getGain());
        }
        return this;
    }

    /**
     * 设置指定音乐效果
     *
     * @param musicFilterType                音乐滤镜类型
     * @param musicFilterMix                 [0-1]
     * @param originalMusicReverbOptions     音乐内置滤镜选项列表；仅当musicFilterType == MUSIC_FILTER_CUSTOM时使用
     * @param addMusicReverbOptions          新增音乐内置滤镜选项列表；仅当musicFilterType == MUSIC_FILTER_CUSTOM时使用
     * @param musicFilterGain                滤镜音量
     * @param musicFilterAudioFilterString   自定义滤镜
     */
    public VirtualAudio setMusicFilter(String musicPath,MusicFilterType musicFilterType, float musicFilterMix,
                                       MusicFilterType.MusicReverbOption[] originalMusicReverbOptions,
                                       MusicFilterType.MusicReverbOption[] addMusicReverbOptions,
                                       float musicFilterGain,
                                       String musicFilterAudioFilterString) {
        // A null or empty path makes the call do nothing apart from returning this.
        if (!TextUtils.isEmpty(musicPath)) {
            if (musicFilterType == null)
                musicFilterType = MusicFilterType.MUSIC_FILTER_NORMAL;
            // CUSTOM with a NaN mix falls back to the basic filter built from gain and filter
            // string, while the CUSTOM ordinal is still set on the object.
            boolean custom = (musicFilterType == MusicFilterType.MUSIC_FILTER_CUSTOM)
                    && !Float.isNaN(musicFilterMix);
            // Every object whose media path equals musicPath is updated, in both lists, so a file
            // added twice gets the same filter on each copy.
            for (int i = 0; i < musicObjects.size(); i++) {
                AudioObject audioObject = musicObjects.get(i);
                if (musicPath.equals(audioObject.getMediaFilePath())) {
                    AudioObject.AudioFilterParameter filterParameter;
                    if (custom) {
                        filterParameter = AudioFilterUtils.createReverbFilter(musicFilterMix,
                                originalMusicReverbOptions, addMusicReverbOptions, musicFilterGain);
                    } else {
                        filterParameter = AudioFilterUtils.createBasicFilter(musicFilterGain, musicFilterAudioFilterString);
                    }
                    audioObject.setAudioFilterType(musicFilterType.ordinal(), filterParameter);
                }
            }
            for (int i = 0; i < originalObjects.size(); i++) {
                AudioObject audioObject = originalObjects.get(i);
                if (musicPath.equals(audioObject.getMediaFilePath())) {
                    AudioObject.AudioFilterParameter filterParameter;
                    if (custom) {
                        filterParameter = AudioFilterUtils.createReverbFilter(musicFilterMix,
                                originalMusicReverbOptions, addMusicReverbOptions, musicFilterGain);
                    } else {
                        filterParameter = AudioFilterUtils.createBasicFilter(musicFilterGain, musicFilterAudioFilterString);
                    }
                    audioObject.setAudioFilterType(musicFilterType.ordinal(), filterParameter);
                }
            }
            // Music entries receive only the type and the raw mix; reverb options, gain and the
            // filter string go to the audio objects alone.
            for (int i = 0; i < musics.size(); i++) {
                Music music = musics.get(i);
                if (musicPath.equals(music.getMusicPath())) {
                    music.setMusicFilter(musicFilterType, musicFilterMix);
                }
            }
        }
        return this;
    }

    /**
     * 设置指定音乐效果
     *
     * @param musicPath       音乐路径
     * @param musicFilterType 音乐滤镜类型
     */
    public VirtualAudio setMusicFilter(String musicPath, MusicFilterType musicFilterType) {
        // Uses a mix of 0 and no reverb options.
        setMusicFilter(musicPath, musicFilterType, 0);
        return this;
    }

    /**
     * 设置指定音乐效果
     *
     * @param musicPath         音乐路径
     * @param musicFilterType   音乐滤镜类型
     * @param musicFilterParams 滤镜参数
     */
    public VirtualAudio setMusicFilter(String musicPath, MusicFilterType musicFilterType,
                                       float musicFilterParams) {
        return setMusicFilter(musicPath, musicFilterType, musicFilterParams, null, null);
    }

    /**
     * 设置指定音乐效果
     *
     * @param musicPath                  音乐路径
     * @param musicFilterType            音乐滤镜类型
     * @param musicFilterParams          滤镜参数
     * @param originalMusicReverbOptions 音乐内置滤镜选项列表；仅当musicFilterType == MUSIC_FILTER_CUSTOM时使用
     * @param addMusicReverbOptions      新增音乐内置滤镜选项列表；仅当musicFilterType == MUSIC_FILTER_CUSTOM时使用
     */
    public VirtualAudio setMusicFilter(String musicPath,
                                       MusicFilterType musicFilterType, float musicFilterParams,
                                       MusicFilterType.MusicReverbOption[] originalMusicReverbOptions,
                                       MusicFilterType.MusicReverbOption[] addMusicReverbOptions) {
        // Gain 0 and a null filter string are what the basic filter gets when the call is not
        // custom.
        setMusicFilter(musicPath, musicFilterType, musicFilterParams,
                originalMusicReverbOptions, addMusicReverbOptions,
                0, null);
        return this;
    }


    /**
     * 设置混合比
     *
     * @param mixFactor 混合比
     */
    @SuppressWarnings("SameParameterValue")
    public void setMusicMixFactor(int mixFactor) {
        // Only the music list is changed; original tracks are handled by setOriginalMixFactor.
        for (int i = 0; i < musicObjects.size(); i++) {
            musicObjects.get(i).setMixFactor(mixFactor);
        }
        for (int i = 0; i < musics.size(); i++) {
            Music music = musics.get(i);
            // Only Music entries whose original field is false get the new factor.
            if (!music.original) {
                music.setMixFactor(mixFactor);
            }
        }
    }

    /**
     * 设置原声混合比
     *
     * @param mixFactor 混合比
     */
    @SuppressWarnings("SameParameterValue")
    public void setOriginalMixFactor(int mixFactor) {
        // Counterpart of setMusicMixFactor for the original list and for Music entries whose
        // original field is true.
        for (int i = 0; i < originalObjects.size(); i++) {
            originalObjects.get(i).setMixFactor(mixFactor);
        }
        for (int i = 0; i < musics.size(); i++) {
            Music music = musics.get(i);
            if (music.original) {
                music.setMixFactor(mixFactor);
            }
        }
    }

    /**
     * Changes only original-list objects and original Music entries whose path matches; a null or
     * empty path does nothing.
     */
    public void setOriginalMixFactor(String musicPath, int mixFactor) {
        if (!TextUtils.isEmpty(musicPath)) {
            for (int i = 0; i < originalObjects.size(); i++) {
                AudioObject audioObject = originalObjects.get(i);
                if (musicPath.equals(audioObject.getMediaFilePath())) {
                    audioObject.setMixFactor(mixFactor);
                }
            }
            for (int i = 0; i < musics.size(); i++) {
                Music music = musics.get(i);
                if (music.original && musicPath.equals(music.getMusicPath()))
                    music.setMixFactor(mixFactor);
            }
        }
    }

    @Override
    public void build() {
        // Rebuilding releases the previous editor first, so calling build() again after adding
        // tracks replaces the old playback setup.
        if (audioEditor != null) {
            audioEditor.release();
        }
        audioEditor = new EnhanceVideoEditor();
        // Callbacks are registered before prepare(), so any notification raised while preparing
        // finds them in place.
        audioEditor.setOnPreparedListener(new EnhanceVideoEditor.OnPreparedListener() {
            @Override
            public void onPrepared(EnhanceVideoEditor object) {
                if (playerListener != null) {
                    playerListener.onPlayerPrepared();
                }
            }
        });
        audioEditor.setOnErrorListener(new EnhanceVideoEditor.OnErrorListener() {
            @Override
            public boolean onError(EnhanceVideoEditor mp, int what, int extra) {
                // With no listener an error is reported as unhandled (false).
                return playerListener != null && playerListener.onPlayerError(what, extra);
            }
        });
        audioEditor.setOnCompletionListener(new EnhanceVideoEditor.OnCompletionListener() {
            @Override
            public void onCompletion(EnhanceVideoEditor mp) {
                if (playerListener != null) {
                    playerListener.onPlayerCompletion();
                }
            }
        });

        audioEditor.setOnInfoListener(new EnhanceVideoEditor.OnInfoListener() {
            @Override
            public boolean onInfo(EnhanceVideoEditor mp, int what, int extra, Object data) {
                if (infoListener != null) {
                    infoListener.onInfo(what, extra, data);
                }
                // Always returns false, after forwarding to infoListener when one is set.
                return false;
            }
        });
        audioEditor.setOnSeekCompleteListener(new EnhanceVideoEditor.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(EnhanceVideoEditor mp, int pPostion) {
                // The editor reports milliseconds and the listener gets seconds: 2500 becomes 2.5.
                if (seekCompleteListener != null)
                    seekCompleteListener.onSeekComplete(pPostion / 1000f);
            }
        });
        // Original objects are added before music objects, the same order export() uses.
        for (AudioObject object : originalObjects) {
            audioEditor.addDataSource(object);
        }
        for (AudioObject object : musicObjects) {
            audioEditor.addDataSource(object);
        }
        // autoRepeat is applied on every build, so a value set before build() is not lost.
        audioEditor.setAutoRepeat(autoRepeat);
        audioEditor.prepare();
    }

    @Override
    public void start() {
        if (audioEditor != null) {
            audioEditor.start();
            // Starts the position poller on the main thread; pause() and stop() remove it again.
            mainHandler.post(positionPoller);
        } else {
            Log.e("VirtualAudio", "Please build first.");
        }
    }

    @Override
    public void seekTo(float positionSec) {
        if (audioEditor != null) {
            // Seconds are truncated to whole milliseconds, so 1.2345 s becomes 1234.
            audioEditor.seekTo((int) (positionSec * 1000), 4);
        } else {
            Log.e("VirtualAudio", "Please build first.");
        }
    }

    @Override
    public void start(float startPositionSec) {
        // The seek is issued before start so playback begins at the requested position; without a
        // build both steps only log.
        seekTo(startPositionSec);
        start();
    }

    @Override
    public boolean isPlaying() {
        // Returns false when nothing has been built.
        return audioEditor != null && audioEditor.isPlaying();
    }

    @Override
    public void pause() {
        if (audioEditor != null) {
            audioEditor.pause();
            // Removing the poller stops position callbacks while paused; start() posts it again.
            mainHandler.removeCallbacks(positionPoller);
        } else {
            Log.e("VirtualAudio", "Please build first.");
        }
    }

    @Override
    public void stop() {
        if (audioEditor != null) {
            audioEditor.stop();
            mainHandler.removeCallbacks(positionPoller);
        } else {
            Log.e("VirtualAudio", "Please build first.");
        }
    }

    @Override
    public void setOnPlaybackListener(PlayerListener listener) {
        playerListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    /**
     * 是否循环播放
     */
    public void setAutoRepeat(boolean autoRepeat) {
        // The value is always stored, so a later build() applies it. Once built, it also goes to
        // the editor.
        this.autoRepeat = autoRepeat;
        if (audioEditor != null) {
            audioEditor.setAutoRepeat(autoRepeat);
        }
    }

    /**
     * Reports the position, then reposts itself every 1000/60 = 16 ms (integer division) while
     * playing; it stops once playback ends or when no playback listener is set, and only another
     * start() resumes it.
     */
    private Runnable positionPoller = new Runnable() {
        public void run() {
            if (playerListener != null) {
                playerListener.onGetCurrentPosition(getCurrentPosition());
                if (isPlaying()) {
                    mainHandler.postDelayed(this, 1000 / 60);
                }
            }
        }
    };

    @Override
    public float getCurrentPosition() {
        if (audioEditor != null) {
            // The editor's milliseconds become seconds.
            return audioEditor.getCurrentPostion() / 1000f;
        }
        // -1 means nothing has been built.
        return -1;
    }

    @Override
    public float getDuration() {
        if (audioEditor != null) {
            return audioEditor.getDuration() / 1000f;
        }
        return -1;
    }

    /**
     * Synchronized; each audio object is recycled before its list is cleared, and each Music is
     * then unbound so it no longer refers to a recycled object.
     */
    @Override
    public synchronized void reset() {
        filterParams.reset();
        for (AudioObject originalObject : originalObjects) {
            originalObject.recycle();
        }
        originalObjects.clear();
        for (AudioObject musicObject : musicObjects) {
            musicObject.recycle();
        }
        musicObjects.clear();
        for (Music music : musics) {
            music.bindAudioObject(null);
        }
        musics.clear();
        // Any running export loses its editor here, and exportEditor goes back to null so a later
        // export() is not turned away.
        if(exportEditor != null){
            exportEditor.release();
            exportEditor = null;
        }
        if (audioEditor != null) {
            // The poller is removed before release so it cannot query a released editor.
            mainHandler.removeCallbacks(positionPoller);
            audioEditor.release();
            audioEditor = null;
        }
    }

    /**
     * Unlike reset(), this also drops all three listeners, so no further callbacks reach the
     * caller.
     */
    public void cleanUp() {
        reset();
        playerListener = null;
        infoListener = null;
        seekCompleteListener = null;
    }

    /**
     * 取消保存
     */
    public VirtualAudio cancelExport() {
        // Acts only while an export is running; otherwise it does nothing.
        if (exportEditor != null) {
            exportEditor.cancelExport();
        }
        return this;
    }

    /**
     * 保存
     *
     * @param exportPath     导出路径
     * @param audioConfig    导出音频配置
     * @param exportListener 回调
     */
    public VirtualAudio export(Context context, String exportPath, AudioConfig audioConfig, ExportListener exportListener) {
        // When uninitialized, a listener gets code -10 and the method returns; with no listener it
        // just returns this.
        if (!CoreHelper.isInitialized()) {
            LogUtil.e("AlvaZa not be initialized.................");
            if (null != exportListener) {
                exportListener.onExportEnd(-10,0,"AlvaZa not be initialized");
                return this;
            }
        } else {
            // An empty path throws, unlike the other failures, which are reported through the
            // listener.
            if (TextUtils.isEmpty(exportPath))
                throw new IllegalArgumentException("Export file path is null.");
            // Missing parent folders are created; the result of mkdirs is not checked.
            File parentFile = new File(exportPath).getParentFile();
            if (null != parentFile && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            // A non-null exportEditor means an export is in flight; the new request ends at once
            // with -2 and the running export goes on.
            if (exportEditor != null) {
                Log.e("VirtualAudio", "Exporting.");
                if (null != exportListener) {
                    exportListener.onExportEnd(-2,0,"Exporting");
                }
                return this;
            }
            // exportEditor is set before export() runs so the listener callbacks can reach it
            // through exportEditorOf.
            exportEditor = new EnhanceVideoEditor();
            AlvaZaAuth.checkExport();
            // Clones are added so the export editor works on its own objects, separate from those
            // used for playback; originals go first, as in build().
            for (AudioObject object : originalObjects) {
                exportEditor.addDataSource(object.clone());
            }
            for (AudioObject object : musicObjects) {
                exportEditor.addDataSource(object.clone());
            }
            // The returned code is checked below; the listener reports the outcome of an export
            // that did start.
            final int result = exportEditor.export(exportPath, null, null, audioConfig.getAudioConfiguration(), false, new EnhanceVideoEditor.OnExportListener() {
                // Keeps cancelExport to a single call even though progress callbacks keep
                // arriving.
                private boolean cancelled;

                @Override
                public void onExportStart(EnhanceVideoEditor mp) {
                    if (exportListener != null) {
                        exportListener.onExportStart();
                    }
                }

                @Override
                public void onExportPost(EnhanceVideoEditor mp, int result) {
                    // The editor is released before the listener hears the result, so the listener
                    // may start a new export from onExportEnd.
                    finishExport(VirtualAudio.this);
                    // If the export check fails at the end, -401 and its message are reported
                    // instead of the result.
                    if (AlvaZaAuth.exportEnable()) {
                        if (exportListener != null) {
                            // A result that VideoCoreUtils.isFailureCode accepts goes out as the
                            // first argument; any other result is sent as the second, with -101
                            // first.
                            if (VideoCoreUtils.isFailureCode(result))
                                exportListener.onExportEnd(result,0,null);
                            else
                                exportListener.onExportEnd(-101,result,null);
                        }
                    }else{
                        Log.e("VirtualAudio", "onSavePost: "+AlvaZaAuth.exportFailedMsg());
                        if(exportListener!=null) {
                            exportListener.onExportEnd(-401, 0, AlvaZaAuth.exportFailedMsg());
                        }
                    }
                }

                @Override
                public void onExporting(EnhanceVideoEditor mp, int progress, int max) {
                    if (!cancelled) {
                        // A listener returning false from onExporting asks for cancellation.
                        if (exportListener != null && !exportListener.onExporting(progress, max)) {
                            cancelled = true;
                            exportEditorOf(VirtualAudio.this).cancelExport();
                        }
                        // A failing export check during progress also cancels.
                        if (!AlvaZaAuth.exportEnable()) {
                            cancelled = true;
                            exportEditorOf(VirtualAudio.this).cancelExport();
                        }
                    }
                }
            });
            // A code below RESULT_SUCCESS is treated as a failed start: the editor is released so
            // a later export() is not turned away, and the code is mapped the same way as in
            // onExportPost.
            if (result < BaseVirtual.RESULT_SUCCESS) {
                releaseExportEditor();
                if (null != exportListener) {
                    if (VideoCoreUtils.isFailureCode(result))
                        exportListener.onExportEnd(result,0,null);
                    else
                        exportListener.onExportEnd(-101,result,null);
                }
            }
        }
        return this;
    }

    /**
     * The editor is reset, released and set to null, which marks that no export is running.
     */
    private void releaseExportEditor() {
        if (exportEditor != null) {
            exportEditor.reset();
            exportEditor.release();
            exportEditor = null;
        }
    }

    /**
     * Static helper that the anonymous export listener uses to release the editor through the
     * outer instance.
     */
    private static void finishExport(VirtualAudio virtualAudio) {
        virtualAudio.releaseExportEditor();
    }

    /**
     * @param start    开始时间（秒）
     * @param end      结束时间（秒）
     * @param interval 间隔
     */
    public static AudioWavePointInfo getWavePointInfo(String path, float start, float end, int interval) {
        // Start and end are truncated from seconds to milliseconds; interval is passed on
        // unchanged.
        return EnhanceVideoEditor.getAudioWavePoint(path, (int) (start * 1000), (int) (end * 1000), interval);
    }

    /**
     * Reads the field when called, so the listener gets the editor currently set, which is null
     * once finishExport has run.
     */
    private static EnhanceVideoEditor exportEditorOf(VirtualAudio virtualAudio){
        return virtualAudio.exportEditor;
    }

    /**
     * Builds a Music, applies source range, timeline range, mix, speed and filter, then attaches
     * it with autoRepeat as the list selector; the Music is returned even when attachMusic only
     * logged and added nothing.
     */
    private Music createAndAddMusic(String musicPath, float originalStart, float originalEnd,
                                    float timelineStart, float timelineEnd, int mixFactor, float timelineSpeed,
                                    MusicFilterType musicFilterType, float musicFilterParams, boolean autoRepeat) throws InvalidArgumentException {
        Music music = BaseVirtual.createMusic(musicPath);
        music.setTimeRange(originalStart,originalEnd);
        music.setTimelineRange(timelineStart, timelineEnd);
        music.setMixFactor(mixFactor);
        music.setSpeed(timelineSpeed);
        // The filter parameter goes in raw here; it is not clamped the way the global setter
        // clamps it.
        music.setMusicFilter(musicFilterType,musicFilterParams);
        addMusic(music, autoRepeat);
        return music;
    }

    /**
     * Shared by the global setMusicFilter overloads and cleared by reset().
     */
    private MusicFilterParams filterParams;

    /**
     * Runs in the background over a copy of the given list, taken on the calling thread. Each beat
     * time is converted from source milliseconds to timeline seconds:
     * divide by speed, truncate, add timelineFrom. For example, 4000 ms at speed 2 with
     * timelineFrom 1000 gives 2000 + 1000 = 3000, which becomes 3.0 s. Music without an audio
     * object is skipped.
     */
    public static void collectCadenceTimes(List<Music> musicList, float sensitivity, final CadenceTimeCallback listener) {
        final List<Music> snapshot = new ArrayList<>(musicList);
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Filled only in onBackground, and this same list is handed to the callback in onEnd.
            private final List<Float> cadenceTime = new ArrayList<>();

            @Override
            public void onBackground() {
                for (Music music : snapshot) {
                    AudioObject object = music.getAudio();
                    if (object != null) {
                        // A null array from getCadenceTime skips that track.
                        int[] times = object.getCadenceTime(sensitivity);
                        if (times != null) {
                            for (int time : times) {
                                int t = (int) (time / object.getSpeed());
                                cadenceTime.add((t + object.getTimelineFrom()) / 1000f);
                            }
                        }
                    }
                }
                // Beats are appended one track after another, so sorting merges them into a single
                // ascending timeline.
                Collections.sort(cadenceTime);
            }

            @Override
            public void onEnd() {
                // The list is empty when no track has an audio object or any beats.
                listener.onGetCadenceTime(cadenceTime);
            }
        });
    }
}
