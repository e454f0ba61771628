package com.altavan.sportdv.ui.devicetest;

import com.altavan.sportdv.net.api.HisiDVApi;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
public final class HytHaisiTestActivity_MembersInjector implements MembersInjector<HytHaisiTestActivity> {
    @Override
    public void injectMembers(HytHaisiTestActivity instance) {
    }

    /**
     * Writes the field directly, so hytApi in HytHaisiTestActivity must stay non-private and in this
     * package.
     */
    public static void injectHisiDVApi(HytHaisiTestActivity instance, HisiDVApi api) {
        instance.hytApi = api;
    }
}
