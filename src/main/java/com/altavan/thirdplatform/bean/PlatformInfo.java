/*
 * Groups a third-party user's openId, unionId, names, headimgurl, sex, platform number and
 * location into one object the code fills through setters and reads through getters. Nothing is
 * checked or converted: strings stay null and numbers 0 until set, and whatever a setter gets is
 * stored as given.
 */
package com.altavan.thirdplatform.bean;

/**
 * A user's profile on a third-party platform, as the app hands it to the account server.
 */
public class PlatformInfo {
    private String openId;
    private String unionId;
    private String nickName;
    private String surname;
    private String name;
    private String headimgurl;
    private int sex;
    /**
     * Platform number as PlatFormItem.getUserOauthType returns it;
     * PlatFormItem.getPlatFormItemByType maps it back, and the default 0 maps to UNKNOW.
     */
    private int userOauthType;
    private String country;
    private String province;
    private String city;
    private String remark;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getUserOauthType() {
        return userOauthType;
    }

    public void setUserOauthType(int userOauthType) {
        this.userOauthType = userOauthType;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRemark() {
        return remark;
    }

    @Override
    public String toString() {
        // Prints only openId, userOauthType and name, leaving nickname, headimgurl, sex and
        // location out of the text.
        return "PlatformInfo{openId=" + openId + ", userOauthType=" + userOauthType + ", name=" + name + "}";
    }
}
