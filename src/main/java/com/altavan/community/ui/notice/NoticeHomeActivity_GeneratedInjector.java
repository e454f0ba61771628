/*
 * Entry point, installed in the activity component, that receives a NoticeHomeActivity for field
 * injection; Hilt_NoticeHomeActivity.inject casts its component to this type.
 */
package com.altavan.community.ui.notice;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = NoticeHomeActivity.class
)
@InstallIn({ActivityComponent.class})
@GeneratedEntryPoint
public interface NoticeHomeActivity_GeneratedInjector {
  void injectNoticeHomeActivity(NoticeHomeActivity unsafeCastedGenerated);
}
