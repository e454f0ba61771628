/*
 * Plain stand-in for the engine's caption text renderer (a view that lays out and draws caption
 * text, its background frames and flower styles), which is not in the tree. Written from its
 * callers: it keeps the text, style and placement they set and reports them back; the captured
 * bitmap is blank at the laid-out size.
 */
package render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.view.View;

import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.FrameInfo;
import com.alvaza.models.caption.TimeArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the view bounds are derived: they come from center, showRect and disf through
 * placeAtCenter, and rotate only affects getListPoint. Every other setter just records a value.
 */
public class RenderState extends View {

    public enum RenderStateType {
        STATE_PREVIEW, STATE_SAVE, STATE_SAVE_TEXT, STATE_SAVE_BG
    }

    private CharSequence text;
    private int textColor;
    private int textColorAlpha;
    private int strokeColor;
    private int textStrokeAlpha;
    private float textStrokeWidth;
    private String fontPath;
    private boolean bold;
    private boolean italic;
    private boolean shadow;
    private int shadowColor;
    private float shadowWidth;
    private int bgColor;
    private boolean flower;
    /**
     * Starts at 1, so bounds equal the show rect's size until setDisf or scaleBy changes it.
     */
    private float disf = 1f;
    private float rotate;
    private Layout.Alignment alignment;
    /**
     * center and showRect are private copies filled with set, so later changes to the caller's
     * objects do not move this view.
     */
    private final Point center = new Point();
    private final Rect showRect = new Rect();
    /**
     * Stored and returned only; no method here branches on it.
     */
    private RenderStateType saveState = RenderStateType.STATE_PREVIEW;

    public RenderState(Context context, int id, String text, int textColor, String fontPath, float styleDisf,
                       Point parentSize, Point center, int fontSize, int strokeColor, String bgPath, int type,
                       RectF textRectF, boolean stretch, boolean onlyOne, ArrayList<FrameInfo> frameList,
                       ArrayList<TimeArray> timeArrays, CaptionObject.CaptionType captionType, PointF centerF,
                       RectF ninePatch, Layout.Alignment alignment, Rect showRect, int textColorAlpha,
                       int textStrokeAlpha, float textStrokeWidth, boolean bold, boolean italic, boolean shadow,
                       int shadowColor, float shadowWidth, int bgColor, boolean autoWrap, int flags) {
        // The bounds depend only on center and showRect at the current disf; the other layout
        // arguments do not feed them.
        super(context);
        setId(id);
        this.text = text;
        this.textColor = textColor;
        this.fontPath = fontPath;
        this.strokeColor = strokeColor;
        this.alignment = alignment;
        this.textColorAlpha = textColorAlpha;
        this.textStrokeAlpha = textStrokeAlpha;
        this.textStrokeWidth = textStrokeWidth;
        this.bold = bold;
        this.italic = italic;
        this.shadow = shadow;
        this.shadowColor = shadowColor;
        this.shadowWidth = shadowWidth;
        this.bgColor = bgColor;
        // A null center leaves the centre at (0,0), and a null showRect leaves a zero-size box.
        if (center != null) {
            this.center.set(center.x, center.y);
        }
        if (showRect != null) {
            this.showRect.set(showRect);
        }
        placeAtCenter();
    }

    public void applyLayout(int type, RectF textRectF, ArrayList<FrameInfo> frameList, ArrayList<TimeArray> timeArrays,
                            boolean stretch, boolean onlyOne, PointF centerF, RectF ninePatch, Rect showRect,
                            float styleDisf, boolean autoWrap, int flags) {
        // Only a new show rect changes the size; the box stays centred on the current centre
        // point.
        if (showRect != null) {
            this.showRect.set(showRect);
        }
        placeAtCenter();
    }

