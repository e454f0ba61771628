package com.dalrivio.publik.utils;

import com.dalrivio.camera.utils.IMediaParam;

/**
 * A screen that keeps the edit's settings (sound levels, music, MV, proportion...) for the tool
 * fragments it hosts.
 */
public interface IParamHandler {

    IParamData getParamData();

    /**
     * The filter and tone settings of the clip being edited.
     */
    IMediaParam getMediaParam();
}
