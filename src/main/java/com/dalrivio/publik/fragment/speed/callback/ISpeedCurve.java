/*
 * Curve-speed callback: confirmation, plus the scene or collage receiving the curve.
 */
package com.dalrivio.publik.fragment.speed.callback;

import com.alvaza.models.Scene;
import com.pelvovik.model.CollageInfo;

/**
 * describe：曲线变速接口
 */

public interface ISpeedCurve {

    void onSure();

    Scene getScene();

    CollageInfo getCollageInfo();
}
