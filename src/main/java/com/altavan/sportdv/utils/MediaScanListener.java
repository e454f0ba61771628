/*
 * Scan-completion callback for MediaScannerConnection that only logs the scanned path and the
 * resulting uri under the MediaFileUtils tag.
 */
package com.altavan.sportdv.utils;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.altavan.commlib.LogUtil;

class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public void onScanCompleted(String path, Uri uri) {
        LogUtil.logVerboseWithTag("MediaFileUtils", "小于 Android O 媒体扫描结果:" + path + "   uri " + uri);
    }
}
