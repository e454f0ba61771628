/*
 * Callback for a menu that reports the collage chosen for a media object.
 */
package com.dalrivio.publik.listener.collage;

import com.alvaza.models.MediaObject;
import com.pelvovik.model.CollageInfo;

public interface ICollageMenuListener extends BaseMenuListener{

    void onCollageChanged(MediaObject mediaObject, CollageInfo collageInfo);
}
