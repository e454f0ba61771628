/*
 * Builds TalkDynamicListViewModel from a RemoteDataSource provider and a Context provider, or
 * directly from arguments.
 */
package com.altavan.community.ui.dynamics.viewmodel;

import android.content.Context;

import com.altavan.community.datasource.RemoteDataSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class TalkDynamicListViewModel_Factory implements Factory<TalkDynamicListViewModel> {
  public Provider<RemoteDataSource> remoteDataSourceProvider;

  public Provider<Context> contextProvider;

  /**
   * Each call takes fresh values from both providers and constructs a new view model; both
   * provider fields must be set first.
   */
  @Override
  public TalkDynamicListViewModel get() {
    return newInstance(remoteDataSourceProvider.get(), contextProvider.get());
  }

  /**
   * Builds the view model directly, passing the data source and then the context in the
   * constructor's order.
   */
  public static TalkDynamicListViewModel newInstance(RemoteDataSource remoteDataSource,
      Context context) {
    return new TalkDynamicListViewModel(remoteDataSource, context);
  }
}
