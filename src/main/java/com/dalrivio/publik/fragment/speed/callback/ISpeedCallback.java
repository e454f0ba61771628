package com.dalrivio.publik.fragment.speed.callback;

public interface ISpeedCallback {

    /**
     * 回调变速值变化
     */
    void onSpeedChanged(int index, int value, int duration);

    boolean isCurveEnabled();

    void setCurveData(boolean enable, int[] curve);

    int[] getCurvePoints();


    /**
     * Plays the preview from start to end (ms); index is the item played, -1 for none.
     */
    void playRange(int index, int start, int end);
}
