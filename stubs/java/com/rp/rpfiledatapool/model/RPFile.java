/*
 * In this stub, six fields are set once by the constructor and only read back through getters.
 */
package com.rp.rpfiledatapool.model;

/**
 * Stand-in for the camera IOCTRL SDK: one file of the camera's card, from its file database.
 * Type 2 is a video.
 */
public class RPFile {
    private final String name;
    private final long time;
    private final int type;
    private final String path_dev;
    private final String path_origin;
    private final String small_resolution_path;

    public RPFile(String name, long time, int type, String pathDev, String pathOrigin, String smallResolutionPath) {
        this.name = name;
        this.time = time;
        this.type = type;
        this.path_dev = pathDev;
        this.path_origin = pathOrigin;
        this.small_resolution_path = smallResolutionPath;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getPath_dev() {
        return path_dev;
    }

    public String getPath_origin() {
        return path_origin;
    }

    public String getSmall_resolution_path() {
        return small_resolution_path;
    }
}
