/*
 * Error consumer for an RxJava copy; it logs the received Throwable under the MediaFileUtils tag
 * and does nothing else.
 */
package com.altavan.sportdv.utils;

import com.altavan.commlib.LogUtil;

import io.reactivex.functions.Consumer;

class MediaFileUtils$2 implements Consumer<Throwable> {
    public MediaFileUtils$2() {
    }

    @Override
    public void accept(Throwable e) throws Exception {
        LogUtil.logThrowableWithTag("MediaFileUtils", "复制到公用存储 异常", e);
    }
}
