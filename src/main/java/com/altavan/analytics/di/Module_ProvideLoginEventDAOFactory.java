/*
 * Supplies LoginEventDAO to Dagger: get() takes the database from databaseProvider and hands it to
 * provideLoginEventDAO, which asks Module.INSTANCE for the DAO and throws a NullPointerException
 * on a null result. Nothing is cached here, so every get() fetches the database again and makes a
 * fresh call to Module.INSTANCE.
 */
package com.altavan.analytics.di;

import com.altavan.analytics.db.AnalyticsDatabase;
import com.altavan.analytics.db.LoginEventDAO;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class Module_ProvideLoginEventDAOFactory implements Factory<LoginEventDAO> {
  private final Provider<AnalyticsDatabase> databaseProvider;

  public Module_ProvideLoginEventDAOFactory(Provider<AnalyticsDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  public static Module_ProvideLoginEventDAOFactory create(Provider<AnalyticsDatabase> databaseProvider) {
    return new Module_ProvideLoginEventDAOFactory(databaseProvider);
  }

  @Override
  public LoginEventDAO get() {
    // databaseProvider is consulted only when get() runs, never in the constructor or in create.
    return provideLoginEventDAO(databaseProvider.get());
  }

  /**
   * Shared by get() and direct callers, so the DAO always comes from Module.INSTANCE through
   * Preconditions.checkNotNullFromProvides.
   */
  public static LoginEventDAO provideLoginEventDAO(AnalyticsDatabase database) {
    return Preconditions.checkNotNullFromProvides(Module.INSTANCE.provideLoginEventDAO(database));
  }
}
