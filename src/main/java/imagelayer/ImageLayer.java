/*
 * Renders one referenced resource, either a bitmap or an MGroup, into a fixed width-by-height box.
 * The constructor takes that box from the resource request stored under the layer's ref id, or
 * from the source size when there is none, and then builds an anonymous RenderContext. Every
 * drawing or bounds call fetches the resource from resourceProvider and releases it within the
 * same call. The outer draw sets alpha, saves the canvas and applies the matrix, then gives the
 * RenderContext to the effect chain, drawing it directly when there is no chain or the chain
 * returns false.
 */
package imagelayer;

import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Matrix;
import com.alvaza.graphics.Paint;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.BelveZaInfo;
import com.alvaza.models.internal.LayerInfoImpl;

import compose.ComposeContext;
import compose.ResourceProvider.Resource;
import compose.ResourceRequest;
import content.Resources.BitmapResource;
import content.Resources.GroupResource;
import render.RenderContext;
import timeline.CanvasState;
import util.ColorUtils2;

/**
 * 图片图层，绘制位图或 MGroup 资源
 */
public class ImageLayer extends BaseLayer {
    public RenderContext layerDrawer;
    /**
     * Shared across frames: draw overwrites its alpha on every call before passing it to the
     * effect chain or the drawer.
     */
    public final Paint paint = new Paint(3);
    public final String tag = "ImageLayer";
    /**
     * Set once in the constructor; they size the bitmap destination rect, the callback box and the
     * reported bounds.
     */
    public final int width;
    public final int height;

    public ImageLayer(ComposeContext composeContext, LayerData layerModel) {
        super(composeContext, layerModel);
        // The entry found under the ref id is cast to ResourceRequest; a missing entry gives null
        // and selects the source-size fallback, so a 200x100 request yields width 200 and height
        // 100.
        ResourceRequest request = (ResourceRequest) layerModel.getSource().getResources().get(layerModel.getRefId());
        if(request != null) {
            width = request.getWidth();
            height = request.getHeight();
        }else{
            width = layerModel.getSource().getSize().width();
            height = layerModel.getSource().getSize().height();
        }
        // Must run after width and height are assigned, because the RenderContext is constructed
        // with them.
        createDrawer();
    }

    /**
     * Each returned resource must be released by the caller; every caller here does so after use.
     */
    public final Resource loadResource() {
        String refId = layerModel.getRefId();
        return resourceProvider.get(refId);
    }

