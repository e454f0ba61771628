package com.alvaza.graphics;

/** A mask filter the engine applies when drawing a layer: its filter type and the filter's parameter bytes. */
public class TypedMaskFilter {

    private final int type;
    private final byte[] data;

    public TypedMaskFilter(int type) {
        this(type, null);
    }

    public TypedMaskFilter(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }
}
