/*
 * Holds the cover chosen for a video: a frame time within the clip, or a picture taken from the
 * cover caption or, failing that, from photoPath. It also holds the captions and stickers placed
 * on the cover, and those a cover template brought in. copy and setData pass deep copies of the
 * caption and sticker lists but share the template info itself. onFixResources compares each new
 * preview against the one recorded by its previous call, and that record is neither copied nor
 * parcelled. The Parcel constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.pelvovik.model;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.pelvovik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The cover of the video: a frame of the video (at coverTime seconds) or a picture (the cover
 * caption object), the captions and stickers drawn on it, and the cover template they came from.
 * change is set once the user picked a cover of their own.
 */
public class MediaCoverInfo implements Parcelable {

    /**
     * Picture cover; when it has a non-empty path, getCoverPath and getMediaCover use it ahead of
     * photoPath.
     */
    private CaptionLiteObject cover;
    private String photoPath;
    /**
     * Starts true, so a new cover is a video frame at coverTime 0 until a setter says otherwise.
     */
    private boolean coverVideo = true;
    private float coverTime;
    private boolean change;
    /**
     * The setter and the Parcel constructor replace null with an empty list, so loops over it need
     * no null check.
     */
    private ArrayList<WordInfoExt> wordInfoExtList = new ArrayList<>();
    private List<StickerInfo> stickerList = new ArrayList<>();
    private CoverTemplateInfo coverTemplateInfo;
    /**
     * Null when no template is applied or after clearCoverTemplateWordExtList; copy and
     * onFixResources check for null, and writeTypedList writes null as an absent list that
     * createTypedArrayList reads back as null.
     */
    private List<WordInfoExt> coverTemplateWordExtList;
    private List<StickerInfo> coverTemplateStickerList;

    public MediaCoverInfo() {
    }

    public MediaCoverInfo copy() {
        MediaCoverInfo info = new MediaCoverInfo();
        // The caption goes through its own copy method rather than being shared with the new
        // object.
        info.cover = cover != null ? cover.copy() : null;
        info.photoPath = photoPath;
        info.coverVideo = coverVideo;
        info.coverTime = coverTime;
        info.change = change;
        // Each caption is rebuilt through the WordInfoExt copy constructor and each sticker
        // through StickerInfo.copy, so the two covers do not hold the same item objects;
        // coverTemplateInfo on the next lines is shared by reference.
        for (WordInfoExt word : wordInfoExtList) {
            info.wordInfoExtList.add(new WordInfoExt(word));
        }
        for (StickerInfo sticker : stickerList) {
            info.stickerList.add(sticker.copy());
        }
        info.coverTemplateInfo = coverTemplateInfo;
        // A null template list stays null in the copy rather than becoming empty, so the copy
        // still reads as having no template items.
        if (coverTemplateWordExtList != null) {
            info.coverTemplateWordExtList = new ArrayList<>();
            for (WordInfoExt word : coverTemplateWordExtList) {
                info.coverTemplateWordExtList.add(new WordInfoExt(word));
            }
        }
        if (coverTemplateStickerList != null) {
            info.coverTemplateStickerList = new ArrayList<>();
            for (StickerInfo sticker : coverTemplateStickerList) {
                info.coverTemplateStickerList.add(sticker.copy());
            }
        }
        return info;
    }

    public CaptionLiteObject getCover() {
        return cover;
    }

