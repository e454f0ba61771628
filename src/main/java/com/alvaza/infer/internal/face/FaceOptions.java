/*
 * Holds face-detection settings and writes them to, or reads them from, a ParcelEx after the
 * fields handled by BaseOptions. Instances come only from Builder, which starts from defaults,
 * lets callers change them with chained setters and copies them into a new FaceOptions in build().
 * writeToParcel and readFromParcel handle the same five fields in the same order, so a written
 * parcel reads back into the same values. The flags field is a bit set in which
 * FLAG_ENABLE_BLENDSHAPES is one bit.
 */
package com.alvaza.infer.internal.face;

import com.alvaza.infer.internal.base.BaseOptions;
import com.alvaza.infer.internal.base.Delegate;
import com.alvaza.infer.internal.base.ParcelEx;
import com.alvaza.infer.internal.base.RunningMode;

public class FaceOptions extends BaseOptions {
    /**
     * Bit 0 of flags; enableBlendShapes sets or clears only this bit.
     */
    public static final int FLAG_ENABLE_BLENDSHAPES = 1;

    private RunningMode runningMode;
    private int numFaces;
    private float minFaceConfidence;
    private float minTrackingConfidence;
    private int flags;

    public int getFlags() {
        return flags;
    }

    public float getMinFaceConfidence() {
        return minFaceConfidence;
    }

    public float getMinTrackingConfidence() {
        return minTrackingConfidence;
    }

    public int getNumFaces() {
        return numFaces;
    }

    public RunningMode getRunningMode() {
        return runningMode;
    }

    @Override
    public void readFromParcel(ParcelEx parcelEx) {
        // Base fields come first on both read and write, so the fields of this class must follow
        // them in the same order in both methods.
        super.readFromParcel(parcelEx);
        // The mode travels as its ordinal, so reordering the RunningMode constants changes what
        // stored values mean, and an int outside the constant range throws
        // ArrayIndexOutOfBoundsException.
        runningMode = RunningMode.values()[parcelEx.readInt()];
        numFaces = parcelEx.readInt();
        minFaceConfidence = parcelEx.readFloat();
        minTrackingConfidence = parcelEx.readFloat();
        flags = parcelEx.readInt();
    }

    @Override
    public void writeToParcel(ParcelEx parcelEx) {
        super.writeToParcel(parcelEx);
        // runningMode must be non-null here or ordinal() throws.
        parcelEx.writeInt(runningMode.ordinal());
        parcelEx.writeInt(numFaces);
        parcelEx.writeFloat(minFaceConfidence);
        parcelEx.writeFloat(minTrackingConfidence);
        parcelEx.writeInt(flags);
    }

    private FaceOptions(String modelAssetPath,
                        Delegate delegate,
                        RunningMode runningMode,
                        int numFaces,
                        float minFaceConfidence,
                        float minTrackingConfidence,
                        int flags) {
        super(modelAssetPath, delegate);
        this.runningMode = runningMode;
        this.numFaces = numFaces;
        this.minFaceConfidence = minFaceConfidence;
        this.minTrackingConfidence = minTrackingConfidence;
        this.flags = flags;
    }

    /**
     * Defaults are the AUTO delegate, LIVE_STREAM mode, one face, 0.5 for both confidence
     * thresholds, no flags, and a null model path until setModelAssetPath is called.
     */
    public static final class Builder {
        private Delegate mDelegate = Delegate.AUTO;
        private String mModelAssetPath;
        private RunningMode runningMode = RunningMode.LIVE_STREAM;
        private int numFaces = 1;
        private float minFaceConfidence = 0.5f;
        private float minTrackingConfidence = 0.5f;
        private int flags;

        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        /**
         * Values are copied at this moment, so later setter calls on the builder do not change a
         * FaceOptions that is already built.
         */
        public FaceOptions build() {
            return new FaceOptions(
                    mModelAssetPath,
                    mDelegate,
                    runningMode,
                    numFaces,
                    minFaceConfidence,
                    minTrackingConfidence,
                    flags
            );
        }

        /**
         * Example: with flags 6, enableBlendShapes(true) gives 7 and enableBlendShapes(false)
         * gives 6 again; the other bits are kept.
         */
        public Builder enableBlendShapes(boolean enable) {
            if (enable) {
                flags |= FLAG_ENABLE_BLENDSHAPES;
            } else {
                flags &= ~FLAG_ENABLE_BLENDSHAPES;
            }
            return this;
        }

        public Builder setDelegate(Delegate mDelegate) {
            this.mDelegate = mDelegate;
            return this;
        }

        /**
         * Replaces the whole bit set, including the blend-shape bit, so calling it after
         * enableBlendShapes discards that choice.
         */
        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public Builder setMinFaceConfidence(float minFaceConfidence) {
            this.minFaceConfidence = minFaceConfidence;
            return this;
        }

        public Builder setMinTrackingConfidence(float minTrackingConfidence) {
            this.minTrackingConfidence = minTrackingConfidence;
            return this;
        }

        public Builder setModelAssetPath(String mModelAssetPath) {
            this.mModelAssetPath = mModelAssetPath;
            return this;
        }

        public Builder setNumFaces(int numFaces) {
            this.numFaces = numFaces;
            return this;
        }

        public Builder setRunningMode(RunningMode runningMode) {
            this.runningMode = runningMode;
            return this;
        }
    }

}
