/*
 * Hilt entry point installed in FragmentComponent. Hilt_AllRewardFragment.inject casts its
 * component to this interface and calls its one method to fill the fragment's fields.
 */
package com.altavan.mall.ui.fragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = AllRewardFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface AllRewardFragment_GeneratedInjector {
  void injectAllRewardFragment(AllRewardFragment fragment);
}
