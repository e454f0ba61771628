/*
 * Adapts Brave7LeProtocal for a V50 Pro model. It chooses which setting ids each work mode shows,
 * applies a work mode by writing preview mode, burst, delay, slow motion and related properties to
 * the camera, and compares "SN-AX-" firmware strings. Camera access goes through propertyClient,
 * and ids not handled here fall through to the parent.
 */
package com.altavan.sportdv.net.protocol.icatch;

import android.text.TextUtils;

import com.evsalor.control.customer.exception.IchCameraModeException;
import com.evsalor.control.customer.exception.IchDevicePropException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchSocketException;
import com.evsalor.reliant.customer.exception.IchTryAgainException;
import com.altavan.commlib.LogUtil;
import com.altavan.sportdv.bean.device.DeviceFeature;
import com.altavan.sportdv.bean.device.WorkMode;

import io.reactivex.Observable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class V50ProV39AXIcatchProtocal extends Brave7LeProtocal {
  public String model;

  public V50ProV39AXIcatchProtocal(String deviceModel) {
    super(deviceModel);
    model = deviceModel;
  }

  /**
   * 55076 is forced on for every size except "1280x720 240", where the parent decides.
   */
  @Override public boolean isSettingEnabled(int id)
      throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException,
      IchSocketException, IchTryAgainException {
    if (id == 55076 && !propertyClient.getCurrentVideoSize().equals("1280x720 240")) {
      return true;
    }
    return super.isSettingEnabled(id);
  }

  /**
   * In slow video the size list loses its four 30 fps entries. Other modes and types are left as
   * they are, since super is not called.
   */
  @Override public void removeUnsupportedParams(List params, WorkMode workMode, int type) {
    if (workMode == WorkMode.SLOW_VIDEO && type == 54789) {
      removeParams(params, "3840x2160 30", "2704x1520 30", "1920x1080 30", "1280x720 30");
    }
  }

  /**
   * The same five ids for every work mode.
   */
  @Override public List getDeviceSettingIds(WorkMode workMode) {
    List list = new ArrayList();
    list.add(55073);
    list.add(55072);
    list.add(4098);
    list.add(55261);
    list.add(20511);
    return list;
  }

  @Override public DeviceFeature getDeviceFeature() {
    return new DeviceFeature(true, true, false, true);
  }

  /**
   * Any exception is caught and logged, and the method returns false. Modes not listed return
   * false.
   */
  @Override public boolean applyWorkMode(WorkMode value) {
    // The result reflects only changePreviewMode, with 1 for photo modes and 2 for video modes.
    // The return values of the property writes that follow are not checked, though an exception
    // from any of them makes the result false.
    boolean success = false;
    try {
      switch (value) {
        // Photo modes differ only in burst count and capture delay: normal uses 1 and 0, burst 2
        // and 0, and delayed 1 and 1000.
        case NORMAL_PHOTO:
          setPropertyIfSupported(55264, 0);
          success = changePreviewMode(1);
          propertyClient.setBurstNumber(1);
          propertyClient.setCaptureDelay(0);
          return success;
        case BURST_PHOTO:
          success = changePreviewMode(1);
          setPropertyIfSupported(55264, 0);
          propertyClient.setCaptureDelay(0);
          propertyClient.setBurstNumber(2);
          return success;
        case DELAY_PHOTO:
          setPropertyIfSupported(55264, 0);
          success = changePreviewMode(1);
          propertyClient.setBurstNumber(1);
          propertyClient.setCaptureDelay(1000);
          return success;
        case NORMAL_VIDEO:
          success = changePreviewMode(2);
          setPropertyIfSupported(54805, IcatchProtocol.slowMotionOff);
          setPropertyIfSupported(55078, 0);
          setPropertyIfSupported(55077, 0);
          return success;
        // Loop video differs from normal video by writing 180 to 55077 instead of 0.
        case LOOP_VIDEO:
          success = changePreviewMode(2);
          propertyClient.setSlowMotion(IcatchProtocol.slowMotionOff);
          setPropertyIfSupported(55078, 0);
          setPropertyIfSupported(55077, 180);
          return success;
        case SLOW_VIDEO:
          success = changePreviewMode(2);
          setPropertyIfSupported(55078, 0);
          setPropertyIfSupported(55077, 0);
          LogUtil.logVerboseWithTag(logTag, describeState());
          // Slow video forces the size to "1280x720 120" before turning slow motion on. Whether
          // slow motion was accepted is only logged and does not change the result.
          propertyClient.setStringPropertyValue(54789,
              "1280x720 120");
          boolean slowMode = propertyClient.setSlowMotion(IcatchProtocol.slowMotionOn);
          LogUtil.logVerboseWithTag(logTag, "切换慢动作" + slowMode);
          return success;
        case FAST_VIDEO:
          success = changePreviewMode(2);
          // Fast video writes the size chosen by getCurrentOrFirstSize for this mode, turns slow
          // motion off and sets 55078 to 2 where supported.
          propertyClient.setStringPropertyValue(54789, getCurrentOrFirstSize(value));
          propertyClient.setSlowMotion(IcatchProtocol.slowMotionOff);
          setPropertyIfSupported(55077, 0);
          setPropertyIfSupported(55078, 2);
          return success;
        default:
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
      success = false;
    }
    return success;
  }

  /**
   * A video mode yields [55076, 55075, 54791] and a photo mode [55075, 55275, 54791].
   */
  @Override public List getTimeLapseSettingIds(WorkMode workMode) {

    List list = new ArrayList();
    if (workMode.isVideo()) list.add(55076);
    list.add(55075);
    if (!workMode.isVideo()) list.add(55275);
    list.add(54791);
    return list;
  }

  /**
   * Matching on ordinals ties these lists to the declaration order of WorkMode, so reordering that
   * enum changes which mode gets which ids. Unmatched ordinals get an empty list; ordinal 1, for
   * example, yields [20483, 20504].
   */
  @Override public List getVideoSettingIds(WorkMode workMode) {
    List list = new ArrayList();
    // cases are WorkMode ordinals
    switch (workMode.ordinal()) {
      case 6:
        list.add(54789);
        return list;
      case 8:
        list.add(54789);
        list.add(55077);
        return list;
      case 10:
        list.add(54789);
        return list;
      case 11:
        list.add(54789);
        list.add(55078);
        return list;
      case 0:
        list.add(20483);
        return list;
      case 1:
        list.add(20483);
        list.add(20504);
        return list;
      case 2:
        list.add(20483);
        list.add(20498);
        return list;
      default:
        return list;
    }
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
   * Both strings use the "SN-AX-<date>V<code>" form, but the camera's date is parsed as yyMMdd and
   * the server's as yyyyMMdd, so the two can name the same day. Dates are compared first and the
   * code decides a tie. A parse failure returns false, and a string that does not match keeps date
   * and code at 0.
   */
  @Override public boolean isNewerVersion(String localVersion, String serverVersion) {
    if (TextUtils.isEmpty(localVersion) || TextUtils.isEmpty(serverVersion)) return false;
    DateFormat localFormat = new SimpleDateFormat("yyMMdd", Locale.US);
    DateFormat serverFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    Pattern pattern = Pattern.compile("SN-AX-(.*?)V(.*?)$");
    try {
      Matcher matcher = pattern.matcher(localVersion);
      long localDate = 0;
      float localCode = 0;
      while (matcher.find()) {
        String date = matcher.group(1);
        String code = matcher.group(2);
        localDate = localFormat.parse(date).getTime();
        localCode = Float.parseFloat(code);
      }
      matcher = pattern.matcher(serverVersion);
      long serverDate = 0;
      float serverCode = 0;
      while (matcher.find()) {
        String date = matcher.group(1);
        String code = matcher.group(2);
        serverDate = serverFormat.parse(date).getTime();
        serverCode = Float.parseFloat(code);
      }
      if (serverDate > localDate) return true;
      if (serverDate == localDate && serverCode > localCode) {
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }
}
