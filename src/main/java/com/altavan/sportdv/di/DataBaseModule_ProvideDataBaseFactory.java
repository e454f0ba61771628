/*
 * Supplies LocalDataBase through Dagger's Factory interface. Each get() reads a Context from
 * contextProvider and calls DataBaseModule.provideDataBase, with no caching in this class.
 */
package com.altavan.sportdv.di;

import android.content.Context;

import com.altavan.sportdv.db.LocalDataBase;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DataBaseModule_ProvideDataBaseFactory implements Factory<LocalDataBase> {
  public Provider<Context> contextProvider;

  @Override
  @SuppressWarnings("deprecation")
  public LocalDataBase get() {
    // contextProvider must be set before the first get(), or this line throws
    // NullPointerException.
    return provideDataBase(contextProvider.get());
  }

  public static LocalDataBase provideDataBase(Context context) {
    return Preconditions.checkNotNullFromProvides(DataBaseModule.provideDataBase(context));
  }
}
