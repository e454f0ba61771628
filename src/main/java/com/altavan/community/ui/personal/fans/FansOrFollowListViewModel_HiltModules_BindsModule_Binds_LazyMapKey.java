/*
 * Keeps FansOrFollowListViewModel's fully qualified class name as a plain string in one static
 * field, marked with Dagger's IdentifierNameString annotation.
 */
package com.altavan.community.ui.personal.fans;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;

@DaggerGenerated
@IdentifierNameString
public final class FansOrFollowListViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String viewModelClassName = "com.altavan.community.ui.personal.fans.FansOrFollowListViewModel";
}
