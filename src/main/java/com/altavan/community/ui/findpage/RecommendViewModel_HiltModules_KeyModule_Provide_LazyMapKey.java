package com.altavan.community.ui.findpage;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;

/**
 * Holds the view model's class name, used as a lazy map key.
 */
@DaggerGenerated
@IdentifierNameString
public final class RecommendViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must stay equal to RecommendViewModel's fully qualified class name.
   */
  public static String className = "com.altavan.community.ui.findpage.RecommendViewModel";
}
