/*
 * Builds an OrderViewModel: get() takes a repository from repositoryProvider, casts it, and passes
 * it to newInstance, which calls the constructor.
 */
package com.altavan.mall.viewmodel;

import com.altavan.mall.repository.OrderRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class OrderViewModel_Factory implements Factory<OrderViewModel> {
  /**
   * Must be assigned before get() runs; its object is cast to OrderRepository, so any other type
   * throws ClassCastException.
   */
  public Provider repositoryProvider;

  @Override
  public OrderViewModel get() {
    return newInstance((OrderRepository) repositoryProvider.get());
  }

  public static OrderViewModel newInstance(OrderRepository repository) {
    return new OrderViewModel(repository);
  }
}
