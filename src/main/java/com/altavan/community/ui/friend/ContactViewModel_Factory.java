/*
 * Builds ContactViewModel instances from a Context provider; get() fetches the context and passes
 * it to newInstance, which calls the constructor.
 */
package com.altavan.community.ui.friend;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ContactViewModel_Factory implements Factory<ContactViewModel> {
  public Provider<Context> contextProvider;

  @Override
  public ContactViewModel get() {
    // A new view model is made on every call.
    return newInstance(contextProvider.get());
  }

  public static ContactViewModel newInstance(Context context) {
    return new ContactViewModel(context);
  }
}
