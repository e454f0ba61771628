/*
 * Normal-speed callback: restore, commit and live speed updates with a pitch flag, plus the clip
 * duration.
 */
package com.dalrivio.publik.fragment.speed.callback;

/**
 * describe：普通变速接口，调用者实现回调
 */
public interface ISpeedNormal {
    void onSpeedCancel(float speed, boolean HoldPitch);
    void onSpeedSure(float speed, boolean noHoldPitch);
    void onSpeedChange(float speed,boolean noHoldPitch,boolean end);
    int getDuration();
}
