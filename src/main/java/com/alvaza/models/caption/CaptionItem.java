/*
 * Holds one caption's text, styling, timing, placement and animation settings, and turns them into
 * a LabelObject for rendering. getLabelObject creates or reuses the label and pushes every
 * property into it on each call. It also runs applyFilters, which builds the animation and glow
 * filter list from the label's timeline range. After the label has been measured, afterMeasuring,
 * updateLabelShowRect and applyFontSize copy measured values back into cached fields, which
 * getSize, resizeRect and getActualShowRect then turn into fractions of the output frame. The
 * Parcel format is versioned: writeToParcel and the Parcel constructor must list fields in exactly
 * the same order.
 */
package com.alvaza.models.caption;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.alvaza.annotation.AnimationType;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.LabelTextStyle;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimBean;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timeline.TextDirectionUtils;
import timeline.BroadcastHub;
import timeline.FilterApplier;

import calviren.CalviRenHelper;

import common.Copyable;

/**
 * 字幕
 */
public class CaptionItem extends BaseCaptionTextStyle implements Parcelable, Copyable<CaptionItem> {

    /**
     * 朝下
     */
    public final static int DIRECTION_DOWN = 0;
    /**
     * 上下颠倒
     */
    public final static int DIRECTION_UD = 1;
    /**
     * 朝上
     */
    public final static int DIRECTION_UP = 2;

    //region static method

    public static float getScaleFactor(boolean fromCsv) {
        // Padding multiplier used by getIntrinsicRectWithBackground: 1 for CSV-sourced values,
        // otherwise one tenth, so a render text size of 40 pads by 4 instead of 40.
        return fromCsv ? 1.f : 1.f / 10.f;
    }

    /**
     * Delegates to the versioned Parcel constructor, so both headed and headerless streams are
     * accepted.
     */
    public static final Creator<CaptionItem> CREATOR = new Creator<CaptionItem>() {
        @Override
        public CaptionItem createFromParcel(Parcel source) {
            return new CaptionItem(source);
        }

        @Override
        public CaptionItem[] newArray(int size) {
            return new CaptionItem[size];
        }
    };

    private static int toMillis(float seconds) {
        // Truncates toward zero, so 1.9999 s becomes 1999 ms; the label timeline is set in whole
        // milliseconds.
        return (int) (seconds * 1000);
    }

    //endregion
    private List<AnimBean> animBeans;
    private float lineSpacing;
    private float wordKerning;
    private GlowConfig glowConfig;
    private int angle;
    /**
     * NaN means straight text; any other value makes getLabelObject drop the background and bend
     * the text by this value times 360.
     */
    private float curvedDegree = Float.NaN;
    private BackgroundConfig background;
    private boolean preprocessingEnabled;
    /**
     * Gson accepts either JSON key when reading, so data saved under the older list name still
     * fills this field.
     */
    @SerializedName(value = "mTextStyles", alternate = "mLabelStyleList")
    private List<CaptionTextStyle> textStyles = new ArrayList<>();
    private boolean mask;
    private String textContent;
    private String hintContent;
    //相对于世界坐标的矩形
    private final RectF showRect = new RectF(0, 0, 1, 1);
    private int alignmentHor;
    private int alignmentVer;
    private int vertical;
    /**
     * Transient fields are skipped by Gson and Java serialization, but lines, renderTextSize and
     * intrinsicRect are still written to the Parcel. The selection fields are not.
     */
    private int direct = DIRECTION_UD;

    private float duration;
    @Deprecated
    private int backgroundColor;
    private transient int lines;
    private transient float renderTextSize;
    private int ktvColor = Color.BLUE;
    private int ktvOutlineColor;
    private int ktvShadowColor;
    //{options
    private transient int selectStart;
    private transient int selectEnd;
    private transient int selectFlag;
    private final RectF originalTextRect = new RectF();//NinePatch
    private final RectF labelShowRect = new RectF(0, 0, 0, 0);
    private float startTime;
    //}
    private transient LabelObject labelObject;
    /**
     * Copy of the world rect passed to the last getLabelObject call; updateLabelShowRect centers
     * the measured text on it.
     */
    private final RectF labelRect = new RectF(0, 0, 0, 0);
    private final HashMap<Integer, SimpleAnimation> animations = new HashMap<>();

    /**
     * Rebuilt from scratch by every applyFilters call and handed to the label; callers only see
     * copies through getFilterList.
     */
    private final transient List<VisualM.FilterParameters> filterList = new ArrayList<>();
    private final transient RectF intrinsicRect = new RectF();

