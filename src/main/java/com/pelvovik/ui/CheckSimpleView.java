/*
 * An ImageView that paints its drawable through a BitmapShader into a drawableWidth by
 * drawableHeight area at the top-left, then adds at most one badge. That badge is a loading
 * drawable centered in that area, a checked mark at the bottom-right, or a point at the
 * bottom-right when belong and drawDots are both set. Each image setter turns the drawable into a
 * bitmap and calls updateShader, which rebuilds the shader, paints and offset matrix from the
 * current view size. onDraw never calls the superclass, so the normal ImageView drawing is
 * replaced, and it converts the drawable and rebuilds the shader again on every frame.
 */
package com.pelvovik.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelvovik.R;

@SuppressLint("AppCompatCustomView")
public class CheckSimpleView extends ImageView {
    // -- static
    public static final ScaleType CENTER_CROP_TYPE = ScaleType.CENTER_CROP;
    /**
     * Used only for the 1x1 bitmap made from a ColorDrawable.
     */
    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    // -- static end

    // -- variable
    public final RectF imageRect = new RectF();
    public final RectF viewRect = new RectF();
    public final Matrix matrix = new Matrix();
    public final Paint bitmapPaint = new Paint();
    public final Paint borderPaint = new Paint();
    public int borderColor = Color.BLACK;
    public int borderWidth = 0;
    public BitmapShader shader;
    public int viewWidth;
    public int viewHeight;

    /**
     * ready stays false until the attribute constructor finishes. updateShader calls before then
     * only set pendingSetup.
     */
    public boolean ready;
    public boolean pendingSetup;
    //是否正在加载
    public boolean loading = false;
    public int loadingLevel = 0;
    public Drawable loadingDrawable;
    // -- variable end
    // 默认图片的宽高
    public int drawableWidth;
    public int drawableHeight;

    public CheckSimpleView(Context context) {
        this(context, null);
    }

