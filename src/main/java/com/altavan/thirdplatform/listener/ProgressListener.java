package com.altavan.thirdplatform.listener;

/**
 * 进度监听
 */
public interface ProgressListener {
}
