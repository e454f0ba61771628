package com.pelvovik.model;

import com.alvaza.models.TransitionType;
import com.dalrivio.camera.model.IApiInfo;

/**
 * A transition of the library: its remote file (the key), cover, name, where it was downloaded
 * to and when it was updated, what kind of file it is, and once registered the engine's filter id
 * (-1 until then) or, for a built-in one, its type.
 */
public class TransitionInfo extends IApiInfo {

    public static final int FILE_NONE = 0;
    public static final int FILE_JSON = 1;
    public static final int FILE_GLSL = 2;
    public static final int FILE_PAG = 3;
    public static final int FILE_JPG = 4;

    private int fileType = FILE_NONE;
    private boolean builtIn;
    private TransitionType type;
    private int coreFilterId = -1;

    public TransitionInfo(String file, String cover, String name, String localPath, long updatetime) {
        super(name, file, cover, updatetime);
        setLocalPath(localPath);
    }

    public String getUrl() {
        return getFile();
    }

    public String getCategory() {
        return getNetworkCategoryId();
    }

    public String getResourceId() {
        return getNetworkId();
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
}
