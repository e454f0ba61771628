/*
 * Hilt entry point in the fragment component; Hilt_FindPageFragment.inject casts its component to
 * this type and calls the method below to fill a FindPageFragment's injected members.
 */
package com.altavan.community.ui.findpage;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = FindPageFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface FindPageFragment_GeneratedInjector {
  void injectFindPageFragment(FindPageFragment findPageFragment);
}
