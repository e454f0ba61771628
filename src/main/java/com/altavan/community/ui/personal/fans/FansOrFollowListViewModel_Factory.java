/*
 * Dagger factory for FansOrFollowListViewModel. get asks remoteDataSourceProvider for a data
 * source and passes it to newInstance, so every call builds a fresh view model.
 */
package com.altavan.community.ui.personal.fans;

import com.altavan.community.datasource.RemoteDataSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class FansOrFollowListViewModel_Factory implements Factory<FansOrFollowListViewModel> {
  public Provider<RemoteDataSource> remoteDataSourceProvider;

  @Override
  public FansOrFollowListViewModel get() {
    return newInstance(remoteDataSourceProvider.get());
  }

  /**
   * Static path that needs no factory instance; it only calls the constructor with the data source
   * it is given.
   */
  public static FansOrFollowListViewModel newInstance(RemoteDataSource remoteDataSource) {
    return new FansOrFollowListViewModel(remoteDataSource);
  }
}