    /**
     * Remember the start so a stream without the header can be rewound and read as plain base
     * fields.
     */
    public CaptionItem(Parcel in) {
        final int pos = in.dataPosition();
        final String head = in.readString();
        // Without this exact header the stream has no version block, and every versioned field
        // keeps its default.
        boolean headChecked = "210916CaptionItem".equals(head);

        // Blocks run from the highest version down because writeToParcel emits the newest fields
        // first. A version 11 stream passes every check and reads every field in write order,
        // while an older stream skips the blocks above its version.
        if (headChecked) {
            int version = in.readInt();
            if (version >= 11) {
                direct = in.readInt();
                RectF tmp = in.readParcelable(RectF.class.getClassLoader());
                if (tmp != null) {
                    originalTextRect.set(tmp);
                }
            }
            if (version >= 10) {
                lines = in.readInt();
                RectF tmp = in.readParcelable(RectF.class.getClassLoader());
                if (tmp != null) {
                    intrinsicRect.set(tmp);
                }
                renderTextSize = in.readFloat();
            }
            if (version >= 9) {
                RectF tmp = in.readParcelable(RectF.class.getClassLoader());
                if (tmp != null) {
                    labelShowRect.set(tmp);
                }
            }
            if (version >= 8) {
                RectF tmp = in.readParcelable(RectF.class.getClassLoader());
                if (tmp != null) {
                    labelRect.set(tmp);
                }
            }
            if (version >= 7) {
                // A byte that the writer always sets to zero; it is read and discarded so the
                // following fields stay aligned.
                in.readByte();
            }
            if (version >= 6) {
                textStyles = in.createTypedArrayList(CaptionTextStyle.CREATOR);
            }
            if (version >= 5) {
                curvedDegree = in.readFloat();
                glowConfig = in.readParcelable(GlowConfig.class.getClassLoader());
                background = in.readParcelable(BackgroundConfig.class.getClassLoader());
            }
            if (version >= 4) {
                outLineAlpha = in.readFloat();
            }
            if (version >= 3) {
                preprocessingEnabled = in.readByte() == 1;
            }
            if (version >= 2) {
                mask = in.readByte() != 0;
            }
            if (version >= 1) {
                // Discarded int; writeToParcel writes 0 here so that shadowAlpha and the base
                // fields start at the same offset.
                in.readInt();
            }
        } else {
            // Headerless stream: rewind over the string just consumed and read only the base
            // fields below.
            in.setDataPosition(pos);
        }

        shadowAlpha = in.readFloat();
        lineSpacing = in.readFloat();
        wordKerning = in.readFloat();
        effectConfig = (EffectConfig) in.readSerializable();
        in.readMap(animations, getClass().getClassLoader());
        textContent = in.readString();
        hintContent = in.readString();
        textColor = in.readInt();
        fontSize = in.readFloat();
        fontFile = in.readString();
        // setShowRect ignores null, so a missing rect leaves the default (0,0,1,1).
        setShowRect(in.readParcelable(RectF.class.getClassLoader()));
        alignmentHor = in.readInt();
        alignmentVer = in.readInt();
        vertical = in.readInt();
        bold = in.readByte() != 0;
        italic = in.readByte() != 0;
        underline = in.readByte() != 0;
        shadow = in.readByte() != 0;
        shadowColor = in.readInt();
        shadowRadius = in.readFloat();
        shadowDistance = in.readFloat();
        shadowAngle = in.readFloat();
        alpha = in.readFloat();
        angle = in.readInt();
        outline = in.readByte() != 0;
        outlineWidth = in.readFloat();
        outlineColor = in.readInt();
        backgroundColor = in.readInt();
        ktvColor = in.readInt();
        ktvOutlineColor = in.readInt();
        ktvShadowColor = in.readInt();
        startTime = in.readFloat();
        duration = in.readFloat();
    }

    public CaptionItem() {
    }

    public LabelObject getLabel() {
        return labelObject;
    }

    @Deprecated
    public CaptionItem setAnimationList(List<AnimationObject> list) {
        return this;
    }

    /**
     * Keeps its own list and copies the entries, so later changes to the caller's list do not
     * reach this item. After any call the field is non-null, and empty when given null or an empty
     * list.
     */
    public void setAnimBeans(List<AnimBean> animBeans) {
        if (this.animBeans == null) {
            this.animBeans = new ArrayList<>();
        } else {
            this.animBeans.clear();
        }
        if (animBeans != null && !animBeans.isEmpty()) {
            this.animBeans.addAll(animBeans);
        }
    }

    @Override
    public boolean existsAnimation() {
        // Only counts the per-type SimpleAnimation entries; animBeans are not considered.
        return !animations.isEmpty();
    }

    public void setBackground(BackgroundConfig background) {
        this.background = background;
    }

    public void setGlowConfig(GlowConfig glowConfig) {
        this.glowConfig = glowConfig;
    }

