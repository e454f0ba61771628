/*
 * Holds a sort key, an identifier, an optional language and a JSON title string. Only language and
 * title can change after construction, and copy() returns a separate object with the same four
 * values.
 */
package com.pelvovik.model.pk;

public class PackingData {
    private String sortId;
    private String id;
    /**
     * Stays null until setLanguage is called, so toString prints the text null for it.
     */
    private String language = null;
    private String titleJson;

    public PackingData(String sortId, String id) {
        this.sortId = sortId;
        this.id = id;
    }

    public PackingData copy() {
        PackingData data = new PackingData(sortId, id);
        data.setLanguage(language);
        data.setTitleJson(titleJson);
        return data;
    }

    public String getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getSortId() {
        return sortId;
    }

    public String getTitleJson() {
        return titleJson;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setTitleJson(String titleJson) {
        this.titleJson = titleJson;
    }

    @Override
    public String toString() {
        // titleJson is left out of this text, so two objects that differ only in their title print
        // the same.
        return "PackingData{" +
                "sortId='" + sortId + '\'' +
                ", id='" + id + '\'' +
                ", language='" + language + '\'' +
                '}';
    }
}
