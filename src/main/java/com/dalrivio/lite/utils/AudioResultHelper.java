/*
 * Builds an AudioMusicInfo from a music result, taking the local path and name3 from its
 * MusicData, plus the trim start, trim end and intrinsic duration of its Music, each passed
 * through MiscUtils.s2ms.
 */
package com.dalrivio.lite.utils;

import com.alvaza.Music;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.bean.MusicData;
import com.dalrivio.music.api.MusicContract;
import com.dalrivio.publik.model.AudioMusicInfo;

public class AudioResultHelper {

    public static AudioMusicInfo toAudioMusicInfo(MusicContract.IResult result) {
        MusicData data = result.getMusicData();
        Music music = data.getMusic();
        return new AudioMusicInfo(data.getLocalPath(), data.getName3(),
                MiscUtils.s2ms(music.getTrimStart()), MiscUtils.s2ms(music.getTrimEnd()),
                MiscUtils.s2ms(music.getIntrinsicDuration()));
    }
}
