/*
 * Fills UpdateFirmwareActivity's injected cnestApi field. injectMembers takes a value from the
 * provider and hands it to the static injectCnestApi, which assigns the field directly. This
 * direct assignment means the field cannot be private. The static method can also be called alone
 * with any instance and value.
 */
package com.altavan.sportdv.ui.ota;

import com.altavan.sportdv.net.api.CnestApi;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class UpdateFirmwareActivity_MembersInjector implements MembersInjector<UpdateFirmwareActivity> {
    private final Provider<CnestApi> cnestApiProvider;

    public UpdateFirmwareActivity_MembersInjector(Provider<CnestApi> cnestApiProvider) {
        this.cnestApiProvider = cnestApiProvider;
    }

    @Override
    public void injectMembers(UpdateFirmwareActivity instance) {
        // The provider is queried on every injection. Whether each call returns the same CnestApi
        // depends on how that binding is scoped.
        injectCnestApi(instance, cnestApiProvider.get());
    }

    @InjectedFieldSignature("com.altavan.sportdv.ui.ota.UpdateFirmwareActivity.cnestApi")
    public static void injectCnestApi(UpdateFirmwareActivity instance, CnestApi cnestApi) {
        instance.cnestApi = cnestApi;
    }
}
