/*
 * Maps the two transition key names to ids 600 and 601, and maps those ids to 2 and 1
 * respectively; any other input gives -1 in both directions.
 */
package unnamed;

import androidx.constraintlayout.core.motion.utils.TypedValues;

public abstract class TransitionDurationKeys {
    static {
        String str = TypedValues.MotionScene.NAME;
    }

    public static int keyToId(String key) {
        // A switch on a null String throws NullPointerException rather than returning -1.
        switch (key) {
            case "defaultDuration":
                return 600;
            case "layoutDuringTransition":
                return 601;
        }
        return -1;
    }

    public static int idToKey(int id) {
        if (id == 600) {
            return 2;
        }
        if (id != 601) {
            return -1;
        }
        return 1;
    }
}
