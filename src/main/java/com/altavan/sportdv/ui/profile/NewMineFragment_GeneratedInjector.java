/*
 * Entry point installed in the fragment component; Hilt_NewMineFragment casts its component to
 * this type and calls injectNewMineFragment to fill the fragment's injected fields.
 */
package com.altavan.sportdv.ui.profile;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
   topLevelClass = NewMineFragment.class
)
@GeneratedEntryPoint
@InstallIn({FragmentComponent.class})
public interface NewMineFragment_GeneratedInjector {
   void injectNewMineFragment(NewMineFragment fragment);
}
