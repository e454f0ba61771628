/*
 * Supplies UserTaskViewModel. get() resolves the MallApi and Application providers and delegates
 * to AppModule.INSTANCE.provideUserTaskViewModel, rejecting a null result.
 */
package com.altavan.mall.di;

import android.app.Application;

import com.altavan.mall.api.MallApi;
import com.altavan.mall.viewmodel.UserTaskViewModel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AppModule_ProvideUserTaskViewModelFactory implements Factory<UserTaskViewModel> {
  /**
   * Both providers must be set before get(). Each get() resolves them again.
   */
  public Provider<MallApi> apiProvider;

  public Provider<Application> applicationProvider;

  @Override
  public UserTaskViewModel get() {
    return provideUserTaskViewModel(apiProvider.get(), applicationProvider.get());
  }

  /**
   * Throws when the module returns null. This class caches nothing, so repeated calls reach the
   * module each time.
   */
  public static UserTaskViewModel provideUserTaskViewModel(MallApi api, Application application) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideUserTaskViewModel(api, application));
  }
}
