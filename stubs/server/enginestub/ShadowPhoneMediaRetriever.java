package enginestub;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;

/**
 * Stand-in for the phone's media retriever (MediaMetadataRetriever's native frame extraction): a
 * frame of an MP4 file (a path or a file descriptor, as Glide's video decoder hands it) is a plain
 * black RGB_565 picture of the first video track's size, read from the file's boxes as
 * ShadowEngineMediaInfo reads them (the stand-in files hold no decodable pictures). Frames a test
 * registers with Robolectric's retriever come first; metadata stays Robolectric's. Registered in
 * robolectric.properties.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowPhoneMediaRetriever extends ShadowMediaMetadataRetriever {
    private int[] size;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        super.setDataSource(path);
        try (FileInputStream in = new FileInputStream(path)) {
            size = ShadowEngineMediaInfo.videoSize(in);
        } catch (IOException e) {
            size = null;
        }
    }

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        super.setDataSource(fd, offset, length);
        size = null;
        try {
            // read where the phone's retriever reads (pread): the descriptor's position is kept
            FileChannel file = new FileInputStream(fd).getChannel();
            long at = file.position();
            try {
                size = ShadowEngineMediaInfo.videoSize(Channels.newInputStream(file.position(offset)));
            } finally {
                file.position(at);
            }
        } catch (IOException e) {
            size = null;
        }
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Bitmap frame = super.getFrameAtTime(timeUs, option);
        return frame != null || size == null ? frame : Bitmap.createBitmap(size[0], size[1], Bitmap.Config.RGB_565);
    }
}
