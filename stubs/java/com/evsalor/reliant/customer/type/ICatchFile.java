package com.evsalor.reliant.customer.type;

/**
 * Stand-in for the action-camera SDK's ICatchFile (the vendor SDK and its native libraries are not
 * served): the members the app calls, one file on the camera's card as the camera lists it.
 */
public class ICatchFile {
    private final int handle;
    private final String name;
    private final String path;
    private final long size;
    private final int type;
    private final String date;
    private final int duration;
    private final int width;
    private final int height;
    private final double frameRate;

    public ICatchFile(int handle, String name, String path, long size, int type, String date, int duration,
                      int width, int height, double frameRate) {
        this.handle = handle;
        this.name = name;
        this.path = path;
        this.size = size;
        this.type = type;
        this.date = date;
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    /** One line of the camera's list: handle|name|path|size|type|date|duration|width|height|fps. */
    public static ICatchFile parse(String line) {
        String[] f = line.split("\\|", -1);
        return new ICatchFile(Integer.parseInt(f[0]), f[1], f[2], Long.parseLong(f[3]), Integer.parseInt(f[4]), f[5],
                Integer.parseInt(f[6]), Integer.parseInt(f[7]), Integer.parseInt(f[8]), Double.parseDouble(f[9]));
    }

    public int getFileHandle() {
        return handle;
    }

    public String getFileName() {
        return name;
    }

    public String getFilePath() {
        return path;
    }

    public long getFileSize() {
        return size;
    }

    /** 1 photo, 2 video. */
    public int getFileType() {
        return type;
    }

    public String getFileDate() {
        return date;
    }

    /** Milliseconds. */
    public int getFileDuration() {
        return duration;
    }

    public int getFileWidth() {
        return width;
    }

    public int getFileHeight() {
        return height;
    }

    public double getFrameRate() {
        return frameRate;
    }

    /** As JSON: the app keeps a file as its toString in the media list and reads it back with Gson. */
    @Override
    public String toString() {
        return new com.google.gson.Gson().toJson(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ICatchFile && ((ICatchFile) o).handle == handle && ((ICatchFile) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return handle * 31 + path.hashCode();
    }
}
