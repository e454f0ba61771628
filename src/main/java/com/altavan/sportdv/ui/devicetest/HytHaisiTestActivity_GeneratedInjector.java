/*
 * Hilt entry point installed in the activity component; Hilt_HytHaisiTestActivity.inject casts the
 * generated component to it and calls its single method.
 */
package com.altavan.sportdv.ui.devicetest;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(topLevelClass = HytHaisiTestActivity.class)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface HytHaisiTestActivity_GeneratedInjector {
    void injectHytHaisiTestActivity(HytHaisiTestActivity activity);
}
