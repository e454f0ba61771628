/*
 * Returns a new InspectionCompanion.UninitializedPropertyMapException without throwing it, leaving
 * that to the caller.
 */
package unnamed;

import android.view.inspector.InspectionCompanion;

public abstract class InspectionExceptionFactory {
    public static InspectionCompanion.UninitializedPropertyMapException create() {
        return new InspectionCompanion.UninitializedPropertyMapException();
    }
}
