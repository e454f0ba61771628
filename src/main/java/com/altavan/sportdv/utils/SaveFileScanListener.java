/*
 * Scan-completion callback that logs the path of its file field under the SaveUtils tag, not the
 * path the scanner passes; file must be set first.
 */
package com.altavan.sportdv.utils;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.altavan.commlib.LogUtil;

import java.io.File;

class SaveFileScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public File file;

    @Override
    public void onScanCompleted(String path, Uri uri) {
        LogUtil.logVerboseWithTag("SaveUtils", "小于 Android Q 媒体扫描结果:" + file.getAbsolutePath());
    }
}
