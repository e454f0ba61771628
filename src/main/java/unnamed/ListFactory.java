/*
 * Returns a fixed-size one-element list from Arrays.asList, so add and remove throw; null is
 * allowed.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public abstract class ListFactory {
    public static List listOf(Object element) {
        return Arrays.asList(new Object[]{element});
    }
}
