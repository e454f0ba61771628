/*
 * Builds the request for registering or logging in through a third-party account:
 * buildFromPlatformInfo copies profile data from a PlatformInfo and adds the app language and the
 * device id, and toMap turns the result into parameters. toMap leaves out every string field that
 * is null or empty and a null sex, but always sends userOauthType.
 */
package com.altavan.sportdv.bean.req;

import android.text.TextUtils;

import com.altavan.commlib.AppUtil;
import com.altavan.sportdv.SportApplication;
import com.altavan.thirdplatform.bean.PlatformInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ReqThirdRegisterOrLogin implements Serializable {

    private static final long serialVersionUID = 87059L;

    public String openId;
    public String unionId;
    public String surname;
    public String name;
    public int userOauthType;
    public String headimgurl;
    public String deviceNo;
    public String city;
    public Integer sex;
    public String province;
    public String country;
    public String email;
    public String passWord;
    public String nickName;
    public String language;
    public String remark;


    /**
     * Needs a non-null platformInfo and a live SportApplication instance, which supplies both the
     * language and the device id; email and passWord are not filled here and stay null, so toMap
     * drops them unless a caller assigns them.
     */
    public static ReqThirdRegisterOrLogin buildFromPlatformInfo(PlatformInfo platformInfo) {
        ReqThirdRegisterOrLogin req = new ReqThirdRegisterOrLogin();
        req.openId = platformInfo.getOpenId();
        req.unionId = platformInfo.getUnionId();
        req.userOauthType = platformInfo.getUserOauthType();
        req.province = platformInfo.getProvince();
        req.sex = platformInfo.getSex();
        req.city = platformInfo.getCity();
        req.country = platformInfo.getCountry();
        req.nickName = platformInfo.getNickName();
        req.headimgurl = platformInfo.getHeadimgurl();
        req.language = AppUtil.getLanguage(SportApplication.getInstance());
        req.remark = platformInfo.getRemark();
        // An empty or null surname gives surname and name two separately generated six-character
        // random strings; otherwise both fields take the platform surname.
        if (TextUtils.isEmpty(platformInfo.getSurname())) {
            req.surname = AppUtil.randomString(6);
            req.name = AppUtil.randomString(6);
        } else {
            req.surname = platformInfo.getSurname();
            req.name = platformInfo.getSurname();
        }
        req.deviceNo = AppUtil.getAndroidId(SportApplication.getInstance());
        return req;
    }

    /**
     * Returns a new HashMap on every call, keyed by the field names; for example an openId of ""
     * and a city of null are both absent from the map.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(deviceNo)) {
            map.put("deviceNo", deviceNo);
        }
        if (!TextUtils.isEmpty(openId)) {
            map.put("openId", openId);
        }
        if (!TextUtils.isEmpty(unionId)) {
            map.put("unionId", unionId);
        }

        map.put("userOauthType", userOauthType);

        if (!TextUtils.isEmpty(province)) {
            map.put("province", province);
        }
        // sex is an Integer, so only null is skipped; a value of 0 is still sent.
        if (sex != null) {
            map.put("sex", sex);
        }
        if (!TextUtils.isEmpty(city)) {
            map.put("city", city);
        }
        if (!TextUtils.isEmpty(country)) {
            map.put("country", country);
        }
        if (!TextUtils.isEmpty(nickName)) {
            map.put("nickName", nickName);
        }
        if (!TextUtils.isEmpty(headimgurl)) {
            map.put("headimgurl", headimgurl);
        }

        if (!TextUtils.isEmpty(language)) {
            map.put("language", language);
        }
        if (!TextUtils.isEmpty(remark)) {
            map.put("remark", remark);
        }
        if (!TextUtils.isEmpty(surname)) {
            map.put("surname", surname);
        }
        if (!TextUtils.isEmpty(name)) {
            map.put("name", name);
        }
        if (!TextUtils.isEmpty(email)) {
            map.put("email", email);
        }
        if (!TextUtils.isEmpty(passWord)) {
            map.put("passWord", passWord);
        }
        return map;
    }
}