    public CheckSimpleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckSimpleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The superclass setter is called directly because this class's own override only checks
        // the type and does not store it.
        super.setScaleType(CENTER_CROP_TYPE);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.vemultitrack_CircleAnimationView, defStyle, 0);
        // Border width and color are fixed here; the only attribute read is loadingSrc. A border
        // of 0 makes imageRect equal to the view bounds.
        borderWidth = 0;
        borderColor = Color.BLACK;
        loadingDrawable = typedArray.getDrawable(R.styleable.vemultitrack_CircleAnimationView_loadingSrc);
        typedArray.recycle();
        drawableWidth = (int) getResources().getDimension(R.dimen.dimen_30);
        drawableHeight = (int) getResources().getDimension(R.dimen.dimen_30);
        ready = true;
        checkedDrawable = getResources().getDrawable(R.drawable.bottom_item_checked);
        pointDrawable = getResources().getDrawable(R.drawable.prompt_point);
        // Any updateShader request made while ready was false is carried out here, once the
        // drawable sizes and badges are loaded.
        if (pendingSetup) {
            updateShader();
            pendingSetup = false;
        }
    }

    public Bitmap bitmap;
    //勾选
    public boolean checked;
    public Drawable checkedDrawable;
    public Drawable pointDrawable;
    //是否属于该分类及其子类
    public boolean belong;

    /**
     * A BitmapDrawable yields its own bitmap at its own size; any other drawable is drawn into a
     * new drawableWidth by drawableHeight bitmap. A ColorDrawable gets a 1x1 bitmap, and because
     * the shader uses CLAMP that single pixel fills the whole area. Running out of memory returns
     * null.
     */
    public final Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            } else {
                // Opaque drawables use RGB_565, with no alpha channel; all others keep ARGB_8888.
                bitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawableWidth, drawableHeight);
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public final void updateShader() {
        if (!ready) {
            pendingSetup = true;
            return;
        }
        // With no bitmap, the previous shader and paints stay in place, so a failed conversion
        // keeps showing the last image.
        if (null == bitmap) {
            return;
        }
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        // The view size is read here, so this must run after layout; onSizeChanged calls it again
        // when the size changes.
        viewHeight = getHeight();
        viewWidth = getWidth();
        viewRect.set(0, 0, getWidth(), getHeight());
        imageRect.set(borderWidth, borderWidth,
                viewRect.width() - borderWidth, viewRect.height() - borderWidth);
        updateMatrix();
        invalidate();
    }

    public final void updateMatrix() {
        matrix.set(null);

        float scale;
        float dx = 0, dy = 0;

        // The scale is found by comparing the view's aspect ratio with imageRect's, not from the
        // bitmap size. With a border of 0 both are the same: a 100x100 view gives 100*100 >
        // 100*100 as false, so scale 1 and dy 0, which is an identity matrix.
        if (viewWidth * imageRect.height() > imageRect.width() * viewHeight) {
            scale = imageRect.height() / (float) viewHeight;
            dx = (imageRect.width() - viewWidth * scale) * 0.5f;
        } else {
            scale = imageRect.width() / (float) viewWidth;
            dy = (imageRect.height() - viewHeight * scale) * 0.5f;
        }

        matrix.setScale(scale, scale);

        // The centering offset is rounded to the nearest whole pixel with +0.5 before the cast,
        // then shifted by the border width.
        matrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
        shader.setLocalMatrix(matrix);
    }

    @Override
    public ScaleType getScaleType() {
        return CENTER_CROP_TYPE;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any other scale type throws; CENTER_CROP is accepted but not stored again, since the
        // constructor already set it.
        if (scaleType != CENTER_CROP_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // getDrawable returns the drawable that the superclass has just loaded for resId.
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    /**
     * 是否已在加载
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * 设置为加载状态
     */
    public void setLoading() {
        // This does not invalidate, so the loading badge appears only on the next redraw started
        // elsewhere.
        this.loading = true;
    }

    /**
     * 取消加载
     */
    public void cancelLoading() {
        loading = false;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable bitDrawable = getDrawable();
        if (bitDrawable != null) {
            // The checked mark's top-left corner is placed so its intrinsic size ends at the
            // view's bottom-right. With no drawable set, nothing at all is drawn, badges included.
            int right = getWidth() - checkedDrawable.getIntrinsicWidth();
            int bootom = getHeight() - checkedDrawable.getIntrinsicHeight();
            bitmap = toBitmap(bitDrawable);
            if (bitmap != null) {
                updateShader();
            }
            // The image fills only the fixed top-left area, whatever size the view is.
            canvas.drawRect(0, 0, drawableWidth, drawableHeight, bitmapPaint);
            if (loading && loadingDrawable != null) {
                //获取中...
                int left = (drawableWidth - loadingDrawable.getIntrinsicWidth()) / 2;
                int top = (drawableHeight - loadingDrawable.getIntrinsicHeight()) / 2;
                loadingDrawable.setBounds(left, top, left + loadingDrawable.getIntrinsicWidth(), top + loadingDrawable.getIntrinsicHeight());
                loadingDrawable.draw(canvas);
                // Drawable levels run from 0 to 10000, so 100 frames cover the full range;
                // loadingLevel is never reset in this class.
                loadingDrawable.setLevel(loadingLevel += 100);
            } else if (isChecked()) {
                checkedDrawable.setBounds(right, bootom, right + checkedDrawable.getIntrinsicWidth(), bootom + checkedDrawable.getIntrinsicHeight());
                checkedDrawable.draw(canvas);
            } else if (belong && drawDots) {
                pointDrawable.setBounds(getWidth() - pointDrawable.getIntrinsicWidth(),
                        getHeight() - pointDrawable.getIntrinsicHeight(), getWidth(), getHeight());
                pointDrawable.draw(canvas);
            }

        }
    }


    /**
     * 是否是选中状态
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Like setBelong and setIsDrawDots, this only stores the flag, and the badge changes on
        // the next redraw.
        this.checked = checked;
    }

    /**
     * @param b 属于详细分类
     */
    public void setBelong(boolean b) {
        this.belong = b;
    }

    /** Whether a sort that holds the checked item shows its point (on by default). */
    public boolean drawDots = true;

    public void setIsDrawDots(boolean b) {
        this.drawDots = b;
    }
}
