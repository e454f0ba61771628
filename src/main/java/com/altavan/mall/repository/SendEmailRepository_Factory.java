/*
 * Builds a SendEmailRepository from a MallApi. get() takes a MallApi from provider and hands it to
 * newInstance, so every call constructs a new repository.
 */
package com.altavan.mall.repository;

import com.altavan.mall.api.MallApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SendEmailRepository_Factory implements Factory<SendEmailRepository> {
  /**
   * Must be assigned before get() is called, because get() dereferences it directly.
   */
  public Provider<MallApi> provider;

  @Override
  public SendEmailRepository get() {
    return newInstance(provider.get());
  }

  public static SendEmailRepository newInstance(MallApi mallApi) {
    SendEmailRepository instance = new SendEmailRepository(mallApi);
    return instance;
  }

}
