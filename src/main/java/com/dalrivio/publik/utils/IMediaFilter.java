/*
 * Contract for an adjustable media filter: overall intensity, per-index parameters, reset and
 * parameter access.
 */
package com.dalrivio.publik.utils;
import com.pelvovik.utils.IMediaParamImp;

public interface IMediaFilter {
    /**
     * 滤镜强度
     */
    void setIntensity(float progress);
    /**
     * 根据索引调整第index个参数的值
     */
    void setParamValue(int index, float progress);

    void reset();

    IMediaParamImp getParams();
}
