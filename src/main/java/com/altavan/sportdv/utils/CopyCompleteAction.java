/*
 * Completion callback that only logs, under the MediaFileUtils tag, that a copy to a uri finished.
 */
package com.altavan.sportdv.utils;

import com.altavan.commlib.LogUtil;

import io.reactivex.functions.Action;

class CopyCompleteAction implements Action {

    @Override
    public void run() throws Exception {
        LogUtil.logVerboseWithTag("MediaFileUtils", "复制到指定uri 完成");
    }
}
