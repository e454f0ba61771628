/*
 * Contract for a third-party account client: login, profile fetch and requesting a live-stream
 * publish URL.
 */
package com.altavan.thirdplatform;

import android.app.Activity;

import com.altavan.thirdplatform.bean.PublishLiveParams;

public interface IPlatformClient {
    void login(Activity activity, ProfileCallBack profileCallBack);

    void fetchProfile(ProfileCallBack profileCallBack);

    void publishLive(Activity activity, PublishLiveParams params, OnPulisherUrlListener listener);
}
