/*
 * Builds a PaySuccessViewModel: get() takes a RepSuccessRepository from repositoryProvider, casts
 * it, and passes it to newInstance, which calls the constructor.
 */
package com.altavan.mall.viewmodel;

import com.altavan.mall.repository.RepSuccessRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PaySuccessViewModel_Factory implements Factory<PaySuccessViewModel> {
  /**
   * Must be assigned before get() runs; its object is cast to RepSuccessRepository there, so any
   * other type throws ClassCastException.
   */
  public Provider repositoryProvider;

  @Override
  public PaySuccessViewModel get() {
    return newInstance((RepSuccessRepository) repositoryProvider.get());
  }

  public static PaySuccessViewModel newInstance(RepSuccessRepository repository) {
    return new PaySuccessViewModel(repository);
  }
}
