package com.altavan.sportdv.ui.ota;

import com.altavan.sportdv.net.api.CnestApi;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
public final class UpdateFirmwareActivity_MembersInjector implements MembersInjector<UpdateFirmwareActivity> {
    /**
     * Assigns the field directly, so cnestApi in UpdateFirmwareActivity must stay accessible from
     * this package and not be private.
     */
    @InjectedFieldSignature("com.altavan.sportdv.ui.ota.UpdateFirmwareActivity.cnestApi")
    public static void injectCnestApi(UpdateFirmwareActivity instance, CnestApi cnestApi) {
        instance.cnestApi = cnestApi;
    }
}
