package com.altavan.community.ui.dynamics.viewmodel;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;

/**
 * The string must equal the view model's fully qualified name, or the key will not match it.
 */
@IdentifierNameString
@DaggerGenerated
public final class DynamicLabelViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Fully qualified name of the view model, used as its map key.
   */
  public static String className = "com.altavan.community.ui.dynamics.viewmodel.DynamicLabelViewModel";
}
