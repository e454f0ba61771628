package com.dalrivio.publik.listener;

public interface IMainBarCallBack {
    /**
     * The single flag passed is mainDestroyed. No separate visibility value is given.
     */
    void onMainBarVisibilityChanged(boolean mainDestroyed);

    /**
     * The title bar's right (save) button may be tapped or not; screens without one ignore it.
     */
    default void setRightEnabled(boolean enabled) {
    }
}
