/*
 * An image item whose content is drawn by a subclass rather than loaded. The constructor stores
 * the object's id as four little-endian bytes, a 1×1 source, through the parent's
 * setMediaSourceBytes, which this class otherwise blocks by throwing. The caller hands onDraw an
 * integer progress that is scaled to a float before the abstract draw runs. Output sizing
 * stretches the item over the whole output rectangle.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;

import com.alvaza.graphics.Canvas;
import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("WeakerAccess")
public abstract class CustomDrawM extends ImageObject {

    @Override
    public final CustomDrawM setMediaSourceBytes(byte[] image, int width, int height) {
        throw new IllegalAccessError("Unsupport method `setMediaSourceBytes`");
    }

    private CustomDrawM() {
    }

    /**
     * @param duration 显示时长
     */
    public CustomDrawM(int duration) {
        // The id, not pixel data, fills the four bytes, written little-endian.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) buffer).rewind();
        buffer.putInt(getId());
        super.setMediaSourceBytes(buffer.array(), 1, 1);
        setIntrinsicDuration(duration);
        setLayoutMode(0);
        setAnimationType(AnimationType.STATIC);
        enableMainMedia(true);
    }

    @Override
    public void applyOutputRectangle(int width, int height, EnhanceVideoEditor editor) {
        super.applyOutputRectangle(width, height, editor);
        setWidth(width);
        setHeight(height);
        // The show rectangle covers the full output, so custom drawing spans the whole frame.
        setShowRectangle(new Rect(0, 0, width, height));
    }

    public final void onDraw(Canvas canvas, int progress) {
        final float SCALE_VALUE = 1e8f;

        // Integer progress is divided by 1e8, so 50,000,000 reaches draw as 0.5.
        draw(canvas, progress / SCALE_VALUE);
    }

    /**
     * 数据绘制；定制显示效果时，需要继承该类，再重写本方法
     *
     * @param progress 显示进度
     */
    public abstract void draw(Canvas canvas, float progress);

    @Override
    public void finalize() throws Throwable {
        try {
            recycle();
        } finally {
            super.finalize();
        }
    }

    @Override
    public int getMediaObjectType() {
        return 8;
    }


}
