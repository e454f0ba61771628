package com.alvaza.doodle;

/**
 * The brush settings a doodle stroke is drawn with: colour, size (a fraction of the reference
 * length), opacity, hardness and shape mode (0 draws a free line).
 */
public class DoodleParam {
    private int color = 0xFFFFFFFF;
    private float size = 0.1f;
    private float opacity = 1f;
    private Float hardness;
    private int shapeMode;

    public DoodleParam copy() {
        DoodleParam param = new DoodleParam();
        param.color = color;
        param.size = size;
        param.opacity = opacity;
        param.hardness = hardness;
        param.shapeMode = shapeMode;
        return param;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public Float getHardness() {
        return hardness;
    }

    public void setHardness(Float hardness) {
        this.hardness = hardness;
    }

    public int getShapeMode() {
        return shapeMode;
    }

    public void setShapeMode(int shapeMode) {
        this.shapeMode = shapeMode;
    }
}
