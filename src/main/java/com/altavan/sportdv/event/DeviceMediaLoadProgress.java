/*
 * Holds one snapshot of a media load's progress: how many items are loaded so far, the total, and
 * whether loading has finished.
 */
package com.altavan.sportdv.event;

public class DeviceMediaLoadProgress {
    /**
     * 当前加载到第几个
     */
    public int count;
    /**
     * 总共有多少个
     */
    public int total;

    /**
     * 是否加载完
     */
    public boolean loadFinish;

    public DeviceMediaLoadProgress(int count, int total, boolean loadFinish) {
        this.count = count;
        this.total = total;
        this.loadFinish = loadFinish;
    }
}
