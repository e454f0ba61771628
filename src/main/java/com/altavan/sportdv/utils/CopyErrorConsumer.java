/*
 * Error callback for an RxJava copy stream that only logs the throwable at debug level under the
 * MediaFileUtils tag.
 */
package com.altavan.sportdv.utils;

import com.altavan.commlib.LogUtil;

import io.reactivex.functions.Consumer;

class CopyErrorConsumer implements Consumer<Throwable> {
    @Override
    public void accept(Throwable throwable) throws Exception {
        LogUtil.logDebugWithTagAndException("MediaFileUtils", "复制到公用存储 异常", throwable);
    }
}
