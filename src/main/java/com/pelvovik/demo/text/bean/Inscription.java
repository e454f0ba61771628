/*
 * Holds one text entry: a main text and a list of String parts that getJoinedText concatenates for
 * display.
 */
package com.pelvovik.demo.text.bean;

import java.util.ArrayList;
import java.util.Iterator;

public class Inscription {
    public String text;
    public ArrayList parts;
    public String subtitle;

    public ArrayList getParts() {
        return this.parts;
    }

    public String getText() {
        return this.text;
    }

    public void setParts(ArrayList parts) {
        this.parts = parts;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setText(String str) {
        this.text = str;
    }

    /**
     * Joins the parts with no separator, so ["ab", "cd"] gives "abcd"; throws if parts was never
     * set, and a non-String element fails the cast.
     */
    public String getJoinedText() {
        StringBuilder builder = new StringBuilder();
        Iterator it = parts.iterator();
        while (it.hasNext()) {
            builder.append((String) it.next());
        }
        return builder.toString();
    }

}
