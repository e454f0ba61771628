/*
 * Builds option lists for the picker UI by pairing localized labels from string arrays with fixed
 * values, one list for MusicFilterType effects and one for Ns levels.
 */
package com.sr.uisdk.utils;

import android.content.Context;

import com.sr.uisdk.R;
import com.sr.uisdk.bean.EffectInfo;
import com.sr.uisdk.bean.NsInfo;
import com.welnelin.api.MusicFilterType;

import java.util.ArrayList;
import java.util.List;

/**
 * 一些静态变量值工具类
 */
public class ValueUtils {
    // 获取特效类型资源
    public static List getEffectList(Context context) {
        // Labels are matched by position, so sr_effect must hold at least 12 entries in the same
        // order as the filter types below. Fewer entries throw ArrayIndexOutOfBoundsException. The
        // raw List holds EffectInfo items.
        List<EffectInfo> list = new ArrayList<>();
        String[] effect = context.getResources().getStringArray(R.array.sr_effect);
        list.add(new EffectInfo(effect[0], MusicFilterType.MUSIC_FILTER_NORMAL));
        list.add(new EffectInfo(effect[1], MusicFilterType.MUSIC_FILTER_BOY));
        list.add(new EffectInfo(effect[2], MusicFilterType.MUSIC_FILTER_GIRL));
        list.add(new EffectInfo(effect[3], MusicFilterType.MUSIC_FILTER_MONSTER));
        list.add(new EffectInfo(effect[4], MusicFilterType.MUSIC_FILTER_CARTOON));
        list.add(new EffectInfo(effect[5], MusicFilterType.MUSIC_FILTER_REVERB));
        list.add(new EffectInfo(effect[6], MusicFilterType.MUSIC_FILTER_ECHO));
        list.add(new EffectInfo(effect[7], MusicFilterType.MUSIC_FILTER_ROOM));
        list.add(new EffectInfo(effect[8], MusicFilterType.MUSIC_FILTER_DANCE));
        list.add(new EffectInfo(effect[9], MusicFilterType.MUSIC_FILTER_KTV));
        list.add(new EffectInfo(effect[10], MusicFilterType.MUSIC_FILTER_FACTORY));
        list.add(new EffectInfo(effect[11], MusicFilterType.MUSIC_FILTER_ARENA));
        return list;
    }
    public static List getNsLevelList(Context context) {
        // Uses the same positional pairing with sr_ns_level, which needs at least 5 entries. The
        // first label maps to -1 and the rest to 0 through 3.
        List<NsInfo> list = new ArrayList<>();
        String[] level = context.getResources().getStringArray(R.array.sr_ns_level);
        list.add(new NsInfo(level[0], -1));
        list.add(new NsInfo(level[1], 0));
        list.add(new NsInfo(level[2], 1));
        list.add(new NsInfo(level[3], 2));
        list.add(new NsInfo(level[4], 3));
        return list;
    }
}
