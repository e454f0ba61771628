/*
 * Entry point, installed in the fragment component, that receives a DynamicNoticeFragment for
 * field injection; Hilt_DynamicNoticeFragment.inject casts its component to this type.
 */
package com.altavan.community.ui.notice;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = DynamicNoticeFragment.class
)
@InstallIn({FragmentComponent.class})
@GeneratedEntryPoint
public interface DynamicNoticeFragment_GeneratedInjector {
  void injectDynamicNoticeFragment(DynamicNoticeFragment unsafeCastedGenerated);
}
