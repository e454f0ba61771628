/*
 * Defaults for SerialDescriptor that ignore the descriptor: an empty list from
 * CollectionsKt.emptyList for annotations, and false for both isInline and isNullable.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlinx.serialization.descriptors.SerialDescriptor;

public abstract class SerialDescriptors {
    public static List getAnnotations(SerialDescriptor _this) {
        return CollectionsKt.emptyList();
    }

    public static boolean isInline(SerialDescriptor _this) {
        return false;
    }

    public static boolean isNullable(SerialDescriptor _this) {
        return false;
    }
}
