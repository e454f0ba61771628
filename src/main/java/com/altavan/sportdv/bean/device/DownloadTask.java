package com.altavan.sportdv.bean.device;

import com.altavan.sportdv.db.entity.MediaBean;

import java.io.Serializable;

/**
 * One camera file in the download queue: the file, where it is saved, its state (the codes the
 * download screen switches on), progress in percent with the remaining-time text, the error code
 * of a failure, and whether it is stabilised (super steady) after the download.
 */
public class DownloadTask implements Serializable {
    private MediaBean mediaBean;
    private String savePath;
    private int status;
    private int progress;
    private String progressTime;
    private int errorCode;
    private boolean superSteady;

    public MediaBean getMediaBean() {
        return mediaBean;
    }

    public void setMediaBean(MediaBean mediaBean) {
        this.mediaBean = mediaBean;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getProgressTime() {
        return progressTime;
    }

    public void setProgressTime(String progressTime) {
        this.progressTime = progressTime;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuperSteady() {
        return superSteady;
    }

    public void setSuperSteady(boolean superSteady) {
        this.superSteady = superSteady;
    }
}
