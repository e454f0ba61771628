package enginestub;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Host stand-in for the editing engine's native media probe (libAlvaZa's native_getMediaInfo, not
 * rebuilt) that also reads sound files: a RIFF/WAVE file's length is its data chunk's size over
 * its byte rate, and its sample rate and channels go into the audio configuration (0/1) as the
 * core does. Any other file is probed as {@link ShadowEngineMediaInfo} does (MP4 boxes). The fullest
 * probe, so the one registered in robolectric.properties for the tests and the start command (the resource
 * server's music files are WAV).
 */
@Implements(value = EnhanceVideoEditor.class, isInAndroidSdk = false)
public class ShadowEngineAudioInfo extends ShadowEngineMediaInfo {

    @Implementation
    protected static int native_getMediaInfo(String path, int[] video, int[] audio, String[] extra) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] riff = new byte[12];
            in.readFully(riff);
            if (!"RIFF".equals(new String(riff, 0, 4, "ISO-8859-1")) || !"WAVE".equals(new String(riff, 8, 4, "ISO-8859-1"))) {
                return ShadowEngineMediaInfo.native_getMediaInfo(path, video, audio, extra);
            }
            int channels = 0;
            int sampleRate = 0;
            int byteRate = 0;
            while (true) {
                byte[] id = new byte[4];
                in.readFully(id);
                int size = Integer.reverseBytes(in.readInt());
                String chunk = new String(id, "ISO-8859-1");
                if ("fmt ".equals(chunk)) {
                    in.skipBytes(2);
                    channels = Short.reverseBytes(in.readShort());
                    sampleRate = Integer.reverseBytes(in.readInt());
                    byteRate = Integer.reverseBytes(in.readInt());
                    in.skipBytes(size - 12);
                } else if ("data".equals(chunk)) {
                    if (byteRate <= 0) {
                        return -1;
                    }
                    if (audio != null) {
                        audio[0] = sampleRate;
                        audio[1] = channels;
                    }
                    return (int) (size * 1000L / byteRate);
                } else {
                    in.skipBytes(size);
                }
            }
        } catch (IOException e) {
            return -1;
        }
    }
}
