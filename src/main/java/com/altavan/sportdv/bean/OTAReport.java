/*
 * Filled field by field through setters and never read back here, since there are no getters: its
 * values leave the object only when its fields are serialised into the request body.
 */
package com.altavan.sportdv.bean;

/**
 * Firmware-upgrade log sent as the request body; the field names are the keys.
 */
public class OTAReport {
    /**
     * Renaming a field here changes the key the server receives.
     */
    private String token;
    private String beforeVersionName;
    private String versionName;
    private String model;
    private int mobileType;
    private int upgradeFlag;

    public void setToken(String token) {
        this.token = token;
    }

    public void setBeforeVersionName(String beforeVersionName) {
        this.beforeVersionName = beforeVersionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setMobileType(int mobileType) {
        this.mobileType = mobileType;
    }

    public void setUpgradeFlag(int upgradeFlag) {
        this.upgradeFlag = upgradeFlag;
    }
}
