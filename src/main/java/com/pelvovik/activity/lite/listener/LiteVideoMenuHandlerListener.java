package com.pelvovik.activity.lite.listener;

/**
 * 编辑事件回调
 */

public interface LiteVideoMenuHandlerListener {
}
