/*
 * Pins the layer content to a quadrilateral defined by four animated corner points, taken from the
 * first four parameters. The constructor creates the transform only when all four are point
 * sources. setProgress advances each collected corner. render records into a node created on first
 * use by calling drawInto, which sets the corners, computes the mesh and draws it through the
 * context.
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
import transform.CornerPinTransform;

class CornerPinEffect extends Effects.BaseEffect {

    /**
     * Index order is topLeft, topRight, bottomLeft, bottomRight, as drawInto reads it.
     */
    public AnimatableValue[] pinParams;
    public RenderNode cornerPinNode;
    public CornerPinTransform cornerPinTransform;

    public CornerPinEffect(EffectSpec spec) {
        super(spec, 0);
        // With fewer than four parameters pinParams stays null, setProgress returns at once and
        // drawInto returns false.
        if (spec.getParams().size() >= 4) {
            pinParams = new AnimatableValue[4];
            int count = 0;
            // Each of the four positions is checked on its own. A non-array parameter leaves its
            // slot null and keeps count below four.
            if (spec.getParams().get(0) instanceof ArrayProperty) {
                ArrayProperty param = (ArrayProperty)spec.getParams().get(0);
                pinParams[0] = ((PointArrayParamSource)param.getValue()).getAnimatable();
                count++;
            }

            if (spec.getParams().get(1) instanceof ArrayProperty) {
                ArrayProperty param = (ArrayProperty)spec.getParams().get(1);
                pinParams[1] = ((PointArrayParamSource)param.getValue()).getAnimatable();
                count++;
            }

            if (spec.getParams().get(2) instanceof ArrayProperty) {
                ArrayProperty param = (ArrayProperty)spec.getParams().get(2);
                pinParams[2] = ((PointArrayParamSource)param.getValue()).getAnimatable();
                count++;
            }

            if (spec.getParams().get(3) instanceof ArrayProperty) {
                ArrayProperty param = (ArrayProperty)spec.getParams().get(3);
                pinParams[3] = ((PointArrayParamSource)param.getValue()).getAnimatable();
                count++;
            }

            // Without all four corners there is no transform, so every drawInto call returns
            // false.
            if (count == 4) {
                cornerPinTransform = new CornerPinTransform();
            }
        }
    }

    @Override
    public RenderNode render(RenderContext context, boolean preview) {
        if (!context.isValid()) {
            return null;
        }
        // Created once and then reused across frames.
        if (null == cornerPinNode) {
            cornerPinNode = RenderNode.create("CornerPin");
        }

        context.setPreview(preview);
        Canvas cv = cornerPinNode.start(context.getWidth(), context.getHeight());
        try {
            // A false result makes render return null, while the finally block still closes the
            // recording.
            boolean result = drawInto(cv, context, null);
            if (!result) {
                return null;
            }
            return cornerPinNode;
        } finally {
            cornerPinNode.end(cv);
        }
    }

    @Override
    public void setProgress(float progress) {
        if (null == pinParams) {
            return;
        }
        for (AnimatableValue param : pinParams) {
            if (null != param) {
                param.setProgress(progress);
            }
        }
    }

    @Override
    public boolean drawInto(Canvas cv, RenderContext context, Paint wrapPaint) {
        if (null == context || null == cornerPinTransform || !context.isValid()) {
            return false;
        }
        PointF topLeft = (PointF)pinParams[0].getValue();
        PointF topRight = (PointF)pinParams[1].getValue();
        PointF bottomLeft = (PointF)pinParams[2].getValue();
        PointF bottomRight = (PointF)pinParams[3].getValue();
        // This setter takes bottomLeft before bottomRight, unlike the clockwise order used by the
        // Bezier mesh transform.
        cornerPinTransform.setCorners(topLeft, topRight, bottomLeft, bottomRight);
        // The mesh must be computed after the corners are set and before its arrays are read.
        cornerPinTransform.compute();
        return context.drawMesh(cv, cornerPinTransform.getVertices(), cornerPinTransform.getTexCoords(), cornerPinTransform.getIndices(), wrapPaint);
    }
}
