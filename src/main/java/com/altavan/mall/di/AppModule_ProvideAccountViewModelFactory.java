/*
 * Supplies UserAccountViewModel to the injection graph. get() resolves the MallApi and Application
 * providers and passes them to AppModule.INSTANCE.provideAccountViewModel. A null result is
 * rejected.
 */
package com.altavan.mall.di;

import android.app.Application;

import com.altavan.mall.api.MallApi;
import com.altavan.mall.viewmodel.UserAccountViewModel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AppModule_ProvideAccountViewModelFactory implements Factory<UserAccountViewModel> {
  /**
   * Both providers must be assigned before get(), or get() fails with a NullPointerException.
   */
  public Provider<MallApi> apiProvider;

  public Provider<Application> applicationProvider;

  @Override
  public UserAccountViewModel get() {
    return provideAccountViewModel(apiProvider.get(), applicationProvider.get());
  }

  /**
   * checkNotNullFromProvides throws if the module returns null. This factory keeps no instance, so
   * each call asks the module again.
   */
  public static UserAccountViewModel provideAccountViewModel(MallApi api, Application application) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAccountViewModel(api, application));
  }
}
