/*
 * Entry point, installed in the activity component, that receives a GradeActivity for field
 * injection; Hilt_GradeActivity.inject casts its component to this type to call it.
 */
package com.altavan.community.ui.grade;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = GradeActivity.class
)
@InstallIn({ActivityComponent.class})
@GeneratedEntryPoint
public interface GradeActivity_GeneratedInjector {
  void injectGradeActivity(GradeActivity unsafeCastedGenerated);
}
