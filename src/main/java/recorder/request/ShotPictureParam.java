/*
 * Mutable holder for one picture-capture request. It carries output paths, target size, a quality
 * that defaults to 100, an optional bitmap, two callbacks of different types, a beauty state and
 * flags about camera capture and completion. Every field is public, so callers fill it and read it
 * directly.
 */
package recorder.request;

import android.graphics.Bitmap;
import android.util.Size;

import com.alvaza.recorder.api.Callback;
import com.alvaza.recorder.api.ShotPictureCallBack;
import com.alvaza.recorder.modal.BeautyState;

public class ShotPictureParam {
    public String path;
    public String originalPath;
    public int width;
    public int height;
    public int quality = 100;
    public Bitmap bitmap;
    public ShotPictureCallBack callBack;
    public Callback callback;
    public long timestamp;
    public boolean isSaved;
    public boolean isFinished;
    public BeautyState param;
    public boolean useCameraTakePicture = false;
    public boolean cameraTaked = false;
    public Size autoCameraPictureSize;

    /**
     * Sets only the camera flag, the Callback and the beauty state. The paths, size, bitmap and
     * the other callback keep their defaults.
     */
    public ShotPictureParam(boolean _camera, Callback callback, BeautyState _param) {
        this.useCameraTakePicture = _camera;
        this.callback = callback;
        this.param = _param;
    }

    public ShotPictureParam() {

    }

    @Override
    public String toString() {
        // Leaves out bitmap, timestamp, isSaved, isFinished and param. The auto camera size prints
        // as "w * h", or as empty when null.
        return "ShotPictureParam{" +
                ", path='" + path + '\'' +
                ", originalPath='" + originalPath + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", quality=" + quality +
                ", callBack=" + callBack +
                ", mCallback=" + callback +
                ", useCameraTakePicture=" + useCameraTakePicture +
                ", cameraTaked=" + cameraTaked +
                ", mAutoCameraPictureSize=" + (autoCameraPictureSize != null ? (autoCameraPictureSize.getWidth() + " * " + autoCameraPictureSize.getHeight()) : "") +
                '}';
    }
}
