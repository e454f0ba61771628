package capture;

/**
 * Receives one captured still, as encoded (JPEG) bytes.
 */
public interface PreviewCallback {

    void onCapture(byte[] data);
}
