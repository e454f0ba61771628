package com.pelvovik.model.template;

import org.json.JSONObject;

/**
 * One part of a saved template: it turns the editor object it stands for into JSON and back,
 * and moves the files it needs into the template's folder.
 *
 * @param <T> the editor object (media, caption, sticker, filter...)
 */
public interface BaseInfo<T> {

    /** Takes over the values of the editor object. */
    boolean setData(T data);

    /** Builds the editor object again, with its files under the given folder. */
    T getData(String path);

    /** Moves the files of this part from one folder to another; relative paths become relative to the new one. */
    ResultInfo moveFile(String oldRootPath, String newRootPath, String newRelativePath);

    boolean readJson(JSONObject json);

    JSONObject toJson();
}
