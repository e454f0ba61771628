/*
 * Holds one shared AppModelService and forwards each lookup to it, so setService must run before
 * lookup, which calls the stored service directly.
 */
package com.altavan.commlib.selectimage;

public class AppModelHelper {

    public static AppModelHelper instance;
    public AppModelService service;

    public static AppModelHelper getInstance() {
        if (instance == null) {
            instance = new AppModelHelper();
        }
        return instance;
    }

    public void setService(AppModelService service) {
        this.service = service;
    }

    public String lookup(int type, String code) {
        return service.lookup(type, code);
    }
}
