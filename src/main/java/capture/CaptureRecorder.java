package capture;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Takes one still picture: a JPEG image reader whose images are handed to the callback as bytes.
 */
public class CaptureRecorder {
    private ImageReader reader;

    public void prepare(int width, int height, PreviewCallback callback) {
        reader = ImageReader.newInstance(width, height, ImageFormat.JPEG, 1);
        reader.setOnImageAvailableListener(r -> {
            Image image = r.acquireLatestImage();
            if (image == null) {
                return;
            }
            byte[] data;
            try {
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                data = new byte[buffer.remaining()];
                buffer.get(data);
            } finally {
                image.close();
            }
            if (callback != null) {
                callback.onCapture(data);
            }
        }, null);
    }

    public Surface getSurface() {
        return reader != null ? reader.getSurface() : null;
    }

    /**
     * A still-capture request to surface, rotated by orientation, with the camera's settings.
     */
    public CaptureRequest createCaptureRequest(CameraCaptureSession session, Surface surface, int orientation,
                                               RequestSettings settings) throws CameraAccessException, IOException {
        if (surface == null) {
            throw new IOException("capture not prepared");
        }
        CaptureRequest.Builder builder = session.getDevice().createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
        builder.addTarget(surface);
        builder.set(CaptureRequest.JPEG_ORIENTATION, orientation);
        if (settings != null) {
            settings.apply(builder);
        }
        return builder.build();
    }

    public void release() {
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }
}
