package capture;

import android.hardware.camera2.CaptureRequest;

/**
 * Puts the camera's current settings (focus, exposure, white balance, zoom...) on a request.
 */
public interface RequestSettings {

    void apply(CaptureRequest.Builder builder);
}
