package com.dalrivio.publik.fragment.helper;

import com.alvaza.models.VisualFilterConfig;

/**
 * 滤镜被选择回调
 */
public interface IFilterHandler {

    /**
     * 应用滤镜
     *
     * @param config    原始滤镜
     * @param intensity 强度
     */
    void applyFilter(VisualFilterConfig config, int intensity, String info);
}
