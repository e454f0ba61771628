package com.dalrivio.api.manager;

import android.os.Parcel;

/**
 * The SDK's UI settings: the editor's UI configuration (resource URLs, member state) and whether
 * the album opens the editor from a picture.
 */
public class UIConfiguration extends com.pelvovik.manager.UIConfiguration {
    public boolean openEditbyPicture;
    /** The MV template list; newMvUrl, when set, is used instead. */
    public String mvUrl = mAEUrl;
    public String newMvUrl;
    /** Captions and effects may be drawn outside the video frame (the engine's switch). */
    public boolean enableTitlingAndSpecialEffectOuter;

    public UIConfiguration() {
    }

    protected UIConfiguration(Parcel in) {
        super(in);
        openEditbyPicture = in.readByte() != 0;
        newMvUrl = in.readString();
        enableTitlingAndSpecialEffectOuter = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (openEditbyPicture ? 1 : 0));
        dest.writeString(newMvUrl);
        dest.writeByte((byte) (enableTitlingAndSpecialEffectOuter ? 1 : 0));
    }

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

    public static class Builder {
        private final UIConfiguration configuration = new UIConfiguration();

        public Builder enableOpenEditbyPicture(boolean open) {
            configuration.openEditbyPicture = open;
            return this;
        }

        public UIConfiguration get() {
            return configuration;
        }
    }
}
