/*
 * Gives one shared access point to the app's API interfaces and to connection release. The first
 * getInstance call loads SingletonHolder, whose static field builds the single HttpMethods. The
 * constructor resolves a Hilt entry point from the application once and keeps it in a final field.
 * Each getter then asks that entry point for the matching API object, and disconnectXdv hands off
 * to DeviceProtocolProvider.
 */
package com.altavan.sportdv.net;

import com.altavan.sportdv.SportApplication;
import com.altavan.sportdv.di.ApiServiceEntryPoint;
import com.altavan.sportdv.net.api.CnestApi;
import com.altavan.sportdv.net.api.DownloadAPI;
import com.altavan.sportdv.net.api.GkuvisionDVApi;
import com.altavan.sportdv.net.api.HisiDV2Api;
import com.altavan.sportdv.net.api.HisiDVApi;
import com.altavan.sportdv.net.api.IcatchV77Api;
import com.altavan.sportdv.net.api.NovatekApi;
import com.altavan.sportdv.net.api.XdvApi;
import com.altavan.sportdv.net.protocol.DeviceProtocolProvider;

import dagger.hilt.android.EntryPointAccessors;

public class HttpMethods {

    public final ApiServiceEntryPoint entryPoint;

    /**
     * The JVM initializes this nested class only on first use, and class initialization runs once
     * under a lock, so the instance is created lazily and exactly once.
     */
    public static class SingletonHolder {
        public static final HttpMethods instance = new HttpMethods();

        public static HttpMethods getInstance() {
            return instance;
        }
    }


    public static HttpMethods getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * SportApplication.getInstance() must already return the application at this point, because
     * the entry point is fetched only here.
     */
    public HttpMethods() {
        entryPoint = EntryPointAccessors
                .fromApplication(SportApplication.getInstance(),
                        ApiServiceEntryPoint.class);
    }

    public CnestApi getCnestApi() {
        return entryPoint.getCnestApi();
    }

    public DownloadAPI getDownloadApi() {
        return entryPoint.getDownloadApi();
    }

    public GkuvisionDVApi getGkuvisionDVApi() {
        return entryPoint.getGkuvisionDvApi();
    }

    public HisiDVApi getHisiDVApi() {
        return entryPoint.getHisiDvApi();
    }

    public HisiDV2Api getHisiDV2Api() {
        return entryPoint.getHisiDv2Api();
    }

    public XdvApi getXdvApi() {
        return entryPoint.getXdvApi();
    }

    public NovatekApi getNovatekApi() {
        return entryPoint.getNovatekApi();
    }

    /**
     * Disconnects an XDV-type camera connection (XDV, XDV v3, Amba), as the provider releases those.
     */
    public void disconnectXdv() {
        DeviceProtocolProvider.getInstance().releaseTransientProtocol();
    }


    public IcatchV77Api getIcatchV77Api() {
        return entryPoint.getIcatchV77Api();
    }
}
