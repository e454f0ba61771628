/*
 * Supplies PageEventDAO to Dagger by chaining two steps: get() obtains the AnalyticsDatabase from
 * databaseProvider, then providePageEventDAO asks Module.INSTANCE for the DAO and rejects a null
 * result with a NullPointerException. The factory holds only the provider, so repeated get() calls
 * repeat both steps.
 */
package com.altavan.analytics.di;

import com.altavan.analytics.db.AnalyticsDatabase;
import com.altavan.analytics.db.PageEventDAO;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class Module_ProvidePageEventDAOFactory implements Factory<PageEventDAO> {
  private final Provider<AnalyticsDatabase> databaseProvider;

  public Module_ProvidePageEventDAOFactory(Provider<AnalyticsDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  public static Module_ProvidePageEventDAOFactory create(Provider<AnalyticsDatabase> databaseProvider) {
    return new Module_ProvidePageEventDAOFactory(databaseProvider);
  }

  @Override
  public PageEventDAO get() {
    // The database is resolved per call, so building this factory never touches databaseProvider.
    return providePageEventDAO(databaseProvider.get());
  }

  /**
   * Shared by get() and direct callers, so the DAO always comes from Module.INSTANCE through
   * Preconditions.checkNotNullFromProvides.
   */
  public static PageEventDAO providePageEventDAO(AnalyticsDatabase database) {
    return Preconditions.checkNotNullFromProvides(Module.INSTANCE.providePageEventDAO(database));
  }
}
