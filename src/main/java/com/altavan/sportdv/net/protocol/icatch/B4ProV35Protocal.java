/*
 * Camera protocol variant that keeps V50XV35Protocal's behaviour but replaces its two setting-id
 * lists with fixed ids and its capture-mode list with three modes.
 */
package com.altavan.sportdv.net.protocol.icatch;

import com.altavan.sportdv.bean.device.WorkMode;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class B4ProV35Protocal extends V50XV35Protocal {

    public B4ProV35Protocal(String deviceType) {
        super(deviceType);
    }

    /**
     * Both id lists ignore workMode. They are fixed-size Arrays.asList views, so callers cannot
     * add or remove entries.
     */
    @Override
    public List getDeviceSettingIds(WorkMode workMode) {
        return Arrays.asList(0x1002, 0x501F);
    }

    @Override
    public List getTimeLapseSettingIds(WorkMode workMode) {
        return Arrays.asList(0xD607);
    }


    /**
     * Emits one list of three modes and then completes, without sending anything to the camera.
     */
    @Override
    public Observable startRecording() {
        List<WorkMode> workModes = new ArrayList<>();
        workModes.add(WorkMode.NORMAL_PHOTO);
        workModes.add(WorkMode.BURST_PHOTO);
        workModes.add(WorkMode.NORMAL_VIDEO);
        return Observable.just(workModes);
    }
}