    /**
     * With no background, or when clipping, this is a plain copy of showRect. Otherwise it is a
     * rect of the measured size centered on showRect's center, with size divided by outsideRect
     * and halved for each side. Example: size 0.5 wide and outsideRect 1 wide give a half-width of
     * 0.25 around the center. Missing or non-positive sizes fall back to showRect.
     */
    public RectF getActualShowRect(RectF outsideRect, float actualWidth, int outVideoW, int outVideoH, boolean clip, boolean isAbs) {
        final RectF rect;
        if (background == null || clip) {
            rect = new RectF(showRect);
        } else {
            final float[] size = getSize(actualWidth, outVideoW, outVideoH, isAbs);
            if (size != null && !(size[0] <= 0) && !(size[1] <= 0)) {
                float width = size[0] / outsideRect.width() / 2.f;
                float height = size[1] / outsideRect.height() / 2.f;
                rect = new RectF(showRect.centerX() - width
                        , showRect.centerY() - height
                        , showRect.centerX() + width
                        , showRect.centerY() + height);
            } else {
                rect = new RectF(showRect);
            }
        }
        return rect;
    }

    @Override
    public SimpleAnimation getAnimation(int type) {
        return animations.get(type);
    }

    /**
     * Forwards with the given startTime in the start-outer slot of the six-argument form, so the
     * animation is kept whenever startTime is at least 0.
     */
    public CaptionItem setAnimation(@AnimationType int animationType, int duration, float startTime) {
        return setAnimation(animationType, duration, startTime, 0, false);
    }

    /**
     * Here startTime stays the start and loopInnerInterval becomes the start-outer value, so with
     * loop false the entry is stored only if loopInnerInterval >= startTime.
     */
    public CaptionItem setAnimation(int animationType, int duration, float startTime, float loopInnerInterval) {
        return setAnimation(animationType, duration, startTime, loopInnerInterval, 0, false);
    }

    public CaptionItem setAnimation(@AnimationType int animationType, IAnimation animation, float startTime) {
        return setAnimation(animationType, animation.getId(), startTime, 0, animation.isKok());
    }

    public CaptionItem setAnimation(int animationType, int duration, float startTime, float endInnerInterval, boolean loop) {
        return setAnimation(animationType, duration, 0, startTime, endInnerInterval, loop);
    }

    public CaptionItem setAnimation(int animationType, int duration, float startTime, float startOuterInterval, float endInnerInterval, boolean loop) {
        // Only types 1, 2 and 3 are stored; any other type is ignored and the item comes back
        // unchanged.
        switch (animationType) {
            case 1:
            case 2:
            case 3:
                // A non-positive duration clears that type's animation, so callers can remove an
                // entry by passing 0.
                if (duration <= 0) {
                    animations.remove(animationType);
                } else if (startOuterInterval - startTime >= 0 || loop) {
                    animations.put(animationType, new SimpleAnimation(duration, startTime, startOuterInterval, endInnerInterval, loop));
                }
        }
        return this;

    }

    public int getAlignmentHor() {
        return alignmentHor;
    }

    public int getAlignmentVer() {
        return alignmentVer;
    }

    public int getAngle() {
        return angle;
    }

    public List<AnimBean> getAnimBeans() {
        return animBeans;
    }

    public BackgroundConfig getBackground() {
        return background;
    }

    //region
    @Deprecated
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Deprecated
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
    //endregion

    public float getCurvedDegree() {
        return curvedDegree;
    }

    public void setCurvedDegree(float curvedDegree) {
        this.curvedDegree = curvedDegree;
    }

    public int getDirect() {
        return direct;
    }

    public float getDuration() {
        return duration;
    }

    public ArrayList<VisualM.FilterParameters> getFilterList() {
        // Returns a snapshot; the next applyFilters call rebuilds the internal list without
        // touching earlier copies.
        return new ArrayList<>(filterList);
    }

    public GlowConfig getGlowConfig() {
        return glowConfig;
    }

    public String getHintContent() {
        return hintContent;
    }

    public int getId() {
        // -1 means no label has been built yet; otherwise the label is cast to M to read its id.
        return labelObject == null ? -1 : ((M) labelObject).getId();
    }

    /**
     * Pads the measured size by the render text size: full size along the line direction and half
     * across it, scaled by getScaleFactor. Example: horizontal text, 200x50 intrinsic, render size
     * 40, not CSV: w = 200 + 4 = 204, h = 50 + 2 = 52. Returns null until afterMeasuring has
     * stored a non-empty rect.
     */
    public RectF getIntrinsicRectWithBackground(boolean fromCsv) {
        if (intrinsicRect.isEmpty()) {
            return null;
        }
        float w = intrinsicRect.width();
        float h = intrinsicRect.height();
        float wl = 1;
        float hl = 1;
        if (getVertical() == 1) {
            wl = .5f;
        } else {
            hl = .5f;
        }
        final float scale = getScaleFactor(fromCsv);
        w += getRenderTextSize() * wl * scale;
        h += getRenderTextSize() * hl * scale;
        return new RectF(0, 0, w, h);
    }

