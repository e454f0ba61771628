/*
 * Keeps NoticeViewModel's fully qualified class name in a single static, non-final string field.
 */
package com.altavan.community.ui.notice;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;

@DaggerGenerated
@IdentifierNameString
public final class NoticeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String viewModelClassName = "com.altavan.community.ui.notice.NoticeViewModel";
}
