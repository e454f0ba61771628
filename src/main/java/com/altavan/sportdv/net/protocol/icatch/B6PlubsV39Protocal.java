/*
 * Camera protocol variant built on Brave7LeProtocal that adjusts setting lists, display text,
 * work-mode switching and firmware-version checks. The setting-id methods choose which ids are
 * offered for each WorkMode. getSettingDisplayValue turns raw values for two of those ids into
 * text and passes every other id to the parent. isNewerVersion compares version strings first by a
 * date field and then by a numeric suffix. getBatteryLevel applies that comparison to the locally
 * stored firmware record. The class relies on the inherited propertyClient, context and
 * deviceModel state.
 */
package com.altavan.sportdv.net.protocol.icatch;

import android.text.TextUtils;

import com.evsalor.control.customer.exception.IchCameraModeException;
import com.evsalor.control.customer.exception.IchDevicePropException;
import com.evsalor.control.customer.exception.IchStorageFormatException;
import com.evsalor.reliant.customer.exception.IchDeviceException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchSocketException;
import com.evsalor.reliant.customer.exception.IchTryAgainException;
import com.altavan.commlib.LogUtil;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.device.WorkMode;
import com.altavan.sportdv.db.FirmwareDAO;
import com.altavan.sportdv.db.LocalDataBase;
import com.altavan.sportdv.db.entity.FirmwareVersionBean;
import com.altavan.sportdv.rxjava.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class B6PlubsV39Protocal extends Brave7LeProtocal {

    public B6PlubsV39Protocal(String deviceType) {
        super(deviceType);
    }


    // 0xD7E8 仅在白平衡值为 1 时可用
    @Override
    public boolean isSettingEnabled(int id) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IchTryAgainException {
        // Only this id reads the camera live. Every other id gets the parent's rule.
        if (id == 0xD7E8) {
            return propertyClient.getCurrentWhiteBalance() == 1;
        }

        return super.isSettingEnabled(id);
    }


    @Override
    public List getDeviceSettingIds(WorkMode workMode) {
        return Arrays.asList(0xD721, 0xD720, 0x1002, 0xD7DD, 0x501F);
    }

    // 同一值写入两次, 返回第一次的结果
    @Override
    public boolean applySetting(WorkMode workMode, int id, String value) throws IchCameraModeException, IchDevicePropException, IchStorageFormatException, IchDeviceException, IchInvalidSessionException, IchSocketException {
        boolean result = false;
        if (id == 0xD720) {
            // value must be a base-10 integer string; otherwise parseInt throws
            // NumberFormatException, which is not caught here and reaches the caller.
            int v = Integer.parseInt(value);
            result = propertyClient.setPropertyValue(0xD720, v);
            propertyClient.setPropertyValue(0xD720, v);
            return result;
        }

        // The parent writes ids other than 0xD720 once.
        return super.applySetting(workMode, id, value);
    }


    @Override
    public boolean applyWorkMode(WorkMode workMode) {
        boolean result = false;
        try {
            switch (workMode) {
                // 0xD7E0 is set to 0 before switching to preview mode 1, then a single shot with
                // capture delay 3000 is set. Only the outcome of changePreviewMode is returned, and
                // an exception after it returns false.
                case DELAY_PHOTO:
                    setPropertyIfSupported(0xD7E0, 0);
                    result = changePreviewMode(1);
                    propertyClient.setBurstNumber(1);
                    propertyClient.setCaptureDelay(3000);
                    break;
                default:
                    // The try also wraps this call, so an exception from the parent's mode switch
                    // yields false instead of propagating.
                    result = super.applyWorkMode(workMode);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }


    @Override
    public List getTimeLapseSettingIds(WorkMode workMode) {
        // The order depends on the mode. A video mode gives 0xD724, 0xD723, 0xD7E8, 0xD607; a
        // photo mode gives 0xD723, 0xD7EB, 0xD7E8, 0xD607. A new mutable list is built on each
        // call.
        List result = new ArrayList();
        if (workMode.isVideo())
            result.add(0xD724);
        result.add(0xD723);
        if (!workMode.isVideo())
            result.add(0xD7EB);

        result.add(0xD7E8);
        result.add(0xD607);
        return result;
    }

    // 按 WorkMode 的序号区分
    @Override
    public List getVideoSettingIds(WorkMode workMode) {
        List result = new ArrayList();
        // The cases follow WorkMode's declaration order, so reordering that enum changes which ids
        // each mode gets. Ordinals 3, 5, 7 and any above 8 fall to default and receive an empty
        // list.
        switch (workMode.ordinal()) {
            case 6:
                result.add(0xD605);
                break;
            case 8:
                result.add(0xD605);
                result.add(0xD725);
                break;
            case 0:
                result.add(0x5003);
                break;
            case 1:
                result.add(0x5003);
                result.add(0x5018);
                break;
            case 4:
                result.add(0x5003);
                result.add(0x501B);
                break;
            case 2:
                result.add(0x5003);
                result.add(0x5012);
                break;
            default:
                break;
        }
        return result;
    }


    @Override
    public Observable startRecording() {
        // Emits one list of six modes in this order and then completes, without sending anything
        // to the camera.
        List<WorkMode> workModes = new ArrayList<>();
        workModes.add(WorkMode.NORMAL_PHOTO);
        workModes.add(WorkMode.BURST_PHOTO);
        workModes.add(WorkMode.DELAY_PHOTO);
        workModes.add(WorkMode.TIME_LAPSE_PHOTO);
        workModes.add(WorkMode.NORMAL_VIDEO);
        workModes.add(WorkMode.LOOP_VIDEO);
        return Observable.just(workModes);
    }


    @Override
    public String getSettingDisplayValue(int id, int val) {
        String result = "";
        switch (id) {
            case 0xD723:
                String ev_sign = "";
                if ((val & 0x80000000) == 0x80000000) {
                    //为负数
                    ev_sign = "-";
                }
                // Bit 31 is the sign and bit 30 a divide-by-ten flag; the low 24 bits are the
                // magnitude in thousandths, and bits 24 to 29 are dropped. For example, 0x80000000
                // | 1500 gives -1.5, and 0xC0000000 | 15000 gives 15000 / 10 / 1000, also -1.5.
                // The text comes from double concatenation, so a magnitude of 1000 prints 1.0.
                int temp_ev = val & 0xFFFFFF;
                if ((val & 0x40000000) == 0x40000000) {  //0x40000000 位为1时 对取得的值再缩小10倍
                    result = ev_sign + ((temp_ev / 10.0) / 1000.0);
                } else {
                    result = ev_sign + ((temp_ev / 1.0) / 1000.0);
                }

                break;
            case 0xD7E8:
                // Values 1 to 6 map to localized effect names through the inherited context. Any
                // other value gets the parent's text.
                switch (val) {
                    case 1:
                        result = context.getString(R.string.device_attr_special_effects_params_normal);
                        break;
                    case 2:
                        result = context.getString(R.string.device_attr_special_effects_params_black_and_white);
                        break;
                    case 3:
                        result = context.getString(R.string.device_attr_special_effects_params_brown);
                        break;
                    case 4:
                        result = context.getString(R.string.device_attr_special_effects_params_colorful);
                        break;
                    case 5:
                        result = context.getString(R.string.device_attr_special_effects_params_warm);
                        break;
                    case 6:
                        result = context.getString(R.string.device_attr_special_effects_params_cool_colors);
                        break;
                    default:
                        result = super.getSettingDisplayValue(id, val);
                        break;
                }
                break;
            default:
                result = super.getSettingDisplayValue(id, val);
                break;
        }

        return result;
    }


    @Override
    public boolean isNewerVersion(String currVersion, String netVersion) {
        boolean isNewer = false;
        //比较版本号
        if (!TextUtils.isEmpty(currVersion) && !TextUtils.isEmpty(netVersion)) {
            DateFormat sdf = new SimpleDateFormat("yyMMdd", Locale.US);
            // Group 1 is the yyMMdd date field, and group 2, everything after the first -V, is
            // parsed as a float. A string that does not match keeps time 0 and major 0. So an
            // unmatched current version compared with a matching network version reports newer.
            Pattern pattern = Pattern.compile("SN-39-(.*?)-V(.*?)$");
            try {
                String currDate = "";
                String newDate = "";
                float newMajor = 0;
                float currMajor = 0;
                long currDateTime = 0;//本机版本
                long newDateTime = 0;//网络上版本

                Matcher matcher = pattern.matcher(currVersion);
                while (matcher.find()) {
                    currDate = matcher.group(1);
                    currMajor = Float.parseFloat(matcher.group(2));
                    currDateTime = sdf.parse(currDate).getTime();
                }

                matcher = pattern.matcher(netVersion);
                while (matcher.find()) {
                    newDate = matcher.group(1);
                    newMajor = Float.parseFloat(matcher.group(2));
                    newDateTime = sdf.parse(newDate).getTime();
                }
                // The date decides first, and only equal dates fall back to the number. With the
                // same date, 1.2 against 1.3 is newer, while an earlier date loses whatever its
                // number. Any parse failure in the try leaves isNewer false.
                isNewer = newDateTime > currDateTime || (newDateTime == currDateTime && newMajor > currMajor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isNewer;
    }


    @Override
    public List getExposureSettingIds(WorkMode workMode) {
        // Both lists are fixed-size and differ only in their first id.
        return workMode.isVideo() ? Arrays.asList(0xD7E3, 0xD723, 0xD7EC, 0xD7E8) :
                Arrays.asList(0xD7EB, 0xD723, 0xD7EC, 0xD7E8);
    }


    @Override
    public Observable getBatteryLevel() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException {
                // This emits whether the camera firmware is older than the stored server record,
                // not a battery value. With no stored record for deviceModel it emits false
                // without comparing. An exception from the property read ends the stream with
                // onError. The scheduling is set by RxUtils.composeIoScheduler.
                FirmwareDAO firmwareDAO = LocalDataBase.getInstance().getFirmwareDAO();
                FirmwareVersionBean bean = firmwareDAO.get(deviceModel);
                //服务器版本
                String fireWareVersion = "";
                boolean needUpdate = false;
                String cameraVersion = propertyClient.getCurrentStringPropertyValue(0x501F);
                if (bean != null) {
                    fireWareVersion = bean.getVersion_name();
                    needUpdate = isNewerVersion(cameraVersion, fireWareVersion);
                }
                LogUtil.logVerbose("检查更新 服务端版本: " + fireWareVersion + "   相机版本" + cameraVersion + " 需要更新 " + needUpdate);
                //比较服务端版本和 相机版本
                emitter.onNext(needUpdate);
                emitter.onComplete();
            }
        }).compose(RxUtils.composeIoScheduler());
    }
}
