package com.dalrivio.camera.helper;

import com.alvaza.models.VisualFilterConfig;

/**
 * Implementations apply a chosen filter and its strength.
 */
public interface IFilterHandler {

    /**
     * 设置滤镜强度
     *
     * @param strength 强度
     */
    void setFilterIntensity(float strength);

    /**
     * 设置滤镜
     *
     * @param config 滤镜配置
     * @param index  索引
     * @param name   滤镜名
     */
    void applyFilter(VisualFilterConfig config, int index, String name);
}
