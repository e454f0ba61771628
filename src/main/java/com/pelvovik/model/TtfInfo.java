package com.pelvovik.model;

import android.text.TextUtils;

import java.io.File;

/**
 * One font of the font list: its download id, name (code), archive url, icon, update time and
 * the local font file once downloaded.
 */
public class TtfInfo {
    public int id;
    public String code;
    public String url;
    public String icon;
    public long timeunix;
    public String local_path;

    /**
     * True once the font file is on the device.
     */
    public boolean isdownloaded() {
        return !TextUtils.isEmpty(local_path) && new File(local_path).exists();
    }
}
