/*
 * Adapts the iCatch camera protocol to a model whose version strings follow a "V50 Elite" pattern.
 * It overrides the parent only for a few setting ids and passes every other id to super. Setting
 * queries read live camera values through propertyClient, while labels and display values come
 * from the Android context that isConnected stores. Firmware work has two parts. getBatteryLevel
 * compares the camera's version property with the cached server version through isNewerFirmware,
 * and uploadFirmware pushes an extracted image and reports the outcome from camera events heard by
 * the listener kept in cameraListener.
 */
package com.altavan.sportdv.net.protocol.icatch;

import android.content.Context;
import android.text.TextUtils;

import com.evsalor.control.customer.ICatchCameraListener;
import com.evsalor.control.customer.exception.IchCameraModeException;
import com.evsalor.control.customer.exception.IchDevicePropException;
import com.evsalor.control.customer.exception.IchStorageFormatException;
import com.evsalor.control.customer.type.ICatchCamEvent;
import com.evsalor.reliant.customer.exception.IchDeviceException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchListenerExistsException;
import com.evsalor.reliant.customer.exception.IchListenerNotExistsException;
import com.evsalor.reliant.customer.exception.IchSocketException;
import com.evsalor.reliant.customer.exception.IchTryAgainException;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.exception.ApiException;
import com.altavan.commlib.utils.LanguageUtils;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.device.DeviceFeature;
import com.altavan.sportdv.bean.device.Setting;
import com.altavan.sportdv.bean.device.WorkMode;
import com.altavan.sportdv.db.LocalDataBase;
import com.altavan.sportdv.db.entity.FirmwareVersionBean;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.utils.ZipUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class V50EliteV39AXProtocol extends V50EliteProtocal {

  // firmware update events: check, checksum error, completed, failed, power off
  public int[] eventIds = new int[] {96, 99, 97, 100, 98};
  /**
   * Replaced on each uploadFirmware subscription. It is read back through getCameraListener both
   * when listeners are registered and when they are removed, so both steps use whatever instance
   * the field holds at that moment.
   */
  public ICatchCameraListener cameraListener;

  public V50EliteV39AXProtocol(String model) {
    super(model);
  }

  /**
   * 55076 is enabled only when the current video size string exactly matches one of the five
   * listed sizes, so "1920x1080 60" gives true and "1280x720 120" gives false. 55277 is always
   * enabled, and any other id follows the parent's rule.
   */
  @Override public boolean isSettingEnabled(int id)
      throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException,
      IchSocketException, IchTryAgainException {
    switch (id) {
      case 55076:
        String videoSize = propertyClient.getCurrentVideoSize();
        return Arrays.asList("3840x2160 60", "3840x2160 30", "2720x1520 30", "1920x1080 60",
            "1920x1080 30").contains(videoSize);
      case 55277:
        return true;
      default:
        return super.isSettingEnabled(id);
    }
  }

  /**
   * Filters the video size list (type 54789) in place: slow video loses the three 30 fps sizes and
   * fast video loses "1280x720 240". Super is not called, so every other mode or type leaves the
   * list untouched.
   */
  @Override public void removeUnsupportedParams(List params, WorkMode workMode, int type) {
    if (workMode == WorkMode.SLOW_VIDEO && type == 54789) {
      removeParams(params, "3840x2160 30", "2704x1520 30", "1920x1080 30");
    }
    if (workMode == WorkMode.FAST_VIDEO && type == 54789) {
      removeParams(params, "1280x720 240");
    }
  }

  @Override public int getSettingType(int id) {
    switch (id) {
      // dive mode
      case 55277:
        return 202;
      // reset to defaults
      case 55261:
        return 203;
      default:
        return super.getSettingType(id);
    }
  }

  /**
   * Returns the same four ids for every work mode; the argument is not read.
   */
  @Override public List getDeviceSettingIds(WorkMode workMode) {
    List list = new ArrayList();
    list.add(55073);
    list.add(55072);
    list.add(4098);
    list.add(20511);
    return list;
  }

  @Override public DeviceFeature getDeviceFeature() {
    return new DeviceFeature(true, true, true, false);
  }

  /**
   * For 55261 the value argument is ignored and 1 is written to the camera. A successful write
   * throws ApiException with code 2013 instead of returning true, so callers see success through
   * their error path; a failed write returns false. Other ids go to the parent.
   */
  @Override
  public boolean applySetting(WorkMode workMode, int id, String value)
      throws IchCameraModeException, IchDevicePropException, IchStorageFormatException,
      IchDeviceException, IchInvalidSessionException, IchSocketException {
    if (id == 55261) {
      boolean success = propertyClient.setPropertyValue(55261,
          1);
      if (success) throw new ApiException(2013, "重置成功断开设备连接");
      return false;
    }
    return super.applySetting(workMode, id, value);
  }

  /**
   * The reset entry is built locally as a string setting rather than read from the camera.
   */
  @Override public Setting getSetting(int id)
      throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException,
      IchSocketException, IchTryAgainException {
    switch (id) {
      case 55261:
        return buildStringSetting(55261, "");
      default:
        return super.getSetting(id);
    }
  }

  /**
   * type is the numeric setting id as text, so a non-numeric value throws NumberFormatException
   * before any lookup. White balance options come from the camera's supported list.
   */
  @Override public List getSupportedParams(String type)
      throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException,
      IchSocketException, IchTryAgainException {
    int id = Integer.parseInt(type);
    switch (id) {
      // white balance
      case 20485:
        List<Integer> values = propertyClient.getSupportedWhiteBalances();
        return buildParams(id, values);
      default:
        return super.getSupportedParams(type);
    }
  }

  /**
   * Emits, once, the list of eight work modes this model offers and then completes; nothing is
   * sent to the camera.
   */
  @Override public Observable startRecording() {
    List data = new ArrayList();
    data.add(WorkMode.NORMAL_PHOTO);
    data.add(WorkMode.BURST_PHOTO);
    data.add(WorkMode.DELAY_PHOTO);
    data.add(WorkMode.TIME_LAPSE_PHOTO);
    data.add(WorkMode.NORMAL_VIDEO);
    data.add(WorkMode.LOOP_VIDEO);
    data.add(WorkMode.SLOW_VIDEO);
    data.add(WorkMode.TIME_LAPSE_VIDEO);
    return Observable.just(data);
  }

  /**
   * Returns true only when both strings parse and the server build is later. The yyyyMMdd dates
   * are compared first, and the float after "-V" breaks a tie. The local form has a colon after
   * the model name and the server form a space. For example, equal dates with codes 1.2 and 1.3
   * return true, while a later local date returns false however high the server code is.
   */
  public boolean isNewerFirmware(String localVersion, String serverVersion) {
    if (TextUtils.isEmpty(localVersion) || TextUtils.isEmpty(serverVersion)) return false;
    DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
    Pattern localPattern = Pattern.compile("V50 Elite:(.*?)-V(.*?)$");
    Pattern serverPattern = Pattern.compile("V50 Elite (.*?)-V(.*?)$");
    try {
      Matcher matcher = localPattern.matcher(localVersion);
      long localDate = 0;
      float localCode = 0;
      // A string the pattern does not match leaves its date and code at 0, which then takes part
      // in the comparison below.
      while (matcher.find()) {
        String date = matcher.group(1);
        String code = matcher.group(2);
        localDate = format.parse(date).getTime();
        localCode = Float.parseFloat(code);
      }
      matcher = serverPattern.matcher(serverVersion);
      long serverDate = 0;
      float serverCode = 0;
      while (matcher.find()) {
        String date = matcher.group(1);
        String code = matcher.group(2);
        serverDate = format.parse(date).getTime();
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

  /**
   * Emits true and completes only when the camera raises event 97. A false return from updateFw, a
   * thrown exception or event 100 ends the stream with an error. A true return from updateFw emits
   * nothing by itself, so the stream waits for an event.
   */
  @Override public Observable uploadFirmware(final File dir, String version) {
    LogUtil.logVerboseWithTag(logTag, deviceModel + " 版本号 " + version + "  升级 zip文件 " + dir.getAbsolutePath());
    return Observable.create(new ObservableOnSubscribe() {
      @Override public void subscribe(final ObservableEmitter emitter)
          throws IchInvalidSessionException, IchListenerExistsException, IOException {
        // The update reads SPHOST.BRN from the folder holding dir, which is where the next line
        // asks ZipUtils to extract it.
        final File zip =
            new File(dir.getParent(), "SPHOST.BRN");
        ZipUtils.extractFirstEntry(dir.getAbsolutePath(), dir.getParent(), "SPHOST.BRN");
        // Stored in the field before registration because both the loop below and doFinally fetch
        // it back through getCameraListener.
        cameraListener = new ICatchCameraListener() {
          @Override public void eventNotify(ICatchCamEvent e) {
            // Only 97 and 100 change the stream. 96, 98 and 99 are only logged, so a
            // checksum-error event does not by itself end the upload.
            switch (e.getEventID()) {
              case 97:
                LogUtil.logVerboseWithTag(logTag, "ICH_EVENT_FW_UPDATE_COMPLETED");
                emitter.onNext(true);
                emitter.onComplete();
                break;
              case 100:
                LogUtil.logVerboseWithTag(logTag, "ICH_EVENT_FW_UPDATE_NG");
                // Calling onError on a disposed emitter would route the error to RxJavaPlugins
                // instead of a subscriber.
                if (!emitter.isDisposed())
                  emitter.onError(new Throwable("ICH_EVENT_FW_UPDATE_NG"));
                break;
              case 96:
                LogUtil.logVerboseWithTag(logTag, "ICH_EVENT_FW_UPDATE_CHECK");
                break;
              case 98:
                LogUtil.logVerboseWithTag(logTag, "ICH_EVENT_FW_UPDATE_POWEROFF");
                break;
              case 99:
                LogUtil.logVerboseWithTag(logTag, "ICH_EVENT_FW_UPDATE_CHKSUMERR");
                break;
              default:
                break;
            }
          }
        };
        // One listener instance is registered for all five update events, and the same instance is
        // removed when the stream ends or is disposed.
        for (int id : eventIds) {
          controlClient.addEventListener(id, getCameraListener(V50EliteV39AXProtocol.this));
        }

        // The listeners are already registered here, so events raised during or after the transfer
        // reach them.
        try {
          LogUtil.logVerboseWithTag(logTag, "开始升级" + zip.getAbsoluteFile());
          boolean ret = cameraAssist.updateFw(getCameraSession(), zip.getAbsolutePath());
          LogUtil.logVerboseWithTag(logTag, "传输完成" + ret);
          if (!ret) {
            if (!emitter.isDisposed()) emitter.onError(new Throwable("升级失败"));
          }
        } catch (Exception e) {
          if (!emitter.isDisposed()) emitter.onError(e);
        }
      }
    }).doFinally(new Action() {
      // doFinally also runs after onError, so a failed update removes the listeners as well.
      @Override public void run()
          throws IchInvalidSessionException, IchListenerNotExistsException {
        // Uses the listener stored in the field when the stream ends or is disposed.
        for (int id : eventIds) {
          controlClient.delEventListener(id, getCameraListener(V50EliteV39AXProtocol.this));
        }
      }
    });
  }

  @Override public String getSettingName(int id) {
    switch (id) {
      case 55261:
        return context.getString(R.string.set_reset_default);
      case 55277:
        return context.getString(R.string.device_attr_dive_mode);
      default:
        return super.getSettingName(id);
    }
  }

  /**
   * For 55277 a raw 0 shows as on and any other value as off, matching toDisplayValue, where 0
   * maps to true.
   */
  @Override public String getSettingDisplayValue(int id, int value) {
    switch (id) {
      case 55277:
        if (value == 0) {
          return context.getString(R.string.device_attr_params_on);
        } else {
          return context.getString(R.string.device_attr_params_off);
        }
      default:
        return super.getSettingDisplayValue(id, value);
    }
  }

  @Override public Object toDisplayValue(int id, int value) {
    switch (id) {
      case 55277:
        return value == 0;
      default:
        return super.toDisplayValue(id, value);
    }
  }

  /**
   * The reset entry always shows its own label, whatever value is passed.
   */
  @Override public String getStringDisplayValue(int id, String value) {
    switch (id) {
      case 55261:
        return context.getString(R.string.set_reset_default);
      default:
        return super.getStringDisplayValue(id, value);
    }
  }

  /**
   * Emits whether a firmware update is available, not a battery reading. It reads the cached
   * server version for deviceModel from the local database and the camera's version string from
   * property 20511, then emits isNewerFirmware's verdict once. With no cached entry it emits false
   * without comparing. Work is composed with RxUtils.composeIoScheduler.
   */
  @Override public Observable getBatteryLevel() {
    return Observable.create(new ObservableOnSubscribe<Boolean>() {
      @Override public void subscribe(ObservableEmitter<Boolean> emitter)
          throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException,
          IchSocketException {
        FirmwareVersionBean bean =
            LocalDataBase.getInstance().getFirmwareDAO().get(deviceModel);
        boolean result = false;
        String serverVersion = "";
        String localVersion =
            propertyClient.getCurrentStringPropertyValue(20511);
        if (bean != null) {
          // The assignment inside the call keeps the server version for the log line below.
          result = isNewerFirmware(localVersion, serverVersion = bean.getVersion_name());
        }
        LogUtil.logVerbose("检查更新 服务端版本: " + serverVersion + "   相机版本" + localVersion + " 需要更新 " + result);
        emitter.onNext(result);
        emitter.onComplete();
      }
    }).compose(RxUtils.composeIoScheduler());
  }

  /**
   * Always returns true. Its work is storing the context read by the label methods and setting the
   * display names of the eight work modes. Time-lapse photo gets a fixed Chinese label when the
   * app language is zh and a string resource otherwise.
   */
  @Override public boolean isConnected(Context context) {
    this.context = context;
    WorkMode.NORMAL_PHOTO.init(context.getString(R.string.mode_photo_single));
    WorkMode.BURST_PHOTO.init(context.getString(R.string.mode_multi_burst));
    WorkMode.DELAY_PHOTO.init(context.getString(R.string.countdown_photo));
    WorkMode.TIME_LAPSE_PHOTO.init( LanguageUtils.getLanguage(LanguageUtils.getLocale()).equals("zh") ? "间隔拍照" :context.getString(R.string.final_time_lapse_photo));
    WorkMode.NORMAL_VIDEO.init(context.getString(R.string.mode_video_normal));
    WorkMode.LOOP_VIDEO.init(context.getString(R.string.mode_video_loop));
    WorkMode.SLOW_VIDEO.init(context.getString(R.string.mode_video_slow));
    WorkMode.TIME_LAPSE_VIDEO.init(context.getString(R.string.final_time_lapse_video));
    return true;
  }

  /**
   * Static accessors for the cameraListener field; uploadFirmware both registers and removes
   * listeners through this getter.
   */
  public static ICatchCameraListener getCameraListener(V50EliteV39AXProtocol v50EliteV39AXProtocol){
    return v50EliteV39AXProtocol.cameraListener;
  }
  public static void setCameraListener(V50EliteV39AXProtocol v50EliteV39AXProtocol, ICatchCameraListener cameraListener){
    v50EliteV39AXProtocol.cameraListener = cameraListener;
  }
}
