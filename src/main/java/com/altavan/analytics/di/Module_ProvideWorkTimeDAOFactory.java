/*
 * Supplies WorkTimeDAO to Dagger: get() fetches the AnalyticsDatabase from databaseProvider and
 * passes it to provideWorkTimeDAO, which obtains the DAO from Module.INSTANCE and throws a
 * NullPointerException if it is null. The factory stores only the provider, so each get() resolves
 * the database and calls Module.INSTANCE anew.
 */
package com.altavan.analytics.di;

import com.altavan.analytics.db.AnalyticsDatabase;
import com.altavan.analytics.db.WorkTimeDAO;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class Module_ProvideWorkTimeDAOFactory implements Factory<WorkTimeDAO> {
  private final Provider<AnalyticsDatabase> databaseProvider;

  public Module_ProvideWorkTimeDAOFactory(Provider<AnalyticsDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  public static Module_ProvideWorkTimeDAOFactory create(Provider<AnalyticsDatabase> databaseProvider) {
    return new Module_ProvideWorkTimeDAOFactory(databaseProvider);
  }

  @Override
  public WorkTimeDAO get() {
    // databaseProvider is asked for the database on every call, not once up front.
    return provideWorkTimeDAO(databaseProvider.get());
  }

  /**
   * Shared by get() and direct callers, so the DAO always comes from Module.INSTANCE through
   * Preconditions.checkNotNullFromProvides.
   */
  public static WorkTimeDAO provideWorkTimeDAO(AnalyticsDatabase database) {
    return Preconditions.checkNotNullFromProvides(Module.INSTANCE.provideWorkTimeDAO(database));
  }
}
