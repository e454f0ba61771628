/*
 * Returns a new NoSuchFileException built from the file, other file and reason strings, without
 * throwing it.
 */
package unnamed;

import java.nio.file.NoSuchFileException;

public abstract class NoSuchFileExceptionFactory {
    public static NoSuchFileException create(String file, String other, String reason) {
        return new NoSuchFileException(file, other, reason);
    }
}
