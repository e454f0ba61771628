package unnamed;

import java.util.List;

public abstract class SingletonListBuilderA {
    public static List listOf(Object element) {
        // Builds the list from a one-slot array holding only element.
        return ListUtils.listOf(new Object[]{element});
    }
}
