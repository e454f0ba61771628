/*
 * Supplies MediaInfoDAO through Dagger's Factory interface. Each get() takes a database from
 * databaseProvider and returns that database's MediaInfoDAO.
 */
package com.altavan.sportdv.di;

import com.altavan.sportdv.db.LocalDataBase;
import com.altavan.sportdv.db.MediaInfoDAO;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DataBaseModule_ProvideMediaInfoDAOFactory implements Factory<MediaInfoDAO> {
  public Provider<LocalDataBase> databaseProvider;

  @Override
  @SuppressWarnings("deprecation")
  public MediaInfoDAO get() {
    return provideMediaInfoDAO(databaseProvider.get());
  }

  public static MediaInfoDAO provideMediaInfoDAO(LocalDataBase database) {
    // A null DAO from the module is reported as a NullPointerException by
    // checkNotNullFromProvides, never returned.
    return Preconditions.checkNotNullFromProvides(DataBaseModule.provideMediaInfoDAO(database));
  }
}
