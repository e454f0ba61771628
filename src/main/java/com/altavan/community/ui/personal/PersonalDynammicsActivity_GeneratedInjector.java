/*
 * Entry point installed in the ActivityComponent; Hilt_PersonalDynammicsActivity casts its
 * component to this interface and calls its single method to inject the activity's members.
 */
package com.altavan.community.ui.personal;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = PersonalDynammicsActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface PersonalDynammicsActivity_GeneratedInjector {
    void injectPersonalDynammicsActivity(PersonalDynammicsActivity personalDynammicsActivity);
}