    public final void createDrawer() {
        layerDrawer = new RenderContext(layerModel.getSource().getSize(), width, height) {

            // Reused for every bitmap draw instead of allocating a rect per frame.
            public final Rect bounds = new Rect();

            @Override
            public boolean draw(Canvas canvas, Paint paint) {
                // Returns false only for a null resource or an unsupported resource type; other
                // outcomes report true.
                Resource resource = loadResource();
                if (resource == null) {
                    LogUtil.w(tag, "onDraw: resource is null ," + ImageLayer.this.toString());
                    return false;
                }
                try {
                    // 图层回调优先绘制，返回 true 时不再绘制资源本身
                    BelveZaInfo.LayerInfo param = resource.getLayerInfo();
                    if (param != null) {
                        BelveZaInfo.LayerCallBack callBack = ((LayerInfoImpl) param).getCallBack();
                        if (callBack != null) {
                            CanvasState state = CanvasState.wrap(canvas);
                            try {
                                // A true result skips drawing the resource itself; the state is
                                // closed either way, and the outer finally still releases the
                                // resource.
                                if (callBack.onDraw(state, param, ImageLayer.this.width, ImageLayer.this.height, null)) {
                                    return true;
                                }
                            } finally {
                                state.close();
                            }
                        }
                    }
                    if (resource instanceof BitmapResource) {
                        BitmapEx bmp = ((BitmapResource) resource).getContent();
                        if (bmp != null) {
                            // Holding the bitmap's monitor keeps the recycled check and the draw
                            // together against any code that recycles it under the same lock.
                            synchronized (bmp) {
                                if (!bmp.isRecycled()) {
                                    bounds.set(0, 0, ImageLayer.this.width, ImageLayer.this.height);
                                    // A null source rect draws the whole bitmap, scaled into the
                                    // width-by-height box.
                                    canvas.drawBitmap(bmp, null, bounds, paint);
                                } else {
                                    LogUtil.w(tag, "onDraw: isRecycled!");
                                }
                            }
                        } else {
                            LogUtil.w(tag, "onDraw: bmp: " + resource);
                        }
                        // True is returned even for a null or recycled bitmap, so the caller does
                        // not fall back to another drawing path.
                        return true;
                    }
                    if (resource instanceof GroupResource) {
                        canvas.drawMGroupLayer((MGroup) resource.getContent(), ImageLayer.this.width, ImageLayer.this.height, paint);
                    } else {
                        LogUtil.w(tag, "onDraw: other ");
                        return false;
                    }
                    return true;
                } finally {
                    resource.release();
                }
            }

            @Override
            public boolean drawMesh(Canvas canvas, int meshWidth, int meshHeight, float[] verts, Paint paint) {
                Resource resource = loadResource();
                if (resource == null) {
                    LogUtil.w(tag, "onDrawMesh: resource is null, " + ImageLayer.this.toString());
                    return false;
                }

                try {
                    if (resource instanceof BitmapResource) {
                        BitmapEx bmp = ((BitmapResource) resource).getContent();
                        if (bmp != null) {
                            synchronized (bmp) {
                                if (!bmp.isRecycled()) {
                                    // The vertices are read from offset 0, and no colour array is
                                    // passed.
                                    canvas.drawBitmapMesh(bmp, meshWidth, meshHeight, verts, 0, null, 0, paint);
                                } else {
                                    LogUtil.w(tag, "onDrawMesh: isRecycled!");
                                }
                            }
                        } else {
                            LogUtil.w(tag, "onDrawMesh: bmp: " + resource);
                        }
                        return true;
                    }
                    if (resource instanceof GroupResource) {
                        canvas.drawMGroupLayerMesh((MGroup) resource.getContent(), 0, 0, meshWidth, meshHeight, verts, 0, null, 0, paint);
                    } else {
                        LogUtil.w(tag, "onDrawMesh: other ");
                        return false;
                    }

                    return true;
                } finally {
                    resource.release();
                }
            }

            @Override
            public void recycle() {

            }
        };
    }

    @Override
    public void updateBounds(RectF outBounds, Matrix outTransform, boolean mask) {
        // Super runs first; when the resource is missing, outBounds keeps whatever super set.
        super.updateBounds(outBounds, outTransform, mask);
        Resource resource = loadResource();
        if (resource != null) {
            // With width 200 and a scale of 2 the box is 400 wide before layerMatrix maps it into
            // layer space.
            outBounds.set(0, 0, width * ColorUtils2.getScale(), height * ColorUtils2.getScale());
            layerMatrix.mapRect(outBounds);
            resource.release();

        }
    }

    @Override
    public void draw(Canvas canvas, Matrix drawMatrix, int alpha) {
        paint.setAlpha(alpha);
        // Loaded here only to choose the save type, and held until the finally, so it stays
        // acquired while layerDrawer loads it again.
        Resource resource = loadResource();
        // Group content goes into an offscreen layer the size of the canvas so it composites as
        // one unit; bitmaps use a plain save, and the single restore below pops either.
        if (resource instanceof GroupResource) {
            canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null);
        } else {
            canvas.save();
        }
        canvas.concat(drawMatrix);
        try {
            // When the effect chain reports it did not draw, the plain drawer renders the layer
            // instead.
            if (effectChain == null || !effectChain.draw(canvas, layerDrawer, paint)) {
                layerDrawer.draw(canvas, paint);
            }
        } finally {
            canvas.restore();
            if (resource != null) {
                resource.release();
            }
        }
    }

    @Override
    public String toString() {
        return "ImageLayer{" +
                "layerModel.getRefId() =" + layerModel.getRefId() +
                " ,hashCode()=" + hashCode() +
                " dst:" + width + "*" + height +
                '}';
    }
}
