/*
 * Builds a PrePaymentViewModel: get() takes a RepPaymentRepository from repositoryProvider, casts
 * it, and passes it to newInstance, which calls the constructor.
 */
package com.altavan.mall.viewmodel;

import com.altavan.mall.repository.RepPaymentRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PrePaymentViewModel_Factory implements Factory<PrePaymentViewModel> {
  /**
   * Must be assigned before get() runs; its object is cast to RepPaymentRepository there, so any
   * other type throws ClassCastException.
   */
  public Provider repositoryProvider;

  @Override
  public PrePaymentViewModel get() {
    return newInstance((RepPaymentRepository) repositoryProvider.get());
  }

  public static PrePaymentViewModel newInstance(RepPaymentRepository repository) {
    return new PrePaymentViewModel(repository);
  }
}
