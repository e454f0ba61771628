package com.dalrivio.publik.tts;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The voices the dubbing panel offers, by the speaker name the cloud synthesis takes.
 */
public class SpeakerData {
    private static final String[] SPEAKERS = {"xiaoyun", "xiaogang", "ruoxi", "siqi", "sijia", "aiqi"};

    public static List<String> getSpeakers(Context context) {
        List<String> list = new ArrayList<>();
        for (String speaker : SPEAKERS) {
            list.add(speaker);
        }
        return list;
    }
}
