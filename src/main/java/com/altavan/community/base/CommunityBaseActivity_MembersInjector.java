/*
 * Sets the two dependency fields of a CommunityBaseActivity from providers kept since
 * construction. injectMembers asks each provider for a value at call time and assigns it directly
 * to the instance's field: first the start-module activity manager, then the remote data source.
 * Each static helper does one such assignment with a value the caller already holds.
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
public final class CommunityBaseActivity_MembersInjector implements MembersInjector<CommunityBaseActivity> {
  private final Provider<IStartModuleActivityManager> startModuleActivityManagerProvider;

  private final Provider<RemoteDataSource> remoteDataSourceProvider;

  public CommunityBaseActivity_MembersInjector(Provider<IStartModuleActivityManager> startModuleActivityManagerProvider, Provider<RemoteDataSource> remoteDataSourceProvider) {
    this.startModuleActivityManagerProvider = startModuleActivityManagerProvider;
    this.remoteDataSourceProvider = remoteDataSourceProvider;
  }

  @Override
  public void injectMembers(CommunityBaseActivity instance) {
    // Each call asks the provider again, so whether instances share one object is up to the
    // provider, not this class.
    injectStartModuleActivityManager(instance, startModuleActivityManagerProvider.get());
    injectRemoteDataSource(instance, remoteDataSourceProvider.get());
  }

  public static void injectRemoteDataSource(CommunityBaseActivity instance,
      RemoteDataSource remoteDataSource) {
    instance.remoteDataSource = remoteDataSource;
  }

  public static void injectStartModuleActivityManager(CommunityBaseActivity instance,
      IStartModuleActivityManager startModuleActivityManager) {
    instance.startModuleActivityManager = startModuleActivityManager;
  }
}
