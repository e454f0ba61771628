/*
 * Hilt entry point installed in FragmentComponent, through which that component fills the
 * dependency fields of a SurprisedFragment.
 */
package com.altavan.mall.ui.fragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = SurprisedFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface SurprisedFragment_GeneratedInjector {
  /**
   * The component passes in the fragment whose fields it must populate.
   */
  void injectSurprisedFragment(SurprisedFragment surprisedFragment);
}
