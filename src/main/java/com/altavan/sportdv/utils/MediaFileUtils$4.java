/*
 * Media scanner completion listener that only logs the scanned path and the uri the scanner
 * reports, which may be null if scanning failed.
 */
package com.altavan.sportdv.utils;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.altavan.commlib.LogUtil;

class MediaFileUtils$4 implements MediaScannerConnection.OnScanCompletedListener {
    public MediaFileUtils$4() {
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        LogUtil.logDebugWithTag("MediaFileUtils", "小于 Android O 媒体扫描结果:" + path + "   uri " + uri);
    }
}
