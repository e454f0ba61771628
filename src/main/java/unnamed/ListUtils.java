/*
 * Copies an array into an unmodifiable list and rejects null elements.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ListUtils {
    public static List listOf(Object[] elements) {
        ArrayList arrayList = new ArrayList(elements.length);
        for (Object element : elements) {
            // requireNonNull throws on the first null, so no list is returned if any entry is
            // null; an empty array yields an empty list.
            arrayList.add(Objects.requireNonNull(element));
        }
        return Collections.unmodifiableList(arrayList);
    }
}
