/*
 * Written from its callers for the face-inference layer, whose native part is not in the tree.
 */
package com.alvaza.infer.internal.base;

/**
 * Options every model takes: its asset path and where it runs. Subclasses write their own
 * fields after these.
 */
public abstract class BaseOptions extends ParcelableEx {
    private String modelAssetPath;
    private Delegate delegate;

    protected BaseOptions(String modelAssetPath, Delegate delegate) {
        this.modelAssetPath = modelAssetPath;
        this.delegate = delegate == null ? Delegate.AUTO : delegate;
    }

    public String getModelAssetPath() {
        return modelAssetPath;
    }

    public Delegate getDelegate() {
        return delegate;
    }

    @Override
    public void writeToParcel(ParcelEx dest) {
        dest.writeString(modelAssetPath);
        dest.writeInt(delegate.ordinal());
    }

    @Override
    public void readFromParcel(ParcelEx source) {
        modelAssetPath = source.readString();
        delegate = Delegate.values()[source.readInt()];
    }
}
