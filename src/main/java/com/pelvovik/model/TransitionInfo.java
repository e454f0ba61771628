package com.pelvovik.model;

import android.content.Context;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.TransitionType;

/**
 * A transition of the library: its remote file (the key), cover, name, where it was downloaded
 * to and when it was updated, what kind of file it is, and once registered the engine's filter id
 * (-1 until then) or, for a built-in one, its type.
 */
public class TransitionInfo {

    public static final int FILE_NONE = 0;
    public static final int FILE_JSON = 1;
    public static final int FILE_GLSL = 2;
    public static final int FILE_PAG = 3;
    public static final int FILE_JPG = 4;

    private final String file;
    private String cover;
    private final String name;
    private String localPath;
    private long updatetime;
    private String category;
    private String resourceId;
    private int fileType = FILE_NONE;
    private boolean builtIn;
    private TransitionType type;
    private int coreFilterId = -1;

    public TransitionInfo(String file, String cover, String name, String localPath, long updatetime) {
        this.file = file;
        this.cover = cover;
        this.name = name;
        this.localPath = localPath;
        this.updatetime = updatetime;
    }

    public String getFile() {
        return file;
    }

    public String getUrl() {
        return file;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public void setNetworkId(String category, String resourceId) {
        this.category = category;
        this.resourceId = resourceId;
    }

    public String getCategory() {
        return category;
    }

    public String getResourceId() {
        return resourceId;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setJson() {
        fileType = FILE_JSON;
    }

    public boolean isJson() {
        return fileType == FILE_JSON;
    }

    public void setGlsl() {
        fileType = FILE_GLSL;
    }

    public boolean isGlsl() {
        return fileType == FILE_GLSL;
    }

    public boolean isPag() {
        return fileType == FILE_PAG;
    }

    public void setJpg() {
        fileType = FILE_JPG;
    }

    public boolean isJpg() {
        return fileType == FILE_JPG;
    }

    public void setBuiltIn() {
        builtIn = true;
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    public TransitionType getType() {
        return type;
    }

    public void setType(TransitionType type) {
        this.type = type;
    }

    public int getCoreFilterId() {
        return coreFilterId;
    }

    public void setCoreFilterId(int coreFilterId) {
        this.coreFilterId = coreFilterId;
    }

    /**
     * Whether the downloaded copy is there: an "asset:/" path, a content URI or a plain file.
     */
    public boolean isExistFile(Context context) {
        return FileUtils.isExist(context, localPath);
    }
}
