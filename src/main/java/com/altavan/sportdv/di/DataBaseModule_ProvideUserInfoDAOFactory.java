/*
 * Supplies UserInfoDAO by reading a database from databaseProvider and asking DataBaseModule for
 * its DAO. Nothing is cached here.
 */
package com.altavan.sportdv.di;

import com.altavan.sportdv.db.LocalDataBase;
import com.altavan.user.db.UserInfoDAO;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DataBaseModule_ProvideUserInfoDAOFactory implements Factory<UserInfoDAO> {
  public Provider<LocalDataBase> databaseProvider;

  @Override
  @SuppressWarnings("deprecation")
  public UserInfoDAO get() {
    // The provider is called on every get(), so this factory adds no sharing of its own.
    return provideUserInfoDAO(databaseProvider.get());
  }

  public static UserInfoDAO provideUserInfoDAO(LocalDataBase database) {
    return Preconditions.checkNotNullFromProvides(DataBaseModule.provideUserInfoDAO(database));
  }
}
