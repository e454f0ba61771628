/*
 * Warps the layer content through a Bezier mesh built from four animated corner points and eight
 * animated control points. The constructor reads the first twelve parameters as point sources and
 * creates the transform only when all twelve qualify. setProgress advances each collected value.
 * render records into a node created on first use by calling drawInto, which passes corners and
 * controls to the transform, computes the mesh and hands its vertices, texture coordinates and
 * indices to the context.
 */
package effects;

import android.graphics.PointF;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import animation.AnimatableValue;
import param.EffectModel.ArrayProperty;
import param.EffectModel.EffectSpec;
import render.RenderContext;
import source.PointArrayParamSource;
import transform.BezierMeshTransform;

class BezierMeshEffect extends Effects.BaseEffect {

    /**
     * Indexed by parameter position, with a null slot for any parameter that is not an array
     * property. Corners sit at 0, 3, 6 and 9, and the eight control points at the remaining
     * indices.
     */
    public AnimatableValue[] pointParams;
    public RenderNode bezierMeshNode;
    public BezierMeshTransform bezierMeshTransform;

    /**
     * The transform is created once all of the first twelve parameters are array
     * properties.
     */
    public BezierMeshEffect(EffectSpec spec) {
        super(spec, 0);
        // With fewer than twelve parameters pointParams stays null, so setProgress returns at once
        // and drawInto returns false.
        if (spec.getParams().size() >= 12) {
            pointParams = new AnimatableValue[12];
            int count = 0;
            for (int i = 0; i < 12; i++) {
                if (spec.getParams().get(i) instanceof ArrayProperty) {
                    ArrayProperty param = (ArrayProperty)spec.getParams().get(i);
                    pointParams[i] = ((PointArrayParamSource)param.getValue()).getAnimatable();
                    count++;
                }
            }
            // A partial match still keeps its animatables for setProgress but leaves the transform
            // null, so nothing is ever drawn.
            if (count == 12) {
                bezierMeshTransform = new BezierMeshTransform();
            }
        }
    }

    @Override
    public RenderNode render(RenderContext context, boolean preview) {
        if (!context.isValid()) {
            return null;
        }

        // Created once and reused for every later frame.
        if (null == bezierMeshNode) {
            bezierMeshNode = RenderNode.create("BezierMesh");
        }

        context.setPreview(preview);
        Canvas cv = bezierMeshNode.start(context.getWidth(), context.getHeight());
        try {
            // A false result from drawInto, for example with no transform, makes render return
            // null instead of the node.
            boolean result = drawInto(cv, context, null);
            if (!result) {
                return null;
            }
            return bezierMeshNode;
        } finally {
            // The recording is closed on both the success path and the null-return path.
            bezierMeshNode.end(cv);
        }
    }

    @Override
    public void setProgress(float progress) {
        if (null == pointParams) {
            return;
        }
        for (AnimatableValue param : pointParams) {
            if (null != param) {
                param.setProgress(progress);
            }
        }
    }

    @Override
    public boolean drawInto(Canvas cv, RenderContext context, Paint wrapPaint) {
        if (null == context || null == bezierMeshTransform || !context.isValid()) {
            return false;
        }
        // setCorners takes clockwise order, so index 9 is passed before index 6.
        PointF topLeft = (PointF)pointParams[0].getValue();
        PointF topRight = (PointF)pointParams[3].getValue();
        PointF bottomRight = (PointF)pointParams[9].getValue();
        PointF bottomLeft = (PointF)pointParams[6].getValue();
        bezierMeshTransform.setCorners(topLeft, topRight, bottomRight, bottomLeft);
        // The argument order of setControlPoints differs from index order; for example, its second
        // argument comes from index 11.
        PointF topLeftControl = (PointF)pointParams[1].getValue();
        PointF topLeftToRightControl = (PointF)pointParams[11].getValue();
        PointF topRightControl = (PointF)pointParams[2].getValue();
        PointF topRightToBottomControl = (PointF)pointParams[4].getValue();
        PointF bottomRightControl = (PointF)pointParams[8].getValue();
        PointF bottomLeftToRightControl = (PointF)pointParams[10].getValue();
        PointF bottomLeftControl = (PointF)pointParams[7].getValue();
        PointF topLeftToBottomControl = (PointF)pointParams[5].getValue();
        bezierMeshTransform.setControlPoints(topLeftControl, topLeftToRightControl, topRightControl, topRightToBottomControl, bottomRightControl, bottomLeftToRightControl, bottomLeftControl, topLeftToBottomControl);
        // compute must run after both setters and before the vertex, texture-coordinate and index
        // getters are read.
        bezierMeshTransform.compute();
        return context.drawMesh(cv, bezierMeshTransform.getVertices(), bezierMeshTransform.getTexCoords(), bezierMeshTransform.getIndices(), wrapPaint);
    }
}
