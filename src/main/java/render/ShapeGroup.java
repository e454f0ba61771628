/*
 * Groups child contents built from shape data and applies an optional transform when drawing,
 * building paths or measuring bounds. The constructor turns each item into content, animates the
 * first TransformData found and lets trim-path children absorb content. draw, getPath and
 * getBounds walk the children from last to first through one shared matrix, and each of these
 * calls overwrites it.
 */
package render;

import android.graphics.RectF;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Matrix;
import com.alvaza.graphics.Path;

import model.ContentData;
import model.ShapeGroupData;
import layer.Layer;
import engine.FragmentRenderer;
import animatable.TransformData;
import animation.Animatable;
import animation.Transform;

import java.util.ArrayList;
import java.util.List;

public class ShapeGroup implements DrawableContent, PathContent, Animatable.ValueListener {
    @SuppressWarnings("unused")
    public final String name;
    /**
     * Children in item order; every pass below visits them from last to first.
     */
    public final List<Content> contents;
    // There are a few scenarios where a group might not have a transform.
    public Transform transform;
    /**
     * Filled on the first getPathContents call and never rebuilt, so it reflects contents as they
     * were at that time.
     */
    public List<PathContent> pathContentCache;
    public final boolean hidden;
    /**
     * 临时结果matrix
     */
    public final Matrix matrix = new Matrix();
    public final Path path = new Path();
    public final RectF bounds = new RectF();

    public ShapeGroup(FragmentRenderer fragmentRender, Layer layer, ShapeGroupData shapeGroup) {
        this(fragmentRender, layer, shapeGroup.getName(), shapeGroup.isHidden(),
                buildContents(fragmentRender, layer, shapeGroup.getItems()),
                findTransformContent(shapeGroup.getItems()));
    }

    /**
     * Items whose toContent returns null are dropped, so contents can be shorter than the item
     * list.
     */
    public static List<Content> buildContents(FragmentRenderer context, Layer layer,
                                              List<ContentData> contentData) {
        List<Content> contents = new ArrayList<>(contentData.size());
        for (int i = 0; i < contentData.size(); i++) {
            Content content = contentData.get(i).toContent(context, layer);
            if (content != null) {
                contents.add(content);
            }
        }
        return contents;
    }

    /**
     * Returns the first TransformData in the list, or null, which leaves transform unset.
     */
    public static TransformData findTransformContent(List<ContentData> contentData) {
        for (int i = 0; i < contentData.size(); i++) {
            ContentData content = contentData.get(i);
            if (content instanceof TransformData) {
                return (TransformData) content;
            }
        }
        return null;
    }

    @Override
    public void onValueChanged() {
    }

    public ShapeGroup(FragmentRenderer context, Layer layer,
                      String name, boolean hidden, List<Content> contents, TransformData transform) {
        this.name = name;
        this.hidden = hidden;
        this.contents = contents;
        if (transform != null) {
            this.transform = transform.createAnimation();
            this.transform.addAnimationsToLayer(layer);
            this.transform.addListener(this);
        }

        // Trim paths are gathered last to first and the second loop walks that list backwards, so
        // they absorb content in their original forward order, each from an iterator placed at the
        // end of contents.
        List<TrimPathContent> pathContents = new ArrayList<>();
        for (int i = contents.size() - 1; i >= 0; i--) {
            Content content = contents.get(i);
            if (content instanceof TrimPathContent) {
                pathContents.add((TrimPathContent) content);
            }
        }

        for (int i = pathContents.size() - 1; i >= 0; i--) {
            TrimPathContent trimPathContent = pathContents.get(i);
            trimPathContent.absorbContent(contents.listIterator(contents.size()));
        }
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        // Each child, taken last to first, gets as before-content the parent's list plus the
        // children after it, and as after-content the children before it. For contents [A, B, C]
        // under parent list P, C gets P and [A, B], B gets P+C and [A], and A gets P+C+B and an
        // empty list. contentsAfter itself is not used.
        List<Content> myContentsBefore =
                new ArrayList<>(contentsBefore.size() + contents.size());
        myContentsBefore.addAll(contentsBefore);
        for (int i = contents.size() - 1; i >= 0; i--) {
            Content content = contents.get(i);
            content.setContents(myContentsBefore, contents.subList(0, i));
            myContentsBefore.add(content);
        }
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        if (hidden) {
            return;
        }
        matrix.set(parentMatrix);
        if (transform != null) {
            matrix.preConcat(transform.getMatrix());
            // Opacity is a percentage defaulting to 100; the divide and multiply by 255 cancel, so
            // 50 percent with parentAlpha 255 gives (int) 127.5 = 127.
            float opacity = transform.getOpacity() == null ? 100 : transform.getOpacity().getValue();
            parentAlpha = (int) (opacity / 100f * parentAlpha / 255f * 255f);
        }
        for (int i = contents.size() - 1; i >= 0; i--) {
            Content content = contents.get(i);
            if (content instanceof DrawableContent) {
                ((DrawableContent) content).draw(canvas, matrix, parentAlpha);
            }
        }
    }

    public List<PathContent> getPathContents() {
        if (pathContentCache == null) {
            pathContentCache = new ArrayList<>();
            for (int i = 0; i < contents.size(); i++) {
                Content content = contents.get(i);
                if (content instanceof PathContent) {
                    pathContentCache.add((PathContent) content);
                }
            }
        }
        return pathContentCache;
    }

    public Matrix getTransformMatrix() {
        if (transform != null) {
            return transform.getMatrix();
        }
        // With no transform this returns the shared matrix reset to identity, and later draw,
        // getPath or getBounds calls overwrite that same object.
        matrix.reset();
        return matrix;
    }

    @Override
    public Path getPath() {
        // Only the group's own transform is applied here, not any parent matrix, and a hidden
        // group returns an empty path.
        matrix.reset();
        if (transform != null) {
            matrix.set(transform.getMatrix());
        }
        path.reset();
        if (hidden) {
            return path;
        }

        for (int i = contents.size() - 1; i >= 0; i--) {
            Content content = contents.get(i);
            if (content instanceof PathContent) {
                path.addPath(((PathContent) content).getPath(), matrix);
            }
        }
        return path;
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        matrix.set(parentMatrix);
        if (transform != null) {
            matrix.preConcat(transform.getMatrix());
        }
        // outBounds is never cleared here, so the result is the union of whatever it already held
        // with each drawable child's bounds under the combined matrix.
        bounds.set(0, 0, 0, 0);
        for (int i = contents.size() - 1; i >= 0; i--) {
            Content content = contents.get(i);
            if (content instanceof DrawableContent) {
                ((DrawableContent) content).getBounds(bounds, matrix, applyParents);
                outBounds.union(bounds);
            }
        }
    }
}
