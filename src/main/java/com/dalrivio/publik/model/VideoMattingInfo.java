package com.dalrivio.publik.model;

/**
 * One keying effect of the matting screen: a style whose package, once downloaded and
 * registered with the engine, has an effect id (0 until then).
 */
public class VideoMattingInfo extends IStyle {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIconResId() {
        return getResId();
    }

    public String getIconPath() {
        return getIcon();
    }
}
