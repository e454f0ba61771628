/*
 * Error consumer for a copy to shared storage; it logs the Throwable under the MediaFileUtils tag
 * and does nothing more.
 */
package com.altavan.sportdv.utils;

import com.altavan.commlib.LogUtil;

import io.reactivex.functions.Consumer;

class MediaFileUtils$6 implements Consumer<Throwable> {
    public MediaFileUtils$6() {
    }

    @Override
    public void accept(Throwable e) throws Exception {
        LogUtil.logThrowableWithTag("MediaFileUtils", "复制到公用存储 异常", e);
    }
}
