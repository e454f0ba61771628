/*
 * Plain stand-in for the PAG renderer's font handle (the native libpag is not in the tree).
 * Written from its callers: a family and style name; registering a font file names it after the
 * file, since the native font reader is not here.
 */
package com.alvaza.libpag;

import java.io.File;

public class PAGFont {
    public String fontFamily = "";
    public String fontStyle = "";

    public PAGFont() {
    }

    public PAGFont(String fontFamily, String fontStyle) {
        this.fontFamily = fontFamily;
        this.fontStyle = fontStyle;
    }

    /**
     * Null when the file does not exist.
     */
    public static PAGFont RegisterFont(String fontPath) {
        File file = new File(fontPath);
        if (!file.isFile()) {
            return null;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return new PAGFont(dot > 0 ? name.substring(0, dot) : name, "Regular");
    }
}
