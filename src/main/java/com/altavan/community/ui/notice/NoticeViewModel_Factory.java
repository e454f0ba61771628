/*
 * Builds NoticeViewModel objects from a RemoteDataSource supplied by sourceProvider; the static
 * newInstance constructs one directly from a given source.
 */
package com.altavan.community.ui.notice;

import com.altavan.community.datasource.RemoteDataSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class NoticeViewModel_Factory implements Factory<NoticeViewModel> {
  /**
   * Must be set before get is called, because get dereferences it without a null check.
   */
  public Provider<RemoteDataSource> sourceProvider;

  @Override
  public NoticeViewModel get() {
    // Fetches a source and builds a new view model on every call; no instance is kept.
    return newInstance(sourceProvider.get());
  }

  public static NoticeViewModel newInstance(RemoteDataSource source) {
    return new NoticeViewModel(source);
  }
}
