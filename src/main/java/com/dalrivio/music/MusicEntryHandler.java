/*
 * Process-wide holder for an IMusicCallBack, created lazily by getInstance, that hands out the
 * callback's activity result contract.
 */
package com.dalrivio.music;

import androidx.activity.result.contract.ActivityResultContract;

import com.dalrivio.music.api.IMusicCallBack;

public class MusicEntryHandler {
    public IMusicCallBack callBack;
    public static MusicEntryHandler instance;

    public static MusicEntryHandler getInstance() {
        if (instance == null) {
            instance = new MusicEntryHandler();
        }
        return instance;
    }

    public ActivityResultContract getContract() {
        if (callBack != null) {
            return callBack.getContract();
        }
        // With no callback set, callers get null and must check for it.
        return null;
    }

    public void setCallBack(IMusicCallBack callBack) {
        this.callBack = callBack;
    }
}
