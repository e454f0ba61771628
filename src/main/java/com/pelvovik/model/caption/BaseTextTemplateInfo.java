/*
 * Holds one text template caption for the editor and delegates almost every operation to the
 * CaptionExtObject in mCaptionExtObject, so that object must be assigned before most methods run.
 * setTemplateInfo turns a SubTemplateInfo into labels. It converts template sizes in 1080-based
 * design pixels into normalized rectangles, corrects them for mPreviewAsp, and centres the result
 * on the caption's previous centre. While doing so it fills the per-index animation and style maps
 * that refreshAnim later consumes. Other methods recover saved text and size, move the timeline,
 * bind a Scene, and switch between auto-size and fixed-size modes, registering a
 * CaptionBroadcastReceiver when a fixed size is in use.
 */
package com.pelvovik.model.caption;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.manager.CaptionBroadcastReceiver;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordCaptionInfoExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.ZOrderOnTop;
import com.pelvovik.model.subtitle.SubBackground;
import com.pelvovik.model.subtitle.SubTemplateInfo;
import com.pelvovik.model.subtitle.SubText;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseTextTemplateInfo extends ZOrderOnTop {
    private static final String TAG = "BaseTextTemplateInfo";

    /**
     * 绑定的场景
     */
    public String mIdentifierScene;
    /**
     * ID
     */
    public int mId;
    /**
     * 等级
     */
    public int mLevel = 0;
    /**
     * 文本模板地址、图标地址、分类、素材资源ID
     */
    public String mUrl, mIcon;
    /**
     * Category and resource ID are set together by the three-argument constructor and
     * setTextTemplateSource, and cleared together by clearTextTemplate.
     */
    public String mCategory;
    public String mResourceId;

    /**
     * 文本模板本地地址
     */
    public String mLocalPath;

    /**
     * Design canvas size in template pixels: dividing a template width or offset by this gives a
     * fraction of the unit rectangle used by the caption.
     */
    public final static float WIDTH_DESIGN = 1080.0f;
    public final static float HEIGHT_DESIGN = 1080.0f;

    /**
     * 预览比例
     */
    public float mPreviewAsp = 1.0f;

    /**
     * True when the last applied template reports getSingleLine() == 1; it is passed to
     * Helper.bindText and affects the wrap size chosen in setTemplateInfo.
     */
    public boolean onlyone;

    /**
     * Divisor used by recoverSize to shrink mTemplateShowRectF back to its unscaled size; the
     * field starts at 0, so setRecoverScale must run before recoverSize.
     */
    public float recoverScale;

    /**
     * 保存模板的原始区域位置
     */
    public RectF mTemplateShowRectF;
    /**
     * Per-label strings that recoverText writes back by index; set through setTemplate and
     * required to be non-null by recoverText.
     */
    public ArrayList<String> mContentList;

    /**
     * Never assigned here; most methods dereference it without a null check, while refresh,
     * refreshShow and setParentSize guard against null.
     */
    public CaptionExtObject mCaptionExtObject;

    public final static float SCALE_FONT_SIZE = 0.99F;
    /**
     * Exists only while registeredCaption or refreshFontSize has set it up; it is transient and
     * released by unRegisteredCaption, including from finalize.
     */
    public transient CaptionBroadcastReceiver mReceiver;

    /**
     * 富文本；
     */
    public final HashMap<Integer, CaptionItemStyle> mCaptionStyleMap = new HashMap<>();

    /**
     * 文本模板动画配置；
     */
    public final HashMap<Integer, AnimInfo> mAnimInList = new HashMap<>();
    /**
     * All three animation maps are keyed by the label's index in the template's text array,
     * cleared by setTemplateInfo and read by refreshAnim and the getAnim* accessors.
     */
    public final HashMap<Integer, AnimInfo> mAnimOutList = new HashMap<>();
    public final HashMap<Integer, AnimInfo> mAnimGroupList = new HashMap<>();

    /**
     * the property of auto size mode;
     */
    public boolean mFontSize = false;
    /**
     * Set after either measure call so callers can tell that a measurement was requested; nothing
     * here resets it.
     */
    public boolean bMeasureImmediately = false;

    /**
     * Starts the caption's measurement through its own method, then records the request in
     * bMeasureImmediately.
     */
    public void measureImmediately() {
        getCaption().measureImmediately();
        bMeasureImmediately = true;
    }

    public void measureImmediatelySync() {
        getCaption().measureImmediatelySync();
        bMeasureImmediately = true;
    }

    /**
     * Records the template's source without touching the caption; the URL and icon stay null.
     */
    public BaseTextTemplateInfo(String category, String resourceId, String localPath) {
        mCategory = category;
        mResourceId = resourceId;
        mLocalPath = localPath;
    }

    public BaseTextTemplateInfo() {

    }

    /**
     * Fills the URL, icon and derived local path in one step through setTextTemplate.
     */
    public BaseTextTemplateInfo(String url, String thumb) {
        setTextTemplate(url, thumb);
    }

    public void setTextTemplate(String url, String imgPath) {
        mUrl = url;
        mIcon = imgPath;
        // The local file name is the URL's hashCode under PathUtils.getSpecialDir(), so equal URLs
        // map to the same file; an empty or null URL leaves mLocalPath as it was.
        if (!TextUtils.isEmpty(mUrl))
            mLocalPath = PathUtils.resolvePath(PathUtils.getSpecialDir(),
                    String.valueOf(mUrl.hashCode()));
    }

    /**
     * 清空文本模板来源信息
     */
    public void clearTextTemplate() {
        mUrl = mIcon = mLocalPath = null;
        mCategory = mResourceId = null;
    }

    /**
     * Reports true only when a local path is set and that file exists on disk.
     */
    public boolean isDown() {
        return !TextUtils.isEmpty(mLocalPath) && PathUtils.fileExists(mLocalPath);
    }

    /**
     * Stores copies of the rectangle and list, so later changes by the caller do not leak in; a
     * null argument keeps the previous value.
     */
    public void setTemplate(RectF textRectF, ArrayList<String> contentList) {
        if (textRectF != null)
            mTemplateShowRectF = new RectF(textRectF);
        if (contentList != null)
            mContentList = new ArrayList<>(contentList);
    }

    /**
     * Returns null when the caption has no current CaptionItem rather than failing.
     */
    public String getText() {
        CaptionItem item = mCaptionExtObject.getCaptionItem();
        return item == null ? null : item.getTextContent();
    }

    public void setText(String text) {
        mCaptionExtObject.setText(text);
    }

    public String getHintText() {
        CaptionItem item = mCaptionExtObject.getCaptionItem();
        return item == null ? null : item.getHintContent();
    }

    public RectF getShowRectF() {

        return mCaptionExtObject.getShowRectF();
    }

    public void setShowRectF(RectF rectF) {
        mCaptionExtObject.refreshShowRectF(rectF, false);
    }

    public CaptionExtObject getCaption() {
        return mCaptionExtObject;
    }

    public CaptionItem getCaptionItem() {

        return mCaptionExtObject.getCaptionItem();
    }


    /**
     * The caption keeps its timeline as floats; getStart, getEnd and getDuration convert them to
     * ints with Utils.floatToMillis, and setTimeline converts back with Utils.intMillisToSeconds.
     */
    public int getStart() {

        return Utils.floatToMillis(mCaptionExtObject.getStartTimeline());
    }

    public int getEnd() {
        return Utils.floatToMillis(mCaptionExtObject.getEndTimeline());
    }

    public int getDuration() {
        return Utils.floatToMillis(mCaptionExtObject.getEndTimeline() - mCaptionExtObject.getStartTimeline());
    }

    public void setTimeline(int start, int end) {
        mCaptionExtObject.setTimeline(Utils.intMillisToSeconds(start), Utils.intMillisToSeconds(end));
    }


    /**
     * An InvalidArgumentException from the caption is only printed, so a failed binding leaves the
     * caption unbound with no error reaching the caller.
     */
    public void setVirtualVideo(VirtualVideo virtualVideo, VirtualVideoView virtualVideoView) {
        try {
            mCaptionExtObject.setVirtualVideo(virtualVideo, virtualVideoView);
        } catch (InvalidArgumentException ignored) {
            ignored.printStackTrace();
        }
    }

    public void setAngle(float angle) {
        mCaptionExtObject.setRotateCaption(angle);
    }

    public float getAngle() {
        return mCaptionExtObject.getRotateCaption();
    }


    public boolean isFontSize() {
        return mFontSize;
    }

    public void refreshMeasuring() {
        mCaptionExtObject.refreshMeasuring();
    }

    /**
     * 平移时间轴
     */
    public void offset(float timestamp) {
        // Shifts both ends by the same amount, but only the start is clamped at 0: start 1.0, end
        // 3.0 and timestamp -1.5 give start 0 and end 1.5, so the duration shrinks.
        float start = mCaptionExtObject.getStartTimeline() + timestamp;
        float end = mCaptionExtObject.getEndTimeline() + timestamp;
        start = Math.max(0, start);
        mCaptionExtObject.setTimeline(start, end);
    }


    /**
     * 恢复模板、文本以及大小
     */
    @Deprecated
    public void recoverTemplate(SubTemplateInfo templateInfo) {
        // Runs only when both the template and a saved rectangle exist, then rebuilds labels,
        // writes back the saved strings, and restores the saved size, in that order.
        if (templateInfo == null) return;
        if (mTemplateShowRectF == null) return;
        setTemplateInfo(templateInfo);

        recoverText();
        recoverSize();
    }


    public void recoverText() {
        ArrayList<CaptionItem> list = mCaptionExtObject.getCaptionAll();
        // Copies strings by index up to the shorter of the two lists; empty strings are skipped,
        // so those labels keep the text that the template gave them.
        for (int i = 0; i < mContentList.size(); i++) {
            String text = mContentList.get(i);
            if (i >= list.size()) break;
            if (!TextUtils.isEmpty(text))
                list.get(i).setTextContent(text);
        }
    }

    /**
     * Re-applies a template's geometry, nine-patch data, background frames and animations to the
     * existing caption items without rebuilding the labels or clearing the animation maps as
     * setTemplateInfo does.
     */
    public void recoverTextTemplate(SubTemplateInfo templateInfo) {
        if (templateInfo == null) return;
        onlyone = templateInfo.getSingleLine() == 1;
        RectF original = new RectF(mCaptionExtObject.getShowRectF());

        SubText[] texts = templateInfo.getText();
        if (texts != null && texts.length > 0) {
            if (templateInfo.getWidth() > 0 && templateInfo.getHeight() > 0) {
                mCaptionExtObject.setAutoSize(true);
                //恢复到新的位置，并进行调整
                float horizontal = templateInfo.getWidth() * 1.0f / WIDTH_DESIGN / 2.0f;
                float vertical = templateInfo.getHeight() * 1.0f / HEIGHT_DESIGN / 2.0f;
                RectF showRect = new RectF(templateInfo.getCenterX() - horizontal, templateInfo.getCenterY() - vertical,
                        templateInfo.getCenterX() + horizontal, templateInfo.getCenterY() + vertical);

                // Aspect correction is needed only when the preview ratio differs from 1; the
                // tolerance avoids acting on float noise.
                if (Math.abs(1.0f - mPreviewAsp) > 0.0001f) {
                    float scaleAsp = showRect.width() / showRect.height() * 1.0f;
                    RectF rectF = Utils.fitRectToAspect(showRect, scaleAsp, 1, mPreviewAsp);
                    Matrix matrix = new Matrix();
                    float scale = mCaptionExtObject.getScale();
                    matrix.postScale(scale, scale, showRect.centerX(), showRect.centerY());
                    // Scales by the caption's current scale about the template centre, then moves
                    // that centre onto the caption's previous centre, so the restyled caption
                    // stays where it was.
                    matrix.postTranslate(original.centerX() - showRect.centerX(), original.centerY() - showRect.centerY());
                    RectF centerRectF = new RectF();
                    matrix.mapRect(centerRectF, rectF);
                    mCaptionExtObject.setOriginalRectF(rectF, centerRectF);
                } else {
                    Matrix matrix = new Matrix();
                    float scale = mCaptionExtObject.getScale();
                    matrix.postScale(scale, scale, showRect.centerX(), showRect.centerY());
                    matrix.postTranslate(original.centerX() - showRect.centerX(), original.centerY() - showRect.centerY());
                    RectF centerRectF = new RectF();
                    matrix.mapRect(centerRectF, showRect);
                    mCaptionExtObject.setOriginalRectF(showRect, centerRectF);
                }

                ArrayList<CaptionItem> dest = mCaptionExtObject.getCaptionAll();
                // Walks only up to the smaller of the existing item count and the template text
                // count, so extra items on either side are left unchanged.
                for (int i = 0; i < dest.size() && i < texts.length; i++) {
                    CaptionItem captionItem = dest.get(i);
                    Helper.applyNinePatch(templateInfo, captionItem,
                            texts[i].getShowRect(templateInfo.getWidth(), templateInfo.getHeight()), mCaptionExtObject);
                }
            } else
                mCaptionExtObject.setAutoSize(false);
            // Recomputes animation timing even when the template has no size and auto-size was
            // turned off.
            refreshAnim();
        }

        SubBackground subBackground = templateInfo.getBackground();
        if (subBackground != null) {
            mCaptionExtObject.setFrameArray(subBackground.getFrameInfo(templateInfo.getLocalPath(),
                    templateInfo.getName()), subBackground.getTimeInfo());
        }
        // Re-centres on the centre captured before any change and makes label 0 current.
        mCaptionExtObject.setCenter(new PointF(original.centerX(), original.centerY()));

        mCaptionExtObject.setIndex(0);
    }

    /**
     * 恢复原始大小
     */
    public void recoverSize() {
        // Restores the saved rectangle as the shown area and derives the original area by scaling
        // it down by recoverScale about its centre, e.g. a 0.4-wide rectangle with recoverScale 2
        // gives a 0.2-wide original.
        RectF actual = new RectF();
        mCaptionExtObject.setCenter(new PointF(mTemplateShowRectF.centerX(), mTemplateShowRectF.centerY()));
        Matrix matrix = new Matrix();
        matrix.postScale(1 / recoverScale, 1 / recoverScale, mTemplateShowRectF.centerX(), mTemplateShowRectF.centerY());
        matrix.mapRect(actual, mTemplateShowRectF);
        mCaptionExtObject.setOriginalRectF(actual, mTemplateShowRectF);
        // A font size of 0 means no fixed size is set: mFontSize records whether the caption was
        // previously not auto-sized, and auto-size is then switched on.
        if (mCaptionExtObject.getCaptionItem().getFontSize() == 0) {
            mFontSize = !mCaptionExtObject.isAutoSize();//默认使用自动大小模式；
            mCaptionExtObject.setAutoSize(true);
        }
        refreshShow(mTemplateShowRectF);
    }

    public void refreshShow(RectF rectF) {
        if (rectF != null && mCaptionExtObject != null) {
            mCaptionExtObject.refreshShowRectF(rectF, true);
        }
    }

    /**
     * Rebuilds every label from the template: it saves the old centre and items, resets the
     * caption and animation maps, sets the wrap size, places each text's rectangle, and then
     * restores the centre and selects label 0.
     */
    public void setTemplateInfo(SubTemplateInfo templateInfo) {
        if (templateInfo == null) return;
        final RectF original = new RectF(mCaptionExtObject.getShowRectF());
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        // The items are read before reset() and passed to Helper.bindText and Helper.bindKeyWord
        // by text index i.
        ArrayList<CaptionItem> captionItemArrayList = mCaptionExtObject.getCaptionAll();
        mCaptionExtObject.reset();
        mAnimInList.clear();
        mAnimOutList.clear();
        mAnimGroupList.clear();

        onlyone = templateInfo.getSingleLine() == 1;

        // WordCaptionInfoExt keeps 0.95. WordInfoExt uses the template's wrap size when mTrackId
        // is 0, stretchability is not 1 or the text is single-line, and otherwise keeps 0.95.
        // Every other type uses 0.
        float wordWarpSize = 0.95f;
        if (!(this instanceof WordCaptionInfoExt)) {
            if (this instanceof WordInfoExt) {
                WordInfoExt infoExt = (WordInfoExt) this;
                if (infoExt.mTrackId == 0 || templateInfo.getStretchability() != 1 || onlyone) {
                    wordWarpSize = templateInfo.getWordWarpSize();
                }
            } else {
                wordWarpSize = 0f;
            }
        }
        mCaptionExtObject.setWordWarpSize(wordWarpSize);

        SubText[] texts = templateInfo.getText();
        if (texts != null && texts.length > 0) {
            if (templateInfo.getWidth() > 0 && templateInfo.getHeight() > 0) {
                mCaptionExtObject.setAutoSize(true);
                //恢复到新的位置，并进行调整
                float horizontal = templateInfo.getWidth() * 1.0f / WIDTH_DESIGN / 2.0f;
                float vertical = templateInfo.getHeight() * 1.0f / HEIGHT_DESIGN / 2.0f;
                RectF showRect = new RectF(templateInfo.getCenterX() - horizontal, templateInfo.getCenterY() - vertical,
                        templateInfo.getCenterX() + horizontal, templateInfo.getCenterY() + vertical);

                if (Math.abs(1.0f - mPreviewAsp) > 0.0001f) {
                    float scaleAsp = showRect.width() / showRect.height() * 1.0f;
                    RectF rectF = Utils.fitRectToAspect(showRect, scaleAsp, 1, mPreviewAsp);
                    // Ratios between the aspect-fitted rectangle and the raw one; they stay 1 when
                    // no correction is needed, which leaves the matrix below as the identity.
                    scaleX = rectF.width() / showRect.width();
                    scaleY = rectF.height() / showRect.height();
                    Matrix matrix = new Matrix();
                    float scale = mCaptionExtObject.getScale();
                    matrix.postScale(scale, scale, showRect.centerX(), showRect.centerY());
                    matrix.postTranslate(original.centerX() - showRect.centerX(), original.centerY() - showRect.centerY());
                    RectF centerRectF = new RectF();
                    matrix.mapRect(centerRectF, rectF);
                    mCaptionExtObject.setOriginalRectF(rectF, centerRectF);
                } else {
                    Matrix matrix = new Matrix();
                    float scale = mCaptionExtObject.getScale();
                    matrix.postScale(scale, scale, showRect.centerX(), showRect.centerY());
                    matrix.postTranslate(original.centerX() - showRect.centerX(), original.centerY() - showRect.centerY());
                    RectF centerRectF = new RectF();
                    matrix.mapRect(centerRectF, showRect);
                    mCaptionExtObject.setOriginalRectF(showRect, centerRectF);
                }

                Matrix matrix = new Matrix();
                matrix.postScale(scaleX, scaleY, showRect.centerX(), showRect.centerY());

                for (int i = 0; i < texts.length; i++) {
                    SubText text = texts[i];
                    CaptionItem label = text.getLabel();
                    // A vertical label turns word wrap off for the whole caption, overriding the
                    // size chosen above.
                    if (label.getVertical() == 1) {
                        mCaptionExtObject.setWordWarpSize(0);
                    }
                    Helper.bindText(captionItemArrayList, i, label, text, onlyone);
                    Helper.bindKeyWord(captionItemArrayList, i, label, text);
                    RectF rect = text.getShowRect(templateInfo.getWidth(), templateInfo.getHeight());
                    // A text with no rectangle fills its whole caption area.
                    if (rect.isEmpty()) {
                        label.setShowRect(new RectF(0, 0, 1.0f, 1.0f));
                    } else {
                        // Text offsets are in design pixels relative to the template's top-left:
                        // with showRect.left 0.25 and rect.left 108, left becomes 0.25 + 108 /
                        // 1080 = 0.35.
                        float left = showRect.left + rect.left / WIDTH_DESIGN;
                        float top = showRect.top + rect.top / HEIGHT_DESIGN;
                        float right = showRect.left + rect.right / WIDTH_DESIGN;
                        float bottom = showRect.top + rect.bottom / HEIGHT_DESIGN;
                        RectF rectF = new RectF(left, top, right, bottom);
                        //可能需要调整比例
                        if (Math.abs(1.0f - mPreviewAsp) > 0.0001f)
                            matrix.mapRect(rectF, rectF);

                        //转换为相对原始区域的比例
                        RectF textShowRect = mCaptionExtObject.getOriginShow();
                        // Expresses the label as fractions of the caption's original area: with
                        // origin left 0.25 and width 0.5, a left of 0.35 becomes (0.35 - 0.25) /
                        // 0.5 = 0.2.
                        float translateLeft = (rectF.left - textShowRect.left) / textShowRect.width();
                        float translateTop = (rectF.top - textShowRect.top) / textShowRect.height();
                        float translateRight = (rectF.right - textShowRect.left) / textShowRect.width();
                        float translateBottom = (rectF.bottom - textShowRect.top) / textShowRect.height();
                        RectF offsetRectF = new RectF(translateLeft, translateTop, translateRight, translateBottom);
                        label.setShowRect(offsetRectF);
                    }

                    Helper.applyNinePatch(templateInfo, label, rect, mCaptionExtObject);
                    Helper.bindAnim(i, text, mAnimInList, mAnimOutList, mAnimGroupList);
                    Helper.bindFlower(i, text, mCaptionStyleMap);
                    mCaptionExtObject.addLabel(label);
                }
            } else {
                // Without a template size, labels keep the rectangles they came with, get no
                // nine-patch, and the caption leaves auto-size mode.
                mCaptionExtObject.setAutoSize(false);

                for (int i = 0; i < texts.length; i++) {
                    SubText text = texts[i];
                    CaptionItem label = text.getLabel();

                    Helper.bindText(captionItemArrayList, i, label, text, onlyone);
                    Helper.bindKeyWord(captionItemArrayList, i, label, text);
                    Helper.bindAnim(i, text, mAnimInList, mAnimOutList, mAnimGroupList);
                    mCaptionExtObject.addLabel(label);
                    Helper.bindFlower(i, text, mCaptionStyleMap);
                }
            }
            refreshAnim();
        }

        SubBackground subBackground = templateInfo.getBackground();
        if (subBackground != null) {
            mCaptionExtObject.setFrameArray(subBackground.getFrameInfo(templateInfo.getLocalPath(),
                    templateInfo.getName()), subBackground.getTimeInfo());
        }
        mCaptionExtObject.setCenter(new PointF(original.centerX(), original.centerY()));

        mCaptionExtObject.setIndex(0);
    }

    /**
     * Hands the current duration, all items and the three index-keyed maps to AnimHelper; the last
     * flag tells it whether this is a WordCaptionInfoExt.
     */
    public void refreshAnim() {
        ArrayList<CaptionItem> captionItemArrayList = mCaptionExtObject.getCaptionAll();

        AnimHelper animHelper = new AnimHelper();
        animHelper.refreshAnim(getDuration(), captionItemArrayList, mAnimInList, mAnimOutList,
                mAnimGroupList, this instanceof WordCaptionInfoExt);
    }

    public void refresh() {
        refresh(false);
    }

    /**
     * A receiver is needed only for fixed-size captions or when an auto-size switch is pending; it
     * is kept only if registered() returns non-null, and it is linked back to this object when it
     * is a WordBaseExt or WordTemplateInfo.
     */
    public void registeredCaption() {
        if (!mCaptionExtObject.isAutoSize() || mFontSize) {
            mReceiver = new CaptionBroadcastReceiver();
            if (mCaptionExtObject.registered(mReceiver) != null) {
                if (this instanceof WordBaseExt) {
                    WordBaseExt wordBaseExt = (WordBaseExt) this;
                    mReceiver.setWordInfoExt(wordBaseExt);
                } else if (this instanceof WordTemplateInfo) {
                    WordTemplateInfo wordTemplateInfo = (WordTemplateInfo) this;
                    mReceiver.setWordTemplateInfo(wordTemplateInfo);
                }


            } else {
                mReceiver = null;
            }
        }
    }

    /**
     * Clears the field even when no receiver was set, so it can be called repeatedly.
     */
    public void unRegisteredCaption() {
        if (mReceiver != null)
            mCaptionExtObject.unRegistered(mReceiver);
        mReceiver = null;
    }

    public void refresh(boolean seek) {
        if (mCaptionExtObject != null) {
            mCaptionExtObject.refresh(seek, false);
        }

    }

    public void refreshFontSize() {
        refreshFontSize(true);
    }

    public void refreshFontSize(boolean seek) {
        refreshFontSize(seek, true);
    }

    /**
     * A pending mFontSize is handled once. If the caption reports a cutover, it becomes fixed-size
     * with a fresh receiver handed to cutoverCaption; otherwise it simply refreshes. Without a
     * pending switch, any receiver is dropped and the size is refreshed with the given seek and
     * measure flags.
     */
    public void refreshFontSize(boolean seek, boolean measure) {
        if (mFontSize) {
            boolean cutover = mCaptionExtObject.refreshFontSize();
            unRegisteredCaption();
            mFontSize = false;
            if (cutover) {
                mCaptionExtObject.setAutoSize(false);
                mReceiver = new CaptionBroadcastReceiver();
                if (this instanceof WordBaseExt) {
                    WordBaseExt wordBaseExt = (WordBaseExt) this;
                    mReceiver.setWordInfoExt(wordBaseExt);
                } else if (this instanceof WordTemplateInfo) {
                    WordTemplateInfo wordTemplateInfo = (WordTemplateInfo) this;
                    mReceiver.setWordTemplateInfo(wordTemplateInfo);
                }

                mCaptionExtObject.cutoverCaption(mReceiver);
            } else {
                mCaptionExtObject.refresh(true, false, seek);
            }
        } else {
            unRegisteredCaption();
            mCaptionExtObject.refreshSize(true, seek, measure);
        }
    }


    /**
     * After resizing, each keyframe keeps its own centre but takes the current shown size: a 0.2
     * by 0.1 show rect and a keyframe centred at (0.3, 0.7) give (0.2, 0.65, 0.4, 0.75).
     */
    public void refreshSize() {
        mCaptionExtObject.refreshSize();

        List<AnimationObject> list = mCaptionExtObject.getKeyFrameAnimateList();

        if (list != null && !list.isEmpty()) {
            RectF showRect = mCaptionExtObject.getShowRectF();
            for (AnimationObject animationObject : list) {
                RectF rect = animationObject.getRectPosition();
                RectF target = new RectF(showRect);
                target.offset(rect.centerX() - target.centerX(), rect.centerY() - target.centerY());
                animationObject.setRectPosition(target);
            }
            mCaptionExtObject.setKeyAnimate(list);
        }
    }

    public void setApplyScene(Scene scene, boolean newIdentifier) {
        // Binds only when a scene is given and either no scene is bound yet or newIdentifier is
        // true. Any other call unbinds, including one that passes a scene while another is already
        // bound and newIdentifier is false.
        if (scene != null && (TextUtils.isEmpty(mIdentifierScene) || newIdentifier)) {
            // A scene without an identifier gets a new UUID, so the scene and this caption share
            // the same ID.
            if (scene.identifier == null)
                scene.identifier = Utils.generateUuid();
            mIdentifierScene = scene.identifier;
            mCaptionExtObject.setApplyScene(scene);
        } else {
            mIdentifierScene = null;
            mCaptionExtObject.setApplyScene(null);
        }
    }

    public void setParentSize(int width, int height) {
        if (mCaptionExtObject != null)
            mCaptionExtObject.setParentSize(width, height, false);
    }

    public HashMap<Integer, AnimInfo> getAnimInList() {
        return mAnimInList;
    }

    public HashMap<Integer, AnimInfo> getAnimOutList() {
        return mAnimOutList;
    }

    public HashMap<Integer, AnimInfo> getAnimGroupList() {
        return mAnimGroupList;
    }


    public String getTemplateCategory() {
        return mCategory;
    }

    public void setTextTemplateSource(String category, String resourceId) {
        mCategory = category;
        mResourceId = resourceId;
    }

    public String getTemplateResourceId() {
        return mResourceId;
    }

    public void setTextTemplateLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    public String getTemplateLocalPath() {
        return mLocalPath;
    }

    /**
     * The three getAnim* methods look up the entry for the caption's current index and return null
     * when that label has no animation.
     */
    public AnimInfo getAnimIn() {
        int index = getCaption().getIndex();
        return mAnimInList.get(index);
    }

    public AnimInfo getAnimOut() {
        int index = getCaption().getIndex();
        return mAnimOutList.get(index);
    }

    public AnimInfo getAnimGroup() {
        int index = getCaption().getIndex();
        return mAnimGroupList.get(index);
    }

    /**
     * Only setTemplateInfo and recoverTextTemplate read this ratio, so a new value takes effect
     * the next time a template is applied.
     */
    public void setPreviewAsp(float previewAsp) {
        this.mPreviewAsp = previewAsp;
    }

    public float getPreviewAsp() {
        return mPreviewAsp;
    }

    public String getIdentifierScene() {
        return mIdentifierScene;
    }

    public void setIdentifierScene(String identifierScene) {
        this.mIdentifierScene = identifierScene;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getIcon() {
        return mIcon;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    @Override
    public void finalize() throws Throwable {
        // Drops the receiver registration when the object is collected, then runs the parent's
        // finalization.
        unRegisteredCaption();
        super.finalize();
    }

    public boolean isBindScene() {
        return !TextUtils.isEmpty(mIdentifierScene);
    }

    @Override
    public String toString() {
        return "BaseTextTemplateInfo{" +
                "mIdentifierScene='" + mIdentifierScene + '\'' +
                ", mId=" + mId +
                ", mLevel=" + mLevel +
                ", mUrl='" + mUrl + '\'' +
                ", mIcon='" + mIcon + '\'' +
                ", mCategory='" + mCategory + '\'' +
                ", mResourceId='" + mResourceId + '\'' +
                ", mLocalPath='" + mLocalPath + '\'' +
                ", mPreviewAsp=" + mPreviewAsp +
                ", mFontSize=" + mFontSize +
                ", recoverScale=" + recoverScale +
                ", mTemplateShowRectF=" + mTemplateShowRectF +
                ", mContentList=" + mContentList +
                '}';
    }

    /**
     * 修复字幕显示大小
     * @param currXY
     * @param showXY
     */
    public void fixAsp(float currXY, float showXY){
        // In auto-size mode both the original and the shown rectangles are refitted from ratio
        // currXY to showXY, each starting from its own width-to-height ratio; in fixed-size mode
        // the caption adjusts itself.
        if(mCaptionExtObject.isAutoSize()) {
            RectF showRectF = new RectF(getShowRectF());
            RectF orignShow = new RectF(mCaptionExtObject.getOriginShow());
            float coast = orignShow.width() / orignShow.height();
            float orignAsp = currXY * coast;
            orignShow = Utils.fitRectToAspect(orignShow, orignAsp, currXY, showXY);

            coast = showRectF.width() / showRectF.height();
            float showAsp = currXY * coast;
            showRectF = Utils.fitRectToAspect(showRectF, showAsp, currXY, showXY);

            mCaptionExtObject.setOriginalRectF(orignShow, showRectF);
            refreshShow(showRectF);
        }else{
            mCaptionExtObject.fixAsp(false);
        }
    }

    /**
     * The caption goes back to its original size, centred and unrotated.
     */
    public void onReset() {
        RectF newScaleRectF = new RectF();
        RectF orignScaleRectF = mCaptionExtObject.getOriginShow();
        Matrix echelon = new Matrix();
        // Scaling by 1 leaves the rectangle unchanged, so the shown area becomes a copy of the
        // original area before the caption is centred at (0.5, 0.5) and its rotation is cleared.
        echelon.postScale(1, 1, orignScaleRectF.centerX(), orignScaleRectF.centerY());
        echelon.mapRect(newScaleRectF, orignScaleRectF);
        mCaptionExtObject.refreshShowRectF(newScaleRectF, true);
        mCaptionExtObject.setCenter(new PointF(0.5f, 0.5f));
        mCaptionExtObject.setRotateCaption(0F);
    }

    public void setRecoverScale(float recoverScale) {
        this.recoverScale = recoverScale;
    }
}
