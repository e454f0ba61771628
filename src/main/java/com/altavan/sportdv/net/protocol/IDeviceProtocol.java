package com.altavan.sportdv.net.protocol;

import android.content.Context;

import com.altavan.sportdv.bean.device.DeviceFeature;
import com.altavan.sportdv.bean.device.WorkMode;

import io.reactivex.Observable;

import java.io.File;
import java.util.List;

/**
 * 与 设备交互的协议接口，不同品牌不同型号，实现不同的协议
 */
public interface IDeviceProtocol {

    /**
     * The Observables are raw. What each one emits is decided by the implementation, so callers
     * must know which protocol they hold.
     */
    Observable getDeviceInfo2();

    Observable getDeviceStatus();

    Observable updateParam(WorkMode workMode, String key, String value);

    DeviceFeature getDeviceFeature();

    Observable getParamList(WorkMode workMode);

    Observable getFileList();

    Observable getPreviewUrl();

    Observable startRecording();

    Observable stopRecording();

    boolean isConnected(Context context);

    Observable takePhoto();

    /**
     * DeviceProtocolProvider may return the same instance from createProtocol again after this
     * call.
     */
    void disconnect();

    Observable deleteFiles(List filePath);

    Observable downloadFiles(List filePath);

    Observable setWorkModeValue(WorkMode workMode, int value);

    Observable startWorkMode(WorkMode workMode);

    Observable stopWorkMode(WorkMode workMode);

    Observable setParameter(WorkMode workMode, String parameter);

    Observable getWorkModeStatus(WorkMode workMode);

    Observable getBatteryLevel();

    Observable getThumbnail();

    Observable switchWorkMode(WorkMode workMode);

    Observable getSettings();

    Observable uploadFirmware(File file, String hwVersion);

    /**
     * Synchronous, unlike the other queries. It answers from whatever the implementation already
     * holds.
     */
    String getParamValue(String type);

    Observable uploadFileToDevice(String name, File file);

    Observable syncTime();
}
