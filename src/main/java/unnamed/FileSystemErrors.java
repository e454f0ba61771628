package unnamed;

import java.nio.file.FileSystemException;

public abstract class FileSystemErrors {
    /**
     * The string argument names the file involved in the error.
     */
    public static FileSystemException newFileSystemException(String str) {
        return new FileSystemException(str);
    }
}
