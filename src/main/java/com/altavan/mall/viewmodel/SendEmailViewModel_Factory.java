/*
 * Builds SendEmailViewModel for Dagger. get() pulls a repository from repositoryProvider and
 * passes it to newInstance, so each call constructs a new view model.
 */
package com.altavan.mall.viewmodel;

import com.altavan.mall.repository.SendEmailRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SendEmailViewModel_Factory implements Factory<SendEmailViewModel> {
  /**
   * Must be assigned before get(); it is public and mutable, and it is read again on every call.
   */
  public Provider<SendEmailRepository> repositoryProvider;

  @Override
  public SendEmailViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  /**
   * Static path for callers that already hold a repository and need no provider.
   */
  public static SendEmailViewModel newInstance(SendEmailRepository repository) {
    return new SendEmailViewModel(repository);
  }
}
