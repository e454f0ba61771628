/*
 * Builds the editor's server addresses from system properties when constructed, and moves them,
 * the minimum versions, the limits and the layout and member flags across a Parcel. The
 * no-argument constructor reads RES_URL_PROPERTY, falling back to DEFAULT_RES_URL, then reads
 * ASR_URL_PROPERTY, falling back to that base. A copy rebuilt from a Parcel keeps the addresses it
 * was written with and does not read the properties again. The Parcel constructor must read the
 * fields in the same order and with the same types that writeToParcel writes them.
 */
package com.pelvovik.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Editor settings: the resource list URLs (effects, filters, stickers, fonts, music, templates), the
 * minimum resource versions, the layout switches and the member state. A draft keeps its own copy.
 * The resource URLs are built on one base address, the system property {@link #RES_URL_PROPERTY}.
 */
public class UIConfiguration implements Parcelable {

    /** System property holding the base address of the resource server. */
    public static final String RES_URL_PROPERTY = "editor.res.url";
    /**
     * Used only when RES_URL_PROPERTY is absent. A property set to an empty string is used as is,
     * giving bare paths such as /type.
     */
    public static final String DEFAULT_RES_URL = "https://res.example";
    /** The private cloud's base address (upload token, upload, speech recognition tasks); the resource base if unset. */
    public static final String ASR_URL_PROPERTY = "editor.asr.url";

    /**
     * mResTypeUrl and soundTypeUrl end in /type, searchUrl in /search and articleUrl in /article.
     * Most of the other resource lists share the same /data address.
     */
    public String mResTypeUrl;
    public String mEffectUrl;
    public String mAEUrl;
    public String subUrl;
    public String fontUrl;
    public String filterUrl;
    public String soundUrl;
    public String soundTypeUrl;
    public String stickerUrl;
    public String transitionUrl;
    public String backgroundUrl;
    public String backupUrl;
    public String searchUrl;
    public String articleUrl;
    /**
     * The upload and recognition addresses are built on the cloud base, which may differ from the
     * resource base.
     */
    public String mUploadTokenUrl;
    public String mUploadFileUrl;
    public String mPrivateCloudUrl;
    public String mPrivateCloudKey;

    /**
     * The minimum versions start at 0 here; the constructor leaves them unset, so only a field
     * assignment or a Parcel copy changes them.
     */
    public int mMinVerEffect;
    public int mMinVerFilter;
    public int mMinVerSub;
    public int mMinVerTransition;

    /** Most media the album may add to one project; 0 or less: no limit. */
    public int mediaCountLimit;
    /**
     * Set through setMediaLimitMin, which accepts any int without checking it against
     * mediaCountLimit.
     */
    public int mediaLimitMin;
    /** Proportion of a new project: 0 as the media, 1 square, 2 16:9. */
    public int videoProportion;
    public boolean useCustomAlbum;
    public boolean hideExportTemplate;

    public boolean pad;
    public boolean member;
    /**
     * aloneApp and autoDraft default to true, all other flags to false.
     */
    public boolean aloneApp = true;
    public boolean deluxe;
    public boolean menuTopMode;
    public boolean books;
    public boolean autoDraft = true;
    /**
     * editMode starts at 0 and asrModel at "funasr"; both are carried through the Parcel.
     */
    public int editMode;
    public String asrModel = "funasr";

    public UIConfiguration() {
        // The key counts as unset only when it is absent, so the default is never mixed with a set
        // value.
        String base = System.getProperty(RES_URL_PROPERTY, DEFAULT_RES_URL);
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        mResTypeUrl = base + "/type";
        mEffectUrl = base + "/data";
        mAEUrl = base + "/data";
        subUrl = base + "/data";
        fontUrl = base + "/data";
        filterUrl = base + "/data";
        soundUrl = base + "/data";
        soundTypeUrl = base + "/type";
        stickerUrl = base + "/data";
        transitionUrl = base + "/data";
        backgroundUrl = base + "/data";
        backupUrl = base + "/data";
        searchUrl = base + "/search";
        articleUrl = base + "/article";
        // the private cloud (upload and speech recognition) may sit at its own address
        String cloud = System.getProperty(ASR_URL_PROPERTY, base);
        // The cloud value is used as given; only the fallback base has had its trailing slash
        // removed. With no cloud property set this gives base + "/upload/token".
        mUploadTokenUrl = cloud + "/upload/token";
        mUploadFileUrl = cloud + "/upload/file";
        mPrivateCloudUrl = cloud + "/asr";
        mPrivateCloudKey = "";
    }

    public String getEffectUrl() {
        return mEffectUrl;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public boolean isPad() {
        return pad;
    }

    /** Members export without the watermark. */
    public boolean isMember() {
        return member;
    }

    /**
     * Changes only this object; a copy already written to a Parcel keeps the old value.
     */
    public void setMember(boolean member) {
        this.member = member;
    }

    /** The editor runs as a part of this app, which marks non-member exports with its watermark. */
    public boolean isAloneApp() {
        return aloneApp;
    }

    public boolean isDeluxe() {
        return deluxe;
    }

    /**
     * Like setMember, this changes only this object and leaves parcelled copies as they were.
     */
    public void setDeluxe(boolean deluxe) {
        this.deluxe = deluxe;
    }

    public boolean isMenuTopMode() {
        return menuTopMode;
    }

    public boolean isBooks() {
        return books;
    }

    public boolean isAutoDraft() {
        return autoDraft;
    }

    public int getEditMode() {
        return editMode;
    }

    public String getAsrModel() {
        return asrModel;
    }

    /**
     * Stores the value as given, with no range check.
     */
    public void setMediaLimitMin(int min) {
        mediaLimitMin = min;
    }

    /**
     * The strings come first, then the ints, then the booleans as bytes, then editMode and
     * asrModel, matching writeToParcel.
     */
    protected UIConfiguration(Parcel in) {
        mResTypeUrl = in.readString();
        mEffectUrl = in.readString();
        mAEUrl = in.readString();
        subUrl = in.readString();
        fontUrl = in.readString();
        filterUrl = in.readString();
        soundUrl = in.readString();
        soundTypeUrl = in.readString();
        stickerUrl = in.readString();
        transitionUrl = in.readString();
        backgroundUrl = in.readString();
        backupUrl = in.readString();
        searchUrl = in.readString();
        articleUrl = in.readString();
        mUploadTokenUrl = in.readString();
        mUploadFileUrl = in.readString();
        mPrivateCloudUrl = in.readString();
        mPrivateCloudKey = in.readString();
        mMinVerEffect = in.readInt();
        mMinVerFilter = in.readInt();
        mMinVerSub = in.readInt();
        mMinVerTransition = in.readInt();
        mediaCountLimit = in.readInt();
        mediaLimitMin = in.readInt();
        videoProportion = in.readInt();
        // Any nonzero byte reads back as true.
        useCustomAlbum = in.readByte() != 0;
        hideExportTemplate = in.readByte() != 0;
        pad = in.readByte() != 0;
        member = in.readByte() != 0;
        aloneApp = in.readByte() != 0;
        deluxe = in.readByte() != 0;
        menuTopMode = in.readByte() != 0;
        books = in.readByte() != 0;
        autoDraft = in.readByte() != 0;
        editMode = in.readInt();
        // readString gives back null if null was written, so asrModel may be null in a copy.
        asrModel = in.readString();
    }

    /**
     * flags is accepted but has no effect here, since only strings, ints and bytes are written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mResTypeUrl);
        dest.writeString(mEffectUrl);
        dest.writeString(mAEUrl);
        dest.writeString(subUrl);
        dest.writeString(fontUrl);
        dest.writeString(filterUrl);
        dest.writeString(soundUrl);
        dest.writeString(soundTypeUrl);
        dest.writeString(stickerUrl);
        dest.writeString(transitionUrl);
        dest.writeString(backgroundUrl);
        dest.writeString(backupUrl);
        dest.writeString(searchUrl);
        dest.writeString(articleUrl);
        dest.writeString(mUploadTokenUrl);
        dest.writeString(mUploadFileUrl);
        dest.writeString(mPrivateCloudUrl);
        dest.writeString(mPrivateCloudKey);
        dest.writeInt(mMinVerEffect);
        dest.writeInt(mMinVerFilter);
        dest.writeInt(mMinVerSub);
        dest.writeInt(mMinVerTransition);
        dest.writeInt(mediaCountLimit);
        dest.writeInt(mediaLimitMin);
        dest.writeInt(videoProportion);
        dest.writeByte((byte) (useCustomAlbum ? 1 : 0));
        dest.writeByte((byte) (hideExportTemplate ? 1 : 0));
        dest.writeByte((byte) (pad ? 1 : 0));
        dest.writeByte((byte) (member ? 1 : 0));
        dest.writeByte((byte) (aloneApp ? 1 : 0));
        dest.writeByte((byte) (deluxe ? 1 : 0));
        dest.writeByte((byte) (menuTopMode ? 1 : 0));
        dest.writeByte((byte) (books ? 1 : 0));
        dest.writeByte((byte) (autoDraft ? 1 : 0));
        dest.writeInt(editMode);
        dest.writeString(asrModel);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild a UIConfiguration from a
     * Parcel or to make an array of them.
     */
    public static final Creator<UIConfiguration> CREATOR = new Creator<UIConfiguration>() {
        @Override
        public UIConfiguration createFromParcel(Parcel in) {
            return new UIConfiguration(in);
        }

        @Override
        public UIConfiguration[] newArray(int size) {
            return new UIConfiguration[size];
        }
    };
}
