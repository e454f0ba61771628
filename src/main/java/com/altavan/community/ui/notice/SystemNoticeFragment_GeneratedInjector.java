/*
 * Entry point, installed in the fragment component, that receives a SystemNoticeFragment for field
 * injection; Hilt_SystemNoticeFragment.inject casts its component to this type.
 */
package com.altavan.community.ui.notice;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = SystemNoticeFragment.class
)
@InstallIn({FragmentComponent.class})
@GeneratedEntryPoint
public interface SystemNoticeFragment_GeneratedInjector {
  void injectSystemNoticeFragment(SystemNoticeFragment unsafeCastedGenerated);
}
