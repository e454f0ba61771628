/*
 * Performs field injection for BaseLocationActivity. Each injectMembers call fetches a fresh value
 * from both providers, the DAO first and then the API, and assigns them directly to the activity's
 * userInfoDAO and cnestApi fields. The static setters do the same assignments for callers that
 * already hold the values.
 */
package com.altavan.sportdv.ui.profile;

import com.altavan.sportdv.net.api.CnestApi;
import com.altavan.user.db.UserInfoDAO;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class BaseLocationActivity_MembersInjector implements MembersInjector<BaseLocationActivity> {
  private final Provider<UserInfoDAO> userInfoDAOProvider;
  private final Provider<CnestApi> cnestApiProvider;

  public BaseLocationActivity_MembersInjector(Provider<UserInfoDAO> userInfoDAOProvider, Provider<CnestApi> cnestApiProvider) {
    this.userInfoDAOProvider = userInfoDAOProvider;
    this.cnestApiProvider = cnestApiProvider;
  }

  @Override
  public void injectMembers(BaseLocationActivity instance) {
    injectUserInfoDAO(instance, userInfoDAOProvider.get());
    injectCnestApi(instance, cnestApiProvider.get());
  }

  public static void injectCnestApi(BaseLocationActivity instance, CnestApi cnestApi) {
    instance.cnestApi = cnestApi;
  }

  public static void injectUserInfoDAO(BaseLocationActivity instance, UserInfoDAO userInfoDao) {
    instance.userInfoDAO = userInfoDao;
  }
}
