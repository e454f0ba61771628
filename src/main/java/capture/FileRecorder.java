package capture;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaRecorder;
import android.view.Surface;

import java.io.IOException;
import java.util.List;

/**
 * Records the camera's high-speed stream to a file through MediaRecorder.
 */
public class FileRecorder {
    private MediaRecorder mediaRecorder;
    private boolean recording;

    /**
     * A recorder that cannot be prepared is released: getSurface() then returns null.
     */
    public void prepare(Context context, String path, int bitrate, int frameRate, int width, int height,
                        int orientation) {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(path);
        mediaRecorder.setVideoEncodingBitRate(bitrate);
        mediaRecorder.setVideoFrameRate(frameRate);
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setOrientationHint(orientation);
        try {
            mediaRecorder.prepare();
        } catch (IOException | IllegalStateException e) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    public Surface getSurface() {
        return mediaRecorder != null ? mediaRecorder.getSurface() : null;
    }

    /**
     * The burst that feeds the preview and the recorder at high speed.
     */
    public List<CaptureRequest> createHighSpeedRequests(CameraConstrainedHighSpeedCaptureSession session,
                                                        Surface preview, RequestSettings settings)
            throws CameraAccessException, IOException {
        Surface surface = getSurface();
        if (surface == null) {
            throw new IOException("recorder not prepared");
        }
        CaptureRequest.Builder builder = session.getDevice().createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
        builder.addTarget(preview);
        builder.addTarget(surface);
        if (settings != null) {
            settings.apply(builder);
        }
        return session.createHighSpeedRequestList(builder.build());
    }

    public void start() {
        if (mediaRecorder != null) {
            mediaRecorder.start();
            recording = true;
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public void stop() {
        if (mediaRecorder != null && recording) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // nothing was recorded
            }
        }
        recording = false;
    }

    public void release() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        recording = false;
    }
}
