/*
 * Callback for a profile fetch: the profile or the error.
 */
package com.altavan.thirdplatform;

import com.altavan.thirdplatform.bean.PlatFormProfile;

public interface ProfileCallBack {
    void onSuccess(PlatFormProfile platFormProfile);

    void onFailed(Throwable error);
}
