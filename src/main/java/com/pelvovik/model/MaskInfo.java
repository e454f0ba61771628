package com.pelvovik.model;

import com.pelvovik.ui.mask.MaskRender;

/**
 * One mask of the mask list: its title, the name the engine knows it by ("none", "Rectangle",
 * "Quadrilateral", "text", ...), its icon and the render that draws its handles (null when it has
 * none).
 */
public class MaskInfo {
    private final String name;
    private final String coreName;
    private final int drawableId;
    private final MaskRender maskRender;

    public MaskInfo(String name, String coreName, int drawableId, MaskRender maskRender) {
        this.name = name;
        this.coreName = coreName;
        this.drawableId = drawableId;
        this.maskRender = maskRender;
    }

    public String getName() {
        return name;
    }

    public String getCoreName() {
        return coreName;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public MaskRender getMaskRender() {
        return maskRender;
    }
}
