package com.pelvovik.model.doodle;

/**
 * One shape of the doodle's shape list: its name, icon and shape mode (-1 for none).
 */
public class ShapeInfo {
    private final String name;
    private final int icon;
    private final int shapeMode;

    public ShapeInfo(String name, int icon, int shapeMode) {
        this.name = name;
        this.icon = icon;
        this.shapeMode = shapeMode;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public int getShapeMode() {
        return shapeMode;
    }
}
