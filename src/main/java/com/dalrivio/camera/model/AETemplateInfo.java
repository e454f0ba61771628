package com.dalrivio.camera.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.Music;
import com.alvaza.models.BelveZaInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A recorder AE template. A list entry carries the server fields (url, cover, name, sort id, update
 * time); AETemplateUtils.parseAE gives the parsed copy of its downloaded zip, with the template's
 * data file (dataPath) and the backgrounds, blend effects, music and pre-processing it applies over
 * the camera picture. The BelveZa template itself is loaded from dataPath by
 * RecorderAETemplateUtils.
 * <p>
 * Only the list fields travel in a Parcel; the copy has no data path, so it is parsed again from
 * its zip before it is applied.
 */
public class AETemplateInfo implements Parcelable {
    private String url;
    private String iconPath;
    private String name;
    private String groupId;
    private String updatetime;
    private String zipFile;
    private String dataPath;
    private boolean downLoading;
    private BelveZaInfo belveZaInfo;
    private List<MediaObject> mediaObjects = new ArrayList<>();
    private final List<BackgroundMedia> background = new ArrayList<>();
    private final List<BlendEffectObject> blendEffectObject = new ArrayList<>();
    private final List<PreProcessInfo> processInfoList = new ArrayList<>();
    private Music music;
    /** The template's slots as the resource list gives them: videos, pictures and texts. */
    private int videoNum;
    private int picNum;
    private int textNum;
    /** Whether the picked media repeat to fill the template (offered when it has no video or text slot). */
    private boolean enableRepeat;

    public AETemplateInfo() {
    }

    protected AETemplateInfo(Parcel in) {
        url = in.readString();
        iconPath = in.readString();
        name = in.readString();
        groupId = in.readString();
        updatetime = in.readString();
        zipFile = in.readString();
        videoNum = in.readInt();
        picNum = in.readInt();
        textNum = in.readInt();
        coverWidth = in.readInt();
        coverHeight = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(iconPath);
        dest.writeString(name);
        dest.writeString(groupId);
        dest.writeString(updatetime);
        dest.writeString(zipFile);
        dest.writeInt(videoNum);
        dest.writeInt(picNum);
        dest.writeInt(textNum);
        dest.writeInt(coverWidth);
        dest.writeInt(coverHeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AETemplateInfo> CREATOR = new Creator<AETemplateInfo>() {
        @Override
        public AETemplateInfo createFromParcel(Parcel in) {
            return new AETemplateInfo(in);
        }

        @Override
        public AETemplateInfo[] newArray(int size) {
            return new AETemplateInfo[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getZipFile() {
        return zipFile;
    }

    public void setZipFile(String zipFile) {
        this.zipFile = zipFile;
    }

    /**
     * The template's data file in the unzipped folder; empty until the zip is parsed.
     */
    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public boolean isDownLoading() {
        return downLoading;
    }

    public void setDownLoading(boolean downLoading) {
        this.downLoading = downLoading;
    }

    public BelveZaInfo getBelveZaInfo() {
        return belveZaInfo;
    }

    /**
     * Keeps the loaded template and puts the media objects (the camera's picture) into its
     * editable layers, in order; with copy set the template is copied first, so the loaded one is
     * left as it was.
     */
    public void setBelveZaInfo(boolean copy, BelveZaInfo belveZaInfo) {
        this.belveZaInfo = (copy && belveZaInfo != null) ? belveZaInfo.copy() : belveZaInfo;
        if (this.belveZaInfo == null || mediaObjects == null || mediaObjects.isEmpty()) {
            return;
        }
        int index = 0;
        for (BelveZaInfo.LayerInfo layer : this.belveZaInfo.getLayers()) {
            if (layer.getLayerType() == BelveZaInfo.LayerType.EDIT) {
                layer.setMediaObject(mediaObjects.get(index % mediaObjects.size()));
                index++;
            }
        }
    }

    public List<MediaObject> getMediaObjects() {
        return mediaObjects;
    }

    public void setMediaObjects(List<MediaObject> mediaObjects) {
        this.mediaObjects = mediaObjects;
    }

    public List<BackgroundMedia> getBackground() {
        return background;
    }

    public List<BlendEffectObject> getBlendEffectObject() {
        return blendEffectObject;
    }

    public List<PreProcessInfo> getProcessInfoList() {
        return processInfoList;
    }

    public Music getMusic() {
        return music;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    /**
     * The template's length in ms: the length of its animation; 0 before it is loaded.
     */
    public int getDurationMs() {
        return belveZaInfo == null ? 0 : (int) (belveZaInfo.getDuration() * 1000);
    }
    /** The cover picture's size as the resource list gives it (0 when it gives none). */
    private int coverWidth;
    private int coverHeight;

    public void setCoverSize(int width, int height) {
        coverWidth = width;
        coverHeight = height;
    }

    public int getCoverWidth() {
        return coverWidth;
    }

    public int getCoverHeight() {
        return coverHeight;
    }

    /** Width over height of the cover; square when its size is not known. */
    public float getCoverAsp() {
        return coverWidth > 0 && coverHeight > 0 ? coverWidth / (float) coverHeight : 1f;
    }

    public void setMediaNum(int videoNum, int picNum, int textNum) {
        this.videoNum = videoNum;
        this.picNum = picNum;
        this.textNum = textNum;
    }

    public int getVideoNum() {
        return videoNum;
    }

    public int getPicNum() {
        return picNum;
    }

    public int getTextNum() {
        return textNum;
    }

    public boolean isEnableRepeat() {
        return enableRepeat;
    }

    public void setEnableRepeat(boolean enableRepeat) {
        this.enableRepeat = enableRepeat;
    }
}
