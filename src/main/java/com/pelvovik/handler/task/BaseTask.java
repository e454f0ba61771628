/*
 * Minimal task contract: an availability check, cancellation and a display name.
 */
package com.pelvovik.handler.task;

public interface BaseTask {

    /**
     * 资源检测
     */
    boolean isAvailable();

    /**
     * 取消
     */
    void cancel();

    String getName();

}
