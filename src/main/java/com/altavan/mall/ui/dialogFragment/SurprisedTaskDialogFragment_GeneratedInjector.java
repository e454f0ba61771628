package com.altavan.mall.ui.dialogFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * generatedComponent() is cast to this type; inject fills the fragment's injected fields.
 */
@OriginatingElement
@GeneratedEntryPoint
@InstallIn
public interface SurprisedTaskDialogFragment_GeneratedInjector {
  void injectSurprisedTaskDialogFragment(SurprisedTaskDialogFragment fragment);
}
