package com.altavan.community.ui.dynamics;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement
@GeneratedEntryPoint
@InstallIn
public interface SelectTalkListActivity_GeneratedInjector {
  /**
   * The activity's component implements this; inject() calls it at most once.
   */
  void injectSelectTalkListActivity(SelectTalkListActivity selectTalkListActivity);
}
