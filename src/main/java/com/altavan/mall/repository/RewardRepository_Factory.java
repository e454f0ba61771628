/*
 * Builds a RewardRepository from a MallApi and a UserInfoDAO. get() reads both providers and
 * passes the results to newInstance, so every call constructs a new repository.
 */
package com.altavan.mall.repository;

import com.altavan.mall.api.MallApi;
import com.altavan.user.db.UserInfoDAO;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class RewardRepository_Factory implements Factory<RewardRepository> {
  /**
   * This provider and userInfoDaoProvider must both be assigned before get(), because neither is
   * null-checked.
   */
  public Provider<MallApi> mallApiProvider;

  public Provider<UserInfoDAO> userInfoDaoProvider;

  @Override
  public RewardRepository get() {
    // Both values are fetched on every call, in argument order: the MallApi first, then the DAO.
    return newInstance(mallApiProvider.get(), userInfoDaoProvider.get());
  }

  public static RewardRepository newInstance(MallApi mallApi, UserInfoDAO userInfoDAO) {
    RewardRepository instance = new RewardRepository(mallApi, userInfoDAO);
    return instance;
  }

}
