/*
 * Supplies a shape's outline as a cached path merged with sibling merge items. The shape animation
 * and each SIMULTANEOUSLY-mode MergeData found before this content report changes through
 * onValueChanged, which clears the valid flag. getPath rebuilds only then and otherwise returns
 * the same Path object.
 */
package render;

import com.alvaza.graphics.Path;

import model.MergeModel;
import model.PathData;
import layer.Layer;
import engine.FragmentRenderer;
import animation.Animatable;

import java.util.List;

public class MergePathContent implements PathContent, Animatable.ValueListener {
    public final String name;
    /**
     * Although taken from isHidden, a true value makes getPath return an empty path.
     */
    public final boolean inverted;
    public final FragmentRenderer context;
    public final Animatable<?, Path> shapeAnimation;

    public MergeState mergeState = new MergeState();

    public final Path path = new Path();
    public boolean valid;

    /**
     * The shape animation is added to the layer and observed here, so each new value marks the
     * cached path stale.
     */
    public MergePathContent(FragmentRenderer context, Layer layer, PathData data) {
        name = data.getName();
        inverted = data.isHidden();
        this.context = context;
        shapeAnimation = data.getShape().createAnimation();
        layer.addAnimation(shapeAnimation);
        shapeAnimation.addListener(this);
    }

    @Override
    public void onValueChanged() {
        invalidate();
    }

    private void invalidate() {
        valid = false;
    }

    /**
     * 收集之前内容中模式为 SIMULTANEOUSLY 的合并项,并监听其变化
     */
    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        for (int i = 0; i < contentsBefore.size(); i++) {
            Content content = contentsBefore.get(i);
            if (content instanceof MergeData) {
                MergeData mergePath = (MergeData) content;
                if (mergePath.getMode() == MergeModel.MergeMode.SIMULTANEOUSLY) {
                    mergeState.add(mergePath);
                    mergePath.addListener(this);
                }
            }
        }

    }

    /**
     * 缓存有效时直接返回,否则按形状动画重建 path 并应用合并
     */
    @Override
    public Path getPath() {
        if (valid) {
            return path;
        }

        // Resetting first means the inverted case caches an empty path, with no merge applied to
        // it.
        path.reset();
        if (inverted) {
            valid = true;
            return path;
        }
        path.set(shapeAnimation.getValue());
        // Even-odd fill is set before mergeState.apply, so the merge sees the shape with that fill
        // rule.
        path.setFillType(Path.FillType.EVEN_ODD);
        mergeState.apply(path);
        valid = true;
        return path;
    }
}
