/*
 * Turns a music-picker result into a SoundInfo. addMusicToTimeline places the clip at the
 * handler's current position and clips it to the video's duration. It then adds the clip through
 * the handler's undo-aware call, refreshes the timeline and selects the new clip unless isMute is
 * set. createSoundInfo builds an unplaced SoundInfo with only the path, name and trim range.
 */
package com.pelvovik.utils.helper;

import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.Utils;
import com.alvaza.Music;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.bean.MusicData;
import com.dalrivio.music.api.MusicContract;

/**
 * 音频结果处理辅助类
 * 统一处理音频添加到时间轴的逻辑
 */
public class AudioResultHelper {

    /**
     * 将音频结果添加到时间轴
     *
     * @param result     音频结果
     * @param handler    视频处理监听器
     * @param isMute     为 true 时不选中新添加的音频
     */
    public static void addMusicToTimeline(MusicContract.IResult result, VideoHandlerListener handler, boolean isMute) {
        MusicData musicData = result.getMusicData();
        Music music = musicData.getMusic();
        int start = 0;
        int end = 0;
        // Without a handler, start and end stay 0 and the clip is never added, so the SoundInfo
        // built below is discarded.
        if (handler != null) {
            start = handler.getCurrentPosition();
            // Clips the track so it cannot run past the video end. For example, a trimmed length
            // of 10000 at position 5000 with duration 12000 gives min(15000, 12000) = 12000.
            end = Math.min(MiscUtils.s2ms(music.getTrimEnd() - music.getTrimStart()) + start, handler.getDuration());
            // Converts the clipped end back into a trim point. Continuing the example, 12000 −
            // 5000 + trimStart leaves trimEnd 7000 past trimStart.
            end = end - start + MiscUtils.s2ms(music.getTrimStart());
        }

        String name = musicData.getName3();
        SoundInfo soundInfo = new SoundInfo();
        soundInfo.setName(name);
        soundInfo.setTrimStart(MiscUtils.s2ms(music.getTrimStart()));
        soundInfo.setTrimEnd(end);
        soundInfo.setStart(start);
        // The timeline span equals the trim length. In the example that is 5000 + 7000 = 12000,
        // which ends exactly at the video duration.
        soundInfo.setEnd(start + soundInfo.getTrimEnd() - soundInfo.getTrimStart());
        soundInfo.setId(Utils.getMillisSuffix());
        soundInfo.setPath(music.getMusicPath());
        if (handler != null) {
            // The clip must be added before refreshTimeline and selectDataById. Otherwise the id
            // passed to selectDataById would not yet exist on the timeline.
            handler.getParamHandler().addMusicWithUndo(soundInfo, true);
            handler.refreshTimeline(false);
            if (!isMute) {
                handler.selectDataById(soundInfo.getId());
            }
        }
    }

    /**
     * 创建音频信息对象
     *
     * @param result 音频结果
     * @return SoundInfo 实例
     */
    public static SoundInfo createSoundInfo(MusicContract.IResult result) {
        SoundInfo music = new SoundInfo();
        MusicData musicData = result.getMusicData();
        // Uses the local path, where addMusicToTimeline uses the Music object's path. No start or
        // end is set, and trimEnd is the full trim end with no clipping.
        music.setPath(musicData.getLocalPath());
        music.setName(musicData.getName3());
        music.setTrimStart(MiscUtils.s2ms(musicData.getMusic().getTrimStart()));
        music.setTrimEnd(MiscUtils.s2ms(musicData.getMusic().getTrimEnd()));
        return music;
    }
}
