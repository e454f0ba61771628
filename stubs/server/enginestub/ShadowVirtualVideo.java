package enginestub;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VideoConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in for the editing engine's export of a timeline (libAlvaZa's renderer and encoder,
 * not rebuilt): a Robolectric shadow of VirtualVideo.export(Context, String, VideoConfig,
 * ExportListener). As the engine, it needs an H.264 encoder on the phone (MediaCodecList), else the
 * export ends with RESULT_CORE_ERROR_OPEN_VIDEO_ENCODER. Otherwise it writes the output in the
 * plainest way, as ShadowEnhanceVideoEditor does: the bytes of every clip's source file, one after
 * another, to a file path or to a content Uri (opened for writing through the content resolver);
 * nothing is rendered or encoded, so a clip made in memory (a picture with no file) adds nothing.
 * A timeline with no clips at all fails to load. It reports on the main thread as the engine does: start,
 * progress, end with RESULT_SUCCESS or the engine's write / load error.
 */
@Implements(value = VirtualVideo.class, isInAndroidSdk = false)
public class ShadowVirtualVideo {
    private static final int RESULT_CORE_ERROR_WRITE_FILE = -272;
    private static final int RESULT_CORE_ERROR_LOAD_VIDEO = -275;

    @RealObject
    private VirtualVideo realVideo;

    @Implementation
    protected void export(Context context, String outputPath, VideoConfig config, ExportListener listener) {
        if (listener == null) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        if (!hasAvcEncoder()) {
            main.post(() -> {
                listener.onExportStart();
                listener.onExportEnd(BaseVirtual.RESULT_CORE_ERROR_OPEN_VIDEO_ENCODER, 0, outputPath);
            });
            return;
        }
        final List<String> paths = new ArrayList<>();
        final List<MediaObject> media = realVideo.getAllMedia();
        for (MediaObject item : media) {
            String path = item.getMediaPath();
            if (path != null && !paths.contains(path)) {
                paths.add(path);
            }
        }
        final Context appContext = context.getApplicationContext();
        main.post(listener::onExportStart);
        new Thread(() -> {
            int result = media.isEmpty() ? RESULT_CORE_ERROR_LOAD_VIDEO : write(appContext, outputPath, paths, listener, main);
            main.post(() -> listener.onExportEnd(result, 0, result == BaseVirtual.RESULT_SUCCESS ? null : outputPath));
        }, "engine-export").start();
    }

    private static boolean hasAvcEncoder() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if ("video/avc".equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int write(Context context, String output, List<String> paths, ExportListener listener, Handler main) {
        ParcelFileDescriptor descriptor = null;
        try {
            OutputStream out;
            if (output.startsWith("content:")) {
                descriptor = context.getContentResolver().openFileDescriptor(Uri.parse(output), "w");
                if (descriptor == null) {
                    return RESULT_CORE_ERROR_WRITE_FILE;
                }
                out = new FileOutputStream(descriptor.getFileDescriptor());
            } else {
                out = new FileOutputStream(output);
            }
            try {
                for (int i = 0; i < paths.size(); i++) {
                    File in = new File(paths.get(i));
                    if (!in.isFile()) {
                        return RESULT_CORE_ERROR_LOAD_VIDEO;
                    }
                    out.write(Files.readAllBytes(in.toPath()));
                    final int done = i + 1;
                    main.post(() -> listener.onExporting(done, paths.size()));
                }
            } finally {
                out.close();
            }
        } catch (IOException | RuntimeException e) {
            return RESULT_CORE_ERROR_WRITE_FILE;
        } finally {
            if (descriptor != null) {
                // Closing the stream has closed the file; on a JDK that keeps java.io closed to
                // reflection, Robolectric's second close of the descriptor fails, which is no
                // failure of the export.
                try {
                    descriptor.close();
                } catch (IOException | RuntimeException ignored) {
                }
            }
        }
        return BaseVirtual.RESULT_SUCCESS;
    }
}
