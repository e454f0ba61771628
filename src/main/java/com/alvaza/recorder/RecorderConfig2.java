/*
 * Holds one package-wide static exposure setting, which is zero until assigned.
 */
package com.alvaza.recorder;

class RecorderConfig2 {
    static int unsetExposure;
}
