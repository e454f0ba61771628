/*
 * Describes one network entry: an ssid, an rssi int, a password and a selection flag. It has no
 * logic beyond getters, setters and toString.
 */
package com.altavan.sportdv.bean.device;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the JVM derives one from the class shape.
 * Changing the fields can then stop instances serialized earlier from being read back.
 */
public class SSIDInfo implements Serializable {
    private String ssid;
    private int rssi;
    private String password;
    private boolean select;

    public String getPassword() {
        return password;
    }

    public int getRssi() {
        return rssi;
    }

    public String getSsid() {
        return ssid;
    }

    public boolean isSelect() {
        return select;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public String toString() {
        return "SSIDInfo{" +
                "ssid='" + ssid + '\'' +
                ", rssi=" + rssi +
                ", password='" + password + '\'' +
                ", select=" + select +
                '}';
    }
}
