/*
 * Same class-name string as the BindsModule key, naming GoodsViewModel; both must stay equal to
 * its real qualified name.
 */
package com.altavan.mall.viewmodel;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;

@IdentifierNameString
@DaggerGenerated
public final class GoodsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String className = "com.altavan.mall.viewmodel.GoodsViewModel";
}
