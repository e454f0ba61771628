package com.altavan.community.ui.friend;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;

/**
 * Holds the view model's class name, used as a lazy map key.
 */
@DaggerGenerated
@IdentifierNameString
public final class ContactViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must match ContactViewModel's fully qualified name exactly.
   */
  public static String className = "com.altavan.community.ui.friend.ContactViewModel";
}
