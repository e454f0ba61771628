package com.dalrivio.publik.listener.collage;

import com.alvaza.models.MediaObject;
import com.dalrivio.publik.model.CollageInfo;

/**
 * Menu callbacks for collage editing; adds one change notification to BaseMenuListener.
 */
public interface ICollageMenuListener extends BaseMenuListener{

    void onCollageChanged(MediaObject mediaObject, CollageInfo collageInfo);
}
