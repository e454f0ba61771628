/*
 * Declares a single-method callback that receives the newly chosen AnimPaint object.
 */
package com.pelvovik.listener.paint;

import com.pelvovik.model.AnimPaint;

/**
 * @Description 重选画笔回调
 */
public interface ChangePaintListener {
    void onPaintChanged(AnimPaint paint);
}
