/*
 * Carries one font file name as a plain mutable value.
 */
package com.pelvovik.model.subtitle;

public class PagFontInfo {

    private String fontFile;

    public String getFontFile() {
        return fontFile;
    }

    public void setFontFile(String fontFile) {
        this.fontFile = fontFile;
    }
}
