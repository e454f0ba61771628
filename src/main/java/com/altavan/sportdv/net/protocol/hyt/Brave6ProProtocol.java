/*
 * Drives one camera through the parent's api. getParamList switches the device work mode and
 * checks the reply. For normal and loop video it then reads LOOP_TYPE and writes it back through
 * updateParam, and the shared workMode field is updated only when the final flag is true.
 * isConnected binds eight WorkMode constants to display names and device keys but offers only
 * normal video and normal photo in workModes. White balance keys are empty, and OSD keys are just
 * TIME_OSD.
 */
package com.altavan.sportdv.net.protocol.hyt;

import android.content.Context;

import com.altavan.commlib.LogUtil;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.device.DeviceFeature;
import com.altavan.sportdv.bean.device.Setting;
import com.altavan.sportdv.bean.device.WorkMode;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;

public class Brave6ProProtocol extends HytHisiProtocol {

    public Brave6ProProtocol(String ssid) {
        super(ssid);
    }


    @Override
    public List getWhiteBalanceKeys(WorkMode workMode) {
        return new ArrayList<>();
    }

    @Override
    public DeviceFeature getDeviceFeature() {
        return new DeviceFeature(true, true, false, false);
    }

    @Override
    public Observable getParamList(WorkMode workMode) {
        // For normal and loop video, the flag that reaches updateWorkMode2 comes from the
        // LOOP_TYPE write when setWorkMode succeeded, and is false otherwise.
        Observable<Boolean> observable = api.setWorkMode(workMode.getKey())
                .map(s -> parseBooleanSetting(workMode, s));
        // Every other mode passes the setWorkMode flag straight through.
        if (workMode == WorkMode.NORMAL_VIDEO || workMode == WorkMode.LOOP_VIDEO) {
            observable = observable.flatMap(aBoolean -> switchLoopType(workMode, aBoolean));
        }
        // Nothing is sent until the caller subscribes. Each emitted flag then reaches
        // updateWorkMode2.
        return observable
                .doOnNext(aBoolean -> updateWorkMode2(workMode, aBoolean));
    }

    public final Boolean parseBooleanSetting(WorkMode workMode, String s) {
        // Any exception from checkResponse is logged with the mode key and becomes false. A bad
        // reply therefore ends the chain as a false flag rather than an error.
        try {
            return checkResponse(s);
        } catch (Exception e) {
            LogUtil.d("setWorkMode " + workMode.getKey() + " " + e.getMessage());
            return false;
        }
    }

    public final ObservableSource queryLoopType(WorkMode workMode, Setting setting) {
        // The key of the fetched LOOP_TYPE setting's params is written back through updateParam
        // for the same mode.
        return updateParam(workMode, "LOOP_TYPE", setting.getParams().getKey());
    }

    public final ObservableSource switchLoopType(WorkMode workMode, Boolean aBoolean) {
        // The LOOP_TYPE read and write run only when the mode switch succeeded.
        if (aBoolean == null || !aBoolean) {
            return Observable.just(false);
        }
        return getSetting(workMode, "LOOP_TYPE").flatMap(setting -> queryLoopType(workMode, setting));
    }

    public final void updateWorkMode2(WorkMode workMode, Boolean aBoolean) {
        // The flag must not be null, because unboxing it would throw. A false flag leaves the
        // previous workMode unchanged.
        if (aBoolean) {
            this.workMode = workMode;
        }
    }

    @Override
    public List getOsdKeys(WorkMode workMode) {
        List<String> list = new ArrayList<>();
        list.add("TIME_OSD");
        return list;
    }

    //模式菜单
    @Override
    public List getModeKeys(WorkMode workMode) {
        List<String> list = new ArrayList<>();
        switch (workMode) {
            case NORMAL_PHOTO:
                list.add("MEDIAMODE");
                break;
            case NORMAL_VIDEO:
                list.add("MEDIAMODE");
                break;
        }
        return list;
    }

    @Override
    public boolean isConnected(Context context) {
        // Only the context is passed to the parent; the parent's isConnected is not called here.
        super.setContext(context);
        // Each connect replaces the list, so only these two modes are offered, even though eight
        // are initialized below.
        workModes = new ArrayList<>();
        WorkMode.NORMAL_PHOTO.init(context.getString(R.string.mode_photo_single), "SING_PHOTO");
        WorkMode.BURST_PHOTO.init(context.getString(R.string.mode_multi_burst), "BURST");
        WorkMode.DELAY_PHOTO.init(context.getString(R.string.mode_delay_photo), "DLAY_PHOTO");
        WorkMode.TIME_LAPSE_PHOTO.init(context.getString(R.string.mode_photo_timelapse), "LPSE_PHOTO");
        WorkMode.NORMAL_VIDEO.init(context.getString(R.string.mode_video_normal), "NORM_REC");
        WorkMode.LOOP_VIDEO.init(context.getString(R.string.mode_video_loop), "LOOP_REC");
        WorkMode.TIME_LAPSE_VIDEO.init(context.getString(R.string.mode_video_timelapse), "LPSE_REC");
        WorkMode.VIDEO_PHOTO.init(context.getString(R.string.mode_video_photo), "RECSNAP");

        workModes.add(WorkMode.NORMAL_VIDEO);
        workModes.add(WorkMode.NORMAL_PHOTO);
        return true;
    }

}
