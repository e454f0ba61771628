/*
 * Plain stand-in for the engine's frame interpolation (a native encoder that doubles a clip's
 * frame rate), which is not in the tree. The export starts and ends at once with the engine's
 * encoder-open failure code, on the main thread as the engine reports.
 */
package interpolation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.BaseVirtual;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;

public final class FrameInterpolator {
    private FrameInterpolator() {
    }

    public static void export(Context context, MediaObject mediaObject, String outPath, ExportListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onExportStart();
            listener.onExportEnd(BaseVirtual.RESULT_CORE_ERROR_OPEN_VIDEO_ENCODER, 0, outPath);
        });
    }
}
