/*
 * Static helpers that write a RemoteDataSource and a UserTaskViewModel straight into
 * UploadService's remoteDataSource and taskViewModel fields, one helper per field.
 */
package com.altavan.community.upload;

import com.altavan.community.datasource.RemoteDataSource;
import com.altavan.mall.viewmodel.UserTaskViewModel;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
public final class UploadService_MembersInjector implements MembersInjector<UploadService> {
  @Override
  public void injectMembers(UploadService instance) {
    // Members are injected through the static methods below.
  }

  /**
   * Plain field assignment: it replaces any earlier value and stores a null argument as null.
   */
  public static void injectRemoteDataSource(UploadService instance,
      RemoteDataSource remoteDataSource) {
    instance.remoteDataSource = remoteDataSource;
  }

  public static void injectUserTaskViewModel(UploadService instance, UserTaskViewModel taskViewModel) {
    instance.taskViewModel = taskViewModel;
  }
}
