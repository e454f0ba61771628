/*
 * Supplies AppEventViewModel by resolving the Application provider on every get() and delegating
 * to AppModule.INSTANCE.provideAppEventViewModel. A null result is rejected.
 */
package com.altavan.mall.di;

import android.app.Application;

import com.altavan.mall.viewmodel.AppEventViewModel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AppModule_ProvideAppEventViewModelFactory implements Factory<AppEventViewModel> {
  /**
   * Must be assigned before get(), since get() dereferences it directly.
   */
  public Provider<Application> applicationProvider;

  @Override
  public AppEventViewModel get() {
    return provideAppEventViewModel(applicationProvider.get());
  }

  /**
   * Throws if the module returns null. Nothing is cached here, so reuse depends on the module.
   */
  public static AppEventViewModel provideAppEventViewModel(Application application) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAppEventViewModel(application));
  }
}
