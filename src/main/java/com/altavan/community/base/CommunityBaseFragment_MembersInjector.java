package com.altavan.community.base;

import com.altavan.commlib.IStartModuleActivityManager;
import com.altavan.community.datasource.RemoteDataSource;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
public final class CommunityBaseFragment_MembersInjector implements MembersInjector<CommunityBaseFragment> {
  /**
   * Writes straight into the fragment's field, so that field must stay visible to this package and
   * keep its name and type.
   */
  public static void injectRemoteDataSource(CommunityBaseFragment instance,
      RemoteDataSource remoteDataSource) {
    instance.remoteDataSource = remoteDataSource;
  }

  public static void injectStartModuleActivityManager(CommunityBaseFragment instance,
      IStartModuleActivityManager startModuleActivityManager) {
    instance.startModuleActivityManager = startModuleActivityManager;
  }
}
