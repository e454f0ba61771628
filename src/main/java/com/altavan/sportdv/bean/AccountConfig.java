package com.altavan.sportdv.bean;

/**
 * One entry of the account-system configuration (getAccountConfigs).
 */
public class AccountConfig {
    private String configCode;
    private String configValue;

    public String getConfigCode() {
        return configCode;
    }

    public String getConfigValue() {
        return configValue;
    }
}
