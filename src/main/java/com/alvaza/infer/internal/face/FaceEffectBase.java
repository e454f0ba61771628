/*
 * Written from its callers for the face-inference layer, whose native part is not in the tree.
 */
package com.alvaza.infer.internal.face;

/**
 * An effect on a Face: created in the face's effect chain (before prevEffect, or at its end)
 * when constructed; nativeContext is its handle there.
 */
public abstract class FaceEffectBase {
    protected final Face parent;
    long nativeContext;

    protected FaceEffectBase(Face parent, FaceEffectBase prevEffect) {
        this.parent = parent;
        this.nativeContext = parent.createEffect(this, prevEffect);
    }

    public Face getParent() {
        return parent;
    }

    public abstract String getType();
}
