/*
 * Fills the start-module activity manager and remote data source fields of a
 * CommunityBaseFragment. injectMembers pulls one value from each stored provider when it is called
 * and writes it straight into the fragment, in that order. The static helpers let a caller set
 * either field alone with a value it already has.
 */
package com.altavan.community.base;

import com.altavan.commlib.IStartModuleActivityManager;
import com.altavan.community.datasource.RemoteDataSource;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
public final class CommunityBaseFragment_MembersInjector implements MembersInjector<CommunityBaseFragment> {
  private final Provider<IStartModuleActivityManager> startModuleActivityManagerProvider;

  private final Provider<RemoteDataSource> remoteDataSourceProvider;

  public CommunityBaseFragment_MembersInjector(Provider<IStartModuleActivityManager> startModuleActivityManagerProvider, Provider<RemoteDataSource> remoteDataSourceProvider) {
    this.startModuleActivityManagerProvider = startModuleActivityManagerProvider;
    this.remoteDataSourceProvider = remoteDataSourceProvider;
  }

  @Override
  public void injectMembers(CommunityBaseFragment instance) {
    // The provider is consulted on every call, so object reuse across fragments depends on how the
    // provider was built.
    injectStartModuleActivityManager(instance, startModuleActivityManagerProvider.get());
    injectRemoteDataSource(instance, remoteDataSourceProvider.get());
  }

  public static void injectRemoteDataSource(CommunityBaseFragment instance,
      RemoteDataSource remoteDataSource) {
    instance.remoteDataSource = remoteDataSource;
  }

  public static void injectStartModuleActivityManager(CommunityBaseFragment instance,
      IStartModuleActivityManager startModuleActivityManager) {
    instance.startModuleActivityManager = startModuleActivityManager;
  }
}
