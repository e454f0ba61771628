/*
 * Builds PersonalInfoViewModel from two providers: get() resolves the data source and the context,
 * then passes them to newInstance(), which calls the constructor directly.
 */
package com.altavan.community.ui.personal;

import android.content.Context;

import com.altavan.community.datasource.RemoteDataSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@QualifierMetadata
@ScopeMetadata
@DaggerGenerated
public final class PersonalInfoViewModel_Factory implements Factory<PersonalInfoViewModel> {
    public Provider<Context> contextProvider;
    public Provider<RemoteDataSource> remoteDataSourceProvider;

    /**
     * Parameters run data source first, then context, matching the view model's constructor; get()
     * reads the providers in the same order.
     */
    public static PersonalInfoViewModel newInstance(RemoteDataSource remoteDataSource, Context context) {
        return new PersonalInfoViewModel(remoteDataSource, context);
    }

    @Override
    public PersonalInfoViewModel get() {
        return newInstance(this.remoteDataSourceProvider.get(), this.contextProvider.get());
    }
}
