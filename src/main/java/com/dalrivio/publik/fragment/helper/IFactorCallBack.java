package com.dalrivio.publik.fragment.helper;

/**
 * Notified with the new integer filter factor each time it changes.
 */
public interface IFactorCallBack {


    /**
     * 因子值改变
     *
     * @param factor 滤镜因子
     */

    void onFactorChange(int factor);
}
