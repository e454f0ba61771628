/*
 * Has no constructor or setters, so its fields stay null or 0 unless a reflection-based JSON
 * reader such as Gson fills them.
 */
package com.dalrivio.publik.model.bean;

/**
 * One resource of the server's list answer.
 */
public class DataBean {
    private String name;
    private String file;
    private String cover;
    private long updatetime;

    public String getName() {
        return name;
    }

    public String getFile() {
        return file;
    }

    public String getCover() {
        return cover;
    }

    public long getUpdatetime() {
        return updatetime;
    }
}
