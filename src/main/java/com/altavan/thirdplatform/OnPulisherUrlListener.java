/*
 * Callback for a live publish request, giving a URL or an error.
 */
package com.altavan.thirdplatform;

public interface OnPulisherUrlListener {
    void onUrlReceived(String liveStreamUrl);
    void onFailed(Throwable error);
}
