/*
 * Completion action for an RxJava copy; it only writes a debug log line tagged MediaFileUtils.
 */
package com.altavan.sportdv.utils;

import com.altavan.commlib.LogUtil;

import io.reactivex.functions.Action;

class MediaFileUtils$1 implements Action {
    public MediaFileUtils$1() {
    }

    @Override
    public void run() throws Exception {
        LogUtil.logDebugWithTag("MediaFileUtils", "复制到指定uri 完成");
    }
}
