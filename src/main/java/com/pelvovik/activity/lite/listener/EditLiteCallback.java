package com.pelvovik.activity.lite.listener;

/**
 * editor callback
 * <p>
 * 编辑请求回调
 */

public interface EditLiteCallback {
 }
