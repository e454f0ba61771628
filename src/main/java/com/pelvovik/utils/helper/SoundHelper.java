/*
 * Finds the first SoundInfo whose id equals soundId, or returns null when none matches or the list
 * is empty.
 */
package com.pelvovik.utils.helper;

import com.pelvovik.model.SoundInfo;

import java.util.List;

public class SoundHelper {
    public static SoundInfo findSoundById(List<SoundInfo> data, int soundId) {
        // A null list throws NullPointerException here.
        int size = data.size();
        SoundInfo currSound = null;
        for (int i = 0; i < size; i++) {
            SoundInfo temp = data.get(i);
            if (temp.getId() == soundId) {
                currSound = temp;
                break;
            }
        }
        return currSound;
    }
}
