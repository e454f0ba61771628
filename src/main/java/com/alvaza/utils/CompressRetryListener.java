/*
 * Wraps a caller's compress listener for ExportUtils.compressVideo. Start, progress and completion
 * pass straight through. When hardware coding fails, a second ExportUtils.compress run starts on
 * the same paths, and it reports through a FallbackCompressListener that reads this object's
 * listener and lastProgress fields.
 */
package com.alvaza.utils;

import android.content.Context;

import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.LogUtil;

class CompressRetryListener implements ExportUtils.CompressVideoListener {

  final ExportUtils.CompressVideoListener listener;
  final ExportUtils.CompressConfig config;
  final Context context;
  final String srcPath, dstPath;
  /**
   * Stays -1 until the first attempt calls onCompressStart. The fallback uses it to tell whether
   * start was already reported, and as the base for its scaled progress.
   */
  int lastProgress;

  public CompressRetryListener(ExportUtils.CompressVideoListener listener,
      ExportUtils.CompressConfig config, Context context, String srcPath, String dstPath) {
    this.listener = listener;
    this.config = config;
    this.context = context;
    this.srcPath = srcPath;
    this.dstPath = dstPath;
    this.lastProgress = -1;
  }

  @Override
  public void onCompressStart() {
    lastProgress = 0;
    if (listener != null) {
      listener.onCompressStart();
    }
  }

  @Override
  public void onCompressComplete(String path) {
    if (listener != null) {
      listener.onCompressComplete(path);
    }
  }

  @Override
  public void onProgress(int progress, int max) {
    lastProgress = progress;
    if (listener != null) {
      listener.onProgress(progress, max);
    }
  }

  @Override
  public void onCompressError(int error) {
    if (error == -8) {
      return;
    }
    LogUtil.i("ExportUtils", "onCompressError: " + error + " >" + config);
    // retry once with software coding when hardware coding fails
    if (error == -264
        && config.enableHWCode
        && !CoreHelper.isForceSWDecoder()) {
      // Clearing the flag on the caller's shared config makes the retry encode in software, and it
      // also stops a second retry, because the condition above then fails.
      config.enableHWCode = false;
      ExportUtils.compress(context, srcPath, dstPath, config,
          new FallbackCompressListener(this));
    } else if (listener != null) {
      listener.onCompressError(error);
    }
  }
}
