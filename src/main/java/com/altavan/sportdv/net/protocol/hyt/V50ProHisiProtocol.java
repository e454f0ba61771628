/*
 * Lists the work modes this camera model offers, each pairing a localized name with the device's
 * mode key.
 */
package com.altavan.sportdv.net.protocol.hyt;

import android.content.Context;

import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.device.WorkMode;

import java.util.ArrayList;

public class V50ProHisiProtocol extends HytHisiProtocol {

    public V50ProHisiProtocol(String deviceAddress) {
        super(deviceAddress);
    }

    /**
     * Stores the context, then rebuilds workModes from scratch on each call, so repeated calls do
     * not add duplicates and names come from the given context; it returns true in every case.
     */
    @Override
    public boolean isConnected(Context context) {
        super.setContext(context);
        workModes = new ArrayList<>();
        workModes.add(WorkMode.NORMAL_PHOTO.init(context.getString(R.string.mode_photo_single), "SING_PHOTO"));
        workModes.add(WorkMode.BURST_PHOTO.init(context.getString(R.string.mode_multi_burst), "BURST"));
        workModes.add(WorkMode.DELAY_PHOTO.init(context.getString(R.string.mode_delay_photo), "DLAY_PHOTO"));
        workModes.add(WorkMode.NORMAL_VIDEO.init(context.getString(R.string.mode_video_normal), "NORM_REC"));
        workModes.add(WorkMode.TIME_LAPSE_VIDEO.init(context.getString(R.string.mode_video_timelapse), "LPSE_REC"));
        workModes.add(WorkMode.VIDEO_PHOTO.init(context.getString(R.string.mode_video_photo), "RECSNAP"));
        return true;
    }
}
