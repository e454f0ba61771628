/*
 * Written from its callers for the face-inference layer, whose native part is not in the tree.
 */
package com.alvaza.infer.entry;

/**
 * Beauty and face-shape adjustments; each factor is applied to the faces found.
 */
public interface FaceAdjustment {

    void reset();

    /**
     * Which of the faces found the adjustments apply to.
     */
    void setFaceIndex(int index);

    void adjustBeauty(float factor);

    void adjustWhitening(float factor);

    void adjustSkinRuddy(float factor);

    void adjustThinFace(float factor);

    void adjustSmallFace(float factor);

    void adjustTriangular(float factor);

    void adjustNarrowFace(float factor);

    void adjustEyeTail(float factor);

    void adjustEyeDistance(float factor);

    void adjustEyeHeight(float factor);

    void adjustEyeSize(float factor);

    void adjustBrowTail(float factor);

    void adjustBrowDistance(float factor);

    void adjustBrowHeight(float factor);

    void adjustBrowThin(float factor);

    void adjustNoseWidth(float factor);

    void adjustNoseHeight(float factor);

    void adjustSmallMouth(float factor);
}
