/*
 * Builds SurprisedViewModel for Dagger. get() pulls one repository from each of its two providers
 * and passes both to newInstance, which calls the constructor, so each call yields a new view
 * model.
 */
package com.altavan.mall.viewmodel;

import com.altavan.mall.repository.RepSuccessRepository;
import com.altavan.mall.repository.SurpriseRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SurprisedViewModel_Factory implements Factory<SurprisedViewModel> {
  /**
   * Both provider fields must be assigned before get(); each is public, mutable and read again per
   * call.
   */
  public Provider<SurpriseRepository> surpriseRepositoryProvider;

  public Provider<RepSuccessRepository> repSuccessRepositoryProvider;

  @Override
  public SurprisedViewModel get() {
    // Java evaluates the arguments left to right, so the surprise repository is fetched before the
    // RepSuccess one.
    return newInstance(surpriseRepositoryProvider.get(), repSuccessRepositoryProvider.get());
  }

  /**
   * The parameter order must match the SurprisedViewModel constructor: surprise repository first.
   */
  public static SurprisedViewModel newInstance(SurpriseRepository surpriseRepository,
      RepSuccessRepository repSuccessRepository) {
    return new SurprisedViewModel(surpriseRepository, repSuccessRepository);
  }
}
