/*
 * Injects ReportActivity's two fields: injectMembers() fetches a RemoteDataSource and an
 * IStartModuleActivityManager from their providers and passes each value to a static helper that
 * assigns the matching field.
 */
package com.altavan.community.ui.personal;

import com.altavan.commlib.IStartModuleActivityManager;
import com.altavan.community.datasource.RemoteDataSource;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

@DaggerGenerated
@QualifierMetadata
public final class ReportActivity_MembersInjector implements MembersInjector<ReportActivity> {
  private final Provider<RemoteDataSource> remoteDataSourceProvider;

  private final Provider<IStartModuleActivityManager> startModuleActivityManagerProvider;

  public ReportActivity_MembersInjector(Provider<RemoteDataSource> remoteDataSourceProvider, Provider<IStartModuleActivityManager> startModuleActivityManagerProvider) {
    this.remoteDataSourceProvider = remoteDataSourceProvider;
    this.startModuleActivityManagerProvider = startModuleActivityManagerProvider;
  }

  @Override
  public void injectMembers(ReportActivity instance) {
    // The data source is set before the activity manager; if the first provider throws, the
    // startManager field is left unassigned.
    injectRemoteDataSource(instance, remoteDataSourceProvider.get());
    injectStartModuleActivityManager(instance, startModuleActivityManagerProvider.get());
  }

    /**
     * Static, so a caller can set the field without an injector instance; it writes the value as
     * given, with no null check.
     */
    public static void injectRemoteDataSource(ReportActivity reportActivity, RemoteDataSource remoteDataSource) {
        reportActivity.remoteDataSource = remoteDataSource;
    }

    /**
     * Stores the value in the field named startManager, whose name differs from the parameter's
     * type name.
     */
    public static void injectStartModuleActivityManager(ReportActivity reportActivity, IStartModuleActivityManager iStartModuleActivityManager) {
        reportActivity.startManager = iStartModuleActivityManager;
    }
}
