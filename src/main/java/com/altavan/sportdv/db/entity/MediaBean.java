/*
 * Room entity for one media item in table t_media, holding names, paths, URLs, size, timing,
 * dimensions and flags for a photo or a video. Room builds rows through the no-arg constructor and
 * the setters, while the seven-argument constructor is for code that creates items by hand.
 * Besides plain accessors, it derives three strings: a timestamped download file name, and two
 * cache keys, one built from name, size and date and one from the whole toString text.
 */
package com.altavan.sportdv.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * media file entity
 */
@Entity(tableName = "t_media")
public class MediaBean implements Serializable {
    /**
     * With autoGenerate, an id left at 0 counts as unset and Room assigns one on insert, so a bean
     * built here gets its id only once it is stored.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String fileName;
    private String filePath;
    private long size;
    private String thumbUrl;
    private String sourceUrl;
    private String suffix;
    private String playbackUrl;// 视频
    private int duration;// 视频时长
    private long date;// 媒体日期
    private boolean isVideo;
    private int width;// 宽
    private int height;// 高
    private int fileType;// 类型
    private int fileHandle;
    private boolean isSuperSteady;

    private String folder;
    private boolean selected;

    /**
     * Starts true for beans from either constructor, so an item counts as playable until
     * setSupportPlay(false) is called.
     */
    private boolean isSupportPlay = true;
    private String ower;

    @Ignore
    public MediaBean(String fileName, String filePath, long size, String thumbUrl, String sourceUrl, String suffix,
                     boolean isVideo) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.size = size;
        this.thumbUrl = thumbUrl;
        this.sourceUrl = sourceUrl;
        this.suffix = suffix;
        this.isVideo = isVideo;
    }

    public MediaBean() {

    }

    public long getDate() {
        return date;
    }

    /**
     * Example: fileName "a.mp4" read when the clock shows 1000 gives "1000_a.mp4". Calls in
     * different milliseconds give different names, and a null fileName yields a name ending in
     * "_null".
     */
    public String getDownloadFileName() {
        // 在现有文件名前加上毫秒时间戳，组成待下载的目标文件名
        return System.currentTimeMillis() + "_" + fileName;
    }

    public int getDuration() {
        return duration;
    }

    public int getFileHandle() {
        return fileHandle;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFileType() {
        return fileType;
    }

    public String getFolder() {
        return folder;
    }

    @Ignore
    private double fps;

    public double getFps() {
        return fps;
    }

    public int getHeight() {
        return height;
    }

    public int getId() {
        return id;
    }

    /**
     * The key is the toString text plus "img", so it changes when any of the nine printed fields
     * changes, but not when id, width, height, folder or the flags outside toString change.
     */
    public String getImageStringKey() {
        return this.toString() + "img";
    }

    public String getOwer() {
        return ower;
    }

    public String getPlaybackUrl() {
        return playbackUrl;
    }

    public long getSize() {
        return size;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * Plain concatenation with no separator: fileName "a.jpg", size 2048 and date 5 give
     * "a.jpg20485".
     */
    public String getThumbStringKey() {
        return fileName + size + date;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Uses Object's identity hash, and equals is not overridden, so two beans with identical
     * fields are still distinct keys in hash-based collections.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isSuperSteady() {
        return isSuperSteady;
    }

    public boolean isSupportPlay() {
        return isSupportPlay;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFileHandle(int fileHandle) {
        this.fileHandle = fileHandle;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setFps(double fps) {
        this.fps = fps;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOwer(String ower) {
        this.ower = ower;
    }

    public void setPlaybackUrl(String playbackUrl) {
        this.playbackUrl = playbackUrl;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setSuperSteady(boolean superSteady) {
        isSuperSteady = superSteady;
    }

    public void setSupportPlay(boolean supportPlay) {
        isSupportPlay = supportPlay;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @NonNull
    @Override
    public String toString() {
        return "MediaBean{" +
                "fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", size=" + size +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", sourceUrl='" + sourceUrl + '\'' +
                ", suffix='" + suffix + '\'' +
                ", duration=" + duration +
                ", date=" + date +
                ", isVideo=" + isVideo +
                '}';
    }
}
