/*
 * Entry point in the ActivityComponent; Hilt_PersonalInfoActivity casts its component to this type
 * and calls its one method to fill the activity's injected fields.
 */
package com.altavan.community.ui.personal;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = PersonalInfoActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface PersonalInfoActivity_GeneratedInjector {
    void injectPersonalInfoActivity(PersonalInfoActivity personalInfoActivity);
}
