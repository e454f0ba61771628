package keyframe;

/**
 * One key frame of an AE template property: the frames it spans and, for a layer's visibility
 * key frames, its value (1 shown, 0 hidden).
 */
public class Keyframe {
    public float startFrame;
    public float endFrame;
    public float progress;

    public Keyframe(float startFrame, float endFrame, float progress) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.progress = progress;
    }
}