    /**
     * The view's bounds: the show rect's size scaled by disf, centred on the centre point.
     */
    private void placeAtCenter() {
        // Example: show rect 200x100, disf 1.5, centre (500,300) gives w=300, h=150, left=350,
        // top=225, right=650, bottom=375.
        int w = Math.round(showRect.width() * disf);
        int h = Math.round(showRect.height() * disf);
        setLeft(center.x - w / 2);
        setTop(center.y - h / 2);
        // Right is left plus w, not centre plus w/2, so odd sizes keep their exact width. Example:
        // w=301 gives left cx-150 and right cx+151.
        setRight(center.x - w / 2 + w);
        setBottom(center.y - h / 2 + h);
    }

    public void setSaveState(RenderStateType state) {
        saveState = state;
    }

    public RenderStateType getSaveState() {
        return saveState;
    }

    public void setInputText(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }

    public void setTextAlginTypeInvalidate(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setInputTextColor(int color) {
        textColor = color;
    }

    public void setInputTextColorAlpha(int alpha) {
        textColorAlpha = alpha;
    }

    public void setInputTextStrokeAlpha(int alpha) {
        textStrokeAlpha = alpha;
    }

    public void setInputTextStrokeWidth(float width) {
        textStrokeWidth = width;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setTTFLocal(String path) {
        fontPath = path;
    }

    public String getTTFlocal() {
        return fontPath;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public void setShadowColor(int color) {
        shadowColor = color;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowWidth(float width) {
        shadowWidth = width;
    }

    public void setBGColor(int color) {
        bgColor = color;
    }

    public void setFlower(boolean flower) {
        this.flower = flower;
    }

    public void setFlowerColor(int color) {
    }

    public void setFlowerStyle(int[] textColors, float[] position, Bitmap bitmap, int centerColor, int outermostColor,
                               boolean blurMask, boolean background, int bgColor, int bgStrokeColor, int bgNum,
                               float[] bgDistance) {
        flower = true;
    }

    public void setDisf(float disf) {
        this.disf = disf;
        // Bounds are recomputed at once, so getListPoint and captureBitmap see the new size.
        placeAtCenter();
    }

    public float getDisf() {
        return disf;
    }

    public void setCenterUpdate(Point point) {
        // A null point is ignored and leaves the bounds as they were.
        if (point != null) {
            center.set(point.x, point.y);
            placeAtCenter();
        }
    }

    public void setRotateInvalidate(float rotate) {
        // Changes no bounds; it only turns the corners that getListPoint returns.
        this.rotate = rotate;
    }

    public void moveBy(int dx, int dy) {
        // Shifts the centre, so the box moves by dx, dy and keeps its size.
        center.offset(dx, dy);
        placeAtCenter();
    }

    public void scaleBy(float by) {
        // The scale is relative and compounds. Example: disf 1.5 with by 0.2 gives 1.8; two steps
        // of 0.1 from 1 give 1.21; by -1 gives a zero-size box.
        setDisf(disf * (1 + by));
    }

    /**
     * The four corners of the laid-out box, rotated about its centre.
     */
    public List<PointF> getListPoint() {
        List<PointF> points = new ArrayList<>();
        // Corners run top-left, top-right, bottom-right, bottom-left, which is clockwise on screen
        // because y grows downwards.
        float[] xs = {getLeft(), getRight(), getRight(), getLeft()};
        float[] ys = {getTop(), getTop(), getBottom(), getBottom()};
        // rotate is in degrees. Example: at 90, a corner at dx=100, dy=-50 maps to (cx+50,
        // cy+100).
        double rad = Math.toRadians(rotate);
        for (int i = 0; i < 4; i++) {
            float dx = xs[i] - center.x;
            float dy = ys[i] - center.y;
            points.add(new PointF((float) (center.x + dx * Math.cos(rad) - dy * Math.sin(rad)),
                    (float) (center.y + dx * Math.sin(rad) + dy * Math.cos(rad))));
        }
        return points;
    }

    public Bitmap captureBitmap(Rect offsets) {
        // Sizes are clamped to at least 1 because Bitmap.createBitmap throws for zero or negative
        // sizes. offsets receives the bitmap's own rectangle at origin 0,0.
        int w = Math.max(1, getRight() - getLeft());
        int h = Math.max(1, getBottom() - getTop());
        if (offsets != null) {
            offsets.set(0, 0, w, h);
        }
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    public void recycle() {
    }
}
