/*
 * Scan-completion callback that logs its stored path field under the SaveUtils tag, ignoring the
 * path and uri the scanner reports.
 */
package com.altavan.sportdv.utils;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.altavan.commlib.LogUtil;

class SavePathScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public String path;

    @Override
    public void onScanCompleted(String newPath, Uri uri) {
        LogUtil.logVerboseWithTag("SaveUtils", "小于 Android Q 媒体扫描结果:" + path);
    }
}
