/*
 * Shows a music clip as a waveform with trim bounds, plays it, and writes the chosen range back to
 * the clip's SoundInfo. The clip comes from a TrimListener host found in onAttach if there is one,
 * otherwise from the OnTrimMusicListener given to setListener. refreshView passes the same
 * SoundInfo to the waveform view, to a background waveform load and to a VirtualAudio player. The
 * player's position callbacks keep playback inside the trim bounds. Confirm releases the player
 * and hands the updated SoundInfo to onTrimmed.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.beats.listener.TrimListener;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AudioWavePointInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 配乐裁剪 二级界面
 */
public class TrimMusicFragment extends BaseFragment {
    public TrimListener trimListener; // 裁剪监听
    public OnTrimMusicListener trimMusicListener; // 编辑模式裁剪
    public WaveformTrimView waveformView; // 波形裁剪组件
    public VirtualAudio virtualAudio; // 音频播放器
    public ImageView playButton; // 播放/暂停按钮
    public TextView positionText; // 位置文本
    public TextView trimTimeText; // 裁剪时间文本
    public TextView durationText; // 长度文本
    /**
     * Clip length from VirtualAudio.getDuration, in the player's float unit. It stays 0 until
     * onPlayerPrepared runs.
     */
    public float maxDuration = 0;
    public TextView rangeTimeText;
    public TextView selectTimeText;

    /**
     * 创建实例
     *
     * @return TrimMusicFragment
     */
    public static TrimMusicFragment newInstance() {
        return new TrimMusicFragment();
    }

    /**
     * 初始化视图
     */
    @Override
    public void initView(View rootView) {
        // The views must exist before refreshView, which returns early while waveformView is still
        // null.
        initViews();
        refreshView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_trim_music;
    }

    @Override
    public int getDefaultLayoutId() {
        // Notifies onClose and returns -1, so trimMusicListener must already be set.
        trimMusicListener.onClose();
        return -1;
    }

    /**
     * 当附加到宿主时调用
     *
     * @param context 上下文
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host implementing TrimListener switches the fragment to the mode without the 3000
        // minimum, with the time row hidden. A listener that is already set is not replaced.
        if (trimListener == null && context instanceof TrimListener) {
            trimListener = (TrimListener) context;
        }
    }

    /**
     * 当销毁时调用
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (virtualAudio != null) {
            virtualAudio.stop();
            virtualAudio.reset();
        }
    }

    private void initViews() {
        selectTimeText = (TextView) findViewById(R.id.tv_select_time);
        rangeTimeText = (TextView) findViewById(R.id.tv_range_time);
        // 关闭按钮
        findViewById(R.id.btnClose).setOnClickListener(v -> {
            // 暂停播放并关闭
            pausePlayback();
            trimMusicListener.onClose();
        });

        // 确认按钮
        findViewById(R.id.btnSure).setOnClickListener(v -> {
            // 停止并重置虚拟音频
            pausePlayback();
            // The player is released and dropped here, so a later refreshView would build a new
            // one.
            if (virtualAudio != null) {
                virtualAudio.stop();
                virtualAudio.reset();
            }
            virtualAudio = null;
            // 获取裁剪时间范围
            int[] trimTime = waveformView.getTrimTime();
            // 获取音效信息
            SoundInfo info = null;
            if (trimListener != null) {
                info = trimListener.getSoundInfo();
            } else {
                info = trimMusicListener.getSoundInfo();
            }
            // 如果音效信息和裁剪时间范围不为空，则设置裁剪时间范围
            if (info != null && trimTime != null) {
                // Trim bounds from the waveform are copied only when both they and info exist.
                // onTrimmed is called either way, possibly with null.
                info.setTrimStart(trimTime[0]);
                info.setTrimEnd(trimTime[1]);
            }
            // 通知监听器裁剪完成
            trimMusicListener.onTrimmed(info);
        });

        // 初始化各个文本视图
        positionText = (TextView) findViewById(R.id.tvPosition);
        trimTimeText = (TextView) findViewById(R.id.tvTrimTime);
        durationText = (TextView) findViewById(R.id.tvDuration);

        // 播放/暂停按钮点击事件
        playButton = (ImageView) findViewById(R.id.btnPlayer);
        playButton.setOnClickListener(v -> {
            // 如果正在播放，则暂停播放；否则，开始播放
            if (virtualAudio != null && virtualAudio.isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        });

        // 初始化波形裁剪组件
        waveformView = (WaveformTrimView) findViewById(R.id.trimWave);
        waveformView.setCompactHandles();
        if (null == trimListener) {
            // Applies only without a host TrimListener: the waveform's minimum becomes 3000, on
            // the same millisecond scale as its trim values, and the dubbing crop title is shown.
            waveformView.setMin(3000);
            ((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.vemultitrack_crop_dubbing));
        }
        waveformView.setListener(new WaveformTrimView.OnTrimListener() {


            @Override
            public void onTrimChanged(int start, int end) {
                pausePlayback();
                // The player is paused first, so dragging never plays audio. Negative starts are
                // clamped to 0 before the labels and the seek use them.
                if (start <= 0) {
                    start = 0;
                }
                updateTimeLabels(start, end);
                if (virtualAudio != null) {
                    // Utils.intMillisToSeconds converts the millisecond trim value into the
                    // player's seek unit.
                    virtualAudio.seekTo(Utils.intMillisToSeconds(start));
                }
            }

            @Override
            public void onPositionChanged(int position) {
                // Moving the cursor pauses the player and seeks it to the touched position.
                pausePlayback();
                if (virtualAudio != null) {
                    virtualAudio.seekTo(Utils.intMillisToSeconds(position));
                }
            }
        });
    }

    /**
     * 开始播放音频
     * 如果虚拟音频对象存在，则开始播放音频，并将播放按钮更改为暂停按钮
     */
    private void startPlayback() {
        if (virtualAudio != null) {
            virtualAudio.start();
            playButton.setImageResource(R.drawable.ic_edit_music_pause);
        }
    }

