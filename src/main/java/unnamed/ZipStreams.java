/*
 * Opens a ZipInputStream over the given stream that decodes entry names and comments with the
 * given Charset instead of the default UTF-8.
 */
package unnamed;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipInputStream;

public abstract class ZipStreams {
    public static ZipInputStream newZipInputStream(InputStream inputStream, Charset charset) {
        return new ZipInputStream(inputStream, charset);
    }
}
