/*
 * Fills a filter parameter map with tone-curve control points for the red, green, blue and
 * combined channels. Each channel's points are padded to a fixed 75-entry array and stored under
 * paired keys, together with a segment count derived from the number of points.
 */
package package_filter;

import android.graphics.PointF;

import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

public class CurveHelper {

    public static void putCurveParameters(VisualM.FilterParameters pm,
                                          List<PointF> redController, List<PointF> greenController,
                                          List<PointF> blueController, List<PointF> colorsController){
        // A null or empty channel is replaced by four points on the identity diagonal, whose count
        // of 2 matches curveSegmentCount(4). The caller's lists are only read, never changed.
        int rp = 0, bp = 0, gp = 0, cp = 0;
        if (redController != null && redController.size() > 0) {
            rp = curveSegmentCount(redController.size());
        } else {
            redController = new ArrayList<>();
            redController.add(new PointF(0f, 0f));
            redController.add(new PointF(0.3f, 0.3f));
            redController.add(new PointF(0.6f, 0.6f));
            redController.add(new PointF(1f, 1f));
            rp = 2;
        }
        if (greenController != null && greenController.size() > 0) {
            gp = curveSegmentCount(greenController.size());
        } else {
            greenController = new ArrayList<>();
            greenController.add(new PointF(0f, 0f));
            greenController.add(new PointF(0.3f, 0.3f));
            greenController.add(new PointF(0.6f, 0.6f));
            greenController.add(new PointF(1f, 1f));
            gp = 2;
        }
        if (blueController != null && blueController.size() > 0) {
            bp = curveSegmentCount(blueController.size());
        } else {
            blueController = new ArrayList<>();
            blueController.add(new PointF(0f, 0f));
            blueController.add(new PointF(0.3f, 0.3f));
            blueController.add(new PointF(0.6f, 0.6f));
            blueController.add(new PointF(1f, 1f));
            bp = 2;
        }
        if (colorsController != null && colorsController.size() > 0) {
            cp = curveSegmentCount(colorsController.size());
        } else {
            colorsController = new ArrayList<>();
            colorsController.add(new PointF(0f, 0f));
            colorsController.add(new PointF(0.3f, 0.3f));
            colorsController.add(new PointF(0.6f, 0.6f));
            colorsController.add(new PointF(1f, 1f));
            cp = 2;
        }

        // The Y keys carry the colorsController curve. For example, seven red points store
        // pointsNumsR = (7 + 2) / 3 = 3.
        pm.put("controlPointsR", toCurvePoints(redController));
        pm.put("pointsNumsR", rp);
        pm.put("controlPointsG", toCurvePoints(greenController));
        pm.put("pointsNumsG", gp);
        pm.put("controlPointsB", toCurvePoints(blueController));
        pm.put("pointsNumsB", bp);
        pm.put("controlPointsY", toCurvePoints(colorsController));
        pm.put("pointsNumsY", cp);
    }

    /**
     * Returns 0 for zero points, though putCurveParameters never passes zero because empty lists
     * get defaults.
     */
    public static int curveSegmentCount(int controlPointCount){
        // ceil(controlPointCount / 3): 1,2,3 => 1, 4,5,6 => 2
        return (controlPointCount + 2) / 3;
    }

    /**
     * Entries beyond 75 are dropped and unused slots get new (0, 0) points; the stored points are
     * the list's own objects, not copies. With four points, slots 0 to 3 hold them and slots 4 to
     * 74 are zero.
     */
    public static PointF[] toCurvePoints(List<PointF> controlPoints) {
        PointF[] array = new PointF[75];
        int count = Math.min(controlPoints.size(), array.length);
        for (int i = 0; i < count; ++i) {
            array[i] = controlPoints.get(i);
        }
        for (int i = count; i < array.length; ++i) {
            array[i] = new PointF(0f, 0f);
        }
        return array;
    }
}
