/*
 * Hilt entry point installed in the fragment component; Hilt_DynamicListFragment.inject casts its
 * component to this interface and calls the one method to fill a DynamicListFragment's injected
 * members.
 */
package com.altavan.community.ui.findpage;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = DynamicListFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface DynamicListFragment_GeneratedInjector {
  void injectDynamicListFragment(DynamicListFragment dynamicListFragment);
}
