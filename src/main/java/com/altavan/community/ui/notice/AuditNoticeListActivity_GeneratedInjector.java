/*
 * Entry point, installed in the activity component, that receives an AuditNoticeListActivity for
 * field injection; Hilt_AuditNoticeListActivity.inject casts its component to this type.
 */
package com.altavan.community.ui.notice;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = AuditNoticeListActivity.class
)
@InstallIn({ActivityComponent.class})
@GeneratedEntryPoint
public interface AuditNoticeListActivity_GeneratedInjector {
  void injectAuditNoticeListActivity(AuditNoticeListActivity unsafeCastedGenerated);
}
