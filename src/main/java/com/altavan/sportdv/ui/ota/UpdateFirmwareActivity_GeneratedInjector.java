/*
 * Entry point installed in the activity component. Hilt_UpdateFirmwareActivity.inject() casts its
 * component to this interface and calls injectUpdateFirmwareActivity to fill the activity's
 * injected fields.
 */
package com.altavan.sportdv.ui.ota;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = UpdateFirmwareActivity.class)
@GeneratedEntryPoint
public interface UpdateFirmwareActivity_GeneratedInjector {
    void injectUpdateFirmwareActivity(UpdateFirmwareActivity updateFirmwareActivity);
}
