/*
 * Models a caption on a video timeline: its text and style, its position, its time range and its
 * background frames. It also hosts a live RenderState view while the user edits the caption.
 * Positions are kept as fractions of the word layout (centerPointF, mShowRectF, mDisplayRectF) and
 * turned into pixels with mParentSize or the layout's current size. The editing cycle is
 * editCaptionMode, then setters and offset calls that forward to mView, then quitEditCaptionMode.
 * That last call copies the view's state back and may call apply, which renders to bitmaps,
 * rebuilds the CaptionLiteObject children and, once isApplyEd is set, pushes them to the
 * BaseVirtual through updateCaption. Parcel support writes a tagged, versioned block ahead of a
 * fixed older field layout.
 */
package com.alvaza.models.caption;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.alvaza.BaseVirtual;
import com.alvaza.BaseVirtualView;
import com.alvaza.annotation.Keep;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.Pip;
import com.alvaza.models.internal.ModelBase;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import timeline.CoreConfigStore;
import render.RenderState;

/**
 * 字幕对象，已过时
 */
@Deprecated
@Keep
public class CaptionObject extends ModelBase implements Pip, Parcelable {
    private static final String TAG = "CaptionObject";
    /**
     * Alignment codes for mTextAlign. setTextAlignment clamps any input into 0..2, and
     * getAlignment maps 0 to ALIGN_NORMAL, 2 to ALIGN_OPPOSITE and anything else to ALIGN_CENTER.
     */
    public static final int TEXT_ALIGNMENT_LEFT = 0;
    public static final int TEXT_ALIGNMENT_CENTER = 1;

    /**
     * setShowRectF checks its derived scale against this range and MAX_SCALE; a value outside them
     * leaves the scale and the children unchanged.
     */
    public final static float MIN_SCALE = 0.35f;//最小缩放比例
    public final static float MAX_SCALE = 10.8f;//最大缩放比例
    public static final int TEXT_ALIGNMENT_RIGHT = 2;

    /**
     * Rendered children built by apply. With several frames the frame-sequence child is first and
     * the text image last; with one frame there is a single rendered child. The list is empty
     * before apply and after recycle.
     */
    private ArrayList<CaptionLiteObject> list;
    /**
     * Timeline range in the same units the children use; setTimelineRange keeps every child in
     * step, and createSubObject stamps it on each new child.
     */
    private float mStartTimeline;
    private float mEndTimeline;

    @Deprecated
    private transient int mTextHeight;

    @Deprecated
    private transient PointF mAnchorPoint;
    private String mText;
    private transient CharSequence mCharSequence;
    @Deprecated
    private transient Point mBasePoint;//放文字的参考点 用于区分文字放在预览窗口的位置
    /**
     * Pixel width and height of the reference layout, taken from the word layout in
     * setVirtualVideo. Normalized centers and rects are multiplied by these values to get pixel
     * positions.
     */
    private int[] mParentSize = new int[2];
    /**
     * Caption center as fractions of the parent size, starting at (0.5, 0.5). offSetCenter adds to
     * it without clamping.
     */
    private float[] centerPointF;
    @Deprecated
    private transient int pid;
    /**
     * Last known zoom; while a view exists, getScale overwrites it with the view's disf before
     * returning it.
     */
    private float mScale;
    /**
     * Once set, by apply or by moving a live view, applyParams takes the center from mDisplayRectF
     * instead of from the centre of mShowRectF.
     */
    private boolean isMoved;
    /**
     * Set at the end of apply; updateCaption sends nothing to the virtual video while it is false.
     */
    private boolean isApplyEd;
    private float mRotateCaption;
    /**
     * Show area as fractions of the layout, replaced by setFrameArray; the constructor default is
     * (0.3, 0.3, 0.6, 0.7).
     */
    private RectF mShowRectF;//位置
    /**
     * Pixel version of mShowRectF. applyParams recomputes it from the word layout size, and the
     * constructor seeds it against a 640-pixel square.
     */
    private Rect mShowRect;//单个view的位置 供RenderState专用
    private transient int mOutVideoWidth;//如果传入的值与 预览窗口比例不一致则需要保存预览窗口的大小 用于计算出正式窗口的比例
    private transient int mOutVideoHeight;//如果传入的值与 预览窗口比例不一致则需要保存预览窗口的大小 用于计算出正式窗口的比例
    /**
     * Normalized bounds of the caption as last rendered or displayed. saveDisplay, draw2PNG and
     * updateDisplayRectF write it.
     */
    private RectF mDisplayRectF;//程序内的位置缓存

    private boolean mBold;//值是否为粗体
    private boolean mItalic;//值是否为斜体
    private boolean mIsShadow;// 是否显示阴影
    private String mFontPath;
    private boolean mBackground;//是否显示文字背景
    private boolean mFlower;
    private boolean mBlurMask;//花字是否需要渐变蒙版
    @Deprecated
    private transient Rect mTextRect;// 文字的区域
    private int mTextAlign;//对齐的方式

    private int mTextColor;//文字颜色
    private int mTextColorAlpha;//文字颜色透明度
    private int mTextStrokeAlpha;//文字描边透明度
    private float mTextStrokeWidth;//文字描边宽度
    private int mStrokeColor;//文字描边颜色

    private float[] mBgDistance;

    private int mShadowColor;//阴影颜色
    private float mShadowWidth; // 阴影宽度
    private int mBGColor; // 背景颜色
    private int mFlowerTextColor[];//花字配置的颜色
    private int mBgColor; // 背景颜色
    private int mBgStrokeColor;//背景描边颜色
    private int mBgNum;//背景总数量
    private float[] mPosition;//花字的位置
    private int mCenterColor;//中心颜色
    private int mOutermostColor;//最外层颜色

    private boolean bAutoWrap; // 是否自动换行
    /**
     * Text area inside the show rect as fractions 0..1; the default leaves a 1% margin on each
     * side.
     */
    private RectF mTextRectF = new RectF(0.01f, 0.01f, 0.99f, 0.99f);//文字的区域


    /**
     * Font style code from setFrameArray's fontStyle, passed unchanged to RenderState.
     */
    private int type = 0;

    private float mFontSize;
    @Deprecated
    private float mScaleCaption;
    @Deprecated
    private transient SparseArray<FrameInfo> frameArray = new SparseArray<>();//背景图片组
    /**
     * Background frames in ascending key order as built by setFrameArray. Its size picks the
     * branch apply takes.
     */
    private ArrayList<FrameInfo> frameList = new ArrayList<>();

    private ArrayList<TimeArray> timeArrays = new ArrayList<>();
    /**
     * lashen and onlyone come from setFrameArray's isStretch and isOne; setFrameArray only accepts
     * lashen true together with a non-empty nine-patch rect.
     */
    private boolean lashen = false;
    private boolean onlyone = false;
    /**
     * Pixel center, equal to mParentSize times centerPointF, that is handed to the live view.
     */
    private Point mImageCenterPoint;
    private CaptionAnimation mImageAnim;
    private CaptionAnimation mTextAnim;
    /**
     * Point list saved from the last RenderState, by draw2PNG or quitEditCaptionMode. getListPoint
     * serves it when no view exists.
     */
    private List<PointF> mBackupListPointF;
    private List<AnimationObject> mAnimationObjectList;    // 文字动画
    /**
     * Runtime links that are never parcelled. mView is non-null only between editCaptionMode and
     * quitEditCaptionMode.
     */
    private transient BaseVirtual mVirtualVideo;
    private transient BaseVirtualView mPlayer;
    private transient RenderState mView;
    private CaptionType mCaptionType = CaptionType.sub;
    private transient Bitmap mBitmap;
    private transient boolean mOwnBitmap;//位图是否由本对象解码
    private boolean mIsEdit = false;
    private RectF mNinePitchF;

    private String mBgPath; // 九宫格背景
    @Deprecated
    private transient Rect mNinePitch = new Rect(1, 1, 2, 2);//拉伸信息的区域
    private transient Object mTag;

    /**
     * Returns 0 when there is no player or no word layout. An Android view that has not been laid
     * out yet also reports 0, so results scaled by this size collapse to 0.
     */
    private int getWordLayoutHeight() {
        if (mPlayer != null) {
            View view = mPlayer.getWordLayout();
            if (view != null) {
                return view.getHeight();
            }
        }
        return 0;
    }

    private int getWordLayoutWidth() {
        if (mPlayer != null) {
            View view = mPlayer.getWordLayout();
            if (view != null) {
                return view.getWidth();
            }
        }
        return 0;
    }