    /**
     * 暂停回放
     * <p>
     * 此方法用于暂停音频回放，并更新播放按钮的显示图标。
     */
    public void pausePlayback() {
        if (virtualAudio != null) {
            virtualAudio.pause();
            playButton.setImageResource(R.drawable.ic_edit_music_play);
        }
    }

    /**
     * 更新时间标签
     * <p>
     * 此方法用于更新播放时间、裁剪后的总时间和音频总时长的标签显示。
     *
     * @param start 裁剪起始时间（毫秒）
     * @param end 裁剪结束时间（毫秒）
     */
    public void updateTimeLabels(int start, int end) {
        // 更新当前播放时间标签
        positionText.setText(formatTime(start));
        // 裁剪后的总时间
        int totalTime = end - start;
        // 更新裁剪后的总时间标签
        trimTimeText.setText(getString(R.string.vemultitrack_trim_music_info,
                formatTime(Utils.floatToMillis(maxDuration)),
                formatTime(totalTime)));
        // 更新音频总时长标签
        durationText.setText(formatTime(end));

        // The selected length is converted with Utils.intMillisToSeconds. For example, start 2000
        // and end 12000 give totalTime 10000.
        selectTimeText.setText(getString(R.string.vemultitrack_trim_music_selected,Utils.intMillisToSeconds(totalTime)));

        // maxDuration is passed here as the raw float from getDuration, unlike the trim label
        // above, which first converts it to milliseconds.
        rangeTimeText.setText(getString(R.string.vemultitrack_trim_music_max,maxDuration));
    }

    /**
     * 格式化时间
     *
     * @param value 时间值（毫秒）
     * @return 返回格式化后的时间字符串
     */
    private String formatTime(int value) {
        return DateTimeUtils.formatMillis(value);
    }

    /**
     * 加载波形数据
     *
     * @param info 音频信息对象
     */
    private void loadWaveform(SoundInfo info) {
        // A null info returns early, so the waveform list is not replaced.
        if (info == null)
            return;

        // 使用线程池执行耗时操作
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Filled on the worker in onBackground and handed to the view in onEnd. It stays empty
            // when the clip has no Music or no wave data.
            ArrayList<WaveInfo> waveInfos = new ArrayList<>();

            @Override
            public void onBackground() {
                // 获取音频对象
                Music music = info.getMusic();
                if (music != null) {
                    float maxFloat = 0;
                    // 获取音频波形信息，每 0.05 秒一个采样点
                    int count = (int) (music.getIntrinsicDuration() / 0.05f);
                    String path = info.getPath();
                    // Samples are taken every 0.05 of the clip's intrinsic duration, truncated, so
                    // a duration of 10 gives 200 points.
                    AudioWavePointInfo audioWavePointInfo = VirtualAudio.getWavePointInfo(path, 0,
                            0.05f, count);
                    if (audioWavePointInfo != null) {
                        List<AudioWavePointInfo.AudioWavePoint> list = audioWavePointInfo.getWavePoints();
                        for (int i = 0; i < list.size(); i++) {
                            AudioWavePointInfo.AudioWavePoint wavePoint = list.get(i);
                            // Each sample keeps both channel peaks, and the largest peak across
                            // both channels is tracked for the second pass.
                            float fLeft = wavePoint.getLeftCHMaximum() * 1.0f;
                            float fRight = wavePoint.getRightCHMaximum() * 1.0f;
                            // 添加音频波形信息到列表
                            waveInfos.add(new WaveInfo(fLeft, fRight));
                            // 更新最大浮点值
                            maxFloat = Math.max(maxFloat, fLeft);
                            // 更新最大浮点值
                            maxFloat = Math.max(maxFloat, fRight);
                        }
                        // 遍历波形信息，设置每个波形信息的最大浮点值
                        for (WaveInfo waveInfo : waveInfos) {
                            // Every sample is normalized against the same global peak, which is
                            // known only after the whole list has been read.
                            waveInfo.normalize(maxFloat);
                        }
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // 设置波形信息到视图
                waveformView.setWaveList(waveInfos);
            }
        });

    }

