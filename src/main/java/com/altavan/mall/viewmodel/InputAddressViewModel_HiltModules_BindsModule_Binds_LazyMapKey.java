/*
 * Keeps InputAddressViewModel's fully qualified name as a string, which must match the class's
 * real package and name.
 */
package com.altavan.mall.viewmodel;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;

@IdentifierNameString
@DaggerGenerated
public final class InputAddressViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String className = "com.altavan.mall.viewmodel.InputAddressViewModel";
}
