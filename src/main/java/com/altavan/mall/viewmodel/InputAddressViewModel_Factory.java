/*
 * Builds an InputAddressViewModel from two providers: get() fetches a repository and an
 * Application, casts each, and hands both to newInstance in that order, which calls the
 * constructor.
 */
package com.altavan.mall.viewmodel;

import android.app.Application;

import com.altavan.mall.repository.InputAddressRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InputAddressViewModel_Factory implements Factory<InputAddressViewModel> {
  /**
   * Must be assigned before get() runs; its object is cast to InputAddressRepository there.
   */
  public Provider repositoryProvider;

  /**
   * Also must be set before get(); its object must be an Application, or the cast throws
   * ClassCastException.
   */
  public Provider applicationProvider;

  @Override
  public InputAddressViewModel get() {
    return newInstance((InputAddressRepository) repositoryProvider.get(),
        (Application) applicationProvider.get());
  }

  public static InputAddressViewModel newInstance(InputAddressRepository repository,
      Application app) {
    return new InputAddressViewModel(repository, app);
  }
}
