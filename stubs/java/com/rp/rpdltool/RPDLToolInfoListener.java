package com.rp.rpdltool;

/**
 * Stand-in for the camera IOCTRL SDK: told when a file the SDK downloads from the camera arrived
 * or failed, by file name.
 */
public interface RPDLToolInfoListener {
    void downloadFailRtn(String dataBaseFileName);

    void downloadSuccessRtn(String dataBaseFileName);
}
