/*
 * Plain data holder for an id, a keyword string and an invalid-word string, with getters for the
 * first two and a toString that prints all three.
 */
package com.pelvovik.utils.helper.captionhelper;

public class KeyResult {

    public int id;
    public String keywords;
    public String invalid_words;

    public int getId() {
        return id;
    }

    public String getKeywords() {
        return keywords;
    }

    @Override
    public String toString() {
        return "KeyResult{" +
                "id=" + id +
                ", keywords='" + keywords + '\'' +
                ", invalid_words='" + invalid_words + '\'' +
                '}';
    }
}
