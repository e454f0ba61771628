package com.rp.rpsettingutil;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the V3 camera SDK: one setting of the camera's settings file, with the commands
 * that send and answer it and its choices.
 */
public class V3Setting {
    public final int index;
    public final String id;
    public final String cmd_send;
    public final String cmd_resp;
    public final String app_enable;
    public final String ui_type;
    private List<String> params = new ArrayList<>();

    public V3Setting(int index, String id, String cmdSend, String cmdResp, String appEnable, String uiType) {
        this.index = index;
        this.id = id;
        this.cmd_send = cmdSend;
        this.cmd_resp = cmdResp;
        this.app_enable = appEnable;
        this.ui_type = uiType;
    }

    public List<String> getParams() {
        return params;
    }

    public void setParams(List<String> params) {
        this.params = params;
    }
}