    public float[] getIntrinsicSize() {
        return intrinsicRect.isEmpty() ? null : new float[]{intrinsicRect.width(), intrinsicRect.height()};
    }

    public int getKtvColor() {
        return ktvColor;
    }

    public void setKtvColor(int ktvColor) {
        this.ktvColor = ktvColor;
    }

    public int getKtvOutlineColor() {
        return ktvOutlineColor;
    }

    public void setKtvOutlineColor(int ktvOutlineColor) {
        this.ktvOutlineColor = ktvOutlineColor;
    }

    public int getKtvShadowColor() {
        return ktvShadowColor;
    }

    public void setKtvShadowColor(int ktvShadowColor) {
        this.ktvShadowColor = ktvShadowColor;
    }


    /**
     * The label is created only when none exists or forceNew is set, and sizing is chosen only
     * then. Everything after the sizing block re-applies the current properties to the existing or
     * new label on every call, so property changes take effect without forceNew.
     */
    public LabelObject getLabelObject(float startTime, float endTime, RectF outRect, boolean forceAutoSize, boolean forceNew, boolean calculateAutoSize, int maxValue, int outVideoW, boolean clip) {
        if (labelObject == null || forceNew) {
            labelObject = new LabelObject();
            int w = (int) outRect.width();//必须使用world rect
            int h = (int) outRect.height();
            // Auto size fixes the label box to outRect. A zero fontSize is first derived from the
            // shorter side, converted from pixels to the editing scale when clipping.
            if (forceAutoSize) {
                if (fontSize == 0) {
                    float length = Math.min(w, h);
                    if (clip) {
                        fontSize = CalviRenHelper.pxToFontSize(length, outVideoW);
                    } else {
                        fontSize = length;
                    }
                }
                labelObject.setDimensions(w, h);
            } else if (calculateAutoSize) {
                if (getVertical() == 1) {
                    labelObject.setDimensions(0, maxValue);
                } else {
                    labelObject.setDimensions(maxValue, 0);
                }
            }
        }

        //region textDirection
        int textDirection = vertical;
        // Right-to-left text switches direction codes: vertical 1 becomes 3 and any horizontal
        // value becomes 2, overriding the stored vertical value for this label only.
        final boolean isRtl = TextDirectionUtils.isRtl(textContent);
        if (isRtl) {
            if (vertical == 1) {//竖排从右向左
                textDirection = 3;
            } else {
                textDirection = 2;// 水平支持从右向左
            }
        }//}

        labelObject.setFont(fontFile, italic, bold, underline)
                .setTextColor(BackgroundConfig.applyAlpha(textColor, alpha))
                .setTextDirection(textDirection);
        // When clipping, fontSize is divided by 100 and passed with the output width; otherwise it
        // is used as an absolute size.
        if (clip) {
            labelObject.setTextSize(fontSize / 100.f, outVideoW);
        } else {
            labelObject.setTextSize(fontSize);
        }

        if (shadow) {
            labelObject.setShadowLayer(getShadowColorWithAlpha(), shadowRadius, shadowDistance, shadowAngle * 360);
        } else {
            labelObject.disableShadow();
        }

        if (outline) {
            labelObject.setOutlineLayer(getOutlineColorWithAlpha(), outlineWidth);
        } else {
            labelObject.disableOutlineLayer();
        }

        labelObject.setTextAlignment(alignmentHor, alignmentVer);
        labelObject.setEffectConfig(effectConfig);

        String text = TextUtils.isEmpty(textContent) ? "" : textContent;
        labelObject.setText(text);
        // Timeline in ms starts at the parent start plus this caption's own offset. A non-positive
        // duration runs to endTime. Example: start 2, own offset 1.5, duration 3, endTime 10 gives
        // 3500 to min(6500, 10000) = 6500; with duration 10 the end is clamped to 10000.
        float endT = duration <= 0 ? endTime : startTime + this.startTime + duration;
        labelObject.setTimelineRange(toMillis(startTime + this.startTime), Math.min(toMillis(endT), toMillis(endTime)));
        labelObject.setLineSpacing(getLineSpacing());
        labelObject.setWordKerning(getWordKerning());
        labelObject.enableMask(isMask());
        labelObject.enablePreprocessing(isPreprocessingEnabled());
        // Must follow setTimelineRange: applyFilters reads the label's timeline length to clip
        // each animation.
        applyFilters();

        VisualM.FilterParameters parameters = null;
        if (glowConfig != null) {
            if ((parameters = glowConfig.toFilter()) != null) {
                // The glow filter range is relative to the label, 0 to its length, not absolute
                // timeline time.
                parameters.setTimelineRange(0, labelObject.getTimelineTo() - labelObject.getTimelineFrom());
            }
        }
        labelObject.setGlowingFilter(parameters);
        // Background and curved text exclude each other here: any non-NaN curve disables the
        // background.
        if ((Float.isNaN(curvedDegree))) {
            if (background != null) {
                labelObject.setLabelBackground(background.toLabelConfig());
            } else {
                labelObject.disableLabelBackground();
            }
        } else {
            labelObject.disableLabelBackground();
            labelObject.setTextCurvedDegrees(curvedDegree * 360);
        }

        int textLength = text.length();
        // Called after setText so each style can be limited to the real text length.
        appendTextStyles(textLength, clip, outVideoW, forceAutoSize);
        final int from = selectStart;
        // The selection is applied only when the start lies inside the text, with its end clamped
        // to the text length. A selection whose clamped end is 0 or less is skipped.
        if (from >= 0 && from < textLength) {
            final int to = Math.min(selectEnd, textLength);
            if (to > 0) {
                labelObject.selectText(from, to, selectFlag);
            }
        }
        // Stored for updateLabelShowRect, which positions the measured text relative to this rect.
        labelRect.set(outRect);
        return labelObject;
    }