    /**
     * 初始化音频播放器
     * 根据传入的声音信息初始化音频播放器。
     *
     * @param info 声音信息对象，包含声音的路径、波形数据等信息。
     */
    private void initAudioPlayer(SoundInfo info) {
        if (info == null)
            return;
        // The player and its listener are created only while virtualAudio is null. Later calls
        // only add music and rebuild.
        if (virtualAudio == null) {
            // 创建虚拟音频对象
            virtualAudio = new VirtualAudio(getContext());
            // 设置播放监听器
            virtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
                @Override
                public void onPlayerPrepared() {
                    // 获取波形的总裁剪时间
                    int[] trimTime = waveformView.getTrimTime();
                    //获取音乐的时长.
                    maxDuration = virtualAudio.getDuration();
                    // maxDuration is set first because updateTimeLabels reads it. Before the
                    // waveform has trim bounds, the labels cover the whole clip from 0.
                    if (null == trimTime) {
                        // 如果裁剪时间为空，则按整个时长更新时间标签
                        updateTimeLabels(0, Utils.floatToMillis(virtualAudio.getDuration()));
                    } else {
                        // 更新时间标签
                        updateTimeLabels(trimTime[0], trimTime[1]);
                    }
                }

                @Override
                public void onGetCurrentPosition(float position) {
                    // 将音频位置转换为毫秒
                    int positionMillis = Utils.floatToMillis(position);
                    //更新波形view的位置
                    waveformView.setPosition(positionMillis);
                    // 播放位置超出裁剪范围时回到裁剪起点
                    if (positionMillis < waveformView.getTrimMin()) {
                        // A position before the trim start seeks back to the start and playback
                        // continues.
                        virtualAudio.seekTo(Utils.intMillisToSeconds(waveformView.getTrimMin()));
                        return;
                    }
                    if (positionMillis > waveformView.getTrimMax()) {
                        // A position past the trim end seeks to the start and pauses. For example,
                        // with bounds 2000 to 8000 ms, a position of 8050 ms returns to 2000 ms
                        // and stops.
                        virtualAudio.seekTo(Utils.intMillisToSeconds(waveformView.getTrimMin()));
                        pausePlayback();
                    }
                }

                @Override
                public void onPlayerCompletion() {
                    // 播放结束时暂停
                    pausePlayback();
                }
            });
        }
        try {
            // 创建音频副本并添加到虚拟音频中
            Music source = info.getMusic();
            // Without Music nothing is added, so the player is not built.
            if (source == null) return;
            // The ranges are set on the copy, and the copy is what the player receives.
            Music music = source.copy();
            music.setTimelineRange(0, 0);
            music.setTimeRange(0, 0);
            // build runs after the music is added. An InvalidArgumentException from either call is
            // only logged.
            virtualAudio.addMusic(music);
            // 构建虚拟音频
            virtualAudio.build();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新视图方法
     * 用于刷新音效剪辑界面的UI显示，包括波形显示和时间标签显示。
     */
    public void refreshView() {
        // Does nothing until initViews has created the waveform view.
        if (null == waveformView)
            return;
        SoundInfo info = null;
        if (null != trimListener) {
            info = trimListener.getSoundInfo();
            // The time row is shown only in OnTrimMusicListener mode.
            findViewById(R.id.ll_time).setVisibility(View.GONE);
        } else {
            info = trimMusicListener.getSoundInfo();
            findViewById(R.id.ll_time).setVisibility(View.VISIBLE);
        }

        if (null != info) {
            // 设置音效信息
            waveformView.setSoundInfo(info);
            // 加载音频波形
            loadWaveform(info);
            // 初始化音频播放器
            initAudioPlayer(info);
        }
    }

    /**
     * 定义一个接口OnTrimMusicListener，用于处理音乐裁剪的相关操作。
     */
    public interface OnTrimMusicListener {
        /**
         * 获取音频信息。
         *
         * @return SoundInfo 音频信息对象。
         */
        SoundInfo getSoundInfo();

        /**
         * 裁剪音频。
         *
         * @param info 音频信息对象。
         */
        void onTrimmed(SoundInfo info);

        /**
         * 关闭裁剪操作。
         */
        void onClose();
    }

    /**
     * 设置裁剪监听器
     *
     * @param listener 裁剪监听器
     */
    public void setListener(OnTrimMusicListener listener) {
        // Must be called before initView, because the close and confirm handlers,
        // getDefaultLayoutId, and refreshView without a TrimListener host all use it.
        trimMusicListener = listener;
    }
}
