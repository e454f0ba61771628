/*
 * Groups a list of child contents under one optional animated transform, and passes drawing, path
 * building and bounds queries on to each child. Each of those three walks the list from its last
 * element to its first. Construction turns content models into contents and takes the first
 * transform model as the group's own matrix and opacity. It also lets any ContentsAbsorber child
 * pull the entries before it out of the list. The matrix, path and rect fields are scratch state
 * reused by draw, getPath, getBounds and getTransformMatrix, so their values hold only until the
 * next of those calls.
 */
package layers;

import android.graphics.RectF;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Matrix;
import com.alvaza.graphics.Path;

import java.util.ArrayList;
import java.util.List;

import animation.AnimatableTransform;
import animation.BaseKeyframeAnimation;
import drawable.LottieDrawable;
import imagelayer.BaseLayer;
import model.ContentModel;
import model.RepeaterModel;
import shape.ShapeTransformContent;

/**
 * A group of animatable content.
 */

public class ContentGroup implements DrawableContent, PathContent,
        BaseKeyframeAnimation.AnimatableContent {

    /**
     * Scratch matrix: draw and getBounds load the parent matrix into it, getPath loads only the
     * group transform, and getTransformMatrix returns it reset when there is no transform.
     */
    public final Matrix matrix = new Matrix();
    public final Path path = new Path();
    public final RectF rect = new RectF();
    public final String name;
    public final boolean hidden;
    public final List<Content> contents;
    public AnimatableTransform transform;
    /**
     * Built lazily by getPathContents and never rebuilt, so it reflects the contents list as it
     * was at the first call.
     */
    public List<PathContent> pathContents;

    public ContentGroup(LottieDrawable lottieDrawable, BaseLayer layer,
                        RepeaterModel repeater) {
        // The repeater model's items become the children, and the first transform model among
        // them, if any, becomes the group transform.
        this(lottieDrawable, layer, repeater.getName(), repeater.isHidden(),
                createContents(lottieDrawable, layer, repeater.getItems()),
                findTransformContent(repeater.getItems()));
    }

    /**
     * Converts each model in list order; models whose toContent returns null are dropped, so the
     * result can be shorter than the input.
     */
    public static List<Content> createContents(LottieDrawable lottieDrawable, BaseLayer layer,
                                               List<ContentModel> contentModels) {
        List<Content> contents = new ArrayList<>(contentModels.size());
        for (int i = 0; i < contentModels.size(); i++) {
            Content content = contentModels.get(i).toContent(lottieDrawable, layer);
            if (content != null) {
                contents.add(content);
            }
        }
        return contents;
    }

    /**
     * Returns the first ShapeTransformContent in the list, or null when there is none, which
     * leaves the group without a transform.
     */
    public static ShapeTransformContent findTransformContent(List<ContentModel> contentModels) {
        for (int i = 0; i < contentModels.size(); i++) {
            ContentModel contentModel = contentModels.get(i);
            if (contentModel instanceof ShapeTransformContent) {
                return (ShapeTransformContent) contentModel;
            }
        }
        return null;
    }

    public ContentGroup(LottieDrawable lottieDrawable, BaseLayer layer, String name,
                        boolean hidden, List<Content> contents, ShapeTransformContent transform) {
        this.name = name;
        this.hidden = hidden;
        this.contents = contents;

        // The transform's animations are attached to the layer so they advance with it, and this
        // group is set as their listener.
        if (transform != null) {
            this.transform = transform.getTransform();
            this.transform.addAnimationsToLayer(layer);
            this.transform.setListener(this);
        }

        // Absorbers are gathered from last to first and then run from the end of that gathered
        // list, so they run in ascending contents order. Each one gets an iterator positioned past
        // the last entry and may remove entries from contents while it runs.
        List<ContentsAbsorber> absorbers = new ArrayList<>();
        for (int i = contents.size() - 1; i >= 0; i--) {
            Content content = contents.get(i);
            if (content instanceof ContentsAbsorber) {
                absorbers.add((ContentsAbsorber) content);
            }
        }
        for (int i = absorbers.size() - 1; i >= 0; i--) {
            absorbers.get(i).absorbContents(contents.listIterator(contents.size()));
        }
    }

    @Override
    public void onValueChanged() {
    }

    /**
     * Each child, from last to first, gets as before the outer list plus the children already
     * visited, and as after the children with lower indices. For children [A, B, C] and outer [X],
     * C sees [X] and [A, B], then B sees [X, C] and [A], then A sees [X, C, B] and []. The before
     * list is one growing list shared by every call.
     */
    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        List<Content> myContentsBefore = new ArrayList<>(contentsBefore.size() + contents.size());
        myContentsBefore.addAll(contentsBefore);
        for (int i = contents.size() - 1; i >= 0; i--) {
            Content content = contents.get(i);
            content.setContents(myContentsBefore, contents.subList(0, i));
            myContentsBefore.add(content);
        }
    }


    /**
     * Hidden groups draw nothing. Otherwise the group transform is applied after the parent
     * matrix, and its opacity percentage scales the parent alpha. Opacity 50 with parent alpha 200
     * gives about 100, with the int cast truncating, and a missing opacity animation counts as
     * 100.
     */
    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        if (hidden) {
            return;
        }
        matrix.set(parentMatrix);
        if (transform != null) {
            matrix.preConcat(transform.getMatrix());
            parentAlpha = (int) (((((transform.getOpacity() == null ? 100 :
                    ((Integer) transform.getOpacity().getValue())) / 100f * parentAlpha / 255f) * 255)));
        }
        for (int i = contents.size() - 1; i >= 0; i--) {
            Object content = contents.get(i);
            if (content instanceof DrawableContent) {
                ((DrawableContent) content).draw(canvas, matrix, parentAlpha);
            }
        }
    }

    public List<PathContent> getPathContents() {
        if (pathContents == null) {
            pathContents = new ArrayList<>();
            for (int i = 0; i < contents.size(); i++) {
                Content content = contents.get(i);
                if (content instanceof PathContent) {
                    pathContents.add((PathContent) content);
                }
            }
        }
        return pathContents;
    }

    /**
     * Without a transform this returns the shared scratch matrix reset to identity, so later draw,
     * getPath or getBounds calls overwrite what the caller holds.
     */
    public Matrix getTransformMatrix() {
        if (transform != null) {
            return transform.getMatrix();
        }
        matrix.reset();
        return matrix;
    }

    /**
     * Combines the children's paths in the group's own coordinate space: only the group transform
     * is applied, never a parent matrix. A hidden group yields the reset, empty path.
     */
    @Override
    public Path getPath() {
        matrix.reset();
        if (transform != null) {
            matrix.set(transform.getMatrix());
        }
        path.reset();
        if (hidden) {
            return path;
        }

        for (int i = contents.size() - 1; i >= 0; i--) {
            Object content = contents.get(i);
            if (content instanceof PathContent) {
                path.addPath(((PathContent) content).getPath(), matrix);
            }
        }
        return path;
    }

    /**
     * Each drawable child writes its bounds into the scratch rect, which is then unioned into
     * outBounds. outBounds is not cleared here, so the caller's starting value stays part of the
     * result.
     */
    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        matrix.set(parentMatrix);
        if (transform != null) {
            matrix.preConcat(transform.getMatrix());
        }
        rect.set(0, 0, 0, 0);
        for (int i = contents.size() - 1; i >= 0; i--) {
            Content content = contents.get(i);
            if (content instanceof DrawableContent) {
                ((DrawableContent) content).getBounds(rect, matrix, applyParents);
                outBounds.union(rect);
            }
        }
    }
}
