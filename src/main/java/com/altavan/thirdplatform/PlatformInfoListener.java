/*
 * Outcome of a platform login: user info, a cancel or a failure.
 */
package com.altavan.thirdplatform;

import com.altavan.thirdplatform.bean.PlatformInfo;

public interface PlatformInfoListener {
    void onSuccess(PlatformInfo platformInfo);

    void onCancel();

    void onFailed(Throwable error);

}
