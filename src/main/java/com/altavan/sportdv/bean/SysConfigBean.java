package com.altavan.sportdv.bean;

/**
 * A global configuration entry read by key (getSysConfigByKey).
 */
public class SysConfigBean {
    private String configKey;
    private String configValue;

    public String getConfigKey() {
        return configKey;
    }

    public String getConfigValue() {
        return configValue;
    }
}
