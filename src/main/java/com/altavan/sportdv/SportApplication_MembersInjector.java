/*
 * Fills SportApplication's workerFactory field from a provider when Hilt injects the application.
 */
package com.altavan.sportdv;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class SportApplication_MembersInjector implements MembersInjector<SportApplication> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  public SportApplication_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
  }

  @Override
  public void injectMembers(SportApplication instance) {
    // Calls get() on every injection, so repeated calls may assign a new factory, and the field
    // stays null until this runs.
    injectWorkerFactory(instance, workerFactoryProvider.get());
  }

  public static void injectWorkerFactory(SportApplication instance,
      HiltWorkerFactory workerFactory) {
    // Direct assignment requires workerFactory to be non-private and visible from this package.
    instance.workerFactory = workerFactory;
  }
}
