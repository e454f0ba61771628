/*
 * Builds UploadAnalyticsEventWorker instances by combining two arguments known only when work
 * starts, the Context and WorkerParameters, with four injected dependencies: the API and the
 * page-event, login-event and work-time DAOs. get() resolves each provider afresh on every call
 * and passes everything to newInstance, which calls the worker's constructor in a fixed argument
 * order. The class does not implement Factory, because its product needs those runtime arguments.
 */
package com.altavan.analytics.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.altavan.analytics.api.AnalyticsAPI;
import com.altavan.analytics.db.LoginEventDAO;
import com.altavan.analytics.db.PageEventDAO;
import com.altavan.analytics.db.WorkTimeDAO;

import dagger.internal.DaggerGenerated;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class UploadAnalyticsEventWorker_Factory {
  private final Provider<AnalyticsAPI> apiProvider;

  private final Provider<PageEventDAO> pageEventDAOProvider;

  private final Provider<LoginEventDAO> loginEventDAOProvider;

  private final Provider<WorkTimeDAO> workTimeDAOProvider;

  public UploadAnalyticsEventWorker_Factory(Provider<AnalyticsAPI> apiProvider, Provider<PageEventDAO> pageEventDAOProvider, Provider<LoginEventDAO> loginEventDAOProvider, Provider<WorkTimeDAO> workTimeDAOProvider) {
    this.apiProvider = apiProvider;
    this.pageEventDAOProvider = pageEventDAOProvider;
    this.loginEventDAOProvider = loginEventDAOProvider;
    this.workTimeDAOProvider = workTimeDAOProvider;
  }

  public static UploadAnalyticsEventWorker_Factory create(Provider<AnalyticsAPI> apiProvider, Provider<PageEventDAO> pageEventDAOProvider, Provider<LoginEventDAO> loginEventDAOProvider, Provider<WorkTimeDAO> workTimeDAOProvider) {
    return new UploadAnalyticsEventWorker_Factory(apiProvider, pageEventDAOProvider, loginEventDAOProvider, workTimeDAOProvider);
  }

  public UploadAnalyticsEventWorker get(Context appContext, WorkerParameters params) {
    // Each of the four providers is asked exactly once per worker built, in API, page, login,
    // work-time order.
    return newInstance(appContext, params, apiProvider.get(), pageEventDAOProvider.get(), loginEventDAOProvider.get(), workTimeDAOProvider.get());
  }

  public static UploadAnalyticsEventWorker newInstance(Context appContext,
      WorkerParameters params, AnalyticsAPI api, PageEventDAO pageEventDAO,
      LoginEventDAO loginEventDAO, WorkTimeDAO workTimeDAO) {
    // Arguments are passed in the same order the worker constructor declares them.
    return new UploadAnalyticsEventWorker(appContext, params, api, pageEventDAO, loginEventDAO, workTimeDAO);
  }
}
