package unnamed;

import java.util.List;

public abstract class SingletonListBuilderA {
    public static List listOf(Object obj) {
        // Builds the list from a one-slot array holding only obj.
        return ListUtils.listOf(new Object[]{obj});
    }
}
