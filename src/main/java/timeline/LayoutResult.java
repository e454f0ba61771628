package timeline;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * What laying out a media object on the canvas yields: where it is shown (a rectangle, or four
 * corners for a free quad) and the effect bundle built around that placement.
 */
public class LayoutResult {

    public static class PlacementInfo {
        private final RectF showRect;
        private final PointF topLeft;
        private final PointF topRight;
        private final PointF bottomRight;
        private final PointF bottomLeft;
        private Rect clipRect;

        public PlacementInfo(RectF showRect) {
            this(showRect, null, null, null, null);
        }

        public PlacementInfo(RectF showRect, PointF topLeft, PointF topRight, PointF bottomRight,
                             PointF bottomLeft) {
            this.showRect = showRect;
            this.topLeft = topLeft;
            this.topRight = topRight;
            this.bottomRight = bottomRight;
            this.bottomLeft = bottomLeft;
        }

        public RectF getShowRect() {
            return showRect;
        }

        public PointF getTopLeft() {
            return topLeft;
        }

        public PointF getTopRight() {
            return topRight;
        }

        public PointF getBottomRight() {
            return bottomRight;
        }

        public PointF getBottomLeft() {
            return bottomLeft;
        }

        /**
         * The crop of the source the layout settled on.
         */
        public Rect getClipRect() {
            return clipRect;
        }

        public void setClipRect(Rect clipRect) {
            this.clipRect = clipRect;
        }
    }

    public static class EffectBundle {
        private final boolean fullAlpha;
        private PlacementInfo placement;

        /**
         * With fullAlpha (the media is animated), the animation drives opacity and the visuals are
         * shown at full alpha.
         */
        public EffectBundle(boolean fullAlpha) {
            this.fullAlpha = fullAlpha;
        }

        public boolean isFullAlpha() {
            return fullAlpha;
        }

        public void addPlacement(PlacementInfo placement) {
            this.placement = placement;
        }

        public PlacementInfo getPlacement() {
            return placement;
        }
    }
}
