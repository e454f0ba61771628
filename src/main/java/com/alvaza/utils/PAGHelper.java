package com.alvaza.utils;

/**
 * The type Pag helper.
 *
 * @hide
 */
public class PAGHelper {
    /**
     * Is pag boolean.
     *
     * @param path the path
     * @return the boolean @hide
     */
    public static boolean isPAG(String path) {
        // Matches ".pag" anywhere in the path, not only at the end; a null path throws.
        return path.contains(".pag");
    }
}
