/*
 * Holds the settings of one mask: a shape id or a media path, geometry (center, size, angle,
 * corner radius, feather, edge, four corner points), timed KeyFrame states and an optional text
 * caption. build() turns the current values into a VisualM.FilterParameters under fixed key names,
 * and KeyFrame.build(end) fills the same keys with start and end pairs. Both classes use a
 * versioned Parcel layout, and copy() round-trips through that layout, so a field survives copying
 * only if writeToParcel writes it and the Parcel constructor reads it back. legacyMode starts true
 * and is cleared by most shape setters and by buildTextMask.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.BaseVirtual;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.caption.CaptionExtObject;

import java.util.ArrayList;
import java.util.List;

public class MaskObject implements Parcelable {
    /**
     * Both layouts, versioned and older, go through the same private Parcel constructor, so
     * unparceling never needs to know which one was written.
     */
    public static final Creator<MaskObject> CREATOR = new Creator<MaskObject>() {
        @Override
        public MaskObject createFromParcel(Parcel source) {
            return new MaskObject(source);
        }

        @Override
        public MaskObject[] newArray(int size) {
            return new MaskObject[size];
        }
    };

    /**
     * Holds fractions of the media's pixel size, which getClipRectF scales; the field is final, so
     * it is only changed in place through set.
     */
    private final RectF clipRect = new RectF();
    private boolean grayMedia = false;
    private boolean maskImage = false;
    private boolean repeat = true;
    private boolean portrait = false;
    private CaptionExtObject caption;
    /**
     * Defaults to true; setMaskId, setAngle, setCornerRadius, setEdgeColor, setEdgeSize,
     * setInvert, setFrameList, setSize(float, float) and buildTextMask set it to false, and it is
     * parceled from version 10.
     */
    private boolean legacyMode = true;
    private String localPath;
    private List<KeyFrame> frameList;
    /**
     * Either null or exactly four points, in the order topLeft, topRight, bottomRight, bottomLeft
     * that build() uses.
     */
    private PointF[] points;
    private String name;
    /**
     * Both setCenter overloads update this object in place and getCenter returns it as is, so a
     * caller that changes the returned point changes the mask; the Parcel constructor replaces it
     * with the object it reads.
     */
    private PointF center = new PointF(0, 0);
    private float cornerRadius;
    private float angle;
    /**
     * getSize returns a copy, while setSize(float, float) changes this instance in place.
     */
    private BaseVirtual.SizeF size = new BaseVirtual.SizeF(0.5f, 0.5f);
    private float disf = 0.0f;
    private float feather;
    private float edgeSize;
    private int edgeColor;
    private int maskId;
    private boolean invert;
    private String mediaPath;

    public MaskObject() {
    }

    public MaskObject(String mediaPath) {
        setMediaPath(mediaPath);
    }

    public MaskObject(int maskId) {
        setMaskId(maskId);
    }

    /**
     * Copies field by field. The caption and every keyframe are deep-copied through their own
     * copy(), points go through getPointFList/setPointFList as fresh PointF objects, and getSize
     * already returns a new SizeF. A null argument leaves every default untouched.
     */
    @Deprecated
    public MaskObject(MaskObject maskObject) {
        if (maskObject != null) {
            legacyMode = maskObject.isLegacyMode();
            name = maskObject.getName();
            maskId = maskObject.getMaskId();
            invert = maskObject.isInvert();
            angle = maskObject.getAngle();
            center.set(maskObject.getCenter().x, maskObject.getCenter().y);
            cornerRadius = maskObject.getCornerRadius();
            disf = maskObject.getDisf();
            size = maskObject.getSize();
            feather = maskObject.getFeather();
            mediaPath = maskObject.getMediaPath();
            repeat = maskObject.isRepeat();
            edgeSize = maskObject.getEdgeSize();
            edgeColor = maskObject.getEdgeColor();
            maskImage = maskObject.isMaskImage();
            grayMedia = maskObject.isGrayMedia();
            mediaPath = maskObject.getMediaPath();
            localPath = maskObject.getLocalPath();
            clipRect.set(maskObject.clipRect);
            portrait = maskObject.portrait;
            CaptionExtObject otherCaption = maskObject.caption;
            if (otherCaption != null) {
                caption = otherCaption.copy();
            }
            setPointFList(maskObject.getPointFList());
            List<KeyFrame> frames = maskObject.getFrameList();
            // A source with an empty keyframe list gives this copy a null frameList, not an empty
            // one.
            if (frames != null && frames.size() > 0) {
                frameList = new ArrayList<>();
                for (KeyFrame frame : frames) {
                    frameList.add(frame.copy());
                }
            }
        }
    }

    /**
     * Reads two layouts. Parcels from writeToParcel start with a marker string and a version.
     * Older parcels start directly with mediaPath. Versioned fields are written newest first, so
     * the blocks here run in descending version order to match. A new field must be written right
     * after the version and read in a new top block, such as version >= 12.
     */
    private MaskObject(Parcel source) {
        // Remembered so that an older parcel, whose first string is mediaPath and not the marker,
        // can be rewound and read again.
        int p = source.dataPosition();
        String head = source.readString();
        if ("200911maskobj".equals(head)) {
            final int version = source.readInt();
            // Each block is read only when the writer's version includes it; a version 8 parcel
            // skips the blocks for 11, 10 and 9 and starts at repeat.
            if (version >= 11) {
                // portrait and then clipRect, in the same order writeToParcel emits them right
                // after the version.
                portrait = source.readByte() != 0;
                clipRect.readFromParcel(source);
            }
            if (version >= 10) {
                // Only an exact 1 gives true; parcels older than version 10 keep the true default.
                legacyMode = source.readByte() == 1;
            }
            if (version >= 9) {
                caption = source.readParcelable(CaptionExtObject.class.getClassLoader());
            }
            if (version >= 8) {
                repeat = source.readInt() == 1;
            }
            if (version >= 7) {
                localPath = source.readString();
            }
            if (version >= 6) {
                grayMedia = source.readByte() != 0;
                maskImage = source.readByte() != 0;
            }
            if (version >= 5) {
                edgeSize = source.readFloat();
                edgeColor = source.readInt();
                // Points are kept only if exactly four were written; otherwise points stays null.
                setPointsFromParcel(source.readParcelableArray(PointF.class.getClassLoader()));
            }
            if (version >= 4) {
                // Returns null when a null list was written with writeTypedList, so frameList may
                // still be null after reading.
                frameList = source.createTypedArrayList(KeyFrame.CREATOR);
            }
            if (version >= 3) {
                this.name = source.readString();
            }
            if (version >= 2) {
                size = source.readParcelable(BaseVirtual.SizeF.class.getClassLoader());
            }
            if (version >= 1) {
                disf = source.readFloat();
            }
        } else {
            // Older layout: the string just read was mediaPath, so the position goes back and the
            // shared tail below reads it again.
            source.setDataPosition(p);
        }
        // This tail is shared by both layouts and must stay last, matching the block after the
        // second inline comment in writeToParcel.
        mediaPath = source.readString();
        maskId = source.readInt();
        center = source.readParcelable(PointF.class.getClassLoader());
        angle = source.readFloat();
        cornerRadius = source.readFloat();
        feather = source.readFloat();
        invert = source.readByte() != 0;
    }

    /**
     * Rejects null and any length other than four, leaving points as it was; each element is cast
     * straight to PointF.
     */
    private void setPointsFromParcel(Parcelable[] parcelables) {
        if (parcelables == null || parcelables.length != 4) {
            return;
        }
        points = new PointF[parcelables.length];
        for (int i = 0; i < parcelables.length; i++) {
            points[i] = (PointF) parcelables[i];
        }
    }

    /**
     * filterType comes from maskId, and the other values go in under fixed keys. "distance" is the
     * larger side of size: a 0.3 x 0.6 size gives 0.6. invert becomes 1.0 or 0.0, and the four
     * corner keys are added only when points has been set.
     */
    public VisualM.FilterParameters build() {
        VisualM.FilterParameters parameters = new VisualM.FilterParameters();
        parameters.filterType = getMaskId();
        parameters.put("center", center);
        parameters.put("size", new PointF(size.getWidth(), size.getHeight()));
        parameters.put("distance", Math.max(size.getWidth(), size.getHeight()));
        parameters.put("cornerRadius", cornerRadius);
        parameters.put("degrees", angle);
        parameters.put("featherStep", feather);
        parameters.put("invert", invert ? 1.0f : 0.0f);
        parameters.put("edgeSize", edgeSize);
        parameters.putColor("edgeColor", edgeColor);
        if (points != null && points.length >= 4) {
            parameters.put("topLeft", points[0]);
            parameters.put("topRight", points[1]);
            parameters.put("bottomRight", points[2]);
            parameters.put("bottomLeft", points[3]);
        }
        parameters.appendFlag(1, 15);
        return parameters;
    }

    /**
     * Keeps the caller's caption object itself, not a copy, and clears legacyMode; the refreshText
     * methods, parceling and copy() all then work on that object.
     */
    public void buildTextMask(CaptionExtObject caption) {
        this.caption = caption;
        legacyMode = false;
    }

    /**
     * Deep copy by writing to a fresh Parcel, rewinding to 0 and reading back through the
     * constructor; the parcel is recycled before returning. A field that writeToParcel does not
     * write would come back at its default in the copy.
     */
    public MaskObject copy() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MaskObject object = new MaskObject(parcel);
        parcel.recycle();
        return object;
    }

    public float getAngle() {
        return angle;
    }

    public CaptionExtObject getCaption() {
        return caption;
    }

    public PointF getCenter() {
        return center;
    }

    /**
     * Opens mediaPath as a MediaObject to get its pixel size and scales each clipRect fraction,
     * truncating with an int cast: for 1920 x 1080 media and left 0.1, top 0.25 the rect starts at
     * 192, 270. Returns null when MediaObject throws InvalidArgumentException.
     */
    public Rect getClipRectF() {
        try {
            MediaObject mediaObject = new MediaObject(mediaPath);
            int width = mediaObject.getWidth();
            int height = mediaObject.getHeight();
            return new Rect((int) (width * clipRect.left), (int) (height * clipRect.top), (int) (width * clipRect.right),
                    (int) (height * clipRect.bottom));
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public float getDisf() {
        return disf;
    }

    public int getEdgeColor() {
        return edgeColor;
    }

    public float getEdgeSize() {
        return edgeSize;
    }

    public float getFeather() {
        return feather;
    }

    public List<KeyFrame> getFrameList() {
        return frameList;
    }

    @Deprecated
    public String getLocalPath() {
        return localPath;
    }

    public int getMaskId() {
        return maskId;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns new PointF copies, so callers cannot change the stored points; with no points set
     * the list is empty.
     */
    public List<PointF> getPointFList() {
        List<PointF> list = new ArrayList<>();
        if (points != null) {
            for (PointF point : points) {
                list.add(new PointF(point.x, point.y));
            }
        }
        return list;
    }

    public BaseVirtual.SizeF getSize() {
        return new BaseVirtual.SizeF(size);
    }

    public boolean isGrayMedia() {
        return grayMedia;
    }

    public boolean isInvert() {
        return invert;
    }

    public boolean isLegacyMode() {
        return legacyMode;
    }

    public boolean isMaskImage() {
        return maskImage;
    }

    public boolean isPortrait() {
        return portrait;
    }

    public boolean isRepeat() {
        return repeat;
    }

    /**
     * Each of these caption helpers does nothing when no caption has been set through
     * buildTextMask, the copy constructor or a parcel.
     */
    public void refreshText() {
        if (caption != null) {
            caption.refresh(true, false);
        }
    }

    public void refreshTextShow(RectF rectF) {
        if (caption != null) {
            caption.refreshShowRectF(rectF, true);
        }
    }

    public void refreshTextTime(float duration, float clip) {
        if (caption != null) {
            caption.setTimeline(duration, clip);
        }
    }

    public MaskObject setAngle(float angle) {
        // Adds 360 before the remainder: -90 gives 270 and 450 gives 90. Java's % keeps the sign
        // of the left side, so inputs below -360 stay negative: -400 gives -40.
        this.angle = (angle + 360) % 360f;
        legacyMode = false;
        return this;
    }

    /**
     * Copies the values into the existing center, so the caller's PointF is not kept; neither
     * overload changes legacyMode.
     */
    public MaskObject setCenter(PointF center) {
        this.center.set(center);
        return this;
    }

    public MaskObject setCenter(float x, float y) {
        center.set(x, y);
        return this;
    }

    /**
     * Copies the values; they are treated as fractions of the media size by getClipRectF.
     */
    public void setClipRectF(RectF rectF) {
        clipRect.set(rectF);
    }

    public MaskObject setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        // Only an upper clamp: 1.5 becomes 0.99 and values below 1 pass unchanged, negatives
        // included.
        if (cornerRadius >= 1.0f) {
            this.cornerRadius = 0.99f;
        }
        legacyMode = false;
        return this;
    }

    public void setDisf(float disf) {
        this.disf = disf;
    }

    public MaskObject setEdgeColor(int edgeColor) {
        this.edgeColor = edgeColor;
        legacyMode = false;
        return this;
    }

    public MaskObject setEdgeSize(float edgeSize) {
        this.edgeSize = edgeSize;
        legacyMode = false;
        return this;
    }

    public MaskObject setFeather(float feather) {
        // Clamps into 0 to 1: -0.2 becomes 0 and 1.3 becomes 1. It leaves legacyMode as it is.
        this.feather = Math.min(1.0f, Math.max(0.0f, feather));
        return this;
    }

    /**
     * Stores the caller's list itself, and null is accepted; the copy constructor, by contrast,
     * deep-copies its frames.
     */
    public MaskObject setFrameList(List<KeyFrame> frames) {
        frameList = frames;
        legacyMode = false;
        return this;
    }

    public void setGrayMedia(boolean grayMedia) {
        this.grayMedia = grayMedia;
    }

    public MaskObject setInvert(boolean invert) {
        this.invert = invert;
        legacyMode = false;
        return this;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setMaskId(int maskId) {
        this.maskId = maskId;
        legacyMode = false;
    }

    /**
     * null just clears the path and leaves maskImage alone. Otherwise MediaObject probes the file:
     * maskImage becomes true only for an image type, and feather is forced to 1.0. If the probe
     * throws InvalidArgumentException, the path is cleared and maskImage and feather keep their
     * old values.
     */
    public void setMediaPath(String mediaPath) {
        if (mediaPath == null) {
            this.mediaPath = null;
            return;
        }
        try {
            MediaObject mediaObject = new MediaObject(mediaPath);
            this.maskImage = mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
            this.mediaPath = mediaPath;
            setFeather(1.0f);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            this.mediaPath = null;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only a list of exactly four is taken, as new PointF copies; null or any other size leaves
     * the earlier points in place, and legacyMode is not changed.
     */
    public MaskObject setPointFList(List<PointF> pointFList) {
        if (pointFList != null && pointFList.size() == 4) {
            points = new PointF[pointFList.size()];
            for (int i = 0; i < points.length; i++) {
                PointF newPoint = pointFList.get(i);
                points[i] = new PointF(newPoint.x, newPoint.y);
            }
        }
        return this;
    }

    public void setPortrait(boolean b) {
        portrait = b;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    /**
     * Stores a copy of the given size and, unlike the float overload, leaves legacyMode unchanged.
     */
    public MaskObject setSize(BaseVirtual.SizeF size) {
        this.size = new BaseVirtual.SizeF(size);
        return this;
    }

    public MaskObject setSize(float width, float height) {
        size.set(width, height);
        legacyMode = false;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the marker, version 11, the versioned fields from newest to oldest and then the
     * unversioned tail; every write must mirror a read in the Parcel constructor in the same
     * position. A null caption is written with writeParcelable and comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString("200911maskobj");
        final int version = 11;
        dest.writeInt(version);
        dest.writeByte((byte) (portrait ? 1 : 0));
        clipRect.writeToParcel(dest, flags);
        dest.writeByte((byte) (legacyMode ? 1 : 0));
        dest.writeParcelable(caption, flags);
        dest.writeInt(repeat ? 1 : 0);
        dest.writeString(localPath);
        dest.writeByte((byte) (grayMedia ? 1 : 0));
        dest.writeByte((byte) (maskImage ? 1 : 0));
        dest.writeFloat(edgeSize);
        dest.writeInt(edgeColor);
        dest.writeParcelableArray(points, flags);
        //升级版本以后
        dest.writeTypedList(frameList);
        dest.writeString(name);
        dest.writeParcelable(size, 0);
        dest.writeFloat(disf);
        //没有升级前的属性
        dest.writeString(mediaPath);
        dest.writeInt(maskId);
        dest.writeParcelable(center, flags);
        dest.writeFloat(angle);
        dest.writeFloat(cornerRadius);
        dest.writeFloat(feather);
        dest.writeByte((byte) (invert ? 1 : 0));
    }

    /**
     * One timed mask state. build(end) pairs this frame with a later one, and it has its own
     * marker and version 2 in its Parcel layout.
     */
    public static class KeyFrame implements Parcelable {
        public static final Creator<KeyFrame> CREATOR = new Creator<KeyFrame>() {
            @Override
            public KeyFrame createFromParcel(Parcel source) {
                return new KeyFrame(source);
            }

            @Override
            public KeyFrame[] newArray(int size) {
                return new KeyFrame[size];
            }
        };
        private float atTime;
        private float angle;
        private PointF center = new PointF(0, 0);
        private float cornerRadius;
        private BaseVirtual.SizeF size = new BaseVirtual.SizeF(0.5f, 0.5f);
        private float disf = 0.0f;
        private float feather;
        private boolean invert;
        private String name;
        private float edgeSize;
        private int edgeColor;
        private PointF[] points;

        public KeyFrame() {
        }

        public KeyFrame(float atTime) {
            setAtTime(atTime);
        }

        /**
         * Same scheme as MaskObject: version 2 puts edgeSize, edgeColor and the points before the
         * original fields, and parcels without the marker are rewound and read from the original
         * fields on.
         */
        public KeyFrame(Parcel source) {
            int p = source.dataPosition();
            String head = source.readString();
            if ("210121keyFrame".equals(head)) {
                final int version = source.readInt();
                if (version >= 2) {
                    edgeSize = source.readFloat();
                    edgeColor = source.readInt();
                    setPointsFromParcel(source.readParcelableArray(PointF.class.getClassLoader()));
                }
            } else {
                source.setDataPosition(p);
            }
            atTime = source.readFloat();
            center = source.readParcelable(PointF.class.getClassLoader());
            size = source.readParcelable(BaseVirtual.SizeF.class.getClassLoader());
            angle = source.readFloat();
            cornerRadius = source.readFloat();
            feather = source.readFloat();
            invert = source.readByte() != 0;
            disf = source.readFloat();
            name = source.readString();
        }

        /**
         * Accepts only a four-element array; any other input leaves points unchanged.
         */
        private void setPointsFromParcel(Parcelable[] parcelables) {
            if (parcelables == null || parcelables.length != 4) {
                return;
            }
            points = new PointF[parcelables.length];
            for (int i = 0; i < parcelables.length; i++) {
                points[i] = (PointF) parcelables[i];
            }
        }

        /**
         * Each key gets this frame's value as start and end's value as end: for sizes 0.3 x 0.6
         * and 0.8 x 0.2, "distance" gets 0.6 and 0.8. end must not be null. Corner keys are added
         * only when both frames hold four points, and unlike MaskObject.build no filterType is
         * set.
         */
        public VisualM.FilterParameters build(KeyFrame end) {
            VisualM.FilterParameters parameters = new VisualM.FilterParameters();
            parameters.put("center", center, end.center);
            parameters.put("size", new PointF(size.getWidth(), size.getHeight()),
                    new PointF(end.size.getWidth(), end.size.getHeight()));
            parameters.put("distance", Math.max(size.getWidth(), size.getHeight()),
                    Math.max(end.size.getWidth(), end.size.getHeight()));
            parameters.put("cornerRadius", cornerRadius, end.cornerRadius);
            parameters.put("degrees", angle, end.angle);
            parameters.put("featherStep", feather, end.feather);
            parameters.put("invert", invert ? 1.0f : 0.0f, end.invert ? 1.0f : 0.0f);
            parameters.put("edgeSize", edgeSize, end.edgeSize);
            parameters.putColor("edgeColor", edgeColor, end.edgeColor);
            if (points != null && points.length >= 4 && end.points != null && end.points.length >= 4) {
                parameters.put("topLeft", points[0], end.points[0]);
                parameters.put("topRight", points[1], end.points[1]);
                parameters.put("bottomRight", points[2], end.points[2]);
                parameters.put("bottomLeft", points[3], end.points[3]);
            }
            parameters.appendFlag(1, 15);
            return parameters;
        }

        /**
         * Copies through setKeyFrame, so every value passes through the setters' angle
         * normalisation, NaN guards and corner-radius clamp.
         */
        public KeyFrame copy() {
            KeyFrame keyFrame = new KeyFrame();
            keyFrame.setKeyFrame(this);
            return keyFrame;
        }

        public float getAngle() {
            return angle;
        }

        public float getAtTime() {
            return atTime;
        }

        /**
         * Returns the live PointF, so changes to it alter this frame.
         */
        public PointF getCenter() {
            return center;
        }

        public float getCornerRadius() {
            return cornerRadius;
        }

        public float getDisf() {
            return disf;
        }

        public int getEdgeColor() {
            return edgeColor;
        }

        public float getEdgeSize() {
            return edgeSize;
        }

        public float getFeather() {
            return feather;
        }

        public String getName() {
            return name;
        }

        public List<PointF> getPointFList() {
            List<PointF> list = new ArrayList<>();
            if (points != null) {
                for (PointF point : points) {
                    list.add(new PointF(point.x, point.y));
                }
            }
            return list;
        }

        public BaseVirtual.SizeF getSize() {
            return new BaseVirtual.SizeF(size);
        }

        public boolean isInvert() {
            return invert;
        }

        public KeyFrame setAngle(float angle) {
            // Same normalisation as MaskObject.setAngle: -90 gives 270.
            this.angle = (angle + 360) % 360f;
            return this;
        }

        public KeyFrame setAtTime(float atTime) {
            this.atTime = atTime;
            return this;
        }

        /**
         * A NaN in either coordinate resets both to the origin.
         */
        public KeyFrame setCenter(PointF center) {
            this.center.set(center);
            if (Float.isNaN(this.center.x) || Float.isNaN(this.center.y)) {
                this.center.set(0.0f, 0.0f);
            }
            return this;
        }

        public KeyFrame setCenter(float x, float y) {
            center.set(x, y);
            if (Float.isNaN(center.x) || Float.isNaN(center.y)) {
                center.set(0.0f, 0.0f);
            }
            return this;
        }

        /**
         * NaN becomes 0, then values of 1 or more become 0.99; there is no lower bound.
         */
        public KeyFrame setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            if (Float.isNaN(cornerRadius)) {
                this.cornerRadius = 0.0f;
            }
            if (this.cornerRadius >= 1.0f) {
                this.cornerRadius = 0.99f;
            }
            return this;
        }

        public KeyFrame setDisf(float disf) {
            this.disf = disf;
            return this;
        }

        public KeyFrame setEdgeColor(int edgeColor) {
            this.edgeColor = edgeColor;
            return this;
        }

        public KeyFrame setEdgeSize(float edgeSize) {
            this.edgeSize = edgeSize;
            return this;
        }

        /**
         * Only NaN is replaced, by 0; unlike MaskObject.setFeather, there is no clamp to 0 to 1.
         */
        public KeyFrame setFeather(float feather) {
            this.feather = feather;
            if (Float.isNaN(feather)) {
                this.feather = 0.0f;
            }
            return this;
        }

        public KeyFrame setInvert(boolean invert) {
            this.invert = invert;
            return this;
        }

        /**
         * A null source does nothing. If the source has no points, getPointFList returns an empty
         * list that setPointFList ignores, so this frame keeps its own points.
         */
        public void setKeyFrame(KeyFrame keyFrame) {
            if (keyFrame != null) {
                setName(keyFrame.getName());
                setAtTime(keyFrame.getAtTime());
                setAngle(keyFrame.getAngle());
                setCenter(keyFrame.getCenter());
                setCornerRadius(keyFrame.getCornerRadius());
                setFeather(keyFrame.getFeather());
                setInvert(keyFrame.isInvert());
                setSize(keyFrame.getSize());
                setEdgeColor(keyFrame.getEdgeColor());
                setEdgeSize(keyFrame.getEdgeSize());
                setPointFList(keyFrame.getPointFList());
                setDisf(keyFrame.getDisf());
            }
        }

        public void setName(String name) {
            this.name = name;
        }

        public KeyFrame setPointFList(List<PointF> pointFList) {
            if (pointFList != null && pointFList.size() == 4) {
                points = new PointF[pointFList.size()];
                for (int i = 0; i < points.length; i++) {
                    PointF newPoint = pointFList.get(i);
                    points[i] = new PointF(newPoint.x, newPoint.y);
                }
            }
            return this;
        }

        /**
         * A NaN width or height resets the size to 1 x 1, not the 0.5 x 0.5 field default.
         */
        public KeyFrame setSize(BaseVirtual.SizeF size) {
            this.size = new BaseVirtual.SizeF(size);
            if (Float.isNaN(this.size.getWidth()) || Float.isNaN(this.size.getHeight())) {
                this.size.set(1f, 1f);
            }
            return this;
        }

        public KeyFrame setSize(float width, float height) {
            size.set(width, height);
            if (Float.isNaN(size.getWidth()) || Float.isNaN(size.getHeight())) {
                size.set(1f, 1f);
            }
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString("210121keyFrame");
            final int version = 2;
            dest.writeInt(version);
            dest.writeFloat(edgeSize);
            dest.writeInt(edgeColor);
            dest.writeParcelableArray(points, flags);
            //以下属性是没有升级前的属性
            dest.writeFloat(atTime);
            dest.writeParcelable(center, flags);
            dest.writeParcelable(size, flags);
            dest.writeFloat(angle);
            dest.writeFloat(cornerRadius);
            dest.writeFloat(feather);
            dest.writeByte((byte) (invert ? 1 : 0));
            dest.writeFloat(disf);
            dest.writeString(name);
        }
    }
}
