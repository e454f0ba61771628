/*
 * Holds one record of file metadata: camId, fileName, size, type, time, ID, thumbpath, subfilename
 * and subfileSize. Each field has a getter and setter, with no logic or checks.
 */
package com.altavan.sportdv.bean.device;

public class Ek7000ProDBModel {

    private String camId;
    private String fileName;
    /**
     * The size is a long, while subfileSize is kept as a String, so the two cannot be compared or
     * added without parsing.
     */
    private long size;
    /**
     * Unset int and long fields read as 0, and unset strings read as null.
     */
    private int type;
    private int time;
    private String ID;
    private String thumbpath;
    private String subfilename;
    private String subfileSize;

    public String getCamId() {
        return camId;
    }

    public void setCamId(String camId) {
        this.camId = camId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getThumbpath() {
        return thumbpath;
    }

    public void setThumbpath(String thumbpath) {
        this.thumbpath = thumbpath;
    }

    public String getSubfilename() {
        return subfilename;
    }

    public void setSubfilename(String subfilename) {
        this.subfilename = subfilename;
    }

    public String getSubfileSize() {
        return subfileSize;
    }

    public void setSubfileSize(String subfileSize) {
        this.subfileSize = subfileSize;
    }
}
