package com.dalrivio.publik.listener;

public interface IMainBarCallBack {
    /**
     * The single flag passed is mainDestroyed. No separate visibility value is given.
     */
    void onMainBarVisibilityChanged(boolean mainDestroyed);
}
