/*
 * Builds one even-odd path from an animated shape path merged with the SIMULTANEOUSLY path groups
 * that precede it. The result is cached until the shape path animation reports a change.
 */
package layers;

import com.alvaza.graphics.Path;

import java.util.List;

import animation.BaseKeyframeAnimation;
import drawable.LottieDrawable;
import imagelayer.BaseLayer;
import model.MergeModeModel;
import model.MergePathsModel;

public class MergePathsContent implements PathContent, BaseKeyframeAnimation.AnimatableContent {
    public final String name;
    public final boolean hidden;
    public final LottieDrawable lottieDrawable;
    public final BaseKeyframeAnimation shapePath;
    public final Path path = new Path();
    /**
     * Holds the merge-mode groups registered in setContents; getPath merges their paths into the
     * result.
     */
    public EngineContext pathMerger = new EngineContext();
    /**
     * While true, getPath returns the cached path; onValueChanged sets it false so the next
     * getPath rebuilds.
     */
    public boolean dirty;

    public MergePathsContent(LottieDrawable lottieDrawable, BaseLayer layer,
                             MergePathsModel mergePaths) {
        this.name = mergePaths.getName();
        this.hidden = mergePaths.isHidden();
        this.lottieDrawable = lottieDrawable;
        shapePath = mergePaths.getShapePath().createAnimation();
        layer.addAnimation(shapePath);
        shapePath.addUpdateListener(this);
    }

    private void markDirty() {
        dirty = false;
    }

    @Override
    public void onValueChanged() {
        markDirty();
    }

    /**
     * Registers every SIMULTANEOUSLY MergePathsMode among the preceding contents and becomes its
     * contents listener; other modes are ignored.
     */
    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        for (int i = 0; i < contentsBefore.size(); i++) {
            Content content = contentsBefore.get(i);
            if (content instanceof MergePathsMode) {
                MergePathsMode pathGroup = (MergePathsMode) content;
                if (pathGroup.getMergeMode() == MergeModeModel.MergeMode.SIMULTANEOUSLY) {
                    pathMerger.addMode(pathGroup);
                    pathGroup.setContentsListener(this);
                }
            }
        }
    }

    /**
     * A hidden merge still caches an empty path. Otherwise the current shape path value is loaded,
     * given even-odd fill, and the registered groups are merged into it.
     */
    @Override
    public Path getPath() {
        if (dirty) {
            return path;
        }
        path.reset();
        if (hidden) {
            dirty = true;
            return path;
        }
        path.set((Path) shapePath.getValue());
        path.setFillType(Path.FillType.EVEN_ODD);
        pathMerger.mergeInto(path);

        dirty = true;
        return path;
    }
}