    public void setCover(CaptionLiteObject cover) {
        this.cover = cover;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    /**
     * The picture the cover shows: the cover caption's file, else the photo.
     */
    public String getCoverPath() {
        // A cover caption with an empty path falls through to photoPath, which may itself be null
        // or empty.
        if (cover != null && !TextUtils.isEmpty(cover.getPath())) {
            return cover.getPath();
        }
        return photoPath;
    }

    public boolean isCoverVideo() {
        return coverVideo;
    }

    public void setCoverVideo(boolean coverVideo) {
        this.coverVideo = coverVideo;
    }

    /**
     * A frame of the video at the given time (seconds), or (false) the picture.
     */
    public void setCoverVideo(boolean coverVideo, float coverTime) {
        this.coverVideo = coverVideo;
        this.coverTime = coverTime;
    }

    public float getCoverTime() {
        return coverTime;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public ArrayList<WordInfoExt> getWordInfoExtList() {
        return wordInfoExtList;
    }

    public void setWordInfoExtList(ArrayList<WordInfoExt> wordInfoExtList) {
        // Null becomes an empty list; a non-null list is kept as the same object, whereas
        // setStickerInfos copies its argument.
        this.wordInfoExtList = wordInfoExtList != null ? wordInfoExtList : new ArrayList<>();
    }

    public List<StickerInfo> getStickerList() {
        return stickerList;
    }

    public void setStickerInfos(List<StickerInfo> stickerList) {
        this.stickerList = stickerList != null ? new ArrayList<>(stickerList) : new ArrayList<>();
    }

    public CoverTemplateInfo getCoverTemplateInfo() {
        return coverTemplateInfo;
    }

    public List<WordInfoExt> getCoverTemplateWordExtList() {
        return coverTemplateWordExtList;
    }

    public List<StickerInfo> getCoverTemplateStickerList() {
        return coverTemplateStickerList;
    }

    /**
     * The cover template in use and the captions and stickers it added.
     */
    public void setCoverTemplateInfo(CoverTemplateInfo info, List<WordInfoExt> words, List<StickerInfo> stickers) {
        // All three are stored as given, without copying, so the caller and this object share the
        // same lists.
        coverTemplateInfo = info;
        coverTemplateWordExtList = words;
        coverTemplateStickerList = stickers;
    }

    public void clearCoverTemplateWordExtList() {
        // Only the template word list is dropped; the template info and template stickers stay.
        coverTemplateWordExtList = null;
    }

    /**
     * The cover picture as a clip cut to the given width/height proportion (centred), for the
     * end of the video; null without a picture.
     */
    public MediaObject getMediaCover(float proportion) {
        String path = getCoverPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            MediaObject media = new MediaObject(path);
            int width = media.getWidth();
            int height = media.getHeight();
            // A zero or negative proportion, or a size that reads as zero, leaves the whole
            // picture unclipped.
            if (proportion > 0 && width > 0 && height > 0) {
                // A picture wider than the target keeps full height and trims both sides equally;
                // e.g. 1920x1080 at proportion 1 gives w = 1080 and the rect (420, 0, 1500, 1080).
                if (width * 1f / height > proportion) {
                    int w = (int) (height * proportion);
                    media.setClipRect(new Rect((width - w) / 2, 0, (width + w) / 2, height));
                } else {
                    // A taller picture keeps full width and trims top and bottom; e.g. 1080x1920
                    // at 16/9 gives h = 607 and the rect (0, 656, 1080, 1263) through integer
                    // division.
                    int h = (int) (width / proportion);
                    media.setClipRect(new Rect(0, (height - h) / 2, width, (height + h) / 2));
                }
            }
            return media;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The preview the cover's texts and stickers were last fitted to (see onFixResources). */
    private transient int fixedWidth, fixedHeight;
    /**
     * Transient and not set by copy or the Parcel constructor, so after either the next
     * onFixResources call only records the preview again.
     */
    private transient float fixedAsp;

    /**
     * Fits the cover's texts and stickers to a new preview: its proportion (width / height) and
     * size in pixels (previewSize: width, height). The first call only records the preview.
     */
    public void onFixResources(Context context, float proportion, int[] previewSize, BaseVirtual.Size videoSize) {
        // Refitting needs a previous preview; any zero field means none was recorded yet.
        if (fixedWidth > 0 && fixedHeight > 0 && fixedAsp > 0) {
            // Puts the user's and the template's captions in one temporary list; the caption
            // objects themselves are changed in place.
            ArrayList<WordInfoExt> words = new ArrayList<>(wordInfoExtList);
            if (coverTemplateWordExtList != null) {
                words.addAll(coverTemplateWordExtList);
            }
            for (WordInfoExt word : words) {
                word.setParentSize(previewSize[0], previewSize[1]);
                word.setPreviewAsp(proportion);
                // Converts each caption's placement from the previous proportion to the new one
                // after giving it the new preview size.
                word.fixAsp(fixedAsp, proportion);
            }
            ArrayList<StickerInfo> stickers = new ArrayList<>(stickerList);
            if (coverTemplateStickerList != null) {
                stickers.addAll(coverTemplateStickerList);
            }
            // Stickers are rescaled from the previous preview size and proportion to the new ones
            // in a single call.
            Utils.exportStickers(context, stickers, fixedWidth, fixedHeight, previewSize[0], previewSize[1], fixedAsp, proportion);
        }
        // The record is updated last, so the next call refits from this preview.
        fixedWidth = previewSize[0];
        fixedHeight = previewSize[1];
        fixedAsp = proportion;
    }

    protected MediaCoverInfo(Parcel in) {
        // The order must match writeToParcel field for field; changing one side alone shifts every
        // later read.
        cover = in.readParcelable(CaptionLiteObject.class.getClassLoader());
        photoPath = in.readString();
        coverVideo = in.readByte() != 0;
        coverTime = in.readFloat();
        change = in.readByte() != 0;
        ArrayList<WordInfoExt> words = in.createTypedArrayList(WordInfoExt.CREATOR);
        wordInfoExtList = words != null ? words : new ArrayList<>();
        ArrayList<StickerInfo> stickers = in.createTypedArrayList(StickerInfo.CREATOR);
        stickerList = stickers != null ? stickers : new ArrayList<>();
        coverTemplateInfo = in.readParcelable(CoverTemplateInfo.class.getClassLoader());
        // Unlike the user lists above, the template lists may come back null, which keeps the
        // no-template state written by writeToParcel.
        coverTemplateWordExtList = in.createTypedArrayList(WordInfoExt.CREATOR);
        coverTemplateStickerList = in.createTypedArrayList(StickerInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(cover, flags);
        dest.writeString(photoPath);
        dest.writeByte((byte) (coverVideo ? 1 : 0));
        dest.writeFloat(coverTime);
        dest.writeByte((byte) (change ? 1 : 0));
        dest.writeTypedList(wordInfoExtList);
        dest.writeTypedList(stickerList);
        dest.writeParcelable(coverTemplateInfo, flags);
        dest.writeTypedList(coverTemplateWordExtList);
        dest.writeTypedList(coverTemplateStickerList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaCoverInfo> CREATOR = new Creator<MediaCoverInfo>() {
        @Override
        public MediaCoverInfo createFromParcel(Parcel in) {
            return new MediaCoverInfo(in);
        }

        @Override
        public MediaCoverInfo[] newArray(int size) {
            return new MediaCoverInfo[size];
        }
    };
    /**
     * Takes over every field of info (as a copy), so this object can stay the one the editor holds.
     */
    public void setData(MediaCoverInfo info) {
        // Copying first means this object does not share caption or sticker objects with info
        // afterwards; coverTemplateInfo is still the same reference.
        MediaCoverInfo src = info.copy();
        cover = src.cover;
        photoPath = src.photoPath;
        coverVideo = src.coverVideo;
        coverTime = src.coverTime;
        change = src.change;
        wordInfoExtList = src.wordInfoExtList;
        stickerList = src.stickerList;
        coverTemplateInfo = src.coverTemplateInfo;
        coverTemplateWordExtList = src.coverTemplateWordExtList;
        coverTemplateStickerList = src.coverTemplateStickerList;
    }
}
