/*
 * Receives byte buffers together with a volume value, and names itself through getName.
 */
package com.welnelin.utils;

public interface CallBack {
    void onDataReceived(byte[] buffer,int voiceVolume);
    String getName();
}
