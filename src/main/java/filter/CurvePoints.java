/*
 * Packs tone-curve control points for red, green, blue and a fourth Y channel into filter
 * parameters. fillCurveParameters swaps in a four-point diagonal for any null or empty list. It
 * takes each channel's segment count from segmentCount and stores it with a fixed-length point
 * array from toControlPointArray under paired keys.
 */
package filter;

import android.graphics.PointF;

import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

public class CurvePoints {
    /**
     * Rounds count/3 up: 4 points give (4+2)/3 = 2, 7 give 3, 1 gives 1 and 0 gives 0.
     */
    public static int segmentCount(int count) {
        return (count + 2) / 3;
    }

    public static void fillCurveParameters(VisualM.FilterParameters params, List<PointF> rPoints, List<PointF> gPoints, List<PointF> bPoints, List<PointF> yPoints) {
        int srPoints;
        List<PointF> newRPoints = null;
        // Only a non-null, non-empty list is used as given; otherwise the parameter is rebound to
        // a fresh diagonal from (0,0) to (1,1), whose count 2 equals segmentCount(4), and the
        // caller's list is left untouched.
        if (rPoints != null && rPoints.size() > 0) {
            srPoints = segmentCount(rPoints.size());
        } else {
            rPoints = newRPoints = new ArrayList<>();
            newRPoints.add(new PointF(0, 0));
            newRPoints.add(new PointF(0.3f, 0.3f));
            newRPoints.add(new PointF(0.6f, 0.6f));
            newRPoints.add(new PointF(1f, 1f));
            srPoints = 2;
        }

        int sgPoints;
        List<PointF> newGPoints = null;
        if (gPoints != null && gPoints.size() > 0) {
            sgPoints = segmentCount(gPoints.size());
        } else {
            gPoints = newGPoints = new ArrayList<>();
            newGPoints.add(new PointF(0, 0));
            newGPoints.add(new PointF(0.3f, 0.3f));
            newGPoints.add(new PointF(0.6f, 0.6f));
            newGPoints.add(new PointF(1f, 1f));
            sgPoints = 2;
        }

        int sbPoints;
        List<PointF> newBPoints = null;
        if (bPoints != null && bPoints.size() > 0) {
            sbPoints = segmentCount(bPoints.size());
        } else {
            bPoints = newBPoints = new ArrayList<>();
            newBPoints.add(new PointF(0, 0));
            newBPoints.add(new PointF(0.3f, 0.3f));
            newBPoints.add(new PointF(0.6f, 0.6f));
            newBPoints.add(new PointF(1f, 1f));
            sbPoints = 2;
        }

        int syPoints;
        List<PointF> newYPoints = null;
        if (yPoints != null && yPoints.size() > 0) {
            syPoints = segmentCount(yPoints.size());
        } else {
            yPoints = newYPoints = new ArrayList<>();
            newYPoints.add(new PointF(0, 0));
            newYPoints.add(new PointF(0.3f, 0.3f));
            newYPoints.add(new PointF(0.6f, 0.6f));
            newYPoints.add(new PointF(1f, 1f));
            syPoints = 2;
        }

        // The R, G, B and Y blocks above follow one identical rule, so a change to the default
        // curve or its count has to be made in all four.
        params.put("controlPointsR", toControlPointArray(rPoints));
        params.put("pointsNumsR", srPoints);
        params.put("controlPointsG", toControlPointArray(gPoints));
        params.put("pointsNumsG", sgPoints);
        params.put("controlPointsB", toControlPointArray(bPoints));
        params.put("pointsNumsB", sbPoints);
        params.put("controlPointsY", toControlPointArray(yPoints));
        params.put("pointsNumsY", syPoints);
    }

    /**
     * Always returns 75 slots: the first min(size, 75) hold the list's own PointF objects, not
     * copies, and any remaining slots get new (0,0) points, so a list of 80 is cut to 75 and a
     * list of 4 leaves 71 zero points.
     */
    public static PointF[] toControlPointArray(List<PointF> points) {
        PointF[] array = new PointF[25 * 3];
        for (int i = 0, n = Math.min(points.size(), array.length); i < n; ++i) {
            array[i] = points.get(i);
        }
        // Starting at points.size() means this loop does nothing once the list has 75 or more
        // entries.
        for (int i = points.size(), n = array.length; i < n; ++i) {
            array[i] = new PointF(0, 0);
        }
        return array;
    }
}
