/*
 * Builds RecommendViewModel instances from a RemoteDataSource and a Context taken from two
 * providers; get() reads them and delegates to newInstance, which calls the constructor directly.
 */
package com.altavan.community.ui.findpage;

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
public final class RecommendViewModel_Factory implements Factory<RecommendViewModel> {
  public Provider<RemoteDataSource> remoteDataSourceProvider;

  public Provider<Context> contextProvider;

  @Override
  public RecommendViewModel get() {
    // Both providers are read on every call, so each get() builds a new view model.
    return newInstance(remoteDataSourceProvider.get(), contextProvider.get());
  }

  public static RecommendViewModel newInstance(RemoteDataSource remoteDataSource, Context context) {
    return new RecommendViewModel(remoteDataSource, context);
  }
}
