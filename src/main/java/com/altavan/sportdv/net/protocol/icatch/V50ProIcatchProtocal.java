/*
 * Adapts the base iCatch protocol for a V50 Pro model and keeps the device model string so the
 * "V50 Pro SE" variant can hide the "3840x2160 60" size. It handles a few setting ids itself and
 * defers the rest to IcatchProtocol.
 */
package com.altavan.sportdv.net.protocol.icatch;

import com.evsalor.control.customer.exception.IchCameraModeException;
import com.evsalor.control.customer.exception.IchDevicePropException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchSocketException;
import com.evsalor.reliant.customer.exception.IchTryAgainException;
import com.altavan.sportdv.bean.device.Params;
import com.altavan.sportdv.bean.device.WorkMode;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class V50ProIcatchProtocal extends IcatchProtocol {
  public String model;

  public V50ProIcatchProtocal(String deviceModel) {
    super(deviceModel);
    model = deviceModel;
  }

  /**
   * 55076 is enabled only in normal or loop video, and only when the size from property 54789 ends
   * in 30, or ends in 60 and is not "3840x2160 60". For example, "1920x1080 60" in loop video
   * gives true, while "1280x720 120" gives false in any mode.
   */
  @Override public boolean isSettingEnabled(int id)
      throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException,
      IchSocketException, IchTryAgainException {
    switch (id) {
      case 55076:
        String size = propertyClient.getCurrentStringPropertyValue(54789);
        if (size.endsWith("30") || (size.endsWith("60") && !size.equals("3840x2160 60"))) {
          return workMode == WorkMode.NORMAL_VIDEO || workMode == WorkMode.LOOP_VIDEO;
        }
        return false;
      default:
        return super.isSettingEnabled(id);
    }
  }

  /**
   * Starts from the parent's list, and for 55075 the first option is dropped. On "V50 Pro SE", any
   * "3840x2160 60" entry is removed from every type's list through the iterator, so removal is
   * legal during the loop. Each element is cast to Params, so the list must hold only Params.
   */
  @Override public List getSupportedParams(String type)
      throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException,
      IchSocketException, IchTryAgainException {
    List options = super.getSupportedParams(type);
    int id = Integer.parseInt(type);
    switch (id) {
      case 55075:
        options.remove(0);
        break;
    }
    if (model.equals("V50 Pro SE")) {
      for (Iterator<Params> iterator = options.iterator(); iterator.hasNext(); ) {
        Params params  = iterator.next();
        if (params.getKey().equals("3840x2160 60")) {
          iterator.remove();
        }
      }
    }
    return options;
  }

  @Override public Observable startRecording() {
    List data = new ArrayList();
    data.add(WorkMode.NORMAL_PHOTO);
    data.add(WorkMode.BURST_PHOTO);
    data.add(WorkMode.DELAY_PHOTO);
    data.add(WorkMode.NORMAL_VIDEO);
    data.add(WorkMode.LOOP_VIDEO);
    data.add(WorkMode.SLOW_VIDEO);
    data.add(WorkMode.FAST_VIDEO);
    return Observable.just(data);
  }

  /**
   * Shows 55075 as a signed float: -1 gives "-1.0", 0 gives "+0.0" and 2 gives "+2.0".
   */
  @Override public String getSettingDisplayValue(int id, int value) {
    switch (id) {
      case 55075:
        return value < 0 ? Float.valueOf(value).toString() : "+" + Float.valueOf(value).toString();
      default:
        return super.getSettingDisplayValue(id, value);
    }
  }
}
