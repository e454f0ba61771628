/*
 * Builds CommentDetailsViewModel from a Context provider and a RemoteDataSource provider, or
 * directly from supplied arguments.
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
public final class CommentDetailsViewModel_Factory implements Factory<CommentDetailsViewModel> {
  public Provider<Context> contextProvider;

  public Provider<RemoteDataSource> remoteDataSourceProvider;

  /**
   * Each call reads both providers and constructs a new view model. Both provider fields must be
   * assigned first.
   */
  @Override
  public CommentDetailsViewModel get() {
    return newInstance(contextProvider.get(), remoteDataSourceProvider.get());
  }

  /**
   * Builds the view model without providers, passing the context and data source in the
   * constructor's order.
   */
  public static CommentDetailsViewModel newInstance(Context context,
      RemoteDataSource remoteDataSource) {
    return new CommentDetailsViewModel(context, remoteDataSource);
  }
}
