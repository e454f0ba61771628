package com.pelvovik.api;

/**
 * A draft as the draft lists show it.
 */
public interface IShortVideoInfo {

    int getId();

    String getName();

    String getCover();

    /** Duration in seconds. */
    float getDuration();

    long getCreateTime();

    long getUpdateTime();

    /** Folder holding the draft's own files. */
    String getBasePath();

    long getDraftSize();

    int getSceneNum();

    int getMusicNum();

    /** 0 editor draft, 1 template draft, 2 lite editor draft. */
    int getExtDraftType();

    String getUBid();

    String getBackupFile();

    boolean isBackup();

    boolean isUpload();

    boolean isBackupDownload();
}