    /**
     * 草稿箱功能
     */
    public void moveToDraft(String dir) {
        // Each child is replaced in place by what its own moveToDraft returns, so list positions,
        // and with them the image and text roles, are kept.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            CaptionLiteObject captionLiteObject = list.get(i);
            String path = captionLiteObject.getPath();
            CaptionLiteObject moveCaptionLiteObject = captionLiteObject.moveToDraft(dir);
            list.set(i, moveCaptionLiteObject);
            // The old file is deleted only when it had a path and the moved child now points
            // somewhere else. A child that moved to the same path keeps its file.
            if (!TextUtils.isEmpty(path)) {
                if (moveCaptionLiteObject != null && !path.equals(moveCaptionLiteObject.getPath())) {
                    FileUtils.deleteAll(path);
                }
            }
        }
    }

    private float getFontSize() {
        return mFontSize;
    }

    /**
     * Null or empty input is ignored. Otherwise the display rect is replaced and the center
     * follows its middle, for example (0.2,0.2,0.6,0.4) gives the center (0.4,0.3).
     */
    public void updateDisplayRectF(RectF rectF) {
        if (rectF == null || rectF.isEmpty())
            return;
        mDisplayRectF.set(rectF);
        setCenter(new PointF(rectF.centerX(), rectF.centerY()));
    }

    /**
     * Maps a pixel rect into normalized output coordinates when the output video's aspect ratio
     * differs from the layout (w, h). The layout is fitted inside the output frame and centred,
     * and the rect is shifted by the margin. Example: output 1280x720 and layout 720x720 give
     * scaleX 1280, scaleY 720 and x = 280, so a rect with left 100 becomes 380/1280.
     */
    private void initExpadding(RectF temRect, Rect tRect, float w, float h, RectF dRect) {
        // The output size is taken lazily from the player preview when setNewPreviewSize has not
        // supplied it, so this needs mPlayer to be non-null.
        if (mOutVideoWidth == 0 || mOutVideoHeight == 0) {
            mOutVideoWidth = mPlayer.getPreviewWidth();
            mOutVideoHeight = mPlayer.getPreviewHeight();
        }
        float outRatio = mOutVideoWidth / (mOutVideoHeight + 0f);
        if (outRatio == w / (h + 0f))
            temRect.set(dRect);
        else {
            int x = 0, y = 0;
            float scaleX = 0, scaleY = 0;
            // Whichever axis of the layout fills more of the output becomes the full axis of the
            // frame, and the other axis is derived from outRatio.
            if (w / (mOutVideoWidth + 0f) >= h / (mOutVideoHeight + 0f)) {
                scaleX = w;
                scaleY = w / outRatio;
            } else {
                scaleY = h;
                scaleX = h * outRatio;
            }
            x = (int) ((scaleX - w) / 2);
            y = (int) ((scaleY - h) / 2);

            // No positive margin on either axis means the frames coincide, and the already
            // normalized dRect is used as is.
            if (x <= 0 && y <= 0)
                temRect.set(dRect);
            else {
                Rect rect = new Rect(tRect);
                rect.left += x;
                rect.right += x;
                rect.top += y;
                rect.bottom += y;
                // Divides by the fitted frame size, not by the layout size, so the result is
                // relative to the output video.
                temRect.set(rect.left / scaleX, rect.top / scaleY, rect.right / scaleX, rect.bottom / scaleY);
            }
        }
    }

    /**
     * @param backupListPointF 备份的点位列表
     */
    public void updatePointFList(List<PointF> backupListPointF) {
        // Stores the caller's list itself; later changes the caller makes to it show through
        // getListPoint.
        this.mBackupListPointF = backupListPointF;
    }

    /**
     * @param bmp               图片
     * @param rect              单个view在父视图中的区域
     * @param isT               是否普通文字 true为文字
     * @param w
     * @param h
     * @param viewRect          单个view所在的位置
     */
    private CaptionLiteObject createSubObject(Bitmap bmp, Rect rect, boolean isT, float w, float h, RectF
            viewRect) {
        // The image is capped to 1440 before encoding. Both the scaled copy and the original are
        // recycled below, so the caller's bitmap must not be used after this call.
        Bitmap dbp = BitmapUtils.scaleBitmap(bmp, 1440);//限制图片的宽和高度
        byte[] src = BitmapUtils.bitmap2Bytes(dbp);//转化为byte[]
        CaptionLiteObject captionLiteObject = new CaptionLiteObject(src, dbp.getWidth(), dbp.getHeight());
        captionLiteObject.setTimelineRange(getTimelineStart(), getTimelineEnd());
        if (dbp != bmp)
            dbp.recycle();
        bmp.recycle();
        RectF rectF = new RectF();
        // Only the expanding fit mode needs the aspect-ratio correction; in every other mode the
        // normalized view rect is used directly.
        if (mPlayer != null && mPlayer.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
            initExpadding(rectF, rect, w, h, viewRect);
        } else
            rectF.set(viewRect);
        // Text children get the text animation and all other children get the image animation,
        // matching what setTextAnim and setImageAnim update.
        if (isT)
            captionLiteObject.setCaptionAnimation(mTextAnim);
        else
            captionLiteObject.setCaptionAnimation(mImageAnim);

        captionLiteObject.setShowRectF(rectF);
        // The child stores the negated, rounded rotation; for example 30.6 becomes -31.
        captionLiteObject.setAngle(-Math.round(mRotateCaption));
        return captionLiteObject;
    }

    /**
     * Renders the caption once with a temporary RenderState that is configured like the live view
     * in editCaptionMode. It records the rendered bounds in mDisplayRectF, captures the bitmap,
     * and wraps it with createSubObject. point is the pixel center, and w and h are the parent
     * size used for normalizing.
     */
    private CaptionLiteObject draw2PNG(Point point, float scale, RenderState.RenderStateType typeS, float w, float h) {
        int[] size = {mParentSize[0], mParentSize[1]};//最大的参考系尺寸  为了知道当前大小和参考系大小的比例
        RenderState renderState = new RenderState(CoreConfigStore.getContext(), 0, getText(), getTextColor(), getFontFilePath(), mStyleDisf,
                new Point(size[0], size[1]), new Point(point), (int) getFontSize(),
                mStrokeColor, mBgPath, type, mTextRectF, lashen, onlyone, frameList, timeArrays, mCaptionType,
                new PointF(centerPointF[0], centerPointF[1])
                , mNinePitchF, getAlignment(), new Rect(mShowRect), mTextColorAlpha, mTextStrokeAlpha, mTextStrokeWidth, mBold,
                mItalic, mIsShadow, mShadowColor, mShadowWidth, mBGColor, bAutoWrap, 0);
        // The save type decides, through isT below, whether the produced child is treated as text
        // or image when its animation is picked.
        renderState.setSaveState(typeS);
        renderState.applyLayout(type, mTextRectF, frameList, timeArrays, lashen, onlyone,
                new PointF(centerPointF[0], centerPointF[1])
                , mNinePitchF, mShowRect, mStyleDisf, bAutoWrap, 0);
        // Text and style are applied after applyLayout, in the same order editCaptionMode uses for
        // the live view, so both render alike.
        updateText(renderState);
        renderState.setTextAlginTypeInvalidate(getAlignment());
        renderState.setInputTextColor(getTextColor());
        renderState.setDisf(scale);
        renderState.setCenterUpdate(point);
        renderState.setRotateInvalidate(getRotateCaption());
        // Flower styling is added only when flower mode is on; otherwise the plain colors apply.
        if (mFlower) {
            renderState.setFlowerStyle(mFlowerTextColor, mPosition, mBitmap, mCenterColor, mOutermostColor, mBlurMask, mBackground, mBgColor, mBgStrokeColor, mBgNum, mBgDistance);
        }

        // The pixel bounds of the render become the normalized display rect, for example left 72
        // in a 720-wide parent gives 0.1.
        Rect rect = new Rect(renderState.getLeft(), renderState.getTop(), renderState.getRight(), renderState.getBottom());
        mDisplayRectF.set(rect.left / w, rect.top / h, rect.right / w, rect.bottom / h);
        boolean isT = typeS == RenderState.RenderStateType.STATE_SAVE_TEXT;
        Rect offSets = new Rect();
        // captureBitmap fills offSets with where the captured image sits relative to those bounds.
        // The point list is read before the state is recycled.
        Bitmap bitmap = renderState.captureBitmap(offSets);
        mBackupListPointF = renderState.getListPoint();
        renderState.recycle();
        int xx = rect.left + offSets.left;
        int xxx = rect.top + offSets.top;
        // The child's rect is the bounds shifted by the offsets and normalized. For example left
        // 100, offset 10 and capture width 200 in a 720 parent give 110/720 to 310/720.
        return createSubObject(bitmap, rect, isT, w, h, new RectF(xx / w, xxx / h, (xx + offSets.width()) / w, (xxx + offSets.height()) / h));
    }

    /**
     * While editing, the view's zoom is the live value and is written back into mScale.
     */
    public float getScale() {
        if (mView != null) {
            mScale = mView.getDisf();
        }

        return mScale;
    }

    /**
     * Stores the zoom and pushes it to the live view, if there is one; rendered children change
     * only on the next apply.
     */
    public void setScale(float scale) {
        this.mScale = scale;
        if (mView != null) {
            mView.setDisf(scale);
        }
    }

    public void setParentSize(int w, int h) {
        mParentSize[0] = w;
        mParentSize[1] = h;
    }

    public Point getParentSize() {
        return new Point(mParentSize[0], mParentSize[1]);
    }

    /**
     * Sets the output size that initExpadding compares against the layout. A zero in either value
     * makes initExpadding refetch both from the player preview.
     */
    public void setNewPreviewSize(int outVideoWidth, int outVideoHeight) {
        this.mOutVideoWidth = outVideoWidth;
        this.mOutVideoHeight = outVideoHeight;
    }

    private Layout.Alignment getAlignment() {
        Layout.Alignment layout = Layout.Alignment.ALIGN_CENTER;
        if (mTextAlign == TEXT_ALIGNMENT_LEFT)
            layout = Layout.Alignment.ALIGN_NORMAL;
        else if (mTextAlign == TEXT_ALIGNMENT_RIGHT)
            layout = Layout.Alignment.ALIGN_OPPOSITE;
        return layout;
    }

    public void bindInternalObject(HashMap<String, List<SEO>> internalObjectMap) {
        this.mBindInternalObject = internalObjectMap;
    }

    private transient HashMap<String, List<SEO>> mBindInternalObject;

    public HashMap<String, List<SEO>> getBindInternalObject() {
        return mBindInternalObject;
    }

    @Override
    public Object getBindObject() {
        return mBindInternalObject;
    }

    /**
     * Returns the first element of the first non-empty list in the map, or null. HashMap iteration
     * order is not defined, so with several keys which list answers is unspecified.
     */
    @Override
    public VisualM getInsertAtImp() {
        VisualM model = null;
        if (mBindInternalObject == null)
            return model;
        for (Map.Entry<String, List<SEO>> entry : mBindInternalObject.entrySet()) {
            List<SEO> temList = entry.getValue();
            if (temList.size() > 0) {
                return temList.get(0);
            }
        }
        return model;
    }

    /**
     * Version written after VER_TAG. The Parcel constructor reads each block under a ver >= n
     * guard from 7 down to 1, so a new field needs a higher number and must be written and read in
     * matching order.
     */
    private final static int VER = 7;
    private final static String VER_TAG = "191224CaptionObj";
    private final static int maxWH = 1440;

    /**
     * Rebuilds the children from scratch; null arguments are skipped, so the list can end with
     * zero, one or two entries.
     */
    private void addSub(CaptionLiteObject image, CaptionLiteObject data) {
        list.clear();
        if (image != null)
            list.add(image);
        if (data != null)
            list.add(data);
    }

    /**
     * Every child receives the same list instance, so later changes to that list reach all of
     * them.
     */
    private void applyAnimList(List<AnimationObject> mAnimationObjectList) {
        if (mAnimationObjectList != null) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setAnimationList(mAnimationObjectList);
            }

        }
    }

    /**
     * Style scale passed to each RenderState; setFrameArray sets it from its disf argument.
     */
    private float mStyleDisf = 1;

    public void updateStyleDisf(float styleDisf) {
        this.mStyleDisf = styleDisf;
    }

    /**
     * @return 获取动画列表
     */
    public List<AnimationObject> getAnimationObjectList() {
        return mAnimationObjectList;
    }

    /**
     * A null list becomes an empty one, so getAnimationObjectList returns non-null after this
     * call; the list is applied to the existing children at once.
     */
    public void setAnimList(List<AnimationObject> aniList) {
        if (aniList == null)
            mAnimationObjectList = new ArrayList<>();
        else
            mAnimationObjectList = aniList;
        applyAnimList(mAnimationObjectList);
    }

    /**
     * Needs a player. Converts the show rect into layout pixels, for example (0.3,0.3,0.6,0.7) on
     * a 1000x500 layout gives (300,150,600,350).
     */
    private void applyParams() {
        if (mPlayer != null) {
            int wordLayoutWidth = getWordLayoutWidth();
            int wordLayoutHeight = getWordLayoutHeight();
            mShowRect = new Rect((int) (mShowRectF.left * wordLayoutWidth), (int) (mShowRectF.top * wordLayoutHeight),
                    (int) (mShowRectF.right * wordLayoutWidth), (int) (mShowRectF.bottom * wordLayoutHeight));
            // After a move or an apply the rendered display rect is the better center; before
            // that, the middle of the show rect is used.
            if (isMoved && mDisplayRectF != null && !mDisplayRectF.isEmpty()) {
                centerPointF[0] = mDisplayRectF.centerX();
                centerPointF[1] = mDisplayRectF.centerY();
            } else {
                centerPointF[0] = mShowRectF.centerX();
                centerPointF[1] = mShowRectF.centerY();
            }
        }
    }

    /**
     * 是否开放编辑和放大标志
     *
     * @return
     */
    public boolean isEdit() {
        return mIsEdit;
    }

    public boolean isLashen() {
        return lashen;
    }

    public ArrayList<CaptionLiteObject> getList() {
        return list;
    }

    public List<PointF> getListPoint() {
        if (mView != null) {
            return mView.getListPoint();
        }
        return mBackupListPointF;
    }

    public RectF getTextRectF() {
        return mTextRectF;
    }

    /**
     * Builds a fresh array keyed by each frame's time; two frames with the same time keep only the
     * later one.
     */
    public SparseArray<FrameInfo> getFrameList() {
        if (frameList != null) {
            SparseArray<FrameInfo> array = new SparseArray<>();
            for (FrameInfo info : frameList) {
                array.put(info.time, info);
            }
            return array;
        }
        return null;
    }

    /**
     * The returned list is a new list holding the same TimeArray objects.
     */
    public ArrayList<TimeArray> getTimeList() {
        if (timeArrays != null) {
            return new ArrayList<>(timeArrays);
        }
        return null;
    }

    public float getTimelineStart() {
        return mStartTimeline;
    }

    public float getTimelineEnd() {
        return mEndTimeline;
    }

    public void setTimelineRange(float start, float end) {
        setTimelineRange(start, end, true);
    }

    /**
     * Does nothing when the range is unchanged. Otherwise it updates the stored range and every
     * child, and pushes to the virtual video only when asked.
     */
    public void setTimelineRange(float start, float end, boolean update2VirtualVideo) {
        if (mStartTimeline != start || mEndTimeline != end) {
            mStartTimeline = start;
            mEndTimeline = end;
            if (list != null) {
                for (int i = 0, size = list.size(); i < size; i++) {
                    list.get(i).setTimelineRange(mStartTimeline, mEndTimeline);
                }
                if (update2VirtualVideo) {
                    updateCaption(mVirtualVideo);
                }
            }
        }
    }

    /**
     * The field keeps its own copy, but the last child receives the caller's object. Only with two
     * or more children is there a separate text child to update.
     */
    public void setTextAnim(CaptionAnimation animation) {
        mTextAnim = animation != null ? new CaptionAnimation(animation) : null;
        int size = list.size();
        if (size >= 2) {
            list.get(size - 1).setCaptionAnimation(animation);
        }
    }

    /**
     * The first child is the image or frame child in both layouts apply can build, so it always
     * takes the image animation.
     */
    public void setImageAnim(CaptionAnimation animation) {
        mImageAnim = animation != null ? new CaptionAnimation(animation) : null;
        if (list.size() >= 1) {
            list.get(0).setCaptionAnimation(animation);
        }
    }

    /**
     * The fields are assigned before the null check, so a call that throws still replaces them.
     * The parent size is then read from the word layout.
     */
    public void setVirtualVideo(BaseVirtual virtualVideo, BaseVirtualView player) throws InvalidArgumentException {
        this.mVirtualVideo = virtualVideo;
        this.mPlayer = player;
        if (virtualVideo == null || player == null) {
            throw new InvalidArgumentException("setVirtualVideo 参数不能为null");
        }
        setParentSize(mPlayer.getWordLayout().getWidth(), mPlayer.getWordLayout().getHeight());
    }

    /**
     * Always records virtualVideo, but sends this caption only after apply has run and while a
     * player is set.
     */
    public void updateCaption(BaseVirtual virtualVideo) {
        this.mVirtualVideo = virtualVideo;
        if (isApplyEd && virtualVideo != null && mPlayer != null) {
            virtualVideo.updateCaption(mPlayer, this);
        }
    }

    /**
     * @throws InvalidArgumentException
     */
    public void apply() throws InvalidArgumentException {
        apply(true);
    }




    /**
     * @throws InvalidArgumentException
     */
    public void apply(boolean apply2VirtualVideo) throws InvalidArgumentException {
        // isMoved is set so that later applyParams calls take the center from the rendered display
        // rect.
        mIsEdit = false;
        isMoved = true;
        int w = mParentSize[0];
        int h = mParentSize[1];
        float scale = getScale();
        // Pixel center from normalized values, for example (0.5,0.5) on a 720x1280 parent gives
        // (360,640).
        Point point = new Point((int) (centerPointF[0] * w), (int) (centerPointF[1] * h));
        CaptionLiteObject image = null;
        CaptionLiteObject data = null;
        int size = frameList.size();
        // Several frames: the text is rendered on its own, and the frames become a separate child
        // that plays them in sequence.
        if (size > 1) {
            image = draw2PNG(point, scale, RenderState.RenderStateType.STATE_SAVE_TEXT, w, h);
            // The frame child starts from the first frame's path and copies the text child's rect,
            // angle and range so both stay aligned.
            data = new CaptionLiteObject(CoreConfigStore.getContext(), frameList.get(0).path);
            data.setShowRectF(new RectF(image.getShowRectF()));
            data.setAngle(image.getAngle());
            data.setTimelineRange(image.getTimelineStart(), image.getTimelineEnd());
            data.setCaptionAnimation(mImageAnim);
            // Frames after the first are added at their time keys, converted with MiscUtils.ms2s.
            for (int i = 1; i < size; i++) {
                FrameInfo info = frameList.get(i);
                data.addMediaFilePath(MiscUtils.ms2s(info.time), info.path);
            }

        } else if (size == 1 && FileUtils.isExist(frameList.get(0).path)) {
            // A single frame whose file exists is rendered together with the text into one child.
            // With no frames, or a missing file, no child is made and addSub empties the list.
            data = draw2PNG(point, scale, RenderState.RenderStateType.STATE_SAVE, w, h);
        }

        // The frame or combined child goes first and the text child last, which is the order
        // setImageAnim and setTextAnim depend on.
        addSub(data, image);
        if (mAnimationObjectList != null && mAnimationObjectList.size() > 0) {
            applyAnimList(mAnimationObjectList);
        }
        // isApplyEd must be true before updateCaption, or the push below would be skipped.
        isApplyEd = true;
        if (apply2VirtualVideo && mVirtualVideo != null)
            updateCaption(mVirtualVideo);
    }

    public void applyPosition() {
        applyPosition(false);
    }

    /**
     * With children already built, only an update is sent. positionOnly uses the lighter position
     * update of the extended virtual video, but only when bound internal objects exist. Without
     * children a full apply runs, and its exception is only printed.
     */
    public void applyPosition(boolean positionOnly) {
        if (list != null && list.size() > 0) {
            if (positionOnly && mBindInternalObject != null) {
                mVirtualVideo.getExtVirtual().updateCaptionPosition(this);
                return;
            }
            updateCaption(mVirtualVideo);
            return;
        }
        try {
            apply();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The CharSequence is preferred so any spans it holds reach the renderer; otherwise the plain
     * string is used.
     */
    private void updateText(RenderState renderState) {
        if (renderState != null && mCharSequence != null) {
            renderState.setInputText(mCharSequence);
        } else if (renderState != null)
            renderState.setInputText(getText());
    }

    /**
     * Clamped into the valid codes, for example 5 becomes 2 (right) and -1 becomes 0 (left).
     */
    public void setTextAlignment(int textAlignType) {
        mTextAlign = Math.max(TEXT_ALIGNMENT_LEFT, Math.min(TEXT_ALIGNMENT_RIGHT, textAlignType));
        if (mView != null) {
            mView.setTextAlginTypeInvalidate(getAlignment());
        }
    }

    public int getTextAlignment() {
        return mTextAlign;
    }

    /**
     * 获取字幕类型（字幕或者特效字幕）
     *
     * @return
     */
    public CaptionType getCaptionType() {
        return this.mCaptionType;
    }

    public void setCaptionType(CaptionType type) {
        this.mCaptionType = type;
    }

    /**
     * 这个值是否为粗体
     *
     * @param bold true如果是粗体
     */
    public void setBold(boolean bold) {
        // Like the other style setters, this stores the value and pushes it only to a live view.
        // Rendered children keep the old style until apply runs again.
        this.mBold = bold;
        if (mView != null) {
            mView.setBold(bold);
        }
    }

    /**
     * 文字字体是否为粗体
     *
     * @return true为粗体
     */
    public boolean getBold() {
        return mBold;
    }

    /**
     * 这个值是否为斜体
     *
     * @param italic true如果是斜体
     */
    public void setItalic(boolean italic) {
        this.mItalic = italic;
        if (mView != null) {
            mView.setItalic(italic);
        }
    }

    /**
     * 是字体是否为斜体
     *
     * @return true为斜体
     */
    public boolean getItalic() {
        return mItalic;
    }

    public void setShadow(boolean isShadow) {
        this.mIsShadow = isShadow;
        if (mView != null) {
            mView.setShadow(isShadow);
        }
    }

    public boolean getShadow() {
        return mIsShadow;
    }

    public void setFontByFilePath(String filepath) {
        this.mFontPath = filepath;
        if (mView != null) {
            mView.setTTFLocal(filepath);
        }
    }

    public String getFontFilePath() {
        return mFontPath;
    }

    public void setTextColor(int color) {
        this.mTextColor = color;
        if (mView != null) {
            mView.setInputTextColor(color);
        }
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColorAlpha(int textColorAlpha) {
        this.mTextColorAlpha = textColorAlpha;
        if (mView != null) {
            mView.setInputTextColorAlpha(textColorAlpha);
        }
    }

    public int getTextColorAlpha() {
        return mTextColorAlpha;
    }

    public void setTextStrokeAlpha(int textStrokeAlpha) {
        this.mTextStrokeAlpha = textStrokeAlpha;
        if (mView != null) {
            mView.setInputTextStrokeAlpha(textStrokeAlpha);
        }
    }

    public int getTextStrokeAlpha() {
        return mTextStrokeAlpha;
    }

    public void setTextStrokeWidth(float textStrokeWidth) {
        this.mTextStrokeWidth = textStrokeWidth;
        if (mView != null) {
            mView.setInputTextStrokeWidth(textStrokeWidth);
        }
    }

    public float getTextStrokeWidth() {
        return mTextStrokeWidth;
    }

    /**描边颜色
     * @param strokeColor 颜色
     */
    public void setStrokeColor(int strokeColor){
        this.mStrokeColor = strokeColor;
        if (mView != null) {
            mView.setStrokeColor(strokeColor);
        }
    }


    public int getStrokeColor() {
        return mStrokeColor;
    }

    /**
     * 阴影的颜色值
     *
     * @param color 颜色值
     */
    public void setShadowColor(int color) {
        this.mShadowColor = color;
        if (mView != null) {
            mView.setShadowColor(color);
        }
    }

    public int getShadowColor() {
        return mShadowColor;
    }

    /**
     * 设置阴影的宽度
     *
     * @param radius 文字边缘的模糊阴影效果大小
     */
    public void setShadowWidth(float radius) {
        // Capped at 20, so 35 becomes 20; values below the cap, negatives included, are stored as
        // given.
        this.mShadowWidth = Math.min(radius, 20);
        if (mView != null) {
            mView.setShadowWidth(mShadowWidth);
        }
    }

    public float getShadowWidth() {
        return mShadowWidth;
    }

    /**
     * 是否自动换行
     *
     * @param autoWrap
     */
    public void setAutoWrap(boolean autoWrap) {
        // Not pushed to a live view; the setting applies at the next editCaptionMode or apply.
        this.bAutoWrap = autoWrap;
    }

    /**
     * 设置文字背景
     *
     * @param color 颜色
     */
    public void setBackground(int color) {
        this.mBGColor = color;
        if (mView != null) {
            mView.setBGColor(color);
        }
    }

    public int getBackground() {
        return mBGColor;
    }


    public void setFlower(boolean isOpen) {
        this.mFlower = isOpen;
        if (mView != null) {
            mView.setFlower(isOpen);
        }
    }

    /**
     *
     * 花字的颜色
     *
     * @param color
     */
    public void setFlowerColor(int color) {
        // Ignored unless flower mode is on. It builds a two-stop gradient of one color at
        // positions 0 and 1.
        if (mFlower) {
            mFlowerTextColor = new int[]{color, color};
            mPosition = new float[] {0, 1};
            if (mView != null) {
                mView.setFlowerColor(color);
            }
        }
    }

    /**
     * 设置花字样式
     */
    public void setFlower(int[] textColors, float[] position, Bitmap bitmap, int centerColor, int outermostColor, boolean blurMask,
                          boolean bg, int bgColor, int bgStrokeColor, int bgNum, float[] bgDistance) {
        // Turns flower mode on and keeps references to the caller's arrays and bitmap.
        this.mFlower = true;
        this.mBitmap = bitmap;
        // The bitmap belongs to the caller, so release must not recycle it.
        this.mOwnBitmap = false;
        this.mFlowerTextColor = textColors;
        this.mPosition = position;
        this.mCenterColor = centerColor;
        this.mOutermostColor = outermostColor;
        this.mBlurMask = blurMask;
        this.mBackground = bg;
        this.mBgColor = bgColor;
        this.mBgStrokeColor = bgStrokeColor;
        this.mBgNum = bgNum;
        this.mBgDistance = bgDistance;
        if (mView != null) {
            mView.setFlowerStyle(textColors, position, bitmap, centerColor, outermostColor, blurMask, bg, bgColor, bgStrokeColor, bgNum, bgDistance);
        }
    }

    public String getText() {
        return mText;
    }

    public void setText(String mText) {
        // A null string is stored as empty, so getText never returns null after this call.
        if (null == mText) {
            mText = "";
        }
        // The styled sequence is dropped so updateText falls back to this plain string.
        this.mCharSequence = null;
        this.mText = mText;
        if (mView != null) {
            mView.setInputText(mText);
        }
    }

    public void setText(CharSequence mText) {
        //内部存个大字符串 用于保存和显示
        this.mCharSequence = mText;
        // A null sequence is stored as empty text, but the live view is given the original
        // argument.
        if (mText != null) {
            this.mText = mText.toString();
        } else {
            this.mText = "";
        }
        if (mView != null) {
            mView.setInputText(mText);
        }
    }

    /**
     * 旋转,指定旋转角度
     *
     * @param mRotateCaption
     */
    public void rotateCaption(float mRotateCaption) {
        // Stored as given; children built later receive the negated, rounded value.
        this.mRotateCaption = mRotateCaption;

        if (mView != null) {
            mView.setRotateInvalidate(this.mRotateCaption);
        }
    }

    public float getRotateCaption() {
        return mRotateCaption;
    }

    /**
     * Editing means a live RenderState exists.
     */
    public boolean isEditing() {
        return mView != null;
    }

    public void onResume() {
        if (mView != null) {
            mView.invalidate();
        }
    }

    /**
     * Normalizes the live view's pixel bounds by the parent size, for example a left of 72 in a
     * 720-wide parent gives 0.1. Without a view the display rect is left unchanged.
     */
    private void saveDisplay() {
        int w = mParentSize[0];
        int h = mParentSize[1];
        float fw = w + 0f;
        float fh = h + 0f;
        if (mView != null) {

            float left = mView.getLeft() / fw;
            float top = mView.getTop() / fh;
            float right = mView.getRight() / fw;
            float bottom = mView.getBottom() / fh;

            mDisplayRectF.set(left, top, right, bottom);
        }
    }

    /**
     * Each bound SEO is recycled, the map is cleared and unbound, and the children are dropped.
     * Style and position fields are kept.
     */
    public void recycle() {
        HashMap<String, List<SEO>> insertList = getBindInternalObject();
        if (insertList != null) {
            SEO temObject;
            for (Map.Entry<String, List<SEO>> entry : insertList.entrySet()) {
                if (entry == null) {
                    continue;
                }
                for (Iterator<SEO> iterator = entry.getValue().iterator(); iterator.hasNext(); ) {
                    temObject = iterator.next();
                    if (temObject != null) {
                        temObject.recycle();
                    }
                }
            }
            insertList.clear();
            this.bindInternalObject(null);
        }
        list.clear();
    }

    //APP层点击退出字幕编辑
    public void quitEditCaptionMode(boolean isApply) {
        // Pushes the update to the virtual video by default.
        quitEditCaptionMode(isApply, true);
    }

    /**
     * 退出字幕编辑
     *
     * @param apply
     * @param update2VirtualVideo
     */
    public void quitEditCaptionMode(boolean apply, boolean update2VirtualVideo) {
        // Copies the live view's position, zoom, shadow color, text and font back into this
        // object, then tears the view down. Finally it either re-renders through apply or just
        // pushes the current children.
        if (mView != null) {
            // State is copied back only while the view is still attached to a word layout;
            // otherwise only the point list survives.
            if (mPlayer != null && mPlayer.getWordLayout() != null) {
                saveDisplay();
                centerPointF[0] = mDisplayRectF.centerX();
                centerPointF[1] = mDisplayRectF.centerY();
                mImageCenterPoint.set((int) (mParentSize[0] * centerPointF[0]), (int) (mParentSize[1] * centerPointF[1]));

                mScale = mView.getDisf();
                mShadowColor = mView.getShadowColor();
                // The view's text is kept both as the styled sequence and as its string.
                mText = (mCharSequence = mView.getText()).toString();//保存文本
                mFontPath = mView.getTTFlocal();//本地字体

                mPlayer.getWordLayout().removeView(mView);
            }

            mBackupListPointF = mView.getListPoint();

            // Clearing mView ends editing, so isEditing turns false and the setters stop
            // forwarding.
            mView.recycle();
            mView = null;
        }


        // Any exception from apply, runtime ones included, is caught and printed, and the refresh
        // is then skipped.
        if (apply) {
            try {
                apply();
                if (mPlayer != null)
                    mPlayer.refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            // Without apply the old children are re-sent unchanged; the player is refreshed
            // whether or not an update was pushed.
            if (mVirtualVideo != null && update2VirtualVideo) {
                updateCaption(mVirtualVideo);
            }
            if (mPlayer != null) {
                mPlayer.refresh();
            }
        }
    }

    //APP层删除字幕
    public void removeCaption() {
        // The edit flag is set even when no player or virtual video is present to delete from.
        mIsEdit = true;
        if (mVirtualVideo != null && mPlayer != null) {
            mVirtualVideo.deleteCaption(mPlayer, this);
        }
    }


    /**编辑字幕
     * @throws InvalidArgumentException
     */
    public void editCaptionMode() throws InvalidArgumentException {
        // Both the player and the virtual video are needed, for the layout the view is added to
        // and for later updates.
        if (mPlayer == null || mVirtualVideo == null) {
            throw new InvalidArgumentException("editCaptionMode   invalid  player. .");
        }
        // A live view is first closed without applying, which still pushes the current children,
        // so only one view exists at a time.
        if (isEditing()) {
            quitEditCaptionMode(false);
        }
        // applyParams refreshes mShowRect and the center from the current layout size before they
        // are passed to the new view.
        applyParams();
        if (mView == null) {
            // Pixel center from the normalized center and the parent size.
            mImageCenterPoint.set((int) (mParentSize[0] * centerPointF[0]), (int) (mParentSize[1] * centerPointF[1]));
            float scale = getScale();
            mView = new RenderState(mPlayer.getContext(), 0, getText(), getTextColor(), getFontFilePath(), mStyleDisf,
                    new Point(mParentSize[0], mParentSize[1]), new Point(mImageCenterPoint), (int) getFontSize(),
                    mStrokeColor, mBgPath, type, mTextRectF, lashen, onlyone, frameList, timeArrays, mCaptionType,
                    new PointF(centerPointF[0], centerPointF[1])
                    , mNinePitchF, getAlignment(), new Rect(mShowRect), mTextColorAlpha, mTextStrokeAlpha, mTextStrokeWidth, mBold
                    , mItalic, mIsShadow, mShadowColor, mShadowWidth, mBGColor, bAutoWrap, 0);
            mView.applyLayout(type, mTextRectF, frameList, timeArrays, lashen, onlyone,
                    new PointF(centerPointF[0], centerPointF[1])
                    , mNinePitchF, mShowRect, mStyleDisf, bAutoWrap, 0);

            updateText(mView);
            mView.setTextAlginTypeInvalidate(getAlignment());
            mView.setInputTextColor(getTextColor());
            mView.setDisf(scale);
            mView.setCenterUpdate(new Point(this.mImageCenterPoint));
            mView.setRotateInvalidate(getRotateCaption());
            if (mFlower)
                mView.setFlowerStyle(mFlowerTextColor, mPosition, mBitmap, mCenterColor, mOutermostColor, mBlurMask, mBackground, mBgColor, mBgStrokeColor, mBgNum, mBgDistance);
            // The view is attached to the word layout and tagged with this object so the layout's
            // view can be traced back to its caption.
            mPlayer.getWordLayout().addView(mView);
            mView.setTag(this);
        }
    }

    //APP层点击移动 缩放 旋转字幕
    public void offSetCenter(float offsetX, float offsetY) {
        // Offsets are fractions of the parent size. The normalized center always moves, but
        // isMoved and the on-screen move happen only with a live view.
        if (0 == offsetX && 0 == offsetY) {
            return;
        }
        centerPointF[0] += offsetX;
        centerPointF[1] += offsetY;
        if (mView != null) {
            isMoved = true;

            // Converted to pixels, for example 0.1 on a 720-wide parent moves the view 72 pixels.
            mView.moveBy((int) (offsetX * mParentSize[0]), (int) (offsetY * mParentSize[1]));
        }
    }

    //APP层点击移动 旋转 移动 字幕view改变其中心点
    public void setCenter(PointF pointF) {
        // pointF is normalized, and its pixels come from the word layout's current size, which is
        // 0 without a player.
        if (pointF != null) {
            int x = (int) (pointF.x * getWordLayoutWidth());
            int y = (int) (pointF.y * getWordLayoutHeight());
            centerPointF[0] = pointF.x;
            centerPointF[1] = pointF.y;
            // The normalized center is already stored, so an unchanged pixel center skips only the
            // view update.
            if (mImageCenterPoint.equals(x, y))
                return;
            mImageCenterPoint.set(x, y);
            if (mView != null) {
                isMoved = true;
                Point point = new Point(mImageCenterPoint);
                mView.setCenterUpdate(point);
            }
        }
    }

    public PointF getCenter() {
        return new PointF(centerPointF[0], centerPointF[1]);
    }

    //APP层点击移动 缩放 旋转字幕
    public void offSetScale(float offsetX) {
        // Only a live view is scaled; mScale catches up the next time getScale reads the view.
        if (0 == offsetX) {
            return;
        }
        if (mView != null) {
            mView.scaleBy(offsetX);
        }
    }


    @Override
    public String toString() {
        return "CaptionObject{" +
                ", hash=" + hashCode() +
                ", mStartTimeline=" + mStartTimeline +
                ", mEndTimeline=" + mEndTimeline +
                '}';
    }

    /**
     * 获取位置以及大小
     *
     * @return showRectF 显示在视频中的位置,从左到右，从上到下 0-1 分别表示分数
     */
    public RectF getCaptionDisplayRectF() {
        // Refreshes from the live view first, then returns a copy, so callers cannot change the
        // stored rect.
        saveDisplay();
        return new RectF(mDisplayRectF);
    }

    public RectF getShowRectF() {
        // The first child's rect is the one actually rendered; before apply, the display rect is
        // used instead.
        if (list != null && list.size() > 0) {
            return list.get(0).getShowRectF();
        }
        return getCaptionDisplayRectF();
    }

    public void setShowRectF(RectF showRectF) {
        // The display rect and the center are updated before the scale check, so they change even
        // if the new scale is rejected below.
        updateDisplayRectF(showRectF);
        // Without children there is nothing to resize, so the caption is built from the new
        // position instead.
        if (list == null || list.size() <= 0) {
            try {
                apply();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            return;
        }
        RectF current = getShowRectF();
        // 按新旧宽度之比换算缩放比例
        float scale = showRectF.width() / current.width() * getScale();
        // Negated tests also reject NaN, for example from a zero-width current rect, as well as
        // infinity.
        if (!(scale >= MIN_SCALE) || !(scale <= MAX_SCALE)) {
            LogUtil.w(TAG, "setShowRectF: Zoom ratio is out of range :  " + scale);
            return;
        }
        setScale(scale);
        // Each child is moved to the new rect and given the current rotation without re-rendering.
        for (CaptionLiteObject captionLiteObject : list) {
            captionLiteObject.setShowRectF(showRectF);
            captionLiteObject.setAngle(-Math.round(mRotateCaption));
        }
    }

    /**
     * 修改字幕中的字幕图片以及配音数组
     *
     * @param fontStyle        字幕类别(short text style, mid text style, long text style)
     * @param showRect         显示尺寸
     * @param textRect         相对于showRect的文字位置 float 0-1.0f
     * @param fsArray          配图数组
     * @param timeArray        配图指定显示区间数组
     * @param isStretch        区域系列的是否启用拉伸
     * @param ninePitchRectF2f 拉伸的区域 float
     */
    @Deprecated
    public void setFrameArray(int fontStyle, RectF showRect, RectF textRect, SparseArray<FrameInfo> fsArray, ArrayList<TimeArray> timeArray, boolean isStretch, RectF ninePitchRectF2f, boolean isOne) throws InvalidArgumentException {
        // Reuses the current style scale as disf.
        setFrameArray(fontStyle, showRect, textRect, fsArray, timeArray, isStretch, ninePitchRectF2f, isOne, mStyleDisf);
    }

    /**
     * @param fontStyle        字幕类别(short text style, mid text style, long text style)
     * @param showRect         显示尺寸
     * @param textRect         相对于showRect的文字位置 float 0-1.0f
     * @param fsArray          配图数组 (ms text)
     * @param timeArray        配图指定显示区间数组
     * @param isStretch        区域系列的是否启用拉伸
     * @param ninePitchRectF2f 拉伸的区域
     * @param disf             缩放的比例
     */
    public void setFrameArray(int fontStyle, RectF showRect, RectF textRect, SparseArray<FrameInfo> fsArray, ArrayList<TimeArray> timeArray, boolean isStretch, RectF ninePitchRectF2f, boolean isOne, float disf) throws InvalidArgumentException {
        // All three inputs must be present and non-empty. A stretched style also needs a non-empty
        // nine-patch rect, otherwise InvalidArgumentException is thrown before any field changes.
        if (showRect == null || textRect == null || fsArray == null)
            throw new InvalidArgumentException("setFrameArray 参数不能为null");
        if (showRect.isEmpty() || textRect.isEmpty() || fsArray.size() == 0)
            throw new InvalidArgumentException("setFrameArray 参数异常");
        if (isStretch && (ninePitchRectF2f == null || ninePitchRectF2f.isEmpty()))
            throw new InvalidArgumentException("setFrameArray 拉伸区域异常");

        // The zoom and the style scale both restart at disf.
        pid = 0;
        mScale = disf;
        updateStyleDisf(disf);
        mShowRectF = new RectF(showRect);
        type = fontStyle;
        mTextRectF = new RectF(textRect);
        mNinePitchF = new RectF(ninePitchRectF2f);
        frameList = new ArrayList<>();
        int size = fsArray.size();
        // SparseArray.valueAt walks keys in ascending order, so frames end up sorted by their key.
        for (int i = 0; i < size; i++) {
            frameList.add(fsArray.valueAt(i));
        }
        if (frameList.size() > 0) {
            // The first frame, with the smallest key, is the background path handed to
            // RenderState.
            mBgPath = frameList.get(0).path;
        }
        // The time list is reused when present and refilled from the argument; a null argument
        // leaves it empty.
        if (timeArrays == null)
            timeArrays = new ArrayList<>();
        else
            timeArrays.clear();
        if (timeArray != null) {
            size = timeArray.size();
            for (int i = 0; i < size; i++) {
                timeArrays.add(timeArray.get(i));
            }
        }
        lashen = isStretch;
        onlyone = isOne;

        // The display rect is saved from the live view before applyParams, which may take the
        // center from it.
        saveDisplay();
        applyParams();
        // A live view is laid out again with the new frames and moved to the recomputed pixel
        // center.
        if (mView != null) {
            mView.applyLayout(type, mTextRectF, frameList, timeArrays, lashen, onlyone,
                    new PointF(centerPointF[0], centerPointF[1])
                    , mNinePitchF, mShowRect, mStyleDisf, bAutoWrap, 0);
            mImageCenterPoint = new Point((int) (mParentSize[0] * centerPointF[0]), (int) (mParentSize[1] * centerPointF[1]));
            mView.setCenterUpdate(new Point(mImageCenterPoint));
        }

    }

    /**
     * @param fontStyle        字幕类别(short text style, mid text style, long text style)
     * @param showRect         显示尺寸
     * @param textRect         相对于showRect的文字位置 float 0-1.0f
     * @param bgPath           配图
     * @param isStretch        区域系列的是否启用拉伸
     * @param ninePitchRectF2f 拉伸的区域 float
     * @param disf             缩放的比例
     */
    public void setFrameArray(int fontStyle, RectF showRect, RectF textRect, String bgPath, boolean isStretch, RectF ninePitchRectF2f, boolean isOne, float disf) throws InvalidArgumentException {
        // Wraps one background path as a single frame at key 0 with no time list.
        SparseArray<FrameInfo> array = new SparseArray<>();
        array.put(0, new FrameInfo(0, bgPath));
        setFrameArray(fontStyle, showRect, textRect, array, null, isStretch, ninePitchRectF2f, isOne, disf);
    }

    /**
     * Frames, time arrays and flower data are shared (a flower bitmap this object decoded itself
     * is duplicated), while the children and point list are
     * deep-copied. frameArray entries are re-keyed by index 0..n-1 rather than by their original
     * keys. The view, player and virtual video are not copied.
     */
    public CaptionObject copy() {
        // Starts from the default constructor, so the arrays and lists filled below are fresh ones
        // owned by the copy.
        final CaptionObject data = new CaptionObject();
        // The arrays from the default constructor already have the two slots being copied.
        System.arraycopy(centerPointF, 0, data.centerPointF, 0, centerPointF.length);
        System.arraycopy(mParentSize, 0, data.mParentSize, 0, mParentSize.length);
        data.frameList.addAll(frameList);
        data.isApplyEd = isApplyEd;
        if (mAnimationObjectList != null && mAnimationObjectList.size() > 0) {
            data.mAnimationObjectList = new ArrayList<>();
            data.mAnimationObjectList.addAll(mAnimationObjectList);
        }
        data.bAutoWrap = bAutoWrap;
        data.mBGColor = mBGColor;
        data.mShadowColor = mShadowColor;
        data.mShadowWidth = mShadowWidth;
        data.mStrokeColor = mStrokeColor;
        data.mStartTimeline = mStartTimeline;
        data.mEndTimeline = mEndTimeline;
        data.mScale = mScale;
        data.mOutVideoWidth = mOutVideoWidth;
        data.mOutVideoHeight = mOutVideoHeight;
        data.mDisplayRectF = new RectF(mDisplayRectF);
        data.mShowRect = new Rect(mShowRect);
        if (frameArray != null)
            for (int i = 0, isize = frameArray.size(); i < isize; i++) {
                data.frameArray.append(i, frameArray.valueAt(i));
            }
        data.timeArrays.addAll(timeArrays);
        data.mCharSequence = mCharSequence;
        data.mText = mText;
        data.mBgPath = mBgPath;
        data.mCaptionType = mCaptionType;
        data.mTextColor = mTextColor;
        data.mTextColorAlpha = mTextColorAlpha;
        data.mTextStrokeAlpha = mTextStrokeAlpha;
        data.mTextStrokeWidth = mTextStrokeWidth;
        data.mFontPath = mFontPath;
        data.mFontSize = mFontSize;
        data.mBold = mBold;
        data.mItalic = mItalic;
        data.mIsShadow = mIsShadow;
        data.mTextAlign = mTextAlign;
        data.mRotateCaption = mRotateCaption;
        data.mShowRectF = new RectF(mShowRectF);
        data.mTextRectF = new RectF(mTextRectF);
        data.mNinePitchF = new RectF(mNinePitchF);
        data.type = type;
        data.lashen = lashen;
        data.onlyone = onlyone;
        data.mStyleDisf = mStyleDisf;
        data.isMoved = isMoved;
        data.mTextAnim = mTextAnim != null ? new CaptionAnimation(mTextAnim) : null;
        data.mImageAnim = mImageAnim != null ? new CaptionAnimation(mImageAnim) : null;
        if (list != null)
            for (int i = 0, size = list.size(); i < size; i++) {
                data.list.add(list.get(i).copy());
            }
        if (mBackupListPointF != null) {
            int size = mBackupListPointF.size();
            data.mBackupListPointF = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                PointF pointF = mBackupListPointF.get(i);
                data.mBackupListPointF.add(new PointF(pointF.x, pointF.y));
            }
        }
        // A bitmap this object decoded is duplicated, so each object later recycles only its own;
        // a caller-supplied bitmap is shared.
        if (mFlower) {
            boolean own = mOwnBitmap && mBitmap != null;
            data.setFlower(mFlowerTextColor, mPosition, own ? mBitmap.copy(mBitmap.getConfig(), false) : mBitmap, mCenterColor, mOutermostColor, mBlurMask, mBackground, mBgColor, mBgStrokeColor, mBgNum, mBgDistance);
            // setFlower clears the ownership flag, so it is set again afterwards.
            data.mOwnBitmap = own;
        }
        return data;
    }


    /**
     * A copy that, unlike copy(), keeps the source's player and virtual video. A null source
     * leaves the defaults.
     */
    public CaptionObject(CaptionObject source) {
        this();
        if (source == null) {
            return;
        }
        if (source.mAnimationObjectList != null && source.mAnimationObjectList.size() > 0) {
            mAnimationObjectList = new ArrayList<>();
            mAnimationObjectList.addAll(source.mAnimationObjectList);
        }
        bAutoWrap = source.bAutoWrap;
        mVirtualVideo = source.mVirtualVideo;
        mPlayer = source.mPlayer;
        isMoved = source.isMoved;
        // The children are still empty here, so only the stored animation copies are set; copied
        // children below bring their own.
        setTextAnim(source.mTextAnim);
        setImageAnim(source.mImageAnim);
        mStartTimeline = source.mStartTimeline;
        mEndTimeline = source.mEndTimeline;
        int ordinal = source.mCaptionType.ordinal();
        mCaptionType = ordinal == -1 ? null : CaptionType.values()[ordinal];
        mScale = source.mScale;
        if (source.mShowRectF != null) {
            mShowRectF.set(source.mShowRectF);
        }
        if (source.mShowRect != null) {
            mShowRect.set(source.mShowRect);
        }
        mText = source.mText;
        mTextAlign = source.mTextAlign;
        mIsShadow = source.mIsShadow;
        mBold = source.mBold;
        mItalic = source.mItalic;
        mTextColor = source.mTextColor;
        mTextColorAlpha = source.mTextColorAlpha;
        mTextStrokeAlpha = source.mTextStrokeAlpha;
        mTextStrokeWidth = source.mTextStrokeWidth;
        mStrokeColor = source.mStrokeColor;
        mFontSize = source.mFontSize;
        mFontPath = source.mFontPath;
        mTextRectF = new RectF(source.mTextRectF);
        frameArray = new SparseArray<>();
        if (source.frameArray != null)
            for (int i = 0, isize = source.frameArray.size(); i < isize; i++) {
                frameArray.append(i, source.frameArray.valueAt(i));
            }
        timeArrays = new ArrayList<>();
        if (source.timeArrays != null) {
            timeArrays.addAll(source.timeArrays);
        }
        type = source.type;
        lashen = source.lashen;
        onlyone = source.onlyone;
        // Plain values are copied into the arrays the default constructor created, not shared with
        // the source.
        System.arraycopy(source.mParentSize, 0, mParentSize, 0, source.mParentSize.length);
        System.arraycopy(source.centerPointF, 0, centerPointF, 0, source.centerPointF.length);
        if (source.mTextRect != null) {
            mTextRect = new Rect(source.mTextRect);
        }
        mTextHeight = source.mTextHeight;
        if (source.mNinePitch != null) {
            mNinePitch.set(source.mNinePitch);
        }
        if (source.mNinePitchF != null) {
            mNinePitchF.set(source.mNinePitchF);
        }
        mBgPath = source.mBgPath;
        pid = source.pid;
        mScaleCaption = source.mScaleCaption;
        mRotateCaption = source.mRotateCaption;
        if (source.mImageCenterPoint != null) {
            mImageCenterPoint = new Point(source.mImageCenterPoint);
        }
        if (source.mDisplayRectF != null) {
            mDisplayRectF.set(source.mDisplayRectF);
        }
        mStyleDisf = source.mStyleDisf;
        mCharSequence = source.mCharSequence;
        mShadowColor = source.mShadowColor;
        mShadowWidth = source.mShadowWidth;
        mBGColor = source.mBGColor;
        if (source.mBackupListPointF != null) {
            int size = source.mBackupListPointF.size();
            mBackupListPointF = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                PointF pointF = source.mBackupListPointF.get(i);
                mBackupListPointF.add(new PointF(pointF.x, pointF.y));
            }
        }
        // Same bitmap ownership rule as copy(): only a decoded bitmap is duplicated.
        if (source.mFlower) {
            boolean own = source.mOwnBitmap && source.mBitmap != null;
            setFlower(source.mFlowerTextColor, source.mPosition, own ? source.mBitmap.copy(source.mBitmap.getConfig(), false) : source.mBitmap, source.mCenterColor, source.mOutermostColor, source.mBlurMask,
                    source.mBackground, source.mBgColor, source.mBgStrokeColor, source.mBgNum, source.mBgDistance);
            mOwnBitmap = own;
        }
        isApplyEd = source.isApplyEd;
        // The children are deep-copied through their own copy.
        if (list != null && source.list != null) {
            list.clear();
            for (int i = 0; i < source.list.size(); i++) {
                list.add(source.list.get(i).copy());
            }
        }
        if (source.frameList != null) {
            frameList.clear();
            for (int i = 0; i < source.frameList.size(); i++) {
                frameList.add(source.frameList.get(i));
            }
        }
        setParentSize(source.mParentSize[0], source.mParentSize[1]);
    }

    /**
     * Reads the stream written by writeToParcel, or an older layout that has no header.
     */
    public CaptionObject(Parcel in) {
        this();
        int beginP = in.dataPosition();
        final String provide = in.readString();
        // A matching tag means the versioned block comes first. Each block is read only for
        // versions that wrote it, in the same order writeToParcel writes them.
        if (VER_TAG.equals(provide)) {
            int ver = in.readInt();
            if (ver >= 7) {
                in.readFloatArray(centerPointF);
                in.readIntArray(mParentSize);
            }
            if (ver >= 6) {
                this.frameList = in.createTypedArrayList(FrameInfo.CREATOR);
            }
            if (ver >= 5) {
                this.mFlower = in.readByte() != 0;
                this.mFlowerTextColor = in.createIntArray();
                this.mPosition = in.createFloatArray();
                this.mCenterColor = in.readInt();
                this.mOutermostColor = in.readInt();
                // The decoded bitmap is created here, so this object owns it and release may
                // recycle it.
                this.mBitmap = BitmapUtils.bytes2Bitmap(in.createByteArray());
                this.mOwnBitmap = true;
                this.mBlurMask = in.readByte() != 0;
            }
            if (ver >= 4) {
                this.mAnimationObjectList = in.createTypedArrayList(AnimationObject.CREATOR);
            }
            if (ver >= 3) {
                this.bAutoWrap = in.readByte() != 0;
            }
            if (ver >= 2) {
                this.mBackupListPointF = in.createTypedArrayList(PointF.CREATOR);
            }
            if (ver >= 1) {
                this.mShadowColor = in.readInt();
                this.mShadowWidth = in.readFloat();
                this.mBGColor = in.readInt();
            }
        } else {
            // Without the tag, the position is rewound so the string just read is parsed again as
            // part of the older layout.
            in.setDataPosition(beginP);
        }
        this.mStartTimeline = in.readFloat();
        this.mEndTimeline = in.readFloat();
        this.mTextAnim = in.readParcelable(CaptionAnimation.class.getClassLoader());
        this.mImageAnim = in.readParcelable(CaptionAnimation.class.getClassLoader());
        final int type = in.readInt();
        // -1 is the marker for a null type; any other value is an ordinal of CaptionType.
        this.mCaptionType = type == -1 ? null : CaptionType.values()[type];
        this.mBasePoint = in.readParcelable(Point.class.getClassLoader());
        this.mDisplayRectF = in.readParcelable(RectF.class.getClassLoader());
        this.mScale = in.readFloat();
        this.mShowRectF = in.readParcelable(RectF.class.getClassLoader());
        this.mShowRect = in.readParcelable(Rect.class.getClassLoader());
        this.list = in.createTypedArrayList(CaptionLiteObject.CREATOR);
        this.mText = in.readString();
        this.mTextAlign = in.readInt();
        this.mIsShadow = in.readByte() != 0;
        this.mBold = in.readByte() != 0;
        this.mItalic = in.readByte() != 0;
        this.mTextColor = in.readInt();
        this.mTextColorAlpha = in.readInt();
        this.mTextStrokeAlpha = in.readInt();
        this.mTextStrokeWidth = in.readFloat();
        this.mStrokeColor = in.readInt();
        this.mFontSize = in.readFloat();
        this.mFontPath = in.readString();
        this.mTextRectF = in.readParcelable(RectF.class.getClassLoader());
        this.frameArray = in.readSparseArray(FrameInfo.class.getClassLoader());
        this.timeArrays = new ArrayList<>();
        in.readList(this.timeArrays, TimeArray.class.getClassLoader());
        this.type = in.readInt();
        this.lashen = in.readByte() != 0;
        this.onlyone = in.readByte() != 0;
        this.mAnchorPoint = in.readParcelable(PointF.class.getClassLoader());
        this.mTextRect = in.readParcelable(Rect.class.getClassLoader());
        this.mTextHeight = in.readInt();
        this.mNinePitch = in.readParcelable(Rect.class.getClassLoader());
        this.mNinePitchF = in.readParcelable(RectF.class.getClassLoader());
        this.mBgPath = in.readString();
        this.pid = in.readInt();
        this.mScaleCaption = in.readFloat();
        this.mRotateCaption = in.readFloat();
        this.mImageCenterPoint = in.readParcelable(Point.class.getClassLoader());
        this.isApplyEd = in.readByte() != 0;
        this.isMoved = in.readByte() != 0;
        this.mStyleDisf = in.readFloat();
    }

    /**
     * Defaults: the center is in the middle, alignment is centre (1), and the text is opaque white
     * with a stroke width of 2.
     */
    public CaptionObject() {
        centerPointF = new float[]{0.5f, 0.5f};
        mBasePoint = new Point(1, 1);
        mParentSize = new int[2];
        mDisplayRectF = new RectF();
        mScale = 1.0f;
        mShowRectF = new RectF(0.3f, 0.3f, 0.6f, 0.7f);
        mStyleDisf = 1f;
        // Seeds the pixel show rect against a 640-pixel square until applyParams computes it from
        // the real layout.
        mShowRect = new Rect((int) (mShowRectF.left * 640), (int) (mShowRectF.top * 640), (int) (mShowRectF.right * 640), (int) (mShowRectF.bottom * 640));
        mFlower = false;
        mBlurMask = false;
        mBackground = false;
        mTextAlign = 1;
        mIsShadow = false;
        mBold = false;
        mItalic = false;
        mTextColor = Color.WHITE;
        mTextColorAlpha = 255;
        mTextStrokeAlpha = 255;
        mTextStrokeWidth = 2;
        mStrokeColor = 0;
        mShadowColor = 0;
        mShadowWidth = 2;
        mBGColor = 0;


        bAutoWrap = true;
        mFontSize = 14;
        mTextRect = new Rect();

        mAnchorPoint = new PointF(0.5f, 0.5f);
        mNinePitchF = new RectF(0.1f, 0.1f, 0.99f, 0.99f);
        mImageCenterPoint = new Point();
        list = new ArrayList<>();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the tag and version, then the versioned fields in the order the reader's ver >= 7
     * down to ver >= 1 blocks expect, then the fixed older layout.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {


        dest.writeString(VER_TAG);
        dest.writeInt(VER);

        dest.writeFloatArray(centerPointF);
        dest.writeIntArray(mParentSize);
        dest.writeTypedList(frameList);
        dest.writeByte(mFlower ? (byte) 1 : (byte) 0);
        dest.writeIntArray(mFlowerTextColor);
        dest.writeFloatArray(mPosition);
        dest.writeInt(mCenterColor);
        dest.writeInt(mOutermostColor);
        // The flower bitmap is stored as bytes, and the reader decodes it into a bitmap it owns.
        dest.writeByteArray(BitmapUtils.bitmap2Bytes(mBitmap));
        dest.writeByte(mBlurMask ? (byte) 1 : (byte) 0);

        dest.writeTypedList(mAnimationObjectList);
        dest.writeByte(bAutoWrap ? (byte) 1 : (byte) 0);
        dest.writeTypedList(mBackupListPointF);
        dest.writeInt(mShadowColor);
        dest.writeFloat(mShadowWidth);
        dest.writeInt(mBGColor);


        // From here the layout matches the reader's shared tail and must stay in this order.
        dest.writeFloat(mStartTimeline);
        dest.writeFloat(mEndTimeline);
        dest.writeParcelable(this.mTextAnim, flags);
        dest.writeParcelable(this.mImageAnim, flags);
        // A null type is written as -1, which the reader maps back to null.
        int type = mCaptionType == null ? -1 : mCaptionType.ordinal();
        dest.writeInt(type);
        dest.writeParcelable(this.mBasePoint, flags);
        dest.writeParcelable(this.mDisplayRectF, flags);
        dest.writeFloat(this.mScale);
        dest.writeParcelable(this.mShowRectF, flags);
        dest.writeParcelable(this.mShowRect, flags);
        dest.writeTypedList(list);
        dest.writeString(this.mText);
        dest.writeInt(this.mTextAlign);
        dest.writeByte(this.mIsShadow ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mBold ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mItalic ? (byte) 1 : (byte) 0);
        dest.writeInt(mTextColor);
        dest.writeInt(mTextColorAlpha);
        dest.writeInt(mTextStrokeAlpha);
        dest.writeFloat(mTextStrokeWidth);
        dest.writeInt(this.mStrokeColor);
        dest.writeFloat(this.mFontSize);
        dest.writeString(this.mFontPath);
        dest.writeParcelable(this.mTextRectF, flags);
        dest.writeSparseArray((SparseArray) this.frameArray);
        dest.writeList(this.timeArrays);
        dest.writeInt(this.type);
        dest.writeByte(this.lashen ? (byte) 1 : (byte) 0);
        dest.writeByte(this.onlyone ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.mAnchorPoint, flags);
        dest.writeParcelable(this.mTextRect, flags);
        dest.writeInt(this.mTextHeight);
        dest.writeParcelable(this.mNinePitch, flags);
        dest.writeParcelable(this.mNinePitchF, flags);
        dest.writeString(this.mBgPath);
        dest.writeInt(this.pid);
        dest.writeFloat(this.mScaleCaption);
        dest.writeFloat(this.mRotateCaption);
        dest.writeParcelable(this.mImageCenterPoint, flags);
        dest.writeByte(this.isApplyEd ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMoved ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.mStyleDisf);
    }

    /**
     * Recycles the flower bitmap, if this object decoded it, when the object is collected.
     */
    @Override
    public void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    /**
     * Recycles only a bitmap this object decoded, never one supplied through setFlower.
     */
    private void release() {
        if (mBitmap != null && mOwnBitmap) {
            mBitmap.recycle();
        }
    }

    /**
     * Ordinals are written to parcels, so reordering these constants changes how stored captions
     * read back.
     */
    public enum CaptionType {
        sub,//字幕
        special;//其它

    }

    /**
     * Builds instances through the Parcel constructor, which handles both the tagged and the older
     * layout.
     */
    public static final Creator<CaptionObject> CREATOR = new Creator<CaptionObject>() {
        @Override
        public CaptionObject createFromParcel(Parcel source) {
            return new CaptionObject(source);
        }

        @Override
        public CaptionObject[] newArray(int size) {
            return new CaptionObject[size];
        }
    };
}
