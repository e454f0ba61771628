package com.snapchat.kit.sdk.creative.models;

import com.snapchat.kit.sdk.creative.media.SnapSticker;

import java.io.File;

/** Stand-in for Snap Kit's share content (not served): a media file with caption, link and sticker. */
public abstract class SnapContent {
    private final File file;
    private final String mimeType;
    private String captionText;
    private String attachmentUrl;
    private SnapSticker snapSticker;

    SnapContent(File file, String mimeType) {
        this.file = file;
        this.mimeType = mimeType;
    }

    public File getFile() {
        return file;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getCaptionText() {
        return captionText;
    }

    public void setCaptionText(String captionText) {
        this.captionText = captionText;
    }

    /**
     * The attachment URL and sticker are only stored here and never read, whereas Creative Kit
     * sends both with the Snap.
     */
    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public void setSnapSticker(SnapSticker snapSticker) {
        this.snapSticker = snapSticker;
    }
}
