/*
 * Completion callback for an RxJava copy that logs the copy to a uri finished, then deletes the
 * file set in its field.
 */
package com.altavan.sportdv.utils;

import com.altavan.commlib.LogUtil;

import io.reactivex.functions.Action;

import java.io.File;

class CopyAndDeleteAction implements Action {
    public File file;

    @Override
    public void run() throws Exception {
        LogUtil.logVerboseWithTag("MediaFileUtils", "复制到指定uri 完成");
        file.delete();
    }
}
