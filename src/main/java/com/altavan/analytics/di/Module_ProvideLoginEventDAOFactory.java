package com.altavan.analytics.di;

import com.altavan.analytics.db.AnalyticsDatabase;
import com.altavan.analytics.db.LoginEventDAO;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Factory for LoginEventDAO. Each get() call resolves the database from databaseProvider first.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class Module_ProvideLoginEventDAOFactory implements Factory<LoginEventDAO> {
  public Provider<AnalyticsDatabase> databaseProvider;

  @Override
  public LoginEventDAO get() {
    return provideLoginEventDAO(databaseProvider.get());
  }

  /**
   * Shared by get() and direct callers, so the DAO always comes from Module.instance through
   * Preconditions.d.
   */
  public static LoginEventDAO provideLoginEventDAO(AnalyticsDatabase database) {
    return Preconditions.d(Module.instance.provideLoginEventDAO(database));
  }
}
