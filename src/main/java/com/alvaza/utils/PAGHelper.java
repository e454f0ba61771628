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
        // Matches ".pag" only at the end of the path; a null path throws.
        return path.endsWith(".pag");
    }
}
