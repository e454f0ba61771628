/*
 * Exposes RewardViewModel's fully qualified class name as a static, non-final string marked with
 * Dagger's IdentifierNameString.
 */
package com.altavan.mall.viewmodel;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;

@IdentifierNameString
@DaggerGenerated
public final class RewardViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String viewModelKey = "com.altavan.mall.viewmodel.RewardViewModel";
}
