package com.rp.rpfiledatapool.model;

/**
 * Stand-in for the V3 camera SDK: one file of the camera's card (name, time, path on the camera,
 * type; type 1 is a photo), read by V3RPFileDao.
 */
public class V3RPFile {
    private final String name;
    private final long time;
    private final String path_dev;
    private final int type;

    public V3RPFile(String name, long time, String path, String type) {
        this.name = name;
        this.time = time;
        this.path_dev = path;
        this.type = type == null || type.trim().isEmpty() ? 0 : Integer.parseInt(type.trim());
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public String getPath_dev() {
        return path_dev;
    }

    public int getType() {
        return type;
    }
}
