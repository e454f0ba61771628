/*
 * Draws the contents that precede it in a group several times over, and builds their path the same
 * way, giving each copy its own transform matrix and opacity. Construction wires the copy count,
 * offset and transform animations to the layer. absorbContents must then run once to move the
 * preceding contents into an inner group, which draw, getPath, setContents and getBounds all use.
 */
package layers;

import android.graphics.RectF;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Matrix;
import com.alvaza.graphics.Path;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import animation.AnimatableTransform;
import animation.BaseKeyframeAnimation;
import drawable.LottieDrawable;
import imagelayer.BaseLayer;
import model.ShapeRepeaterModel;
import utils.MiscUtils;

public class RepeaterContent implements DrawableContent, PathContent, ContentsAbsorber,
        BaseKeyframeAnimation.AnimatableContent, Content {
    public final Matrix matrix = new Matrix();
    public final Path path = new Path();
    public final LottieDrawable lottieDrawable;
    public final BaseLayer layer;
    public final String name;
    public final boolean hidden;
    public final BaseKeyframeAnimation copies;
    public final BaseKeyframeAnimation offset;
    public final AnimatableTransform transform;

    /**
     * Null until absorbContents runs; setContents, draw, getPath and getBounds all dereference it.
     */
    public ContentGroup content;

    public RepeaterContent(LottieDrawable lottieDrawable, BaseLayer layer,
                           ShapeRepeaterModel repeaterModel) {
        this.lottieDrawable = lottieDrawable;
        this.layer = layer;
        name = repeaterModel.getName();
        hidden = repeaterModel.isHidden();

        copies = repeaterModel.getCopies().createAnimation();
        layer.addAnimation(copies);
        copies.addUpdateListener(this);

        offset = repeaterModel.getOffset().createAnimation();
        layer.addAnimation(offset);
        offset.addUpdateListener(this);

        transform = repeaterModel.getTransform().createAnimatableTransform();
        transform.addAnimationsToLayer(layer);
        transform.setListener(this);
    }

    @Override
    public void onValueChanged() {
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        content.setContents(contentsBefore, contentsAfter);
    }

    /**
     * Each copy's matrix is the parent matrix followed by the repeater transform for index i +
     * offset. Its alpha is parentAlpha scaled by the interpolated opacity, with the start and end
     * opacities given as percentages and divided by 100.
     */
    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        float copies = (Float) this.copies.getValue();
        float offset = (Float) this.offset.getValue();

        float startOpacity = (Float) this.transform.getStartOpacity().getValue() / 100f;
        float endOpacity = (Float) this.transform.getEndOpacity().getValue() / 100f;
        // The copy count is truncated, so 2.5 copies gives i = 1 then 0, and zero or fewer copies
        // draws nothing.
        for (int i = (int) copies - 1; i >= 0; i--) {
            matrix.set(parentMatrix);
            matrix.preConcat(transform.getMatrixForRepeater(i + offset));
            // The interpolation fraction is i / copies: for 2.5 copies, copy 1 uses 0.4 and copy 0
            // uses 0.
            float alpha = MiscUtils.lerp(startOpacity, endOpacity, i / copies);
            content.draw(canvas, matrix, (int) (parentAlpha * alpha));
        }
    }

    /**
     * Runs at most once per repeater. If this content is not in the list, the seek stops at the
     * start and the inner group ends up empty.
     */
    @Override
    public void absorbContents(ListIterator<Content> contentsIterator) {
        if (content != null) {
            // Contents were already absorbed.
            return;
        }
        // Seek to the current content.
        while (contentsIterator.hasPrevious() && contentsIterator.previous() != this) {
        }

        // Entries before this one are removed from the caller's list as they are collected,
        // highest index first.
        List<Content> contentsAbove = new ArrayList<>();
        while (contentsIterator.hasPrevious()) {
            contentsAbove.add(contentsIterator.previous());
            contentsIterator.remove();
        }
        // Reversing restores their original order before they become a transform-less inner group
        // that inherits this repeater's hidden flag.
        Collections.reverse(contentsAbove);
        content = new ContentGroup(
                lottieDrawable, layer, "Repeater", hidden, contentsAbove, null);
    }

    /**
     * Unlike draw, no parent matrix is involved: the inner group's path is added once per copy
     * using only the repeater transform for i + offset.
     */
    @Override
    public Path getPath() {
        Path contentPath = this.content.getPath();
        path.reset();

        float copies = (Float) this.copies.getValue();
        float offset = (Float) this.offset.getValue();

        for (int i = (int) copies - 1; i >= 0; i--) {
            matrix.set(this.transform.getMatrixForRepeater(i + offset));
            path.addPath(contentPath, matrix);
        }

        return path;
    }

    /**
     * Reports the inner group's bounds alone; the per-copy transforms are not applied.
     */
    @Override
    public void getBounds(RectF rect, Matrix parentMatrix, boolean applyParents) {
        content.getBounds(rect, parentMatrix, applyParents);
    }
}
