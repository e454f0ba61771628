package unnamed;

import java.util.List;

public abstract class ListFactory {
    /**
     * Wraps a one-element array; a null argument becomes a null element.
     */
    public static List listOf(Object obj) {
        return ArrayLists.asList(new Object[]{obj});
    }
}
