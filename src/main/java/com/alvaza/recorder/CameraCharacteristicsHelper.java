/*
 * Reads camera2 characteristics for the camera id set through setCameraId and exposes selected
 * values with fallbacks. Each getter calls getCharacteristics, which fetches a fresh
 * CameraCharacteristics from the CameraManager on every call. When that lookup yields null, the
 * getter returns a default: orientation 0, null ranges and mode arrays, zoom 1, or no AE lock.
 * setCameraId must therefore be called before the getters return real data.
 */
package com.alvaza.recorder;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Range;

public class CameraCharacteristicsHelper {
    private String cameraId;
    private ContextProvider contextProvider;

    public CameraCharacteristicsHelper(ContextProvider contextProviderEx){
        this.contextProvider = contextProviderEx;
    }


    /**
     * Sets the ID of the current camera for which characteristics will be fetched.
     * @param cameraId the unique identifier for the camera
     */
    public void setCameraId(String cameraId){
        this.cameraId = cameraId;
    }

    public int getSensorOrientation(){
        CameraCharacteristics characteristics = getCharacteristics();
        int orientation = 0;

        if (characteristics != null)
            orientation =  characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

        return orientation;
    }


    public Range<Integer> getAeCompensationRange(){
        CameraCharacteristics characteristics = getCharacteristics();
        Range<Integer> range = null;

        if (characteristics != null)
            range = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);

        return range;
    }

    /**
     * Below API 23 the lookup is skipped and 1 is returned even when characteristics exist.
     */
    public float getMaxDigitalZoom(){
        CameraCharacteristics characteristics = getCharacteristics();
        float maxZoom = 1;

        if (characteristics != null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            }

        return maxZoom;
    }

    public int[] getAeAvailableModes(){
        CameraCharacteristics characteristics = getCharacteristics();
        int[] value = null;

        if (characteristics != null)
            value = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);

        return value;
    }

    public int[] getAwbAvailableModes(){
        CameraCharacteristics characteristics = getCharacteristics();
        int[] value = null;

        if (characteristics != null)
            value = characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);

        return value;
    }

    /**
     * This is also gated on API 23, so older devices report false.
     */
    public boolean isAeLockAvailable(){
        CameraCharacteristics characteristics = getCharacteristics();
        boolean aeLockAvailable = false;

        if (characteristics != null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                aeLockAvailable = characteristics.get(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE);
            }

        return aeLockAvailable;
    }

    /**
     * Insets the active array linearly, from the full area at zoom 1 to the maxZoom crop at zoom
     * equal to maxZoom. Example: a 4000x3000 array with maxZoom 4 and zoom 2 gives a crop of
     * 1000x750 and insets of 3000*1/3/2 = 500 and 2250*1/3/2 = 375, so the result is Rect(500,
     * 375, 3500, 2625). A zoom below 1, or no characteristics, returns null.
     */
    public Rect getZoomRect(float userZoomFactor){
        CameraCharacteristics characteristics = getCharacteristics();

        if (characteristics != null && !(userZoomFactor < 1.0f)) {
            float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);

            // A requested zoom above the device maximum is capped to that maximum.
            float zoom = Math.min(maxZoom, userZoomFactor);

            // 裁剪区域
            Rect m = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

            if (m != null) {
                int cropWidth =  (int) (m.width() / maxZoom);
                int cropHeight = (int) (m.height() / maxZoom);

                int ddx = m.width() - cropWidth;
                int ddy = m.height() - cropHeight;
                int startX = (int) (ddx * (zoom - 1) / (maxZoom - 1) / 2);
                int startY = (int) (ddy * (zoom - 1) / (maxZoom - 1) / 2);

                return new Rect(
                        startX,
                        startY,
                        m.width() - startX,
                        m.height() - startY);
            }
        }

        return null;
    }

    /**
     * Returns null when no camera id is set or when the lookup throws CameraAccessException, which
     * is only printed.
     */
    public CameraCharacteristics getCharacteristics(){
        if (cameraId == null)
            return null;

        CameraManager cameraManager = (CameraManager) contextProvider.getContext().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics = null;
        try {
            characteristics = cameraManager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return characteristics;
    }
}
