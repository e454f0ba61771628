package com.sr.uisdk.camera;

/**
 * Result of opening the floating camera: negative codes are failures.
 */
public interface IRecorderCallBack {
    void onResult(int code);
}
