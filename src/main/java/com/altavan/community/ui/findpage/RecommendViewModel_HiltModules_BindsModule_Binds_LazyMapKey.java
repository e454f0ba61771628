package com.altavan.community.ui.findpage;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;

/**
 * Holds the view model's class name, used as a lazy map key.
 */
@DaggerGenerated
@IdentifierNameString
public final class RecommendViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal RecommendViewModel's fully qualified name. Renaming the class needs this string
   * updated.
   */
  public static String className = "com.altavan.community.ui.findpage.RecommendViewModel";
}
