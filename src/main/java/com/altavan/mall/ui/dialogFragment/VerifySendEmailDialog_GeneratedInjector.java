/*
 * Hilt entry point in FragmentComponent. Hilt_VerifySendEmailDialog.inject casts the component to
 * this type and calls the single method to fill the dialog's fields.
 */
package com.altavan.mall.ui.dialogFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = VerifySendEmailDialog.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface VerifySendEmailDialog_GeneratedInjector {
  void injectVerifySendEmailDialog(VerifySendEmailDialog fragment);
}