    public RectF getLabelShowRectF() {
        return new RectF(labelShowRect);
    }

    @Deprecated
    public List<CaptionTextStyle> getLabelStyleList() {
        return getTextStyles();
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public int getLines() {
        return lines;
    }

    public RectF getOriginalTextRectF() {
        return new RectF(originalTextRect);
    }

    public float getRenderTextSize() {
        return renderTextSize;
    }

    public int getSelectEnd() {
        return selectEnd;
    }

    public int getSelectStart() {
        return selectStart;
    }


    public RectF getShowRect() {
        return new RectF(showRect);
    }

    /**
     * @param curWidth 实际宽
     * @param outVideoW 输出视频宽
     * @param outVideoH 输出视频高度
     */
    public float[] getSize(float curWidth, int outVideoW, int outVideoH, boolean fromCsv) {
        // Needs a built label even though the size comes from cached intrinsicRect. Returns null
        // before afterMeasuring or when the padded rect is empty.
        if (labelObject == null) {
            return null;
        }
        final RectF rect = getIntrinsicRectWithBackground(fromCsv);
        if (rect != null && !rect.isEmpty()) {
            // Scales the padded pixel size by curWidth over the output size. Example: curWidth
            // 1080, padded width 204 and output width 1920 give 114.75.
            return new float[]{curWidth * rect.width() / outVideoW,
                    curWidth * rect.height() / outVideoH
            };
        }
        return null;
    }

    /**
     * x轴相对于总宽度，缩放后的宽度
     *
     * @param outVideoW   输出视频宽
     * @param outVideoH   输出视频高度
     */
    public float[] getSize(int outVideoW, int outVideoH, boolean fromCsv) {
        // Same padded rect as a plain fraction of the output size; no label is required.
        final RectF rect = getIntrinsicRectWithBackground(fromCsv);
        if (rect != null && !rect.isEmpty()) {
            return new float[]{rect.width() / outVideoW,
                    rect.height() / outVideoH
            };
        }
        return null;
    }

    /**
     * @return 以秒为单位
     */
    public float getStartTime() {
        return startTime;
    }

    public String getTextContent() {
        return textContent;
    }

    public List<CaptionTextStyle> getTextStyles() {
        return textStyles;
    }

    public int getVertical() {
        return vertical;
    }


    public float getWordKerning() {
        return wordKerning;
    }

    public boolean isMask() {
        return mask;
    }

    public boolean isPreprocessingEnabled() {
        return preprocessingEnabled;
    }

    public String registered(BroadcastReceiver receiver) {
        // Returns null without registering when there is no receiver or no label, because the
        // action name is derived from the label.
        if (receiver == null || labelObject == null) {
            return null;
        }
        // Unregister first so calling this again with the same receiver does not register it
        // twice.
        unRegistered(receiver);
        String action = LabelStatusUpdatedIntent.actionOf(labelObject);
        BroadcastHub.getInstance().registerReceiver(receiver, new IntentFilter(action));
        return action;
    }

    /**
     * Only stored here; the selection reaches the label on the next getLabelObject call.
     */
    public void select(int start, int end, int flag) {
        selectStart = start;
        selectEnd = end;
        selectFlag = flag;
    }

    public void setAlignment(int hor, int ver) {
        // Each axis accepts only 0 to 2; out-of-range values leave that axis unchanged while the
        // other may still update.
        if (hor >= 0 && hor < 3) {
            alignmentHor = hor;
        }
        if (ver >= 0 && ver < 3) {
            alignmentVer = ver;
        }
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setHintContent(String hintContent) {
        this.hintContent = hintContent;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setMask(boolean mask) {
        this.mask = mask;
    }

    public void setNinePatch(RectF ninePatch) {
        if (ninePatch != null) {
            originalTextRect.set(ninePatch);
        } else {
            originalTextRect.setEmpty();
        }
    }

    public void setPreprocessingEnabled(boolean preprocessingEnabled) {
        this.preprocessingEnabled = preprocessingEnabled;
    }


    public void setShowRect(RectF showRect) {
        // A null argument is ignored, so the rect is never cleared through this setter.
        if (showRect != null) {
            this.showRect.set(showRect);
        }
    }

    /**
     * 按字幕当前尺寸重新调整rect的宽和高<br>
     *
     * @param width  实际宽
     * @param outW   输出视频宽
     * @param outH   输出视频高度
     */
    public RectF resizeRect(RectF rect, float width, int outW, int outH, boolean fromCsv) {
        // Edits the passed rect in place and returns it. The size is divided by showRect's size to
        // get a width and height in the rect's units. Left and top stay fixed, and a non-positive
        // result leaves that edge untouched.
        if (labelObject != null) {
            final float[] size = getSize(width, outW, outH, fromCsv);
            if (size != null) {
                float w = size[0] / showRect.width();
                float h = size[1] / showRect.height();
                if (w > 0) {
                    rect.right = rect.left + w;
                }
                if (h > 0) {
                    rect.bottom = rect.top + h;
                }
            }
        }
        return rect;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    /**
     * Stores the given list itself rather than a copy; null is replaced by an empty list, so
     * getTextStyles never returns null after this call.
     */
    public void setTextStyles(List<CaptionTextStyle> textStyles) {
        if (textStyles != null) {
            this.textStyles = textStyles;
        } else {
            this.textStyles = new ArrayList<>();
        }
    }

    @Deprecated
    public void setLabelStyleList(List<CaptionTextStyle> textStyles) {
        setTextStyles(textStyles);
    }

    public void setVertical(int vertical) {
        this.vertical = vertical;
    }

    public void setWordKerning(float wordKerning) {
        this.wordKerning = wordKerning;
    }

    @Override
    public String toString() {
        return "CaptionItem{" +
                "textContent='" + textContent + '\'' +
                ", showRect=" + showRect +
                ", super=" + super.toString() +
                '}';
    }

    public void unRegistered(BroadcastReceiver receiver) {
        // Unregisters from the shared hub without checking the label, so it works even after the
        // label is gone.
        BroadcastHub.getInstance().unregisterReceiver(receiver);
    }

    public void updateLabelShowRect(RectF renderRect) {
        if (labelObject != null) {
            float w = labelObject.getIntrinsicWidthf();
            // Stops early until the label has a positive measured width and getLabelObject has
            // stored labelRect.
            if (w <= 0 || labelRect.isEmpty()) {
                return;
            }
            float h = labelObject.getIntrinsicHeightf();
            //调整labelRectf到此rect下
            float width = renderRect.width();
            float height = renderRect.height();
            // Centers the measured size on labelRect's center and shifts it to renderRect's
            // origin. The edges are then divided by renderRect's size. Example: center (500,300),
            // size 200x100 and renderRect (100,100,1100,600) give left 300 and top 150, which
            // normalize to (0.3,0.3,0.5,0.5).
            float left = labelRect.centerX() - w / 2.f - renderRect.left;
            float top = labelRect.centerY() - h / 2.f - renderRect.top;
            RectF labelRectf = new RectF(left
                    , top
                    , left + w
                    , top + h);
            labelRectf.left /= width;
            labelRectf.right /= width;
            labelRectf.top /= height;
            labelRectf.bottom /= height;
            labelShowRect.set(labelRectf);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Header and version first. Fields then follow in the order the constructor's version
        // blocks read them, highest version first, then the base fields.
        dest.writeString("210916CaptionItem");
        dest.writeInt(11);//V11
        dest.writeInt(direct);
        dest.writeParcelable(originalTextRect, flags);
        dest.writeInt(lines);
        dest.writeParcelable(intrinsicRect, flags);
        dest.writeFloat(renderTextSize);
        dest.writeParcelable(labelShowRect, flags);
        dest.writeParcelable(labelRect, flags);
        // Always zero; the constructor reads and discards this byte for version 7 and later.
        dest.writeByte((byte) 0);
        dest.writeTypedList(textStyles);
        dest.writeFloat(curvedDegree);
        dest.writeParcelable(glowConfig, flags);
        dest.writeParcelable(background, flags);
        dest.writeFloat(outLineAlpha);

        dest.writeByte((byte) (this.preprocessingEnabled ? 1 : 0));
        dest.writeByte((byte) (this.mask ? 1 : 0));
        // Always zero, matching the int the constructor skips for version 1 and later.
        dest.writeInt(0);

        // From here on the order must match the constructor's unconditional reads, which
        // headerless streams also use.
        dest.writeFloat(shadowAlpha);

        dest.writeFloat(lineSpacing);
        dest.writeFloat(wordKerning);
        dest.writeSerializable(effectConfig);
        dest.writeMap(animations);
        dest.writeString(textContent);
        dest.writeString(hintContent);
        dest.writeInt(textColor);
        dest.writeFloat(fontSize);
        dest.writeString(fontFile);
        dest.writeParcelable(showRect, flags);
        dest.writeInt(alignmentHor);
        dest.writeInt(alignmentVer);
        dest.writeInt(vertical);
        dest.writeByte(bold ? (byte) 1 : (byte) 0);
        dest.writeByte(italic ? (byte) 1 : (byte) 0);
        dest.writeByte(underline ? (byte) 1 : (byte) 0);
        dest.writeByte(shadow ? (byte) 1 : (byte) 0);
        dest.writeInt(shadowColor);
        dest.writeFloat(shadowRadius);
        dest.writeFloat(shadowDistance);
        dest.writeFloat(shadowAngle);

        dest.writeFloat(alpha);
        dest.writeInt(angle);
        dest.writeByte(outline ? (byte) 1 : (byte) 0);
        dest.writeFloat(outlineWidth);
        dest.writeInt(outlineColor);
        dest.writeInt(backgroundColor);
        dest.writeInt(ktvColor);
        dest.writeInt(ktvOutlineColor);
        dest.writeInt(ktvShadowColor);
        dest.writeFloat(startTime);
        dest.writeFloat(duration);

    }

    /**
     * Font size per style: under auto size every style uses the caption's fontSize; otherwise a
     * style keeps its own size unless that size is 0. Styles that return null are skipped.
     */
    private void appendTextStyles(int labelsize, boolean clip, final int outVideoW, boolean forceAutoSize) {
        if (textStyles != null && !textStyles.isEmpty()) {
            int size = textStyles.size();
            for (int i = 0; i < size; i++) {
                CaptionTextStyle style = textStyles.get(i);
                float fs = forceAutoSize ? fontSize : style.fontSize == 0 ? fontSize : style.fontSize;
                final LabelTextStyle textStyle = style.createLabelTextStyle(labelObject, labelsize, clip, outVideoW, fs);
                if (textStyle != null) {
                    labelObject.appendTextStyle(textStyle);
                }
            }
        }
    }

    private void applyFilters() {
        if (labelObject == null) {
            return;
        }
        // Set on every call so KTV color changes reach the label even when the filter list is
        // empty.
        labelObject.setKokConfig(new LabelObject.KokConfig(ktvColor, ktvOutlineColor, ktvShadowColor));

        filterList.clear();
        // Legacy animations are added only when no beans exist, or when there is at most one bean
        // and it has type 1.
        boolean separated = true;
        boolean registered = false;

        // Label length in ms; each bean's end is clamped to it so filters never run past the
        // caption.
        final int duration = labelObject.getTimelineTo() - labelObject.getTimelineFrom();
        if (animBeans != null) {
            final int size = animBeans.size();
            separated = size <= 1;
            VisualM.FilterParameters item;
            AnimBean animBean;
            for (int i = 0; i < size; i++) {
                animBean = animBeans.get(i);
                separated &= animBean.getType() == 1;
                if (!registered) {
                    // Becomes true once any bean's filter id is registered and then stays true; it
                    // is passed on to the legacy animation filters.
                    registered |= FilterApplier.isRegisteredAnim(animBean.getFilterId());
                }
                item = animBean.build(labelObject, outline, shadow);
                item.setTimelineRange(MiscUtils.s2ms(animBean.getStartTime()), Math.min(duration, MiscUtils.s2ms(animBean.getEndTime())));
                // Each filter gets flag 8 set to 1 and flag 256 set to its bean index, so filters
                // stay in the same order as animBeans.
                item.appendFlag(8, 1);
                item.appendFlag(256, i);
                filterList.add(item);
            }
        }


        //add old animation filters
        if (existsAnimation() && separated) {
            FilterApplier.addAnimationFiltersInternal(filterList, this, labelObject.getTimelineTo() - labelObject.getTimelineFrom(), true, registered);
        }

        // Always set, even when empty, so stale filters from an earlier call are cleared.
        labelObject.setFilterType(filterList);
    }

    /**
     * 应用字体大小是否影响值（过滤当前值）
     *
     * @return false 应用不成功;true 成功
     */
    public boolean applyFontSize(int outVideoW) {
        // Returns false when there is no label or it has not rendered a positive size yet, leaving
        // fontSize unchanged.
        if (labelObject != null) {
            float size = labelObject.getRenderTextSize();
            if (size > 0) {
                boolean transformed = labelObject.centerPositionEnabled();
                // Styles are refreshed with the same center-position flag before fontSize is
                // overwritten.
                refreshTextStyles(transformed, outVideoW);
                if (transformed) {
                    // A label with center positioning reports pixels, so the value is converted
                    // back to the editing scale; otherwise the raw size is stored.
                    fontSize = CalviRenHelper.pxToFontSize(size, outVideoW);//convert to editing
                } else {
                    fontSize = size;
                }
                return true;
            }
        }
        return false;
    }

    private void refreshTextStyles(boolean labelCenterPositionEnabled, int outVideoW) {
        if (textStyles == null || textStyles.isEmpty()) {
            return;
        }
        for (CaptionTextStyle textStyle : textStyles) {
            textStyle.refreshFontSize(labelCenterPositionEnabled, outVideoW);
        }

    }

    /**
     * !!! only called after measuring method(private) (getLabelObject)
     */
    public void afterMeasuring(boolean useRenderText, final int outVideoW, boolean isAbs) {
        // Caches measured values for getSize and getIntrinsicRectWithBackground. An empty measured
        // rect leaves every earlier cached value as it was.
        if (labelObject != null) {
            final RectF rect = labelObject.getIntrinsicRectWithBackground();
            if (rect.isEmpty()) {
                return;
            }
            lines = labelObject.getLines();
            intrinsicRect.set(rect);
            if (useRenderText) {
                // Uses the size the label actually rendered, or derives it from fontSize,
                // converted to pixels only for absolute sizing.
                renderTextSize = labelObject.getRenderTextSize();
            } else {
                if (isAbs) {
                    renderTextSize = CalviRenHelper.fontSizeToPx(fontSize, outVideoW);
                } else {
                    renderTextSize = fontSize;
                }
            }
        }
    }

    public CaptionItem copy() {
        // Rects, animations and text styles get fresh copies. effectConfig, background and
        // glowConfig are shared by reference. The label, filter list, animBeans and selection are
        // not carried over, so the copy needs its own getLabelObject call.
        final CaptionItem c = new CaptionItem();
        c.setTextContent(textContent);
        c.setHintContent(hintContent);
        c.setTextColor(textColor);
        c.setFontSize(fontSize);
        c.setFontFile(fontFile);
        c.setShowRect(showRect);
        c.labelRect.set(labelRect);
        c.labelShowRect.set(labelShowRect);
        c.originalTextRect.set(originalTextRect);
        c.setDirect(direct);
        c.lines = lines;
        c.intrinsicRect.set(intrinsicRect);
        c.renderTextSize = renderTextSize;
        c.setAlignment(alignmentHor, alignmentVer);

        c.setVertical(vertical);
        c.setBold(bold);
        c.setItalic(italic);
        c.setUnderline(underline);
        c.setShadow(shadowColor, shadowRadius, shadowDistance, shadowAngle);
        c.setShadow(shadow);
        c.setShadowAlpha(shadowAlpha);
        c.setAlpha(alpha);
        c.setAngle(angle);
        c.setOutline(outline);
        c.outlineWidth = outlineWidth;
        c.setOutlineColor(outlineColor);
        c.outLineAlpha = outLineAlpha;
        c.setBackgroundColor(backgroundColor);
        c.setKtvColor(ktvColor);
        c.setKtvOutlineColor(ktvOutlineColor);
        c.setKtvShadowColor(ktvShadowColor);
        c.setStartTime(startTime);
        c.setDuration(duration);

        if (!animations.isEmpty()) {
            for (Map.Entry<Integer, SimpleAnimation> entry : animations.entrySet()) {
                c.animations.put(entry.getKey(), entry.getValue().copy());
            }
        }
        c.effectConfig = effectConfig;
        c.setLineSpacing(lineSpacing);
        c.setWordKerning(wordKerning);
        c.setMask(mask);
        c.setPreprocessingEnabled(preprocessingEnabled);
        c.background = background;
        c.glowConfig = glowConfig;
        c.curvedDegree = curvedDegree;
        if (textStyles != null && !textStyles.isEmpty()) {
            final List<CaptionTextStyle> styles = new ArrayList<>();
            // If a style copy throws, the loop stops and the copy keeps only the styles copied
            // before the failure.
            try {
                for (int i = 0; i < textStyles.size(); i++) {
                    styles.add(textStyles.get(i).copy());
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            c.setTextStyles(styles);
        }

        return c;
    }
}
