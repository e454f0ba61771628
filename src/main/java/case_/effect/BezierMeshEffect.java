/*
 * Warps the incoming frame through a four-corner Bezier mesh built from twelve animated point
 * parameters of an effect descriptor. The constructor collects the points and creates the mesh
 * only when all twelve are present. setTime advances every point's animation. draw then reads
 * their current values, rebuilds the mesh and asks the frame to draw itself sized onto it. render
 * records that same draw into a lazily created node, so the effect can also act as a chained
 * stage.
 */
package case_.effect;

import android.graphics.PointF;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import anim.Animatable;
import frame.FrameContext;
import mesh.BezierMesh;
import model.EffectModel.EffectDescriptor;
import model.EffectModel.PointParam;
import value.PointValueHolder;

class BezierMeshEffect extends EffectChain.BaseEffect {
    public BezierMesh mesh;

    public RenderNode meshNode;

    public Animatable<PointF, PointF>[] controlPoints;

    public BezierMeshEffect(EffectDescriptor descriptor) {
        // Priority 0 places this effect ahead of the blurs in a sorted chain. It also lets
        // EffectChain.draw call draw directly when this is the only effect.
        super(descriptor, 0);
        // With fewer than twelve params, controlPoints stays null, so setTime does nothing and
        // draw returns false because mesh is null.
        if (descriptor.getParams().size() >= 12) {
            this.controlPoints = new Animatable[12];
            int found = 0;
            for (int i = 0; i < 12; i++) {
                if (descriptor.getParams().get(i) instanceof PointParam) {
                    this.controlPoints[i] = ((PointValueHolder) ((PointParam) descriptor.getParams().get(i)).getValue()).getAnimatable();
                    found++;
                }
            }
            // The mesh is only built when all twelve point params were found
            if (found == 12) {
                this.mesh = new BezierMesh();
            }
        }
    }

    @Override
    public RenderNode render(FrameContext input, boolean live) {
        if (!input.isValid()) {
            return null;
        }
        if (this.meshNode == null) {
            this.meshNode = RenderNode.create("BezierMesh");
        }
        input.setLive(live);
        Canvas canvas = this.meshNode.start(input.getWidth(), input.getHeight());
        try {
            boolean result = draw(canvas, input, null);
            if (!result) {
                return null;
            }
            return this.meshNode;
        } finally {
            // This end runs even on the early null return, so every started recording is closed.
            this.meshNode.end(canvas);
        }
    }

    @Override
    public void setTime(float time) {
        if (this.controlPoints == null) {
            return;
        }
        for (Animatable<PointF, PointF> anim : this.controlPoints) {
            if (anim != null) {
                anim.update(time);
            }
        }
    }

    @Override
    public boolean draw(Canvas canvas, FrameContext input, Paint paint) {
        // A non-null mesh also guarantees that no controlPoints entry read below is null, since
        // the mesh exists only when all twelve were filled.
        if (input == null || this.mesh == null || !input.isValid()) {
            return false;
        }
        // Corner points first, then the bezier handles between them
        this.mesh.setCorners(this.controlPoints[0].getValue(), this.controlPoints[3].getValue(), this.controlPoints[9].getValue(), this.controlPoints[6].getValue());
        this.mesh.setControlPoints(this.controlPoints[1].getValue(), this.controlPoints[11].getValue(), this.controlPoints[2].getValue(), this.controlPoints[4].getValue(), this.controlPoints[8].getValue(), this.controlPoints[10].getValue(), this.controlPoints[7].getValue(), this.controlPoints[5].getValue());
        this.mesh.build();
        return input.drawSized(canvas, this.mesh.getWidth(), this.mesh.getHeight(), this.mesh.getPoints(), paint);
    }
}
