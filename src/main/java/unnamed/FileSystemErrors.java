package unnamed;

import java.nio.file.FileSystemException;

public abstract class FileSystemErrors {
    /**
     * file names the file involved in the error.
     */
    public static FileSystemException newFileSystemException(String file) {
        return new FileSystemException(file);
    }
}
