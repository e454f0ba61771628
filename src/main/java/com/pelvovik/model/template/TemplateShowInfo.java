/*
 * Holds the display data of one template (name, cover, preview video, size, media counts,
 * duration, local folder) and carries it between Android components as a Parcelable. setBaseInfo
 * copies fields from a parsed TemplateBase, the cover and video getters resolve relative values
 * against localPath, and isExists checks for a config.json on disk and may rewrite localPath to
 * the folder where it was found.
 */
package com.pelvovik.model.template;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.model.template.bean.TemplateBase;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;
import java.util.Locale;

public class TemplateShowInfo implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor, which must read fields in exactly the
     * order writeToParcel writes them.
     */
    public static final Creator<TemplateShowInfo> CREATOR = new Creator<TemplateShowInfo>() {
        @Override
        public TemplateShowInfo createFromParcel(Parcel in) {
            return new TemplateShowInfo(in);
        }

        @Override
        public TemplateShowInfo[] newArray(int size) {
            return new TemplateShowInfo[size];
        }
    };
    private static final String TAG = "TemplateShowInfo";
    private long createTime;                           //创建时间
    private String id;                                 //标识id
    private String name;                               //名称
    private String description;                        //描述
    private String file;                              //压缩文件路径
    private String cover;                              //封面图
    private String video;                              //预览视频
    /**
     * Folder holding the template's files; relative cover and video values resolve against it, and
     * isExists may fill or replace it.
     */
    private String localPath;                          //本地文件路径
    private float width;                               //宽
    private float height;                              //高
    private int textNeed;                              //需要的文字个数
    private int pictureNeed;                           //需要的图片个数    视频算 图片
    private int videoNeed;                             //需要的视频个数    视频算 图片
    private float duration;                            //时长
    private boolean isLocal;                           //是否是本地模板

    public TemplateShowInfo() {
    }

    /**
     * Reads in writeToParcel's order, including isLocal as a byte before duration; moving a field
     * on one side only shifts every later read.
     */
    public TemplateShowInfo(Parcel in) {
        createTime = in.readLong();
        id = in.readString();
        name = in.readString();
        description = in.readString();
        file = in.readString();
        cover = in.readString();
        video = in.readString();
        localPath = in.readString();
        width = in.readFloat();
        height = in.readFloat();
        textNeed = in.readInt();
        pictureNeed = in.readInt();
        videoNeed = in.readInt();
        isLocal = in.readByte() != 0;
        duration = in.readFloat();
    }

    /**
     * Width over height, e.g. 720 by 1280 gives 0.5625; a zero or negative side gives 1, so
     * callers never get a division by zero or a negative ratio.
     */
    public float getAsp() {
        if (width <= 0f || height <= 0f) {
            return 1f;
        }
        return width / height;
    }

    /**
     * Empty values and any value containing "http" in any letter case come back unchanged;
     * anything else is resolved relative to localPath.
     */
    public String getCover() {
        if (TextUtils.isEmpty(cover)) {
            return cover;
        }
        if (cover.toLowerCase().contains("http")) {
            return cover;
        }
        return PathUtils.resolvePath(localPath, cover);
    }

    /**
     * Formatted by DateTimeUtils, or null when no positive time is set.
     */
    public String getCreateTime() {
        if (createTime > 0) {
            return DateTimeUtils.formatDateTime(createTime);
        }
        return null;
    }

    public String getDescription() {
        return description;
    }

    public float getDuration() {
        return duration;
    }

    public String getFile() {
        return file;
    }

    public float getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    /**
     * Picture and video needs are shown as one images count, e.g. 3 pictures and 2 videos give 5,
     * followed by the text count; each part appears only when positive, so an empty string means
     * nothing is needed.
     */
    public String getInfo(Context context, long videoDuration) {
        StringBuilder sb = new StringBuilder();
        if (pictureNeed > 0 || videoNeed > 0) {
            sb.append(context.getString(R.string.vemultitrack_template_info_images, pictureNeed + videoNeed));
        }
        if (textNeed > 0) {
            sb.append(context.getString(R.string.vemultitrack_template_info_text, textNeed));
        }
        return (sb.toString());
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getName() {
        return name;
    }

    public int getPictureNeed() {
        return pictureNeed;
    }

    public int getTextNeed() {
        return textNeed;
    }

    /**
     * Duration to one decimal after the label, e.g. 12.34 gives "12.3s"; Locale.CHINA keeps the
     * dot as separator. Empty when duration is not positive.
     */
    public String getTime() {
        StringBuilder sb = new StringBuilder();
        if (duration > 0) {
            sb.append("时长:  ").append(String.format(Locale.CHINA, "%.1f", duration)).append("s");
        }
        return (sb.toString());
    }

    /**
     * Like getCover, but a value naming an existing file is also returned unchanged before falling
     * back to resolving it against localPath.
     */
    public String getVideo() {
        if (TextUtils.isEmpty(video)) {
            return video;
        }
        if (video.toLowerCase().contains("http")) {
            return video;
        }
        if (FileUtils.isExist(video)) {
            return video;
        }
        return PathUtils.resolvePath(localPath, video);
    }

    public float getWidth() {
        return width;
    }

    /**
     * Returns false early when not downloaded and the preview video still starts with lower-case
     * "http". A missing localPath is first derived from the file's download hash folder. Then true
     * when config.json sits directly in localPath; otherwise only the first subdirectory listed is
     * checked, and finding config.json there moves localPath to that subdirectory's canonical
     * path.
     */
    public boolean isExists(boolean isDown) {
        if (!isDown && !TextUtils.isEmpty(video) && video.startsWith("http")) {
            return false;
        }
        if (TextUtils.isEmpty(localPath)) {
            localPath = PathUtils.getDownloadHashDir(file);
        }
        File jsonFile = new File(localPath);
        File file = new File(jsonFile, "config.json");
        if (!FileUtils.isExist(file)) {
            // listFiles gives null for a missing or unreadable folder, which ends in false.
            File[] files = jsonFile.listFiles();
            if (files != null && files.length > 0) {
                //只检查第一个子目录
                boolean isExists = false;
                // listFiles has no fixed order, so "first" means first as returned; the loop
                // breaks at the first directory whether or not it holds config.json.
                for (File f : files) {
                    if (f.isDirectory()) {
                        file = new File(f, "config.json");
                        if (FileUtils.isExist(file)) {
                            localPath = PathUtils.getCanonicalPath(f);
                            isExists = true;
                        }
                        break;
                    }
                }
                return (isExists);
            }
            return (false);
        }
        return (true);
    }

    public boolean isLocal() {
        return isLocal;
    }

    /**
     * Does nothing when base is null; width, height, duration, id, file and isLocal are never
     * touched here.
     */
    public void setBaseInfo(String localPath, TemplateBase base) {
        if (base != null) {
            this.localPath = localPath;
            name = base.mName;
            description = base.mDescription;
            cover = base.mCover;
            video = base.mVideo;
            pictureNeed = base.mPictureNeed;
            videoNeed = base.mVideoNeed;
            textNeed = base.mTextNeed;
            createTime = base.mCreateTime;
        }
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPictureNeed(int pictureNeed) {
        this.pictureNeed = pictureNeed;
    }

    public void setTextNeed(int textNeed) {
        this.textNeed = textNeed;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setVideoNeed(int videoNeed) {
        this.videoNeed = videoNeed;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the contract the Parcel constructor mirrors.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(createTime);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(file);
        dest.writeString(cover);
        dest.writeString(video);
        dest.writeString(localPath);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeInt(textNeed);
        dest.writeInt(pictureNeed);
        dest.writeInt(videoNeed);
        dest.writeByte((byte) (isLocal ? 1 : 0));
        dest.writeFloat(duration);
    }
}
