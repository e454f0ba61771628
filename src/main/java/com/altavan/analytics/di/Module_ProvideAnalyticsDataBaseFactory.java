/*
 * Builds the AnalyticsDatabase for Dagger: get() pulls a Context from contextProvider and passes
 * it to provideAnalyticsDataBase, which calls Module.INSTANCE.provideAnalyticsDatabase and throws
 * a NullPointerException if that returns null. This factory keeps no instance, so each get() asks
 * Module.INSTANCE again.
 */
package com.altavan.analytics.di;

import android.content.Context;

import com.altavan.analytics.db.AnalyticsDatabase;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class Module_ProvideAnalyticsDataBaseFactory implements Factory<AnalyticsDatabase> {
  private final Provider<Context> contextProvider;

  public Module_ProvideAnalyticsDataBaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static Module_ProvideAnalyticsDataBaseFactory create(Provider<Context> contextProvider) {
    return new Module_ProvideAnalyticsDataBaseFactory(contextProvider);
  }

  @Override
  public AnalyticsDatabase get() {
    // The Context is fetched at call time, not when the factory is constructed.
    return provideAnalyticsDataBase(contextProvider.get());
  }

  /**
   * Shared by get() and direct callers, so both go through Module.INSTANCE and Preconditions.checkNotNullFromProvides.
   */
  public static AnalyticsDatabase provideAnalyticsDataBase(Context context) {
    return Preconditions.checkNotNullFromProvides(Module.INSTANCE.provideAnalyticsDatabase(context));
  }
}
