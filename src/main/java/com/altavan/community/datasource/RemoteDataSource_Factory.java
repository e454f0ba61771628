/*
 * Builds a RemoteDataSource from three providers. get() takes one value each of context, community
 * API and user DAO, in that order, and passes them to newInstance, which calls the constructor.
 */
package com.altavan.community.datasource;

import android.content.Context;

import com.altavan.user.db.UserInfoDAO;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class RemoteDataSource_Factory implements Factory<RemoteDataSource> {
  public Provider<Context> contextProvider;

  public Provider<CommunityApi> communityApiProvider;

  public Provider<UserInfoDAO> userInfoDAOProvider;

  @Override
  public RemoteDataSource get() {
    // No result is cached, so every get() returns a new RemoteDataSource.
    return newInstance(contextProvider.get(), communityApiProvider.get(), userInfoDAOProvider.get());
  }

  public static RemoteDataSource newInstance(Context context, CommunityApi communityApi,
      UserInfoDAO userInfoDAO) {
    return new RemoteDataSource(context, communityApi, userInfoDAO);
  }
}
