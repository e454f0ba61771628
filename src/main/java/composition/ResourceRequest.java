/*
 * Immutable value for one image asset of a template: an id, its pixel width and height, and the
 * file and directory names that locate it, each set once by the constructor and only read back
 * through the getters.
 */
package composition;

/**
 * An image asset of an AE template: its id, size and file.
 */
public class ResourceRequest {
    private final String id;
    private final int width;
    private final int height;
    private final String fileName;
    private final String dirName;

    public ResourceRequest(String id, int width, int height, String fileName, String dirName) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.fileName = fileName;
        this.dirName = dirName;
    }

    public String getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDirName() {
        return dirName;
    }
}
