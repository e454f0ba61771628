/*
 * Completion action for a copy: it logs the finish, then deletes the source file without checking
 * whether deletion succeeded.
 */
package com.altavan.sportdv.utils;

import com.altavan.commlib.LogUtil;

import io.reactivex.functions.Action;

import java.io.File;

class MediaFileUtils$5 implements Action {
    public File file;

    @Override
    public void run() throws Exception {
        LogUtil.logDebugWithTag("MediaFileUtils", "复制到指定uri 完成");
        file.delete();
    }
}
