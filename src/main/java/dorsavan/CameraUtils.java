package dorsavan;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.WindowManager;

import com.alvaza.recorder.api.SlowMotionBean;

import java.util.ArrayList;
import java.util.List;

/** camera2 facts the recorder needs: camera ids and facings, orientations, frame-rate ranges, slow motion modes. */
public final class CameraUtils {

    private CameraUtils() {
    }

    private static CameraManager manager(Context context) {
        return (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    private static String[] ids(Context context) {
        try {
            CameraManager m = manager(context);
            return m == null ? new String[0] : m.getCameraIdList();
        } catch (CameraAccessException e) {
            return new String[0];
        }
    }

    private static CameraCharacteristics characteristics(Context context, String id) {
        try {
            return id == null ? null : manager(context).getCameraCharacteristics(id);
        } catch (CameraAccessException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The first front (front true) or back camera; the first camera when there is none of that facing. */
    public static String getCameraId(Context context, boolean front) {
        int wanted = front ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        String[] ids = ids(context);
        for (String id : ids) {
            if (getCameraFacing(context, id) == wanted) {
                return id;
            }
        }
        return ids.length > 0 ? ids[0] : null;
    }

    /** CameraCharacteristics.LENS_FACING_* of the camera (back when unknown). */
    public static int getCameraFacing(Context context, String id) {
        CameraCharacteristics c = characteristics(context, id);
        Integer facing = c == null ? null : c.get(CameraCharacteristics.LENS_FACING);
        return facing == null ? CameraCharacteristics.LENS_FACING_BACK : facing;
    }

    /** The camera after id in the device's list, wrapping around. */
    public static String getNextCameraId(Context context, String id) {
        String[] ids = ids(context);
        if (ids.length == 0) {
            return id;
        }
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(id)) {
                return ids[(i + 1) % ids.length];
            }
        }
        return ids[0];
    }

    /** Sensor orientation of the camera in degrees. */
    public static int getCameraOrientation(Context context, String id) {
        CameraCharacteristics c = characteristics(context, id);
        Integer o = c == null ? null : c.get(CameraCharacteristics.SENSOR_ORIENTATION);
        return o == null ? 0 : o;
    }

    private static int displayDegrees(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm == null ? Surface.ROTATION_0 : wm.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** How far the sensor image is turned against the current display rotation. */
    public static int getDisplayRotation(Context context, int sensorOrientation) {
        return (sensorOrientation - displayDegrees(context) + 360) % 360;
    }

    /** Rotation to show the camera's frames upright on the display (front cameras mirrored). */
    public static int getCameraDisplayOrientation(Context context, String id) {
        int sensor = getCameraOrientation(context, id);
        int degrees = displayDegrees(context);
        if (getCameraFacing(context, id) == CameraCharacteristics.LENS_FACING_FRONT) {
            return (360 - (sensor + degrees) % 360) % 360;
        }
        return (sensor - degrees + 360) % 360;
    }

    /** The preview frame-rate range: the highest upper bound, and of those the highest lower bound. */
    public static Range<Integer> selectFpsRange(Range<Integer>[] ranges) {
        Range<Integer> best = null;
        for (Range<Integer> r : ranges) {
            if (best == null || r.getUpper() > best.getUpper()
                    || (r.getUpper().equals(best.getUpper()) && r.getLower() > best.getLower())) {
                best = r;
            }
        }
        return best;
    }

    /** The high-speed range for fps: a fixed fps..fps range when offered, else one ending at fps, else the first. */
    public static Range<Integer> selectHighSpeedFpsRange(Range<Integer>[] ranges, int fps) {
        Range<Integer> upperMatch = null;
        for (Range<Integer> r : ranges) {
            if (r.getUpper() == fps) {
                if (r.getLower() == fps) {
                    return r;
                }
                if (upperMatch == null) {
                    upperMatch = r;
                }
            }
        }
        return upperMatch != null ? upperMatch : ranges[0];
    }

    /** Every high-speed mode of every camera: each fixed high-speed fps with each video size offered for it. */
    public static List<SlowMotionBean> getSlowMotionList(Context context) {
        List<SlowMotionBean> list = new ArrayList<>();
        for (String id : ids(context)) {
            CameraCharacteristics c = characteristics(context, id);
            if (c == null) {
                continue;
            }
            StreamConfigurationMap map = c.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) {
                continue;
            }
            boolean front = getCameraFacing(context, id) == CameraCharacteristics.LENS_FACING_FRONT;
            Range<Integer>[] ranges;
            try {
                ranges = map.getHighSpeedVideoFpsRanges();
            } catch (RuntimeException e) {
                continue;
            }
            for (Range<Integer> r : ranges) {
                if (!r.getLower().equals(r.getUpper())) {
                    continue;
                }
                for (Size size : map.getHighSpeedVideoSizesFor(r)) {
                    list.add(new SlowMotionBean(r.getUpper(), size, front));
                }
            }
        }
        return list;
    }

    /** Whether the front/back camera can record videoSize at fps as high-speed video. */
    public static boolean isSupportSlowMotion(Context context, boolean front, int fps, Size videoSize) {
        for (SlowMotionBean bean : getSlowMotionList(context)) {
            if (bean.isFront() == front && bean.getFps() == fps && bean.getPreviewSize().equals(videoSize)) {
                return true;
            }
        }
        return false;
    }
}
