/*
 * Fixes a camera model's lists of device settings, time-lapse settings and work modes on top of
 * IcatchProtocol. It also adjusts parameter lists: removeParams drops entries by key, and
 * getSupportedParams prefixes "EV " to the labels of setting 55075. The time-lapse list depends on
 * the camera's current video size, which is read live through propertyClient.
 */
package com.altavan.sportdv.net.protocol.icatch;

import com.evsalor.control.customer.exception.IchCameraModeException;
import com.evsalor.control.customer.exception.IchDevicePropException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchSocketException;
import com.evsalor.reliant.customer.exception.IchTryAgainException;
import com.altavan.sportdv.bean.device.DeviceFeature;
import com.altavan.sportdv.bean.device.Params;
import com.altavan.sportdv.bean.device.WorkMode;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class V50XV35Protocal extends IcatchProtocol {

    public V50XV35Protocal(String deviceModel) {
        super(deviceModel);
    }

    @Override
    public List getDeviceSettingIds(WorkMode workMode) {
        return Arrays.asList(55072, 4098, 20511);
    }

    /**
     * 移除某些设置项
     */
    @Override
    public void removeParams(List params, String... keys) {
        // Each key removes at most the first entry whose key equals it, and keys with no match are
        // ignored. The break ends the scan right after the removal shifts later entries down.
        // Every element must be a Params.
        for (String key : keys) {
            for (int i = 0; i < params.size(); i++) {
                if (key.equals(((Params) params.get(i)).getKey())) {
                    params.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    public DeviceFeature getDeviceFeature() {
        return new DeviceFeature(true, true, false, false);
    }

    @Override
    public List getSupportedParams(String key) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {
        List<Params> params = super.getSupportedParams(key);
        // Only setting 55075 is changed, and each returned object's display name gains the "EV "
        // prefix in place.
        if (Integer.parseInt(key) == 55075 && params.size() > 0) {
            for (Params param : params) {
                param.setDisplayName("EV " + param.getDisplayName());
            }
        }
        return params;
    }

    @Override
    public List getTimeLapseSettingIds(WorkMode workMode) {
        List<Integer> settingIds = new ArrayList<>();
        if (workMode.isVideo()) {
            try {
                String videoSize = propertyClient.getCurrentStringPropertyValue(54789);
                // 55076 is offered for video modes other than TIME_LAPSE_VIDEO unless the current
                // 54789 value ends in "120", so "1280x720 120" hides it. A null value also hides
                // it.
                if (videoSize != null && !videoSize.endsWith("120") && workMode != WorkMode.TIME_LAPSE_VIDEO) {
                    settingIds.add(55076);
                }
            } catch (IchCameraModeException | IchSocketException | IchInvalidSessionException | IchDevicePropException e) {
                e.printStackTrace();
                // When the size cannot be read, 55076 is still offered for the same modes.
                if (workMode != WorkMode.TIME_LAPSE_VIDEO) {
                    settingIds.add(55076);
                }
            }
        }
        settingIds.add(54791);
        return settingIds;
    }

    @Override
    public Observable startRecording() {
        List<WorkMode> workModes = new ArrayList<>();
        workModes.add(WorkMode.NORMAL_PHOTO);
        workModes.add(WorkMode.BURST_PHOTO);
        workModes.add(WorkMode.DELAY_PHOTO);
        workModes.add(WorkMode.TIME_LAPSE_PHOTO);
        workModes.add(WorkMode.NORMAL_VIDEO);
        // These two modes are the ones the subclass drops from its own list of five.
        workModes.add(WorkMode.LOOP_VIDEO);
        workModes.add(WorkMode.TIME_LAPSE_VIDEO);
        return Observable.just(workModes);
    }
}
