/*
 * Forwards the software retry's callbacks to the original caller's listener through the
 * CompressRetryListener it holds, so the retry looks like a continuation of the first attempt.
 */
package com.alvaza.utils;

import com.alvaza.base.lib.utils.LogUtil;

class FallbackCompressListener implements ExportUtils.CompressVideoListener {

  final CompressRetryListener listener;

  public FallbackCompressListener(CompressRetryListener listener) {
    this.listener = listener;
  }

  @Override
  public void onCompressStart() {
    // Start is forwarded only if the first attempt never reported it.
    if (listener.listener != null && listener.lastProgress < 0) {
      listener.listener.onCompressStart();
    }
  }

  @Override
  public void onCompressComplete(String path) {
    if (listener.listener != null) {
      listener.listener.onCompressComplete(path);
    }
  }

  @Override
  public void onProgress(int progress, int max) {
    if (listener.listener != null) {
      // Maps retry progress onto the range left after the first attempt, e.g. lastProgress 40, max
      // 100 and progress 50 give 40 + 60*50/100 = 70.
      listener.listener.onProgress(listener.lastProgress +
          (max - listener.lastProgress) * progress / max, max);
    }
  }

  @Override
  public void onCompressError(int error) {
    LogUtil.e("ExportUtils", "onCompressError:" + error);
    if (error != -8 && listener.listener != null) {
      listener.listener.onCompressError(error);
    }
  }

}
