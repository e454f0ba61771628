package com.altavan.sportdv.net.protocol;

import android.content.Context;

import com.altavan.sportdv.bean.device.DeviceFeature;
import com.altavan.sportdv.bean.device.WorkMode;
import com.altavan.sportdv.bean.device.workmode.WorkModeConfig;
import com.altavan.sportdv.db.entity.MediaBean;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 与 设备交互的协议接口，不同品牌不同型号，实现不同的协议
 */
public interface IDeviceProtocol {

    /**
     * The Observables are raw. What each one emits is decided by the implementation, so callers
     * must know which protocol they hold.
     */
    Observable getDeviceInfo();

    /**
     * Empty where the camera reports no status.
     */
    default Observable getDeviceStatus() {
        return Observable.empty();
    }

    Observable updateParam(WorkMode workMode, String key, String value);

    default DeviceFeature getDeviceFeature() {
        return new DeviceFeature();
    }

    Observable getParamList(WorkMode workMode);

    Observable getFileList();

    /**
     * Empty where the camera has no separate preview address.
     */
    default Observable getPreviewUrl() {
        return Observable.empty();
    }

    Observable startRecording();

    Observable stopRecording();

    boolean isConnected(Context context);

    /**
     * Empty where the camera takes photos through startWorkMode.
     */
    default Observable takePhoto() {
        return Observable.empty();
    }

    /**
     * DeviceProtocolProvider may return the same instance from createProtocol again after this
     * call.
     */
    void disconnect();

    /**
     * By default the files need no further details from the camera and are emitted as given.
     */
    default Observable deleteFiles(List<MediaBean> filePath) {
        return Observable.fromIterable(filePath);
    }

    Observable downloadFiles(List<MediaBean> filePath);

    /**
     * By default a group holds no settings.
     */
    default Observable setWorkModeValue(WorkMode workMode, int value) {
        return Observable.just(new ArrayList<>());
    }

    Observable startWorkMode(WorkMode workMode);

    /**
     * By default there is nothing to stop.
     */
    default Observable stopWorkMode(WorkMode workMode) {
        return Observable.just(true);
    }

    Observable setParameter(WorkMode workMode, String parameter);

    default Observable getWorkModeStatus(WorkMode workMode) {
        return Observable.empty();
    }

    /**
     * By default no newer firmware is known.
     */
    default Observable getBatteryLevel() {
        return Observable.just(false);
    }

    Observable getThumbnail();

    Observable switchWorkMode(WorkMode workMode);

    Observable getSettings();

    Observable uploadFirmware(File file, String hwVersion);

    /**
     * Synchronous, unlike the other queries. It answers from whatever the implementation already
     * holds.
     */
    default String getParamValue(String type) {
        return type;
    }

    Observable uploadFileToDevice(String name, File file);

    Observable syncTime();

    /**
     * The battery as a Setting; empty where the camera does not report it.
     */
    default Observable getBatterySetting() {
        return Observable.empty();
    }

    /**
     * Further information (such as the resolution Setting); empty where the camera gives none.
     */
    default Observable getExtraInfo() {
        return Observable.empty();
    }

    /**
     * Opens the connection to the camera; by default the camera is asked for its current mode.
     */
    default Observable connectDevice() {
        return getDeviceInfo().map(mode -> true);
    }

    /**
     * Countdown or interval of a work mode.
     */
    default Observable getWorkModeConfig(WorkMode workMode) {
        return Observable.just(new WorkModeConfig());
    }
}
