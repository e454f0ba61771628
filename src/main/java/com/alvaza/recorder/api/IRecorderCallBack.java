package com.alvaza.recorder.api;

/**
 * Recorder events. Codes follow the recorder's convention (0 or positive: success, negative: an
 * error code); msg carries the detail (a path, a JSON message or an error text).
 */
public interface IRecorderCallBack {

    /** Camera opened (status >= 0) or failed; camera names it. */
    default void onCamera(int status, String camera) {
    }

    /** Preview prepared. */
    default void onPrepared(int status, String msgJson) {
    }

    /** A needed permission is missing. */
    default void onPermissionFailed(int code, String permissions) {
    }

    void onRecordBegin(int code, String msg);

    void onRecordEnd(int code, String msg);

    default void onRecordFailed(int code, String msg) {
    }

    /** Progress: total recorded time (ms), time since the last report (ms), status. */
    void onGetRecordStatus(int totalTime, int interval, int status);
}
